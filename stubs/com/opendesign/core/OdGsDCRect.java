// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/**
 * A device rectangle given as (xmin, xmax, ymin, ymax). Screen devices pass ymin greater than
 * ymax (for example (0, width, height, 0)) so that y runs downwards on the device.
 */
public class OdGsDCRect {

    private int xmin;
    private int xmax;
    private int ymin;
    private int ymax;

    public OdGsDCRect() {
    }

    public OdGsDCRect(int xmin, int xmax, int ymin, int ymax) {
        this.xmin = xmin;
        this.xmax = xmax;
        this.ymin = ymin;
        this.ymax = ymax;
    }

    public OdGsDCRect(OdGsDCPoint min, OdGsDCPoint max) {
        this(min.getX(), max.getX(), min.getY(), max.getY());
    }

    public int xmin() {
        return xmin;
    }

    public int xmax() {
        return xmax;
    }

    public int ymin() {
        return ymin;
    }

    public int ymax() {
        return ymax;
    }

    public int width() {
        return Math.abs(xmax - xmin);
    }

    public int height() {
        return Math.abs(ymax - ymin);
    }

    public void set(OdGsDCRect rect) {
        xmin = rect.xmin;
        xmax = rect.xmax;
        ymin = rect.ymin;
        ymax = rect.ymax;
    }

    public boolean isEqual(OdGsDCRect rect) {
        return rect != null && xmin == rect.xmin && xmax == rect.xmax && ymin == rect.ymin && ymax == rect.ymax;
    }

    public boolean isNotEqual(OdGsDCRect rect) {
        return !isEqual(rect);
    }

    @Override
    public String toString() {
        return "[" + xmin + ".." + xmax + ", " + ymin + ".." + ymax + "]";
    }
}
