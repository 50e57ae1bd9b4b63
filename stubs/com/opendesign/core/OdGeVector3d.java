// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** A 3D vector. normalize, negate and transformBy work in place. */
public class OdGeVector3d {

    private double x;
    private double y;
    private double z;

    public OdGeVector3d() {
    }

    public OdGeVector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static OdGeVector3d getKXAxis() {
        return new OdGeVector3d(1.0, 0.0, 0.0);
    }

    public static OdGeVector3d getKYAxis() {
        return new OdGeVector3d(0.0, 1.0, 0.0);
    }

    public static OdGeVector3d getKZAxis() {
        return new OdGeVector3d(0.0, 0.0, 1.0);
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

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Scales this vector to unit length (a zero vector stays zero) and returns it. */
    public OdGeVector3d normalize() {
        double length = length();
        if (length > 0.0) {
            x /= length;
            y /= length;
            z /= length;
        }
        return this;
    }

    /** A normalized copy. */
    public OdGeVector3d normal() {
        return new OdGeVector3d(x, y, z).normalize();
    }

    public OdGeVector3d negate() {
        x = -x;
        y = -y;
        z = -z;
        return this;
    }

    public double dotProduct(OdGeVector3d v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public OdGeVector3d crossProduct(OdGeVector3d v) {
        return new OdGeVector3d(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    /** A new vector, this one times the factor. */
    public OdGeVector3d multiply(double factor) {
        return new OdGeVector3d(x * factor, y * factor, z * factor);
    }

    public OdGeVector3d add(OdGeVector3d v) {
        return new OdGeVector3d(x + v.x, y + v.y, z + v.z);
    }

    /** Transforms this vector in place (translation has no effect) and returns it. */
    public OdGeVector3d transformBy(OdGeMatrix3d matrix) {
        double[] p = matrix.apply(x, y, z, 0.0);
        x = p[0];
        y = p[1];
        z = p[2];
        return this;
    }

    public OdGePoint3d asPoint() {
        return new OdGePoint3d(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
