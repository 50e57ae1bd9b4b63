package de.daldavik.cafm.math;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

/**
 * Conversions between the 2D types of java.awt.geom and the 3D types of javax.vecmath. The z
 * coordinate is dropped on the way to 2D and set to 0 on the way to 3D.
 */
public final class Convert2D3d {

    private Convert2D3d() {
    }

    public static Point3d getPoint3d(Point2D point) {
        return new Point3d(point.getX(), point.getY(), 0.0);
    }

    public static Point2D getPoint2D(Tuple3d point) {
        return new Point2D.Double(point.x, point.y);
    }

    /**
     * Rounds to the nearest whole pixel.
     */
    public static Point getPoint(Tuple3d point) {
        // Math.round rounds halves upward: 2.5 gives 3, and -2.5 gives -2.
        return new Point((int) Math.round(point.x), (int) Math.round(point.y));
    }

    public static Line2D createLine2D(Tuple3d start, Tuple3d end) {
        return new Line2D.Double(start.x, start.y, end.x, end.y);
    }
}
