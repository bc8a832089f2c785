/*
 * Stand-in for the controlP5 GUI library: what its sliders and buttons share.
 */
package controlP5;

import processing.core.PApplet;
import processing.event.MouseEvent;

public abstract class Controller {
    ControlP5 cp5;
    String name;
    String label;
    float value;
    int x;
    int y;
    int w;
    int h;
    boolean active;

    Controller(ControlP5 theControlP5, String theName, float theValue, int theX, int theY, int theW, int theH) {
        cp5 = theControlP5;
        name = theName;
        label = theName;
        value = theValue;
        x = theX;
        y = theY;
        w = theW;
        h = theH;
    }

    public Controller setLabel(String theLabel) {
        label = theLabel;
        return this;
    }

    boolean inside(MouseEvent theEvent) {
        return theEvent.getX() >= x && theEvent.getX() < x + w && theEvent.getY() >= y && theEvent.getY() < y + h;
    }

    abstract void draw(PApplet theApplet);

    abstract void mouseEvent(MouseEvent theEvent);
}
