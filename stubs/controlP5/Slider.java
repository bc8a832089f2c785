/*
 * Stand-in for the controlP5 GUI library: a slider, a bar filled to its value. A press or drag on
 * it calls the sketch's method of its name with the value under the mouse.
 */
package controlP5;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class Slider extends Controller {
    float min;
    float max;

    Slider(ControlP5 theControlP5, String theName, float theMin, float theMax, float theValue,
            int theX, int theY, int theW, int theH) {
        super(theControlP5, theName, theValue, theX, theY, theW, theH);
        min = theMin;
        max = theMax;
    }

    void draw(PApplet theApplet) {
        theApplet.noStroke();
        theApplet.fill(0, 45, 90);
        theApplet.rect(x, y, w, h);
        theApplet.fill(0, 116, 217);
        theApplet.rect(x, y, w * (value - min) / (max - min), h);
        theApplet.fill(255);
        theApplet.textAlign(PApplet.LEFT);
        theApplet.text(label, x, y + h + 14);
    }

    void mouseEvent(MouseEvent theEvent) {
        if (theEvent.getAction() == MouseEvent.PRESS) {
            active = inside(theEvent);
        } else if (theEvent.getAction() == MouseEvent.RELEASE) {
            active = false;
        } else if (theEvent.getAction() != MouseEvent.DRAG) {
            return;
        }
        if (active) {
            value = PApplet.constrain(PApplet.map(theEvent.getX(), x, x + w, min, max), min, max);
            cp5.invoke(name, int.class, (int) value);
        }
    }
}
