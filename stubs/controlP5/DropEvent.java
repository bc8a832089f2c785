/*
 * Stand-in for the controlP5 GUI library: one file dropped on the sketch's window.
 */
package controlP5;

import java.io.File;

public class DropEvent {
    File file;

    public DropEvent(File theFile) {
        file = theFile;
    }

    public boolean isFile() {
        return file != null;
    }

    public File file() {
        return file;
    }

    /** An image is a file whose name ends in an extension that loadImage reads. */
    public boolean isImage() {
        return file.isFile() && file.getName().toLowerCase().matches(".*\\.(gif|jpg|jpeg|png|tga)");
    }
}
