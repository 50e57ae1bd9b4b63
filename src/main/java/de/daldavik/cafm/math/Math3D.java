package de.daldavik.cafm.math;

import javax.vecmath.Point3d;

/**
 * Vector arithmetic on {@link Point3d}. Unless stated otherwise the arguments are left unchanged
 * and a new point is returned.
 */
public final class Math3D {

    private Math3D() {
    }

    public static Point3d add(Point3d a, Point3d b) {
        return new Point3d(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Point3d sub(Point3d a, Point3d b) {
        return new Point3d(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static Point3d mul(Point3d p, double factor) {
        return new Point3d(p.x * factor, p.y * factor, p.z * factor);
    }

    /**
     * The same as mul, under another name.
     */
    public static Point3d scale(Point3d p, double factor) {
        return mul(p, factor);
    }

    public static double length(Point3d p) {
        return Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z);
    }

    public static double distance(Point3d a, Point3d b) {
        // The full 3D distance, z included.
        return a.distance(b);
    }

    /**
     * Rotates the point in place about the z axis by the angle in degrees, counter-clockwise.
     */
    public static void rotZ(Point3d p, double degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // Both results are computed before assigning, so the new y uses the old x. (1,0) turned by
        // 90 degrees gives (0,1) up to rounding. z is left unchanged.
        double x = p.x * cos - p.y * sin;
        double y = p.x * sin + p.y * cos;
        p.x = x;
        p.y = y;
    }

    /**
     * The point at the given distance from start in the direction of end, turned about start by
     * the angle in degrees. Start and end must differ.
     */
    public static Point3d scaleAndRotate(Point3d start, Point3d end, double distance, double degrees) {
        Point3d dir = sub(end, start);
        // Makes the offset unit length times distance. Equal start and end give a length of 0 and
        // NaN coordinates.
        dir.scale(distance / length(dir));
        rotZ(dir, degrees);
        // The offset is turned about the origin, then moved back onto start.
        dir.add(start);
        return dir;
    }

    /**
     * Foot of the perpendicular from p onto the line through a and b. If a and b coincide, a copy
     * of a is returned.
     */
    public static Point3d orthogonalProjection(Point3d a, Point3d b, Point3d p) {
        Point3d dir = sub(b, a);
        double lengthSq = dir.x * dir.x + dir.y * dir.y + dir.z * dir.z;
        // Only an exactly zero length is caught; nearly equal points still divide.
        if (lengthSq == 0) {
            return new Point3d(a);
        }
        // t is the fraction along a -> b and is not clamped, so the foot may lie past a or b. For
        // a=(0,0,0), b=(2,0,0), p=(1,1,0): t=0.5, foot (1,0,0).
        double t = ((p.x - a.x) * dir.x + (p.y - a.y) * dir.y + (p.z - a.z) * dir.z) / lengthSq;
        return new Point3d(a.x + t * dir.x, a.y + t * dir.y, a.z + t * dir.z);
    }

    /**
     * The opening angle in radians at start, from the direction start -> anchor to the direction
     * start -> end, measured in the x/y plane, counter-clockwise positive.
     */
    public static double getOpeningAnrad(Point3d anchor, Point3d start, Point3d end) {
        double ax = anchor.x - start.x;
        double ay = anchor.y - start.y;
        double bx = end.x - start.x;
        double by = end.y - start.y;
        // z is ignored, and the result lies in -pi..pi.
        return Math.atan2(ax * by - ay * bx, ax * bx + ay * by);
    }
}
