// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** A 3D point. transformBy works in place, as in the kernel. */
public class OdGePoint3d {

    private double x;
    private double y;
    private double z;

    public OdGePoint3d() {
    }

    public OdGePoint3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public OdGePoint3d(OdGePoint3d point) {
        this(point.x, point.y, point.z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public OdGePoint3d set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /** A new point, this point moved by the vector. */
    public OdGePoint3d add(OdGeVector3d vector) {
        return new OdGePoint3d(x + vector.getX(), y + vector.getY(), z + vector.getZ());
    }

    /** The vector from the given point to this point. */
    public OdGeVector3d subtract(OdGePoint3d point) {
        return new OdGeVector3d(x - point.x, y - point.y, z - point.z);
    }

    /** A new point, this point moved back by the vector. */
    public OdGePoint3d subtract(OdGeVector3d vector) {
        return new OdGePoint3d(x - vector.getX(), y - vector.getY(), z - vector.getZ());
    }

    public OdGeVector3d asVector() {
        return new OdGeVector3d(x, y, z);
    }

    /** Transforms this point in place and returns it. */
    public OdGePoint3d transformBy(OdGeMatrix3d matrix) {
        double[] p = matrix.apply(x, y, z, 1.0);
        return set(p[0], p[1], p[2]);
    }

    public double distanceTo(OdGePoint3d point) {
        return subtract(point).length();
    }

    public boolean isEqualTo(OdGePoint3d point, OdGeTol tol) {
        return distanceTo(point) <= tol.equalPoint();
    }

    public boolean isEqualTo(OdGePoint3d point) {
        return isEqualTo(point, new OdGeTol());
    }

    public boolean isNotEqual(OdGePoint3d point) {
        return !isEqualTo(point);
    }

    public String ToString() {
        return toString();
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
