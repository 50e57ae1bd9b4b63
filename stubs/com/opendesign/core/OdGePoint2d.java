// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** A 2D point. */
public class OdGePoint2d {

    private double x;
    private double y;

    public OdGePoint2d() {
    }

    public OdGePoint2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Transforms this point in place (as the point (x, y, 0)) and returns it. */
    public OdGePoint2d transformBy(OdGeMatrix3d matrix) {
        // The kernel's version takes an OdGeMatrix2d, this one an OdGeMatrix3d.
        double[] p = matrix.apply(x, y, 0.0, 1.0);
        x = p[0];
        y = p[1];
        return this;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
