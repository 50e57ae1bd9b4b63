package de.daldavik.infocable.geom.app.view.controller.snappoints;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxObject;
import com.opendesign.core.OdRxObjectPtrArray;
import com.opendesign.td.OdDbArc;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbEllipse;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbPolyline;

import de.daldavik.infocable.geom.app.view.picking.Point3dDistanceComparator;
import de.daldavik.oda.core.db.util.OdaGeomUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.vecmath.Point3d;

interface  OdaKeySnap {
    /**
     * Collate OdDbPolyline and calculate the geometryIntersectionPoint3d related 3d point.
     *
     * @param geometryIntersectionPoint3d for the middle point.
     * @param odDbPolyline which couldn't be null and is exploded into its lines.
     * @param transformationsMatrix the transformation matrix to reachable the node.
     * @param divide the count of steps.
     * @return the nearest key point related to the given geometryIntersectionPoint3d.
     */
    default Point3d devideOdDbPolylineForInstance(Point3d geometryIntersectionPoint3d,
            OdDbPolyline odDbPolyline, OdGeMatrix3d transformationsMatrix, int divide) {

        List<Point3d> point3ds = new ArrayList<>(2);

        OdRxObjectPtrArray odRxObjectPtrArray = new OdRxObjectPtrArray();
        // Only the line parts of the exploded polyline are used, so arc segments of a bulged
        // polyline give no key points.
        odDbPolyline.explodeGeometry(odRxObjectPtrArray);

        for (int i = 0; i < odRxObjectPtrArray.size(); i++) {
            OdRxObject odRxObject = odRxObjectPtrArray.get(i);
            if (odRxObject.isKindOf(OdDbLine.desc())) {
                        // The closest point of each line is collected, and the closest of these
                        // wins. A null from closestPoint would be added as is, since add is used
                        // here and not addPoint.
                        point3ds.add(devideOdDbLineForInstance(
                                geometryIntersectionPoint3d,
                                OdDbLine.cast(odRxObject),
                                transformationsMatrix,
                                divide));
            }
        }
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);

    }

    /**
     * Collate OdDbCircle and calculate the geometryIntersectionPoint3d related 3d point.
     *
     * @param geometryIntersectionPoint3d for the middle point.
     * @param odDbCircle which predefine the geometry
     * @param transformationsMatrix the transformation matrix to reachable the node.
     * @param divide the count of steps.
     * @return the nearest key point related to the given geometryIntersectionPoint3d.
     */
    default Point3d devideOdDbCircleForInstance(Point3d geometryIntersectionPoint3d,
            OdDbCircle odDbCircle, OdGeMatrix3d transformationsMatrix, int divide) {

        List<Point3d> point3ds = new ArrayList<>(2);

        // divide must be positive: zero gives an infinite step and one point, and a negative value
        // gives a negative step and an endless loop. For divide 4 the parameters are 0, π/2, π and
        // 3π/2; 2π is excluded because it repeats the start point.
        double step = 2 * Math.PI / divide;
        for (double radians = 0; radians < 2 * Math.PI; radians += step) {
            OdGePoint3d pointOnCurve = new OdGePoint3d();
            // The circle parameter is taken to be the angle in radians, as the loop from 0 to 2π
            // assumes.
            odDbCircle.getPointAtParam(radians, pointOnCurve);
            point3ds.add(OdaGeomUtil.cnvToPoint3d(
                    pointOnCurve.transformBy(transformationsMatrix)));
        }
        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * Collate OdDbEllipse and calculate the geometryIntersectionPoint3d related 3d point.
     *
     * @param geometryIntersectionPoint3d for the middle point.
     * @param odDbEllipse which predefine the geometry
     * @param transformationsMatrix the transformation matrix to reachable the node.
     * @param divide the count of steps.
     * @return the nearest key point related to the given geometryIntersectionPoint3d.
     */
    default Point3d devideOdDbEllipseForInstance(Point3d geometryIntersectionPoint3d,
            OdDbEllipse odDbEllipse, OdGeMatrix3d transformationsMatrix, int divide) {

        List<Point3d> point3ds = new ArrayList<>(2);

        double startAngle = odDbEllipse.startAngle();
        double endAngle = odDbEllipse.endAngle();
        // For a closed ellipse (0 to 2π) the end angle repeats the start and is left out. For
        // an open one the loop runs i < divide, so the end point itself is never added. A divide
        // of zero gives no points.
        double angle = endAngle - startAngle;
        double step = angle / divide;

        OdGePoint3d pointOnCurve = new OdGePoint3d();

        for (int i = 0; i < divide; i++) {
            odDbEllipse.getPointAtParam(odDbEllipse.paramAtAngle(startAngle + step * i), pointOnCurve);
            OdGePoint3d pointOnCurveTransformed = pointOnCurve.transformBy(transformationsMatrix);
            addPoint(point3ds, OdaGeomUtil.cnvToPoint3d(pointOnCurveTransformed));
        }

        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * Collate OdDbArc and calculate the geometryIntersectionPoint3d related 3d point.
     *
     * @param geometryIntersectionPoint3d for the middle point.
     * @param odDbArc which predefine the geometry
     * @param transformationsMatrix the transformation matrix to reachable the node.
     * @param divide the count of steps.
     * @return the nearest key point related to the given geometryIntersectionPoint3d.
     */
    default Point3d devideOdDbArcForInstance(Point3d geometryIntersectionPoint3d, OdDbArc odDbArc,  OdGeMatrix3d transformationsMatrix, int divide) {

        List<Point3d> point3ds = new ArrayList<>(2);

        double startAngle = odDbArc.startAngle();
        double endAngle = odDbArc.endAngle();
        // The end angle is never sampled, so the arc end point is not a key point; for 0 to π with
        // divide 2 only 0 and π/2 are used. An end angle smaller than the start means the arc
        // crosses the zero angle, so a full turn is added to keep the sweep on the arc.
        double angle = endAngle - startAngle;
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        double step = angle / divide;

        OdGePoint3d pointOnCurve = new OdGePoint3d();

        for (int i = 0; i < divide; i++) {
            odDbArc.getPointAtParam(startAngle + step * i, pointOnCurve);
            OdGePoint3d pointOnCurveTransformed = pointOnCurve.transformBy(transformationsMatrix);
            addPoint(point3ds, OdaGeomUtil.cnvToPoint3d(pointOnCurveTransformed));
        }

        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * Collate OdDbLine and calculate the geometryIntersectionPoint3d related 3d point.
     *
     * @param geometryIntersectionPoint3d for the middle point.
     * @param odDbLine which predefine the geometry
     * @param transformationsMatrix the transformation matrix to reachable the node.
     * @param divide the count of steps.
     * @return the nearest key point related to the given geometryIntersectionPoint3d.
     */
    default Point3d devideOdDbLineForInstance(Point3d geometryIntersectionPoint3d, OdDbLine odDbLine,
            OdGeMatrix3d transformationsMatrix, int divide) {

        List<Point3d> point3ds = new ArrayList<>(2);

        OdGePoint3d start = new OdGePoint3d();
        OdGePoint3d end = new OdGePoint3d();

        odDbLine.getStartPoint(start);
        odDbLine.getEndPoint(end);

        // The points are transformed before interpolation. Because the transform is affine,
        // dividing after transforming gives the same points as dividing in block space.
        OdGePoint3d startTransformed = start.transformBy(transformationsMatrix);
        OdGePoint3d endTransformed = end.transformBy(transformationsMatrix);

        devideOdDbLinePoint3d(startTransformed, endTransformed, point3ds, divide);

        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }

    /**
     * Collate start and end point related the transformation matrix.
     *
     * @param startTransformed start point of geometric object line.
     * @param endTransformed end point of geometric object line.
     * @param point3dCollection receives the start, end and divide points between them.
     * @param divide the count of steps.
     */
    default void devideOdDbLinePoint3d(OdGePoint3d startTransformed, OdGePoint3d endTransformed,
            List<Point3d> point3dCollection, int divide) {

        Point3d p1 = OdaGeomUtil.cnvToPoint3d(startTransformed);
        Point3d p2 = OdaGeomUtil.cnvToPoint3d(endTransformed);
        addPoint(point3dCollection, p1);
        addPoint(point3dCollection, p2);
        // The loop stays strictly inside the open range 0 to 1, so between never throws from here.
        // For divide 3 the fractions are 1/3 and 2/3.
        for (int j = 1; j < divide; j++) {
            Point3d pd = between(p1, p2, j * 1.0 / divide);
            addPoint(point3dCollection, pd);
        }
    }
    /**
     * Interpolate a point between p1 and p2.
     *
     * @param p1 first point
     * @param p2 last point
     * @param t the value between 0 and 1.
     * @return in the range of p1 and p2 based on the proportion of t.
     */
    default Point3d between(Point3d p1, Point3d p2, double t) {
        // The end points are excluded because callers add them separately.
        if (t <= 0 || t >= 1) {
            throw new IllegalArgumentException("t must between 0 and 1");
        }
        double x = p1.getX() + (p2.getX() - p1.getX()) * t;
        double y = p1.getY() + (p2.getY() - p1.getY()) * t;
        double z = p1.getZ() + (p2.getZ() - p1.getZ()) * t;
        return new Point3d(x, y, z);
    }

    /**
     * Add the given Point to the Collection, when no same Point exists in the Collection.
     *
     * @param point3d if not present in the Collection
     * @param point3dCollection the Collection of Point3d
     */
    default void addPoint(Collection<Point3d> point3dCollection, Point3d point3d) {
        // contains uses Point3d.equals, so only exactly equal coordinates count as duplicates;
        // nearly equal floating point results are both kept. The check is a linear scan.
        Optional.ofNullable(point3d)
                .filter(p -> !point3dCollection.contains(point3d))
                .ifPresent(point3dCollection::add);
    }
}
