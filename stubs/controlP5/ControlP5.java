/*
 * Stand-in for the controlP5 GUI library, which no registry reached here serves. It holds only
 * what the gokoh sketch calls: sliders and buttons that draw themselves after the sketch's draw()
 * and call the sketch's methods of their names, and file drops handed to dropEvent(DropEvent).
 */
package controlP5;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {
    PApplet papplet;
    List<Controller> controllers = new ArrayList<Controller>();

    public ControlP5(PApplet theApplet) {
        papplet = theApplet;
        papplet.registerMethod("draw", this);
        papplet.registerMethod("mouseEvent", this);
        // In Processing 2 the sketch is itself an AWT component, so files dropped on it come here.
        new DropTarget(papplet, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent theEvent) {
                dropFiles(theEvent);
            }
        });
    }

    public Controller addSlider(String theName, float theMin, float theMax, float theValue,
            int theX, int theY, int theW, int theH) {
        return add(new Slider(this, theName, theMin, theMax, theValue, theX, theY, theW, theH));
    }

    public Controller addButton(String theName, float theValue, int theX, int theY, int theW, int theH) {
        return add(new Button(this, theName, theValue, theX, theY, theW, theH));
    }

    public Controller controller(String theName) {
        for (Controller c : controllers) {
            if (c.name.equals(theName)) {
                return c;
            }
        }
        return null;
    }

    Controller add(Controller theController) {
        controllers.add(theController);
        return theController;
    }

    public void draw() {
        papplet.pushStyle();
        for (Controller c : controllers) {
            c.draw(papplet);
        }
        papplet.popStyle();
    }

    public void mouseEvent(MouseEvent theEvent) {
        for (Controller c : controllers) {
            c.mouseEvent(theEvent);
        }
    }

    void dropFiles(DropTargetDropEvent theEvent) {
        if (!theEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            theEvent.rejectDrop();
            return;
        }
        theEvent.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            List<?> files = (List<?>) theEvent.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            for (Object f : files) {
                invoke("dropEvent", DropEvent.class, new DropEvent((File) f));
            }
            theEvent.dropComplete(true);
        } catch (Exception e) {
            e.printStackTrace();
            theEvent.dropComplete(false);
        }
    }

    /**
     * Calls the sketch's method of that name with the argument, or with none where the sketch's
     * method takes none.
     */
    void invoke(String theName, Class<?> theType, Object theArg) {
        try {
            try {
                papplet.getClass().getMethod(theName, theType).invoke(papplet, theArg);
            } catch (NoSuchMethodException e) {
                papplet.getClass().getMethod(theName).invoke(papplet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
