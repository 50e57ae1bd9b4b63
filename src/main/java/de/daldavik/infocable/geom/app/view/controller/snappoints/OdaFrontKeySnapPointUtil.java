package de.daldavik.infocable.geom.app.view.controller.snappoints;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdRxClass;
import com.opendesign.td.OdDbArc;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbEllipse;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbHatch;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbPolyline;
import com.opendesign.td.OdDbText;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.geom.app.view.picking.Point3dDistanceComparator;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdaConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * This class is responsible for the key snap point of ODA Front network component.
 *
 */
public class OdaFrontKeySnapPointUtil implements OdaKeySnap, OdDbBlockTableRecords {

    private static final Logger LOG = Logger.getLogger(OdaFrontKeySnapPointUtil.class.getName());

    /**
     * The test is true when the record name is neither NODEG nor NODEO, so a negated test selects
     * those two blocks.
     */
    private static final Predicate<OdDbBlockTableRecord> PREDICATE_HOEHENKN = odDbBlockTableRecord ->
            Stream.of("NODEG", "NODEO")
                    .noneMatch(name -> Objects.equals(name, odDbBlockTableRecord.getName()));

    /**
     * True for every block except the two slot symbols; circles in those slot blocks are divided,
     * while in all other blocks only the circle center is a key point.
     */
    private static final Predicate<OdDbBlockTableRecord> PREDICATE_SLOT_SYMBOL = odDbBlockTableRecord ->
            Stream.of("ODA_SLOT_SYMBOL", "ODA_OCCUPIED_SLOT_SYMBOL")
                    .noneMatch(name -> Objects.equals(name, odDbBlockTableRecord.getName()));

    private OdaFrontKeySnapPointUtil() {}

    /**
     * The given parameter represent result of picking functionality.
     * This method analyzes the geometric components of the given pickedSceneObject and detects
     * the closest corresponding point. This point could be the result of a calculated cut.
     *
     * @param pickedSceneObject the object, that gave raise to the cut.
     * @param geometryIntersectionPoint3d the cutpoint, which is not moved by this method
     * @param divide the count of steps.
     * @return the snap point for this scene object.
     */
    public static Point3d divideGeometry(PickedSceneObject pickedSceneObject,
            Point3d geometryIntersectionPoint3d, int divide) {

        SceneObject sceneObject = pickedSceneObject.getSceneObject();
        // Only ODA network objects are analyzed; every other scene object returns the cut point
        // unchanged.
        if (sceneObject instanceof AbstractOdaNetObject) {
            OdaFrontKeySnapPointUtil snapPointUtil = new OdaFrontKeySnapPointUtil();
            return snapPointUtil.keySnapOdaNetObject((AbstractOdaNetObject<?>) sceneObject, geometryIntersectionPoint3d, divide);
        }

        return geometryIntersectionPoint3d;
    }

    /**
     * Calculate the key snap point of the symbol block referenced by the network object.
     *
     * @param abstractOdaNetObject the network object whose block reference is analyzed.
     * @param geometryIntersectionPoint3d the middle point of divide.
     * @param divide the count of steps.
     * @return the closest key point, or geometryIntersectionPoint3d if the object has no block reference.
     */
    private Point3d keySnapOdaNetObject(AbstractOdaNetObject<?> abstractOdaNetObject,
            Point3d geometryIntersectionPoint3d, int divide) {

        OdDbBlockReference odDbBlockReference =
                abstractOdaNetObject.getOdDbBlockReference(OpenMode.kForRead).orElse(null);
        // Without a block reference there is nothing to snap to, and the cut point is returned.
        if (Objects.nonNull(odDbBlockReference)) {
            OdDbBlockTableRecord odDbBlockTableRecord = getOdDbBlockTableRecord(odDbBlockReference, OpenMode.kForRead);
            // closestPoint receives the collected points and the cut point; whether it returns
            // null for an empty list is decided there.
            return devideSymbolBlockTableRecord(odDbBlockTableRecord, odDbBlockReference.blockTransform(), geometryIntersectionPoint3d, divide);
        }
        return geometryIntersectionPoint3d;
    }

    /**
     * Retrieve correct Shape based on the node respectively her parent.
     *
     * @param odDbBlockReference  the node for which the  shape key point calculate.
     * @param blockTransform the transformation matrix to reachable the node.
     * @param divide number of results points together with the middle point.
     * @return if node (of parent) represent a Network Node ({@link #PREDICATE_HOEHENKN} return the closest key point
     * related to middle point, otherwise {@code null}
     */
    public Point3d devideOdDbBlockReference(OdDbBlockReference odDbBlockReference,
            OdGeMatrix3d blockTransform, Point3d geometryIntersectionPoint3d, int divide) {

        OdDbBlockTableRecord blockTableRecord = OdDbBlockReferenceUtil.getOdDbBlockTableRecord(odDbBlockReference, OpenMode.kForRead);
        // Only NODEG and NODEO blocks are resolved; any other nested block reference contributes
        // no point, because null is returned.
        if (!PREDICATE_HOEHENKN.test(blockTableRecord)) {
            // The point is computed with the nested reference's own transform, and the outer
            // blockTransform is then applied on top. This composes the two levels of insertion.
            return Optional.ofNullable(devideSymbolBlockTableRecord(
                    blockTableRecord,
                    odDbBlockReference.blockTransform(),
                            OdaConverter.cnvTo(OdaConverter.cnvTo(geometryIntersectionPoint3d)
                                    .transformBy(blockTransform.inverse())),
                            divide))
                    .map(point3d -> OdaConverter.cnvTo(
                            OdaConverter.cnvTo(
                                    point3d)
                                    .transformBy(blockTransform)))
                    .orElse(null);
        }

        return null;
    }

    /**
     * Collate the correct Shapes within symbolBlockTableRecord.
     *
     * @param symbolBlockTableRecord the node for which the shape key point calculate.
     * @param blockTransform the transformation matrix to reachable the node.
     * @return the closest points to geometryIntersectionPoint3d of shape.
     */
    private Point3d devideSymbolBlockTableRecord(OdDbBlockTableRecord symbolBlockTableRecord, OdGeMatrix3d blockTransform,
            Point3d geometryIntersectionPoint3d, int divide) {


        List<Point3d> point3ds = new ArrayList<>(2);

        // Each supported entity contributes only its own closest point, and the overall closest of
        // these is returned.
        for (OdDbEntity odDbEntity : odDbEntities(symbolBlockTableRecord, OpenMode.kForRead)) {

            Point3d point3d = null;

            if (odDbEntity.isKindOf(OdDbLine.desc())) {
                OdDbLine odDbLine = OdDbLine.cast(odDbEntity);
                point3d = devideOdDbLineForInstance(geometryIntersectionPoint3d, odDbLine, blockTransform, divide);
            } else if (odDbEntity.isKindOf(OdDbPolyline.desc())) {
                OdDbPolyline odDbPolyline = OdDbPolyline.cast(odDbEntity);
                point3d = devideOdDbPolylineForInstance(geometryIntersectionPoint3d, odDbPolyline, blockTransform, divide);
            } else if (odDbEntity.isKindOf(OdDbCircle.desc())) {
                OdDbCircle odDbCircle = OdDbCircle.cast(odDbEntity);
                if (PREDICATE_SLOT_SYMBOL.test(symbolBlockTableRecord)) {
                    point3d = OdaConverter.cnvTo(odDbCircle.center().transformBy(blockTransform));
                } else {
                    point3d = devideOdDbCircleForInstance(geometryIntersectionPoint3d, odDbCircle, blockTransform, divide);
                }
            } else if (odDbEntity.isKindOf(OdDbArc.desc())) {
                OdDbArc odDbArc = OdDbArc.cast(odDbEntity);
                point3d = devideOdDbArcForInstance(geometryIntersectionPoint3d, odDbArc, blockTransform, divide);
            } else if (odDbEntity.isKindOf(OdDbEllipse.desc())) {
                OdDbEllipse odDbEllipse = OdDbEllipse.cast(odDbEntity);
                point3d = devideOdDbEllipseForInstance(geometryIntersectionPoint3d, odDbEllipse, blockTransform, divide);
            } else if (odDbEntity.isKindOf(OdDbBlockReference.desc())) {
                OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbEntity);
                // Nested block references recurse through devideOdDbBlockReference, which receives
                // the parent transform.
                point3d = devideOdDbBlockReference(odDbBlockReference, blockTransform, geometryIntersectionPoint3d, divide);
            } else if (Stream.of(OdDbText.desc(), OdDbHatch.desc()).noneMatch(odDbEntity::isKindOf)) {
                if (DebugUtil.isDebug()) {
                    LOG.log(Level.INFO, "unknown geometry {0}", odDbEntity.getClass().getName());
                }
            }
            // Null results, such as from unresolved nested blocks, are skipped; addPoint also
            // ignores null and duplicates.
            if (Objects.nonNull(point3d)) {
                addPoint(point3ds, point3d);
            }
        }

        return Point3dDistanceComparator.closestPoint(point3ds, geometryIntersectionPoint3d);
    }
}
