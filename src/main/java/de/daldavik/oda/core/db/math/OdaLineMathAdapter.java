package de.daldavik.oda.core.db.math;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.oda.core.db.util.OdaGeomUtil;

import java.awt.geom.Point2D;
import java.util.Comparator;
import java.util.function.Function;

import javax.vecmath.Point3d;

/**
 * {@link OdaLineMath} with a given conversion to the view and given pick tolerances.
 */
public class OdaLineMathAdapter implements OdaLineMath {

    private final Function<Point3d, Point2D> modelToViewFunction;

    private final int pickTolerancePx;

    private final double worldPickTolerance;

    /**
     * @param modelToViewFunction converts world points to view (pixel) points
     * @param pickTolerancePx the pick tolerance in pixels
     * @param worldPickTolerance the pick tolerance in world units
     */
    public OdaLineMathAdapter(Function<Point3d, Point2D> modelToViewFunction, int pickTolerancePx,
            double worldPickTolerance) {
        this.modelToViewFunction = modelToViewFunction;
        this.pickTolerancePx = pickTolerancePx;
        this.worldPickTolerance = worldPickTolerance;
    }

    @Override
    public Point2D modelToView(Point3d worldPoint3d) {
        // The function may return null, which makes isWithinPickTolerance use the world tolerance.
        return modelToViewFunction.apply(worldPoint3d);
    }

    @Override
    public int getPixelPickTolerance() {
        return pickTolerancePx;
    }

    @Override
    public double getWorldPickTolerance() {
        return worldPickTolerance;
    }

    /**
     * Orders projections for snapping: end points first, then by their distance to the point in
     * the plan.
     */
    public Comparator<OdaProjection3d> createComparator(Point3d worldPoint3d) {
        // Boolean false sorts before true, so the negation puts line ends first.
        Comparator<OdaProjection3d> lineEndsFirst = Comparator.comparing(p -> !p.isLineEnd());
        // Ties are broken by plan distance, with heights ignored. A line end therefore beats a
        // closer segment point.
        return lineEndsFirst.thenComparingDouble(p -> Math.hypot(p.x - worldPoint3d.x, p.y - worldPoint3d.y));
    }

    /**
     * @return the best projection of the point onto the path, {@code null} if none is within the
     *         pick tolerance
     */
    public OdaProjection3d getOrthogonalProjection(Point3d[] linePath, Point3d worldPoint3d) {
        // Returns null when the list is empty, i.e. nothing lies within the pick tolerance.
        return getOdaProjection3ds(linePath, worldPoint3d).stream()
                .min(createComparator(worldPoint3d)).orElse(null);
    }

    public Point3d cnvToPoint3d(OdGePoint3d odGePoint3d) {
        return OdaGeomUtil.cnvToPoint3d(odGePoint3d);
    }

    public OdGePoint3d cnvToOdGePoint3d(Point3d point3d) {
        return OdaGeomUtil.cnvToOdGePoint3d(point3d);
    }
}
