package de.daldavik.oda.core.db.math;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Orthogonal projection of a world point onto line paths, in the plan (x, y); the height of a
 * projection is interpolated along its segment. A projection counts if it lies within the pick
 * tolerance of the point in the view; end points within the tolerance win over points on the
 * segments (snapping).
 */
public interface OdaLineMath {

    /**
     * @return the view (pixel) point of a world point
     */
    Point2D modelToView(Point3d worldPoint3d);

    /**
     * @return the pick tolerance in pixels
     */
    int getPixelPickTolerance();

    /**
     * @return the pick tolerance in world units
     */
    double getWorldPickTolerance();

    /**
     * @param linePath the points of the path; a single point stands for itself
     * @param worldPoint3d the point to project
     * @return the projections onto the segments and the end points within the pick tolerance
     */
    default List<OdaProjection3d> getOdaProjection3ds(Point3d[] linePath, Point3d worldPoint3d) {
        List<OdaProjection3d> projections = new ArrayList<>(2);
        // A null or empty path gives an empty list.
        if (Objects.isNull(linePath) || linePath.length == 0) {
            return projections;
        }
        // Vertices are tested first. A single-point path has no segments, so only this test
        // applies to it.
        for (Point3d vertex : linePath) {
            if (isWithinPickTolerance(vertex, worldPoint3d)) {
                projections.add(new OdaProjection3d(vertex, true));
            }
        }
        // A segment projection that falls on a vertex is also added, marked as not a line end. The
        // comparator still ranks the vertex entry first.
        for (int i = 0; i + 1 < linePath.length; i++) {
            Point3d projection = projectOntoSegment(linePath[i], linePath[i + 1], worldPoint3d);
            if (isWithinPickTolerance(projection, worldPoint3d)) {
                projections.add(new OdaProjection3d(projection, false));
            }
        }
        return projections;
    }

    /**
     * @return the point of the segment nearest to the point in the plan
     */
    static Point3d projectOntoSegment(Point3d start, Point3d end, Point3d point) {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double lengthSquared = dx * dx + dy * dy;
        // A zero-length segment gives t = 0, that is, its start point. For example, start (0,0),
        // end (10,0) and point (4,3) give t = 0.4 and the projection (4,0).
        double t = lengthSquared == 0 ? 0 : ((point.x - start.x) * dx + (point.y - start.y) * dy) / lengthSquared;
        // The clamp keeps the result on the segment: points beyond an end project onto that end.
        t = Math.max(0, Math.min(1, t));
        // The height comes from the segment, never from the point being projected.
        return new Point3d(start.x + t * dx, start.y + t * dy, start.z + t * (end.z - start.z));
    }

    /**
     * @return true if the points are within the pick tolerance, in the view or, without a view,
     *         in the world
     */
    default boolean isWithinPickTolerance(Point3d candidate, Point3d worldPoint3d) {
        Point2D viewCandidate = modelToView(candidate);
        Point2D viewPoint = modelToView(worldPoint3d);
        // If either view point is null, the test falls back to the world tolerance.
        if (Objects.nonNull(viewCandidate) && Objects.nonNull(viewPoint)) {
            return viewCandidate.distance(viewPoint) <= getPixelPickTolerance();
        }
        // The world fallback measures in the plan only; heights are ignored.
        return Math.hypot(candidate.x - worldPoint3d.x, candidate.y - worldPoint3d.y) <= getWorldPickTolerance();
    }
}
