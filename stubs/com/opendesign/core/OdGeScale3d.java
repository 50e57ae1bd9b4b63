// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Scale factors along x, y and z. */
public class OdGeScale3d {

    private double sx;
    private double sy;
    private double sz;

    public OdGeScale3d() {
        this(1.0, 1.0, 1.0);
    }

    public OdGeScale3d(double sx, double sy, double sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public double getSx() {
        return sx;
    }

    public double getSy() {
        return sy;
    }

    public double getSz() {
        return sz;
    }

    public boolean isEqualTo(OdGeScale3d scale) {
        double tol = new OdGeTol().equalVector();
        return Math.abs(sx - scale.sx) <= tol && Math.abs(sy - scale.sy) <= tol && Math.abs(sz - scale.sz) <= tol;
    }

    public boolean isNotEqual(OdGeScale3d scale) {
        return !isEqualTo(scale);
    }

    @Override
    public String toString() {
        return "(" + sx + ", " + sy + ", " + sz + ")";
    }
}
