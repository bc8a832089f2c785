/*
 * Tests drive the running gokoh sketch from outside. start() launches it and polls until its
 * component is found and has drawn. Each test then feeds it file drops, AWT mouse events or
 * clipboard contents on the event thread, and calls settle() before it reads fields, preview
 * pixels, the window title or written files. The sketch and the temporary folder are static, so
 * every test works on one sketch that still holds what earlier tests loaded or set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import controlP5.DropEvent;
import processing.core.PImage;

/**
 * Drives the running sketch, started by gokoh.main, with mouse events at the controls' places.
 * Needs a display (xvfb-run).
 */
public class gokohTest {
    /**
     * Created once for the whole class; every image file the tests write goes here, so saved
     * copies land next to their sources.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by start() and shared by every test.
     */
    static gokoh sketch;

    @BeforeClass
    public static void start() throws Exception {
        // main returns before the sketch has drawn, so the loop below polls for its component.
        gokoh.main(new String[0]);
        // A frameCount above zero means the sketch has finished at least one frame after setup.
        while (sketch == null || sketch.frameCount == 0) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                // This assumes every open frame is a JFrame; any other Frame would end start()
                // with a ClassCastException.
                for (Component c : ((JFrame) f).getContentPane().getComponents()) {
                    if (c instanceof gokoh) {
                        sketch = (gokoh) c;
                    }
                }
            }
        }
        settle();
    }

    /** Waits until the sketch has drawn all it was asked to. */
    static void settle() throws InterruptedException {
        // Returns once 200 ms pass with no new frame. This assumes the sketch draws only when
        // asked; a sketch that redraws continuously would keep this loop running.
        int frames;
        do {
            frames = sketch.frameCount;
            Thread.sleep(200);
        } while (sketch.frameCount != frames);
    }

    /** A gray 400x300 image file; its preview is 200x150 at (20, 45). */
    static File image(String name) throws Exception {
        // Color.GRAY is 128 in each channel, which is the base that assertRaysAdded compares
        // against.
        BufferedImage b = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = b.getGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 400, 300);
        File f = new File(folder.getRoot(), name);
        ImageIO.write(b, "png", f);
        return f;
    }

    static void drop(File f) throws Exception {
        // Calls dropEvent directly on the event thread, skipping drag and drop.
        EventQueue.invokeAndWait(() -> sketch.dropEvent(new DropEvent(f)));
        settle();
    }

    static void mouse(int id, int x, int y) throws Exception {
        // Dispatching on the sketch component sends the event through Processing's own mouse
        // handling, as a left-button event with a click count of 1.
        EventQueue.invokeAndWait(() -> sketch.dispatchEvent(new MouseEvent(sketch, id, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    static void click(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
        settle();
    }

    static int[] preview() {
        // This is the preview box that image() describes, taken from the sketch's current frame.
        return sketch.get(20, 45, 200, 150).pixels;
    }

    /** The gray of image() with the rays added: some pixels brighter, none darker. */
    static void assertRaysAdded(PImage p) {
        p.loadPixels();
        int brighter = 0;
        for (int c : p.pixels) {
            // Takes the red channel: 0xFF808080 gives 128 and is not counted, while 0xFF9A9A9A
            // gives 154 and is counted.
            assertTrue((c >> 16 & 255) >= 128);
            brighter += (c >> 16 & 255) > 128 ? 1 : 0;
        }
        // At least one brighter pixel shows that the effect changed something.
        assertTrue(brighter > 0);
    }

    static Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    @Test
    public void slidersChangeTheRays() throws Exception {
        drop(image("sliders.png"));
        int[] before = preview();
        // The press inside the slider activates it and sets its value; the drag moves it; the
        // release only ends it.
        mouse(MouseEvent.MOUSE_PRESSED, 300, 75);
        mouse(MouseEvent.MOUSE_DRAGGED, 400, 75);
        mouse(MouseEvent.MOUSE_RELEASED, 400, 75);
        settle();
        assertEquals(127, sketch.splitcount);
        int[] lines = preview();
        assertFalse(Arrays.equals(before, lines));

        // A single press on the second slider already sets contrast.
        click(400, 115);
        assertEquals(127, sketch.contrast);
        assertFalse(Arrays.equals(lines, preview()));
    }

    @Test
    public void clickOnThePreviewMovesTheCenter() throws Exception {
        drop(image("center.png"));
        // Inside the 200x150 preview at (20, 45): x = (70 - 20) / 200 = 0.25 and y = (120 - 45) /
        // 150 = 0.5.
        click(70, 120);
        assertEquals(0.25f, sketch.effectposx, 0.001f);
        assertEquals(0.5f, sketch.effectposy, 0.001f);

        // y = 30 is above the preview's top edge at 45, so the center must not move.
        click(70, 30);
        assertEquals(0.25f, sketch.effectposx, 0.001f);
        assertEquals(0.5f, sketch.effectposy, 0.001f);
    }

    @Test
    public void thumbsizeFitsAPortraitByItsHeight() {
        // The height 400 is the larger side, so it becomes 200 and the width becomes 300 * 200 /
        // 400 = 150.
        assertArrayEquals(new int[] { 150, 200 }, sketch.thumbsize(300, 400, 200));
    }

    @Test
    public void savefileWritesTheEffectedImage() throws Exception {
        File source = image("save.png");
        drop(source);
        // The save button writes next to the source, appending _effected.png to the full name,
        // including its .png.
        click(510, 210);
        PImage saved = sketch.loadImage(source.getPath() + "_effected.png");
        assertEquals(400, saved.width);
        assertEquals(300, saved.height);
        assertRaysAdded(saved);

        // ImageSelection is an inner class, so it needs the sketch instance. The paste at (280,
        // 210) loads this image with no file behind it, so the save that follows has no path to
        // write to.
        clipboard().setContents(sketch.new ImageSelection(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)), null);
        click(280, 210);
        click(510, 210);
        assertEquals("can not save.", sketch.comment);
        assertFalse(new File(sketch.sketchPath("_effected.png")).exists());
    }

    @Test
    public void pasteTakesTheClipboardImage() throws Exception {
        clipboard().setContents(sketch.new ImageSelection(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB)), null);
        // The pasted image replaces img at its own 120x80 size.
        click(280, 210);
        assertEquals(120, sketch.img.width);
        assertEquals(80, sketch.img.height);

        // Text only, so the paste finds no image and reports this in the title.
        clipboard().setContents(new StringSelection("no image"), null);
        click(280, 210);
        assertTrue(sketch.frame.getTitle().endsWith("can not paste."));
    }

    @Test
    public void copyPutsTheEffectedImageOnTheClipboard() throws Exception {
        drop(image("copy.png"));
        click(340, 210);
        // The clipboard's imageFlavor data is an AWT Image, which is wrapped as a PImage.
        PImage copied = new PImage((Image) clipboard().getData(DataFlavor.imageFlavor));
        // Width 400 means the full effected image is copied, not the 200x150 preview.
        assertEquals(400, copied.width);
        assertRaysAdded(copied);
    }

    @Test
    public void fileDroppedOnTheWindowIsLoaded() throws Exception {
        // Uses a real mouse drag, so the drop goes through the window's drop target.
        dragOntoSketch(image("dropped.png"));
        assertEquals(sketch.title + "dropped.png", sketch.frame.getTitle());
        assertEquals(400, sketch.img.width);

        // newFile creates an empty file. It is not an image, so the title keeping the earlier name
        // shows it was ignored.
        dragOntoSketch(folder.newFile("notes.txt"));
        assertEquals(sketch.title + "dropped.png", sketch.frame.getTitle());
    }

    /** Drags the file from a window of this test onto the sketch's window with the mouse. */
    static void dragOntoSketch(File file) throws Exception {
        // Offers only javaFileListFlavor, with a list holding the one file.
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(file);
            }
        };
        // dragDropEnd runs when the drag ends, whether or not it was accepted, so the await only
        // proves the drag finished.
        CountDownLatch dropped = new CountDownLatch(1);
        JFrame source = new JFrame();
        source.setUndecorated(true);
        // The mouse starts at (40, 40), the middle of this 80x80 source window.
        source.setBounds(0, 0, 80, 80);
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(source.getContentPane(),
                DnDConstants.ACTION_COPY, e -> e.startDrag(null, files, new DragSourceAdapter() {
                    public void dragDropEnd(DragSourceDropEvent end) {
                        dropped.countDown();
                    }
                }));
        EventQueue.invokeAndWait(() -> source.setVisible(true));

        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.mouseMove(40, 40);
        // Waits for pending events so the source window is up before the press.
        robot.waitForIdle();
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // The target is (120, 120) inside the sketch on screen.
        Point to = sketch.getLocationOnScreen();
        for (int i = 1; i <= 20; i++) {
            // Twenty steps with integer division from (40, 40); at i = 20 the point is exactly the
            // target. The gradual moves let the gesture recognizer see a drag.
            robot.mouseMove(40 + (to.x + 120 - 40) * i / 20, 40 + (to.y + 120 - 40) * i / 20);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Fails if the drag has not ended within 10 seconds.
        assertTrue(dropped.await(10, TimeUnit.SECONDS));
        source.dispose();
        // Lets the sketch draw what the drop loaded before the caller asserts.
        settle();
    }
}
