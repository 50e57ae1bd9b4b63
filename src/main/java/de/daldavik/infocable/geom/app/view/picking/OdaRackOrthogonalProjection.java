/*
 * Computes the pick point on a block in Rack and Schacht scenes for OdaPickAtPoint by walking the
 * entities of the block definition that a block reference points to. Text and multiline text are
 * skipped. A nested NODEG or NODEO block whose transformed extents contain the pick point wins at
 * once and yields a Hoehenknoten3d at its transformed position. Otherwise the projection of each
 * entity within the snap radius is collected, and the one ranked first by the comparator is
 * returned, or null if none qualifies.
 */
package de.daldavik.infocable.geom.app.view.picking;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeTol;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbText;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.picking.Hoehenknoten3d;
import de.daldavik.oda.core.db.math.OdaOrthogonalProjection;
import de.daldavik.oda.core.db.math.OdaProjection3d;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbEntityIterable;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

class OdaRackOrthogonalProjection extends OdaOrthogonalProjection implements OdDbEntityIterable {

    OdaRackOrthogonalProjection(Function<Point3d, Point2D> modelToViewFunction, int pickTolerancePx, double modelPickTolerance) {
        super(modelToViewFunction, pickTolerancePx, modelPickTolerance);
    }

    protected Point3d explodeOdDbBlockReference(OdDbBlockReference odDbBlockReference, Point3d worldPoint3d) {
        OdDbObject odDbObject = odDbBlockReference.blockTableRecord().safeOpenObject(OpenMode.kForRead);
        OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbObject);
        // The containment tolerance is half the world pick tolerance, so a world tolerance of 2.0
        // gives 1.0.
        OdGeTol odGeTol = new OdGeTol(getWorldPickTolerance() / 2);
        return odDbEntityOrthogonalProjection(odDbBlockReference, odDbBlockTableRecord, worldPoint3d, odGeTol);
    }

    private Point3d odDbEntityOrthogonalProjection(OdDbBlockReference odDbBlockReference, OdDbBlockTableRecord odDbBlockTableRecord, Point3d worldPoint3d, OdGeTol odGeTol) {
        List<OdaProjection3d> odaProjection3ds = new ArrayList<>(2);
        OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
        Comparator<OdaProjection3d> comparator = createComparator(worldPoint3d);
        OdGePoint3d worldOdGePoint3d = cnvToOdGePoint3d(worldPoint3d);
        // Entity geometry is stored in block-definition coordinates, so this transform maps it
        // into world space before it is compared with the pick point.
        OdGeMatrix3d blockTransform = getBlockTransform(odDbBlockReference);
        for(odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
            // Text entities are not considered for picking
            if(Stream.of(OdDbText.desc(), OdDbMText.desc()).noneMatch(odDbObjectIterator.entity()::isKindOf)) {
                Point3d hknPosition = snapHknPosition(blockTransform, odDbObjectIterator.entity(), worldOdGePoint3d, odGeTol);
                if(Objects.nonNull(hknPosition)) {
                    // The first node hit ends the loop at once, so later entities and any
                    // projections already collected are ignored.
                    return hknPosition;
                }
                // An entity with no projection inside the snap radius gives null and is not added.
                Optional.ofNullable(odDbObjectOrthogonalProjectionWithinSnapRadius(blockTransform, odDbObjectIterator.entity(), worldPoint3d)).ifPresent(odaProjection3ds::add);
            }
        }
        // Candidates are ranked by the comparator from createComparator, and an empty list gives
        // null.
        return odaProjection3ds.stream().sorted(comparator).findFirst().orElse(null);
    }

    // Snaps to the position of a height node block if the pick point lies within its extents
    private Point3d snapHknPosition(OdGeMatrix3d blockTransform, OdDbEntity odDbEntity, OdGePoint3d worldOdGePoint3d, OdGeTol odGeTol) {
        if(odDbEntity.isKindOf(OdDbBlockReference.desc())) {
            OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbEntity);
            OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockReferenceUtil.getOdDbBlockTableRecord(odDbBlockReference, OpenMode.kForRead);
            // Only nested blocks whose definition is named NODEG or NODEO count as nodes.
            // Objects.equals also handles a null name without failing.
            if(Stream.of("NODEG", "NODEO").anyMatch(hknName -> Objects.equals(hknName, odDbBlockTableRecord.getName()))) {
                OdGeExtents3d odGeExtents3d = new OdGeExtents3d();
                odDbBlockReference.getGeomExtents(odGeExtents3d);
                // The nested reference's extents are in the outer block's coordinates, so they are
                // moved into world space with the outer transform before the containment test.
                odGeExtents3d.transformBy(blockTransform);
                if(odGeExtents3d.contains(worldOdGePoint3d, odGeTol)) {
                    OdGePoint3d odGePoint3d = odDbBlockReference.position();
                    // The nested insertion point is transformed the same way and paired with the
                    // block definition's name.
                    return createHoehenknoten3d(odDbBlockTableRecord, odGePoint3d.transformBy(blockTransform));
                }
            }
        }
        return null;
    }

    private Hoehenknoten3d createHoehenknoten3d(OdDbBlockTableRecord odDbBlockTableRecord, OdGePoint3d position) {
        return new Hoehenknoten3d(odDbBlockTableRecord.getName(), cnvToPoint3d(position));
    }
}
