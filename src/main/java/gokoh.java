/*
 * Overlays radial wedges on a picture and shows, saves or copies the result. An image arrives by a
 * file drop (dropEvent) or a clipboard paste, and both allocate a full-size buffer pg, a thumbnail
 * previewimg and a thumbnail buffer previewg. Since setup calls noLoop, draw runs only after
 * redraw(), and each time it renders the wedges with effect onto previewg and adds them to the
 * thumbnail. The sliders set splitcount and contrast, and a click on the preview sets effectposx
 * and effectposy as fractions, which effect scales to whichever buffer it draws into. savefile and
 * copy run the same effect-plus-ADD pass on pg at full size, then write a PNG or put an AWT image
 * on the system clipboard.
 */
import controlP5.ControlP5;
import controlP5.DropEvent;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

// gokoh 0.1.1

public class gokoh extends PApplet {
    /**
     * Absolute path of the dropped image; a paste sets it to empty, which makes savefile refuse to
     * write.
     */
    String filename;
    String comment;
    String title;
    /**
     * Set to 1 while dropEvent handles a file and back to 0 at its end; draw renders the preview
     * only while it is 0.
     */
    int loading;
    /**
     * Stays 0 until setup has built the controls, so savefile, paste and copy do nothing before
     * then.
     */
    int loaded;
    /**
     * Side in pixels of the square preview box; thumbsize fits the longer side of the image to it.
     */
    int minimumsize;
    int splitcount;
    int contrast;
    /**
     * Wedge center as a fraction of the target width and height, so one click on the thumbnail
     * maps to the same spot in the full-size image.
     */
    float effectposx;
    float effectposy;

    /**
     * Builds a wedge layer centered in a ww by wh buffer with a fixed alpha of 50 and draws that
     * layer onto the sketch at the origin. It then writes src into the same buffer and
     * SUBTRACT-blends the layer over it.
     */
    public void effectimg(PImage src, int ox, int oy, int ww, int wh) {
        PGraphics pg = createGraphics(ww, wh, JAVA2D);
        pg.beginDraw();
        pg.smooth();

        // A large whole keeps the truncation in the int loop steps below one slice; with 255
        // splits the total loss is at most 510, against a slice of about 19608.
        float degfull=10000000;

        pg.fill(255,50);

        // Each split is one drawn slice and one gap, hence twice splitcount slices.
        float slicedeg=degfull/(splitcount*2);

        int i=0;
        for (int currentdeg=0; currentdeg<degfull; currentdeg+=(int) slicedeg) {
            // 奇数番目の区間だけ描く
            if (i%2==1) {
                // i番目の区間の比率にTWO_PIを掛け、弧の範囲を定める。
                pg.arc(ox+ww/2, oy+wh/2, ox+ww*2,
                        oy+wh*2,
                        (TWO_PI*(i*slicedeg/degfull)),
                        TWO_PI*((i+1)*slicedeg/degfull));
            }
            i++;
        }

        pg.noSmooth();
        pg.endDraw();

        PImage susuke=pg.get();

        image(susuke, 0, 0, ww, wh);

        pg.beginDraw();
        // set replaces the buffer pixels with src from the top-left corner, so the layer is
        // subtracted from the picture rather than from the wedges.
        pg.set(0, 0, src);
        pg.blend(susuke, 0, 0, pg.width, pg.height, 0, 0,
                pg.width, pg.height, SUBTRACT);
        pg.endDraw();
    }

    /**
     * Draws splitcount white wedges into a pg that is already begun, without clearing it; callers
     * clear it first and call endDraw afterwards. All arcs share one center at effectposx and
     * effectposy of the area and a diameter three times its size, so with a center anywhere inside
     * the image the wedges reach past every corner.
     */
    public void effect(PGraphics pg, int ox, int oy, int ww, int wh) {
        // 全体の弧
        float degfull=10000000;

        pg.smooth();
        // Wedge alpha from 0 to 255, taken from the CONTRAST slider; it sets how much the later
        // ADD blend brightens the image under the wedges.
        pg.fill(255, contrast);

        // その分割単位の弧
        float slicedeg=degfull/(splitcount*2);

        // Truncation never adds up to a whole slice, so the only extra pass has index
        // 2*splitcount, which is even and skipped. With splitcount 0, slicedeg is infinite, the
        // cast gives Integer.MAX_VALUE, and the single pass (i 0) draws nothing.
        int i=0;
        // The wedge count comes from integer steps over degfull. With splitcount 10, slicedeg is
        // 500000, so the loop runs 20 times and only the 10 odd slices are drawn, each TWO_PI/20
        // wide.
        for (int currentdeg=0; currentdeg<degfull; currentdeg+=(int) slicedeg) {
            // 奇数番目の区間だけ描く
            if (i%2==1) {
                // i番目の区間の比率にTWO_PIを掛け、弧の範囲を定める。
                pg.arc(ox+ww*effectposx, oy+wh*effectposy, ox+ww*3,
                        oy+wh*3,
                        (TWO_PI*(i*slicedeg/degfull)),
                        TWO_PI*((i+1)*slicedeg/degfull));
            }
            i++;
        }

        pg.noSmooth();
    }

    /**
     * Full-size render buffer, created at the image size whenever an image arrives; draw, savefile
     * and copy test it for null.
     */
    PGraphics pg;
    PGraphics previewg;
    ControlP5 controlP5;
    PImage img;
    /**
     * Thumbnail copy of img: the base the preview wedges are added onto, and the area mousePressed
     * hit-tests.
     */
    PImage previewimg;
    PImage logo;

    PFont fontA;

    public void setup() {
        size(570, 260);

        // 画像を読み込む前のデフォルトカラー
        background(128);

        noStroke();
        fill(0, 255, 255);
        // With looping off, the window repaints only when a handler calls redraw().
        noLoop();

        controlP5=new ControlP5(this);

        // ControlP5 calls the sketch method named like each controller, so these sliders feed
        // slider and slider2 and the buttons call savefile, paste and copy; the start values 10
        // and 18 match initDefaults.
        controlP5.addSlider("slider", 0, 255, 10, 200+60, 70, 280, 10);
        controlP5.controller("slider").setLabel("LINES");

        controlP5.addSlider("slider2", 0, 255,18, 200+60, 110, 280, 10);
        controlP5.controller("slider2").setLabel("CONTRAST");

        controlP5.addButton("savefile", 10, 480, 200, 60, 20);
        controlP5.addButton("paste", 10, 260, 200, 40, 20);
        controlP5.addButton("copy", 10, 320, 200, 40, 20);

        // Set last, so the handlers guarded by loaded act only once every control exists.
        loaded=1;

        textFont(loadFont("FranklinGothic-Medium-12.vlw"), 12);
        logo = loadImage("logo.png");

        frame.setTitle(title);
    }

    public void draw() {
        background(50);

        stroke(128);
        fill(color(250,250,250),0);
        // Outline just outside the box at (20, 20); the fill alpha of 0 leaves its inside clear.
        rect(20-2, 20-2, minimumsize+3, minimumsize+3);

        // # ドロップイメージ
        noStroke();
        if (pg==null) {
            fill(255);
            textAlign(CENTER);
            text("Drop Image file here !", 120, 240/2+6);
            textAlign(LEFT);
        }

        if (img!=null) {
            if (loading==0) {

                int[] thumbimgsize=thumbsize(img.width, img.height, minimumsize);
                int imgw=thumbimgsize[0];
                int imgh=thumbimgsize[1];

                if (pg!=null) {
                    if (loading==0) {
                        previewg.beginDraw();
                        previewg.background(255, 0);
                        effect(previewg, 0, 0, previewg.width, previewg.height);

                        // # 元の画像に乗せる
                        PImage t2=previewg.get();
                        // The wedge layer is kept in t2 first because set overwrites the buffer
                        // with the thumbnail; ADD then lightens the thumbnail where the wedges
                        // are.
                        previewg.set(0, 0, previewimg);
                        previewg.blend(t2, 0, 0, 
                        previewg.width, previewg.height,
                        0, 0, previewg.width, previewg.height,
                        ADD);
                        previewg.endDraw();

                        PImage t3=previewg.get();
                        // Centers the thumbnail in the box: a 200 by 150 result sits at x 20 and y
                        // 45.
                        image(t3,
                                20+(minimumsize-t3.width)/2,
                                20+(minimumsize-t3.height)/2,
                                imgw,
                                imgh);
                    }
                }
            }
        }
      
        fill(255);
        text("click preview image to set a center point.", 18,240-5);
        textAlign(RIGHT);
        text(comment, 540, 240-5);
        textAlign(LEFT);
        image(logo,243+120,15+1);
    }
  
  /**
 * 縮小後の画像のサイズ
 * @param	width 元の幅　
 * @param	height 元の高さ
 * @param	thumbsize 長い方の辺
 * @return 幅と高さ
 */
    public int[] thumbsize(int width,int height,int thumbsize){
      // Scales the longer side to thumbsize with integer division: 800 by 600 with 200 gives 200
      // by 150. A square takes the else branch, and a width and height both 0 throw
      // ArithmeticException.
      int[] result=new int[2];
      if(width>height){
        result[0]=thumbsize;
        result[1]=thumbsize*height/width;
      }else{
        result[1]=thumbsize;
        result[0]=thumbsize*width/height;
      }
      return result;
  }

    /**
     * Renders the full-size result into pg and writes it beside the source as a PNG; theValue is
     * only printed.
     */
    public void savefile(int theValue) {
        println("a slider event. "+"setting background to "+theValue);
        if (loaded==1) {
            // An empty filename means the image came from the clipboard, so there is no path to
            // save beside.
            if (filename=="") {
                comment="can not save.";
                redraw();
                return;
            }

            if (pg!=null) {

                frame.setTitle(title+"save...");
                pg.beginDraw();
                pg.background(255, 0);
                effect(pg, 0, 0, pg.width, pg.height);

                // # 元の画像に乗せる
                PImage t2=pg.get();
                pg.set(0, 0, img);

                pg.blend(t2, 0, 0, pg.width, pg.height, 0, 0, pg.width,
                        pg.height, ADD);

                pg.endDraw();
                // The suffix is appended to the whole path, so photo.jpg is written as
                // photo.jpg_effected.png.
                pg.save(filename+"_effected.png");

                File t = new File(filename);
                frame.setTitle(title+"complete. -> "+t.getName()+"_effected.png");
                comment="";
            }
        }
        redraw();
    }

    /**
     * Replaces the current image with one from the system clipboard and rebuilds the same buffers
     * as dropEvent; nothing changes when the clipboard holds no image.
     */
    public void paste() {
        if (loaded==1) {
            Image t=getImageFromClipboard(null);

            if (t==null) {
                frame.setTitle(title+"can not paste.");
            } else {
                img=new PImage(t);
                filename="";
                frame.setTitle(title);

                pg = createGraphics(img.width, img.height,JAVA2D);
                int[] thumbimgsize=thumbsize(img.width, img.height, minimumsize);
                previewg=createGraphics(thumbimgsize[0], thumbimgsize[1],JAVA2D);
                previewimg = createImage(thumbimgsize[0], thumbimgsize[1], RGB);
                previewimg.copy(img, 0, 0, img.width, img.height, 0, 0, thumbimgsize[0], thumbimgsize[1]);
            }
        }
    }

    /**
     * Renders the same full-size result as savefile and puts it on the system clipboard as an AWT
     * image.
     */
    public void copy() {
        if (loaded==1) {


            if (pg!=null) {

                frame.setTitle(title+"coping...");

                pg.beginDraw();
                pg.background(255, 0);
                effect(pg, 0, 0, pg.width, pg.height);

                PImage t2=pg.get();
                pg.set(0, 0, img);

                pg.blend(t2, 0, 0, pg.width, pg.height, 0, 0, pg.width,
                        pg.height, ADD);
                pg.endDraw();

                // loadPixels fills pg.pixels from the buffer, so the loop below reads the rendered
                // result.
                pg.loadPixels();
                int ppw = pg.width;
                int pph = pg.height;
                // The copy is row-major with row width ppw, which matches the offset 0 and scan
                // ppw given to MemoryImageSource.
                int[] pixels = new int [ppw * pph];

                for (int pptmpy = 0; pptmpy < pph; pptmpy ++ ) {
                    for (int pptmpx = 0; pptmpx < ppw; pptmpx++) {
                        pixels[pptmpy*ppw+pptmpx]=pg.pixels[pptmpy*ppw+pptmpx];
                    }
                }

                // This createImage is the AWT component method that takes an ImageProducer, not
                // Processing's createImage(w, h, format).
                Image itmp2 = createImage(new MemoryImageSource(ppw, pph, pixels, 0, ppw));

                ImageSelection imageSelection = new ImageSelection(itmp2);

                // The selection is both the contents and the owner, so losing ownership lets it
                // drop its image.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageSelection, imageSelection);

                frame.setTitle(title+"copy complete.");
            }
        }
    }

    /**
     * Called by ControlP5 for the LINES slider; a value of 0 makes effect draw no wedges.
     */
    public void slider(int a) {
        splitcount=a;
        redraw();
    }

    public void slider2(int a) {
        contrast=a;
        redraw();
    }


    /**
     * Only an image drop replaces the picture; loading is raised for a file drop and cleared again
     * before redraw.
     */
    public void dropEvent(DropEvent theDropEvent) {
        if (theDropEvent.isFile()) {
            loading=1;
            
            File t = theDropEvent.file();
            println("file path : "+ t.getAbsolutePath());
            println("is directory ? " + t.isDirectory());
        }

        if (theDropEvent.isImage()) {

            File t = theDropEvent.file();

            img=loadImage(t.getAbsolutePath());
            filename=t.getAbsolutePath();

            frame.setTitle(title+t.getName());

            // pg matches the full image so that save and copy work at the original resolution,
            // while previewg and previewimg use the thumbnail size.
            pg = createGraphics(img.width, img.height, JAVA2D);

            int[] thumbimgsize=thumbsize(img.width, img.height, minimumsize);
            previewg=createGraphics(thumbimgsize[0], thumbimgsize[1], JAVA2D);
            previewimg = createImage(thumbimgsize[0], thumbimgsize[1], RGB);
            previewimg.copy(img, 0, 0, img.width, img.height, 0, 0, thumbimgsize[0], thumbimgsize[1]);
        }

        println("a dropEvent "+theDropEvent);
        loading=0;
        redraw();
    }
    /**
     * With looping off, hovering over the row where the buttons sit (x 200 to 540, y 200 to 220)
     * requests a frame so they repaint.
     */
    public void mouseMoved() {
        if (mouseX>=200&&mouseX<540&&mouseY>=200&&mouseY<220) {
            redraw();
        }
    }

    public void mousePressed() {
        redraw();

        // Before any image is loaded there is no preview to hit, so the click only triggers a
        // repaint.
        if(previewimg==null)return;
        int px=20+(minimumsize-previewimg.width)/2;
        int py=20+(minimumsize-previewimg.height)/2;
        if (mouseX>=px&&mouseX<px+previewimg.width&&mouseY>=py&&mouseY<py+previewimg.height) {
            if (previewimg!=null) {
                int ox=mouseX-20-(minimumsize-previewimg.width)/2;
                int oy=mouseY-20-(minimumsize-previewimg.height)/2;
                // The offsets become fractions of the thumbnail: on a 200 by 150 preview at (20,
                // 45), a click at (120, 120) gives 0.5 and 0.5.
                effectposx=(float) ox/previewimg.width;
                effectposy=(float) oy/previewimg.height;
                print(effectposx);
            }
        }
        redraw();
    }

    public void mouseReleased() {
        redraw();
    }

    public void mouseDragged() {
        redraw();
    }

    /**
     * Returns the clipboard image, or null when the clipboard is empty, offers no flavor
     * represented by java.awt.Image, or the read fails; the first matching flavor wins.
     */
    static public Image getImageFromClipboard(Object requester) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(requester);
  
        if (contents == null) return null;
  
        DataFlavor types[] = contents.getTransferDataFlavors();
        DataFlavor flavor = null;
  
        int i; for (i=0; i<types.length; i++)
        {
            if ("java.awt.Image".equals(types[i].getRepresentationClass().getName()))
            {
                print("typeok");
                flavor = types[i];
                break;               
            }
        }
  
        if (flavor == null) return null;
  
        try { return (Image) contents.getTransferData(flavor); }
        catch (IOException e) { e.printStackTrace(); }
        catch (UnsupportedFlavorException e) { e.printStackTrace(); }
  
        return null;
    }  

    /**
     * Clipboard payload for copy that offers only DataFlavor.imageFlavor; a request for any other
     * flavor throws UnsupportedFlavorException.
     */
    class ImageSelection implements Transferable, ClipboardOwner {
        public ImageSelection(Image image) {
            this.image = image;
        }
  
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if ( DataFlavor.imageFlavor.equals(flavor) ) {
                return image;
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
  
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavors = { DataFlavor.imageFlavor };
            return flavors;
        }
  
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }
  
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            image = null;
        }
  
        Image image;
    }

    static public void main(String args[]) {
        PApplet.main(new String[] { "gokoh" });
       
    }

    /**
     * Called from the constructor, so every field has its value before setup or any control
     * callback runs; effectposx and effectposy of 0.5 put the wedge center in the middle.
     */
    private void initDefaults(){

        filename="";
        comment="";
        title="Gokoh 0.1.1 ";
        loading=0;
        loaded=0;
        minimumsize=200;
        splitcount=10;
        contrast=18;

        effectposx = 0.5f;
        effectposy = 0.5f;

    }


    public gokoh() {  initDefaults();     }
}
