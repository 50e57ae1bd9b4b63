package de.daldavik.oda.core.db.math;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDb3dPolyline;
import com.opendesign.td.OdDb3dPolylineVertex;
import com.opendesign.td.OdDbArc;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbEllipse;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbPoint;
import com.opendesign.td.OdDbPolyline;
import com.opendesign.td.OpenMode;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.vecmath.Point3d;

/**
 * Projects a world point onto the geometry of a block reference: lines, polylines, arcs, circles,
 * ellipses and points of its block, also in nested block references. Curves are taken as
 * polygons of {@value #CURVE_SEGMENTS} segments per full turn.
 */
public class OdaOrthogonalProjection extends OdaLineMathAdapter {

    /**
     * 72 segments per full turn gives 5 degrees per segment.
     */
    private static final int CURVE_SEGMENTS = 72;

    /**
     * Set by each orthogonalProjection call and read by explodeOdDbBlockReference and
     * getBlockTransform. The instance holds one parent transform at a time.
     */
    private OdGeMatrix3d parentTransform = new OdGeMatrix3d();

    public OdaOrthogonalProjection(Function<Point3d, Point2D> modelToViewFunction, int pickTolerancePx,
            double worldPickTolerance) {
        super(modelToViewFunction, pickTolerancePx, worldPickTolerance);
    }

    /**
     * @param odDbBlockReference the block reference, {@code null} for none
     * @param worldPoint3d the point to project
     * @param parentTransform the transform of the block references around the reference, if it
     *            lies in another block
     * @return the best projection within the pick tolerance, else the point itself
     */
    public Point3d orthogonalProjection(OdDbBlockReference odDbBlockReference, Point3d worldPoint3d,
            Optional<OdGeMatrix3d> parentTransform) {
        if (Objects.isNull(odDbBlockReference)) {
            return worldPoint3d;
        }
        // An absent parent transform starts from a new (identity) matrix.
        this.parentTransform = parentTransform.orElseGet(OdGeMatrix3d::new);
        // A null result, meaning nothing is within tolerance, leaves the point unchanged.
        return Optional.ofNullable(explodeOdDbBlockReference(odDbBlockReference, worldPoint3d)).orElse(worldPoint3d);
    }

    /**
     * @return the best projection onto the entities of the block, {@code null} if none is within
     *         the pick tolerance
     */
    protected Point3d explodeOdDbBlockReference(OdDbBlockReference odDbBlockReference, Point3d worldPoint3d) {
        // The field is passed as a copy, so the recursion cannot alter it.
        return odDbObjectOrthogonalProjectionWithinSnapRadius(new OdGeMatrix3d(parentTransform), odDbBlockReference,
                worldPoint3d);
    }

    /**
     * @return the transform from the block of the reference to the world
     */
    public OdGeMatrix3d getBlockTransform(OdDbBlockReference odDbBlockReference) {
        // The parent transform is applied after the reference's own block transform. Block
        // coordinates go through the reference first, then through its parents.
        return new OdGeMatrix3d(parentTransform).postMultBy(odDbBlockReference.blockTransform());
    }

    /**
     * @param transform from the coordinates of the entity to the world
     * @return the best projection onto the entity within the pick tolerance, {@code null} if there
     *         is none
     */
    public OdaProjection3d odDbObjectOrthogonalProjectionWithinSnapRadius(OdGeMatrix3d transform,
            OdDbEntity odDbEntity, Point3d worldPoint3d) {
        if (odDbEntity instanceof OdDbBlockReference) {
            OdDbBlockReference odDbBlockReference = (OdDbBlockReference) odDbEntity;
            // The matrix is copied before postMultBy, which changes the matrix it is called on.
            // The caller's transform must stay unchanged for the sibling entities that follow.
            OdGeMatrix3d inner = new OdGeMatrix3d(transform).postMultBy(odDbBlockReference.blockTransform());
            OdDbBlockTableRecord block =
                    OdDbBlockTableRecord.cast(odDbBlockReference.blockTableRecord().safeOpenObject(OpenMode.kForRead));
            List<OdaProjection3d> projections = new ArrayList<>(2);
            OdDbObjectIterator iterator = block.newIterator();
            for (iterator.start(); !iterator.done(); iterator.step()) {
                // Nested references recurse with their accumulated transform. Entities without a
                // result are skipped.
                Optional.ofNullable(odDbObjectOrthogonalProjectionWithinSnapRadius(inner, iterator.entity(), worldPoint3d))
                        .ifPresent(projections::add);
            }
            // The best result over all entities of the block uses the same ordering, so an end
            // point anywhere in the block beats a nearer segment point.
            return projections.stream().min(createComparator(worldPoint3d)).orElse(null);
        }
        List<OdGePoint3d> path = getGeometryPath(odDbEntity);
        // Entities without line geometry give null, not an empty projection.
        if (path.isEmpty()) {
            return null;
        }
        Point3d[] worldPath = path.stream()
                .map(point -> cnvToPoint3d(new OdGePoint3d(point).transformBy(transform)))
                .toArray(Point3d[]::new);
        return getOrthogonalProjection(worldPath, worldPoint3d);
    }

    /**
     * @return the points of the entity's geometry in its own coordinates, empty for entities
     *         without line geometry (e.g. texts)
     */
    private static List<OdGePoint3d> getGeometryPath(OdDbEntity odDbEntity) {
        List<OdGePoint3d> path = new ArrayList<>(8);
        if (odDbEntity instanceof OdDbLine) {
            path.add(((OdDbLine) odDbEntity).startPoint());
            path.add(((OdDbLine) odDbEntity).endPoint());
        } else if (odDbEntity instanceof OdDbPolyline) {
            OdDbPolyline polyline = (OdDbPolyline) odDbEntity;
            for (int i = 0; i < polyline.numVerts(); i++) {
                OdGePoint3d point = new OdGePoint3d();
                polyline.getPointAt(i, point);
                path.add(point);
            }
            // For a closed polyline the first vertex is repeated, which adds the closing segment.
            if (polyline.isClosed() && !path.isEmpty()) {
                path.add(path.get(0));
            }
        } else if (odDbEntity instanceof OdDb3dPolyline) {
            OdDb3dPolyline polyline = (OdDb3dPolyline) odDbEntity;
            OdDbObjectIterator iterator = polyline.vertexIterator();
            for (iterator.start(); !iterator.done(); iterator.step()) {
                path.add(OdDb3dPolylineVertex.cast(iterator.entity()).position());
            }
            if (polyline.isClosed() && !path.isEmpty()) {
                path.add(path.get(0));
            }
        } else if (odDbEntity instanceof OdDbCircle) {
            OdDbCircle circle = (OdDbCircle) odDbEntity;
            addCurvePoints(path, 0, 2 * Math.PI, circle::getPointAtParam);
        } else if (odDbEntity instanceof OdDbArc) {
            OdDbArc arc = (OdDbArc) odDbEntity;
            // An end angle not above the start angle wraps by a full turn. For example, 350 to 10
            // degrees becomes 350 to 370, a 20-degree sweep. Equal angles give a full circle.
            double end = arc.endAngle() > arc.startAngle() ? arc.endAngle() : arc.endAngle() + 2 * Math.PI;
            addCurvePoints(path, arc.startAngle(), end, arc::getPointAtParam);
        } else if (odDbEntity instanceof OdDbEllipse) {
            OdDbEllipse ellipse = (OdDbEllipse) odDbEntity;
            // The ellipse is sampled by parameter, so its start and end angles are first converted
            // to parameters.
            double startParam = ellipse.paramAtAngle(ellipse.startAngle());
            double endParam = ellipse.paramAtAngle(ellipse.endAngle());
            double end = endParam > startParam ? endParam : endParam + 2 * Math.PI;
            addCurvePoints(path, startParam, end, ellipse::getPointAtParam);
        } else if (odDbEntity instanceof OdDbPoint) {
            path.add(((OdDbPoint) odDbEntity).position());
        }
        return path;
    }

    @FunctionalInterface
    private interface PointAtParam {
        /**
         * Lets method references of circles, arcs and ellipses fill a given point.
         */
        void getPointAtParam(double param, OdGePoint3d point);
    }

    private static void addCurvePoints(List<OdGePoint3d> path, double start, double end, PointAtParam curve) {
        // The segment count follows the sweep, with at least one segment. A half turn gives 36
        // segments and 37 points. A full circle gives 72 segments and 73 points, the last equal to
        // the first.
        int segments = Math.max(1, (int) Math.ceil(CURVE_SEGMENTS * (end - start) / (2 * Math.PI)));
        // The loop runs up to and including segments, so the end point is sampled too.
        for (int i = 0; i <= segments; i++) {
            OdGePoint3d point = new OdGePoint3d();
            curve.getPointAtParam(start + (end - start) * i / segments, point);
            path.add(point);
        }
    }
}
