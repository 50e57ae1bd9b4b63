package de.daldavik.cafm.math;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * Geometry in the x/y plane. Points are {@link Point3d}s whose z coordinate is carried along where
 * a new point is built from others, and ignored by every test.
 */
public final class Math2D {

    /**
     * Absolute, in model units. Points nearer than this in x and y count as the same, and shorter
     * segments have no direction.
     */
    private static final double EPS = 1e-12;

    private Math2D() {
    }

    /**
     * The signed angle in radians that turns direction a onto direction b, counter-clockwise
     * positive, in the range -pi..pi. For a = (1,0) and b = (0,1) it is pi/2.
     */
    public static double angle(Point3d a, Point3d b) {
        // The cross product and dot product carry the same length factor, which atan2 cancels, so
        // a and b need not be unit length.
        double cross = a.x * b.y - a.y * b.x;
        double dot = a.x * b.x + a.y * b.y;
        return Math.atan2(cross, dot);
    }

    /**
     * Classifies p2 against the directed segment p0 -> p1. A point nearer to the line than the
     * tolerance counts as lying on it.
     */
    public static PointStatus classify(Point3d p0, Point3d p1, Point3d p2, double tolerance) {
        if (p0 == null || p1 == null || p2 == null) {
            return PointStatus.UNDEFINED;
        }
        double ax = p1.x - p0.x;
        double ay = p1.y - p0.y;
        double bx = p2.x - p0.x;
        double by = p2.y - p0.y;
        double length = Math.hypot(ax, ay);
        // A segment shorter than EPS has no direction, so nothing can lie left or right of it.
        if (length < EPS) {
            return PointStatus.UNDEFINED;
        }
        // The cross product over the length is the signed distance from the line, positive on the
        // left. For p0=(0,0), p1=(2,0), p2=(1,3) it is 3, so LEFT.
        double distance = (ax * by - bx * ay) / length;
        if (distance > tolerance) {
            return PointStatus.LEFT;
        }
        if (distance < -tolerance) {
            return PointStatus.RIGHT;
        }
        // Only points within tolerance of the line get here. The end points are tested before the
        // along test, so a point just behind p0 still counts as ORIGIN.
        if (Math.hypot(bx, by) <= tolerance) {
            return PointStatus.ORIGIN;
        }
        if (Math.hypot(p2.x - p1.x, p2.y - p1.y) <= tolerance) {
            return PointStatus.DESTINATION;
        }
        // This is the length of the projection onto p0 -> p1. Below 0 lies before p0, and above
        // length lies past p1.
        double along = (ax * bx + ay * by) / length;
        if (along < 0) {
            return PointStatus.BEHIND;
        }
        if (along > length) {
            return PointStatus.BEYOND;
        }
        return PointStatus.BETWEEN;
    }

    /**
     * Drops the points at which the outline keeps its direction, so only corners stay. A point is
     * dropped when it coincides with the point kept before it, or when the direction turns there
     * by less than the tolerance in degrees. The end points of an open chain are always kept; a
     * closed outline is checked all the way round. The given list is not changed.
     */
    public static List<Point3d> eleminateNonCorners(List<Point3d> points, double toleranceDegrees, boolean closed) {
        List<Point3d> result = new ArrayList<>(points.size());
        // With fewer than three points nothing can be judged as a corner, so only coinciding
        // neighbours are dropped.
        if (points.size() < 3) {
            for (Point3d p : points) {
                if (result.isEmpty() || !same(result.get(result.size() - 1), p)) {
                    result.add(p);
                }
            }
            return result;
        }
        // The sign is ignored, so 5 and -5 both mean 5 degrees.
        double tolerance = Math.toRadians(Math.abs(toleranceDegrees));
        if (!closed) {
            result.add(points.get(0));
            for (int i = 1; i < points.size() - 1; i++) {
                // The turn is measured from the last kept point, not the previous input point. A
                // run of small turns is therefore judged from the last corner, not step by step.
                Point3d prev = result.get(result.size() - 1);
                Point3d p = points.get(i);
                Point3d next = points.get(i + 1);
                if (isCorner(prev, p, next, tolerance)) {
                    result.add(p);
                }
            }
            // A point is only kept when it differs from its successor, so the last point never
            // repeats the one kept before it.
            result.add(points.get(points.size() - 1));
            return result;
        }
        // A closed outline is walked from a corner, so the start point needs no special case.
        List<Point3d> ring = new ArrayList<>(points);
        // A closing point that repeats the first is dropped, so each ring point appears once and
        // the seam adds no zero-length edge.
        if (same(ring.get(0), ring.get(ring.size() - 1))) {
            ring.remove(ring.size() - 1);
        }
        int n = ring.size();
        int start = -1;
        // This finds the first real corner with both ring neighbours, so the walk starts and ends
        // at a corner.
        for (int i = 0; i < n && start < 0; i++) {
            if (isCorner(ring.get((i + n - 1) % n), ring.get(i), ring.get((i + 1) % n), tolerance)) {
                start = i;
            }
        }
        // When there is no corner at all, for example all points on one line, only the first point
        // is left.
        if (start < 0) {
            result.add(ring.get(0));
            return result;
        }
        result.add(ring.get(start));
        // k stops at n-1, so the start corner is not visited again. The result is open and does
        // not repeat its first point.
        for (int k = 1; k < n; k++) {
            Point3d prev = result.get(result.size() - 1);
            Point3d p = ring.get((start + k) % n);
            Point3d next = ring.get((start + k + 1) % n);
            if (isCorner(prev, p, next, tolerance)) {
                result.add(p);
            }
        }
        return result;
    }

    private static boolean isCorner(Point3d prev, Point3d p, Point3d next, double tolerance) {
        // Coinciding points give no direction, so such a point is no corner and duplicates drop
        // out.
        if (same(prev, p)) {
            return false;
        }
        if (same(p, next)) {
            return false;
        }
        double a = Math.atan2(p.y - prev.y, p.x - prev.x);
        double b = Math.atan2(next.y - p.y, next.x - p.x);
        // Differences of atan2 angles lie in -2pi..2pi. Folding them gives the smaller turn in
        // 0..pi, so directions of 170 and -170 degrees differ by 20 degrees, not 340.
        double turn = Math.abs(b - a);
        if (turn > Math.PI) {
            turn = 2 * Math.PI - turn;
        }
        // turn > EPS keeps points on a straight line from being corners when the tolerance is 0.
        return turn >= tolerance && turn > EPS;
    }

    private static boolean same(Point3d a, Point3d b) {
        // z is ignored here. EPS is absolute, not relative to the size of the coordinates.
        return Math.abs(a.x - b.x) < EPS && Math.abs(a.y - b.y) < EPS;
    }

    /**
     * The mean of the points, or null for an empty list.
     */
    public static Point3d getCentroid(List<Point3d> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        Point3d c = new Point3d();
        for (Point3d p : points) {
            c.add(p);
        }
        // z is averaged along with x and y.
        c.scale(1.0 / points.size());
        return c;
    }

    /**
     * Intersects the lines through the two segments. The meeting point is written into result
     * unless the lines are parallel or collinear.
     */
    public static LineStatus linesIntersection(Line2D a, Line2D b, Point3d result) {
        double ax = a.getX2() - a.getX1();
        double ay = a.getY2() - a.getY1();
        double bx = b.getX2() - b.getX1();
        double by = b.getY2() - b.getY1();
        // denom is the cross product of the directions and is near zero for parallel lines.
        // Dividing by the length product (at least 1) compares the sine of their angle with EPS.
        double denom = ax * by - ay * bx;
        double cx = b.getX1() - a.getX1();
        double cy = b.getY1() - a.getY1();
        double scale = Math.max(1.0, Math.hypot(ax, ay) * Math.hypot(bx, by));
        if (Math.abs(denom) <= EPS * scale) {
            // For parallel lines, the cross product of a's direction with the offset to b's start
            // tells whether b's start lies on a's line.
            double cross = cx * ay - cy * ax;
            return Math.abs(cross) <= EPS * Math.max(1.0, Math.hypot(ax, ay) * Math.hypot(cx, cy))
                    ? LineStatus.COLLINEAR : LineStatus.PARALLEL;
        }
        // t and u run along a and b, 0 at the start and 1 at the end. For a=(0,0)-(2,0) and
        // b=(1,-1)-(1,1): denom 4, t=u=0.5, point (1,0).
        double t = (cx * by - cy * bx) / denom;
        double u = (cx * ay - cy * ax) / denom;
        if (result != null) {
            // The z of result is always set to 0.
            result.set(a.getX1() + t * ax, a.getY1() + t * ay, 0.0);
        }
        // The EPS margin lets a touch at a segment end count as meeting the segment.
        boolean onA = t >= -EPS && t <= 1 + EPS;
        boolean onB = u >= -EPS && u <= 1 + EPS;
        return onA && onB ? LineStatus.SEGMENT_INTERSECTS : LineStatus.LINES_INTERSECT;
    }

    /**
     * Rotates counter-clockwise about the origin by the angle in radians; returns a new point.
     */
    public static Point3d rotate(Point3d p, double anrad) {
        double cos = Math.cos(anrad);
        double sin = Math.sin(anrad);
        // z is kept unchanged.
        return new Point3d(p.x * cos - p.y * sin, p.x * sin + p.y * cos, p.z);
    }

    public static Point3d scalePoint(Point3d p, double factor) {
        return new Point3d(p.x * factor, p.y * factor, p.z * factor);
    }

    /**
     * a - b as a new point.
     */
    public static Point3d sub(Point3d a, Point3d b) {
        return new Point3d(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * The point at fraction t of the way from a to b; 0.5 gives the midpoint.
     */
    public static Point3d subdivide(Point3d a, Point3d b, double t) {
        return new Point3d(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z));
    }

    /**
     * Orders the points counter-clockwise in place, by reversing them when their signed area is
     * negative.
     */
    public static void setCCW(List<Point3d> points) {
        double area = 0;
        int n = points.size();
        for (int i = 0; i < n; i++) {
            Point3d p = points.get(i);
            Point3d q = points.get((i + 1) % n);
            // The shoelace sum is twice the signed area, positive for counter-clockwise with y up.
            // The square (0,0),(1,0),(1,1),(0,1) gives 2. A zero sum or an empty list leaves the
            // order as it is.
            area += p.x * q.y - q.x * p.y;
        }
        if (area < 0) {
            Collections.reverse(points);
        }
    }

    /**
     * Splits the line at fraction t into a left and a right part; either target may be null.
     */
    public static void subdivideLin2DInto(Line2D src, double t, Line2D left, Line2D right) {
        // All coordinates are read before either target is set, so src may also be passed as left
        // or right. t is not clamped.
        double x = src.getX1() + t * (src.getX2() - src.getX1());
        double y = src.getY1() + t * (src.getY2() - src.getY1());
        double x1 = src.getX1();
        double y1 = src.getY1();
        double x2 = src.getX2();
        double y2 = src.getY2();
        if (left != null) {
            left.setLine(x1, y1, x, y);
        }
        if (right != null) {
            right.setLine(x, y, x2, y2);
        }
    }

    /**
     * Splits the curve at parameter t with de Casteljau's construction; either target may be null.
     */
    public static void subdivideQuadCurve2D(QuadCurve2D src, double t, QuadCurve2D left, QuadCurve2D right) {
        // All values are read before the targets are set, so src may also be passed as left or
        // right.
        double x0 = src.getX1(), y0 = src.getY1();
        double cx = src.getCtrlX(), cy = src.getCtrlY();
        double x1 = src.getX2(), y1 = src.getY2();
        // a and b lie on the control legs and m lies on the curve at t. left gets start, a, m, and
        // right gets m, b, end.
        double ax = lerp(x0, cx, t), ay = lerp(y0, cy, t);
        double bx = lerp(cx, x1, t), by = lerp(cy, y1, t);
        double mx = lerp(ax, bx, t), my = lerp(ay, by, t);
        if (left != null) {
            left.setCurve(x0, y0, ax, ay, mx, my);
        }
        if (right != null) {
            right.setCurve(mx, my, bx, by, x1, y1);
        }
    }

    /**
     * Splits the curve at parameter t with de Casteljau's construction; either target may be null.
     */
    public static void subdivideCubicCurve2D(CubicCurve2D src, double t, CubicCurve2D left, CubicCurve2D right) {
        // All values are read before the targets are set, so src may also be passed as left or
        // right.
        double x0 = src.getX1(), y0 = src.getY1();
        double c1x = src.getCtrlX1(), c1y = src.getCtrlY1();
        double c2x = src.getCtrlX2(), c2y = src.getCtrlY2();
        double x1 = src.getX2(), y1 = src.getY2();
        double ax = lerp(x0, c1x, t), ay = lerp(y0, c1y, t);
        double bx = lerp(c1x, c2x, t), by = lerp(c1y, c2y, t);
        double cx = lerp(c2x, x1, t), cy = lerp(c2y, y1, t);
        // This is the second de Casteljau level, and m is the curve point at t. left gets start,
        // a, d, m, and right gets m, e, c, end.
        double dx = lerp(ax, bx, t), dy = lerp(ay, by, t);
        double ex = lerp(bx, cx, t), ey = lerp(by, cy, t);
        double mx = lerp(dx, ex, t), my = lerp(dy, ey, t);
        if (left != null) {
            left.setCurve(x0, y0, ax, ay, dx, dy, mx, my);
        }
        if (right != null) {
            right.setCurve(mx, my, ex, ey, cx, cy, x1, y1);
        }
    }

    private static double lerp(double a, double b, double t) {
        return a + t * (b - a);
    }
}
