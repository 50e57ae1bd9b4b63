/*
 * Converts the outline of a java.awt Area into lists of 2D points, one list per subpath that ends
 * in a close segment. getPaths walks the Area's path iterator without a transform, so curves
 * arrive unflattened, and hands each segment to the constant that matches its type. Move and line
 * segments copy their point, quadratic segments add their control point and end point as vertices,
 * cubic segments are sampled along the curve, and close segments repeat the start point. The steps
 * value is the number of coordinate values to copy, except for cubics, where it is the minimum
 * number of samples.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna;

import de.daldavik.cafm.geom.j2d.util.J2DUtil;

import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Die Enumeration {@code PathCreator2D} ist eine Hilfsklasse für die Analyse
 * der {@link Area}s und damit verbundene Generierung von Punkten aus den Begrenzungen
 * der {@link Area}s.
 *
 */
enum PathCreator2D {
    SEG_MOVETO(PathIterator.SEG_MOVETO, 2),
    SEG_LINETO(PathIterator.SEG_LINETO, 2),
    SEG_QUADTO(PathIterator.SEG_QUADTO, 4),
    SEG_CUBICTO(PathIterator.SEG_CUBICTO, 5) {
        @Override
        protected void extendPath(double[] coordinates, List<Point2D> point2DPath) {
            // The curve starts at the last collected point, so the previous segment's end and this
            // curve's start are not stored twice.
            CubicCurve2D cubicCurve2D = createCubicCurve2D(coordinates, point2DPath);
            CubicCurve2D leftCubicCurve2D = new CubicCurve2D.Double();
            int steps = getSteps(cubicCurve2D);
            // For i from 1 to steps-1 the end of the left sub-curve lies at parameter i/steps;
            // with 5 steps this adds points at t = 0.2, 0.4, 0.6 and 0.8 before the end point.
            for (int i = 1; i < steps; i++) {
                // liefert die leftCurve mit eigentlich mehr, aber statt right nehmen wir nur bis P2
                J2DUtil.subdivide(cubicCurve2D, i * 1.0 / steps, leftCubicCurve2D, null);
                point2DPath.add(leftCubicCurve2D.getP2());
            }
            point2DPath.add(cubicCurve2D.getP2());
        }

        // With an empty path, the first control point stands in as the start point.
        private CubicCurve2D createCubicCurve2D(double[] coordinates, List<Point2D> point2DPath) {
            Point2D startPoint2D;
            if (point2DPath.size() > 0) {
                startPoint2D = point2DPath.get(point2DPath.size() - 1);
            } else {
                startPoint2D = new Point2D.Double(coordinates[0], coordinates[1]);
            }
            return new CubicCurve2D.Double(startPoint2D.getX(), startPoint2D.getY(),
                    coordinates[0], coordinates[1], coordinates[2], coordinates[3],
                    coordinates[4], coordinates[5]);
        }

        // Sample count is the start-to-end distance cut to an integer, but at least 5. From (0,0)
        // to (30,40) the distance is 50, giving 49 inner points plus the end; a distance of 3
        // gives 5 steps.
        private int getSteps(CubicCurve2D cubicCurve2D) {
            int distance = (int) cubicCurve2D.getP1().distance(cubicCurve2D.getP2());
            return Math.max(distance, SEG_CUBICTO.steps);
        }
    },
    SEG_CLOSE(PathIterator.SEG_CLOSE, 0) {
        @Override
        protected void extendPath(double[] coordinates, List<Point2D> point2DPath) {
            // The first point is appended only when the path has at least two points and does not
            // already end on it, so every ring is explicitly closed and never gets a duplicate
            // closing point.
            int last = point2DPath.size() - 1;
            if (last > 0 && !point2DPath.get(last).equals(point2DPath.get(0))) {
                point2DPath.add(point2DPath.get(0));
            }
        }
    };

    private final int pathSegmentType;
    private final int steps;

    PathCreator2D(int pathSegmentType, int steps) {
        this.pathSegmentType = pathSegmentType;
        this.steps = steps;
    }

    /**
     * A new point list starts on the first segment after a close, so each list holds one closed
     * subpath. The six-slot coordinate array is reused for each segment, which is why segments
     * read only what they need at once.
     */
    static List<List<Point2D>> getPaths(Area area) {
        List<List<Point2D>> point2DPaths = new ArrayList<>(2);
        List<Point2D> point2DPath = null;
        PathIterator pathIterator = area.getPathIterator(null);
        double[] coordinates = new double[6];
        while (!pathIterator.isDone()) {
            PathCreator2D pathCreator2D = getPathCreator2D(pathIterator.currentSegment(coordinates));
            if (Objects.isNull(point2DPath)) {
                point2DPath = new ArrayList<>(2);
                point2DPaths.add(point2DPath);
            }
            pathCreator2D.extendPath(coordinates, point2DPath);
            if (pathCreator2D == SEG_CLOSE) {
                point2DPath = null;
            }
            pathIterator.next();
        }
        return point2DPaths;
    }

    /**
     * Linear search over the five constants; returns null when no constant has the type.
     */
    private static PathCreator2D getPathCreator2D(int type) {
        return Arrays.stream(values()).filter(value -> value.pathSegmentType == type)
                .findFirst().orElse(null);
    }

    /**
     * Copies steps/2 points from coordinate pairs: one for move and line, two for quad.
     */
    protected void extendPath(double[] coordinates, List<Point2D> point2DPath) {
        for (int i = 0; i < steps; i += 2) {
            point2DPath.add(new Point2D.Double(coordinates[i], coordinates[i + 1]));
        }
    }
}
