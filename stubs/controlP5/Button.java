/*
 * Stand-in for the controlP5 GUI library: a button, a box with its name. A click on it calls the
 * sketch's method of its name, with the button's value where that method takes one.
 */
package controlP5;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class Button extends Controller {
    Button(ControlP5 theControlP5, String theName, float theValue, int theX, int theY, int theW, int theH) {
        super(theControlP5, theName, theValue, theX, theY, theW, theH);
    }

    void draw(PApplet theApplet) {
        theApplet.noStroke();
        theApplet.fill(0, active ? 116 : 45, active ? 217 : 90);
        theApplet.rect(x, y, w, h);
        theApplet.fill(255);
        theApplet.textAlign(PApplet.CENTER);
        theApplet.text(label, x + w / 2, y + h / 2 + 5);
    }

    void mouseEvent(MouseEvent theEvent) {
        if (theEvent.getAction() == MouseEvent.PRESS) {
            active = inside(theEvent);
        } else if (theEvent.getAction() == MouseEvent.RELEASE && active) {
            active = false;
            if (inside(theEvent)) {
                cp5.invoke(name, int.class, (int) value);
            }
        }
    }
}
