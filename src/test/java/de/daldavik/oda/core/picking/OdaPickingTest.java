/*
 * Builds a fresh drawing and a 400 by 400 view before each test and checks two things on it.
 * Picking through OdaSelectionReactor looks at the world point (10,1), where the plain line and
 * the transformed block line coincide, so only the layer and flag given to the reactor decide
 * which one is hit. OdaOrthogonalProjection moves a point onto a reference's geometry, or onto one
 * of its ends when that end is near enough. Objects are created while the memory transaction
 * opened first in createDrawingAndView is open, and closeTransaction closes it after each test.
 */
package de.daldavik.oda.core.picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Optional;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.opendesign.core.Globals;
import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGsDCPoint;
import com.opendesign.core.OdGsDCRect;
import com.opendesign.core.OdGsDevice;
import com.opendesign.core.OdGsModule;
import com.opendesign.core.OdGsView;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEllipse;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdGiContextForDbDatabase;
import com.opendesign.td.OpenMode;
import com.opendesign.td.TD_Db;

import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.math.OdaOrthogonalProjection;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

/**
 * Picking in a headless ODA view: a plain line on layer PLAIN and, over it, a reference on layer
 * REF to a block with a line on layer 0 (block line (0,0)-(1,0), reference at (10,0), scale 2,
 * turned by 90 degrees: world line (10,0)-(10,2)).
 */
class OdaPickingTest {

    private OdaMemoryTransaction transaction;
    private OdDbDatabase db;
    /**
     * Handles to compare a pick's result with; the reference itself is kept for its object id and
     * for the projection tests.
     */
    private OdDbHandle plainLine;
    private OdDbHandle blockLine;
    private OdDbBlockReference reference;
    private OdGsView view;

    @BeforeEach
    void createDrawingAndView() {
        transaction = new OdaMemoryTransaction();
        db = OdaSystemServices.createEmptyOdDbDatabase();
        OdaLayerUtil.addLayer(db, "REF", "CONTINUOUS");
        OdaLayerUtil.addLayer(db, "PLAIN", "CONTINUOUS");

        OdDbBlockTableRecord block = OdDbBlockTableRecord.createObject();
        block.setName("SYM");
        OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject(OpenMode.kForWrite)).add(block);
        // Line (0,0)-(1,0) on layer 0 inside block SYM; seen through the reference, it runs from
        // (10,0) to (10,2).
        blockLine = append(block, line(0, 0, 1, 0, "0"));

        OdDbBlockTableRecord modelSpace =
                OdDbBlockTableRecord.cast(db.getModelSpaceId().safeOpenObject(OpenMode.kForWrite));
        // Drawn exactly where the referenced block line appears, so both lie under the pick box.
        plainLine = append(modelSpace, line(10, 0, 10, 2, "PLAIN"));
        reference = OdDbBlockReference.createObject();
        reference.setDatabaseDefaults(db);
        reference.setBlockTableRecord(block.objectId());
        reference.setPosition(new OdGePoint3d(10, 0, 0));
        // Worked through: block point (1,0) scaled by 2 gives (2,0), turned by 90 degrees gives
        // (0,2), and moved to (10,0) gives (10,2).
        reference.setScaleFactors(new OdGeScale3d(2, 2, 1));
        reference.setRotation(Math.PI / 2);
        reference.setLayer("REF");
        append(modelSpace, reference);

        OdGiContextForDbDatabase context = OdGiContextForDbDatabase.createObject();
        context.setDatabase(db);
        OdGsModule module = OdGsModule.cast(Globals.odrxDynamicLinker().loadModule("WinOpenGL.txv", false));
        OdGsDevice device = TD_Db.setupActiveLayoutViews(module.createDevice(), context);
        device.onSize(new OdGsDCRect(0, 400, 400, 0));
        view = device.viewAt(0);
        // Looking down the z axis at the origin with y up; zoomExtents then fits (0,-10)-(20,10)
        // into the device, so (10,1) lands near its middle.
        view.setView(new OdGePoint3d(0, 0, 1), new OdGePoint3d(), OdGeVector3d.getKYAxis(), 1, 1);
        view.zoomExtents(new OdGePoint3d(0, -10, 0), new OdGePoint3d(20, 10, 0));
    }

    @AfterEach
    void closeTransaction() {
        transaction.close();
    }

    private OdDbLine line(double x1, double y1, double x2, double y2, String layer) {
        OdDbLine line = OdDbLine.createObject();
        line.setDatabaseDefaults(db);
        line.setStartPoint(new OdGePoint3d(x1, y1, 0));
        line.setEndPoint(new OdGePoint3d(x2, y2, 0));
        line.setLayer(layer);
        return line;
    }

    private static OdDbHandle append(OdDbBlockTableRecord block, OdDbEntity entity) {
        return block.appendOdDbEntity(entity).getHandle();
    }

    /** Selects with a reactor at the device point of the world point (10, 1). */
    private OdGiPathNodeWrapper pick(OdaSelectionReactor reactor) {
        // World to device: the point (10,1), halfway along both lines, becomes a pixel position
        // rounded to whole pixels.
        OdGePoint3d device = new OdGePoint3d(10, 1, 0).transformBy(view.worldToDeviceMatrix());
        int x = (int) Math.round(device.getX());
        int y = (int) Math.round(device.getY());
        // A box of 6 by 6 pixels around that pixel; the reactor keeps what it accepts.
        view.select(new OdGsDCPoint[] {new OdGsDCPoint(x - 3, y - 3), new OdGsDCPoint(x + 3, y + 3)}, reactor, 0);
        return reactor.getOdGiPathNodeWrapper();
    }

    @Test
    void selectsTheEntityOfAReferenceOnTheLayerWithItsContainer() {
        // Layer REF without the flag: the block line is taken because its reference lies on REF,
        // although the line itself is on layer 0 and the plain line lies under the same box.
        OdGiPathNodeWrapper picked = pick(new OdaSelectionReactor("REF", false));

        assertNotNull(picked);
        assertEquals(blockLine, picked.getOdDbHandle());
        assertEquals(List.of(reference.objectId().getHandle()), picked.getContainerHandles());
        assertEquals("0", picked.layer(db));
        OdGeMatrix3d[] transformations = picked.getTransformations(db);
        assertEquals(1, transformations.length);
        // The single transformation maps block point (1,0) to the world end (10,2), as traced in
        // createDrawingAndView.
        OdGePoint3d end = new OdGePoint3d(1, 0, 0).transformBy(transformations[0]);
        assertEquals(10, end.getX(), 1e-9);
        assertEquals(2, end.getY(), 1e-9);
    }

    @Test
    void selectsOnlyEntitiesLyingOnTheLayerThemselvesWhenAsked() {
        // With the flag set, REF finds nothing, since the block line's own layer is 0; PLAIN finds
        // the plain line; a layer that no entity uses finds nothing.
        assertNull(pick(new OdaSelectionReactor("REF", true)));
        assertEquals(plainLine, pick(new OdaSelectionReactor("PLAIN", true)).getOdDbHandle());
        assertNull(pick(new OdaSelectionReactor("OTHER", false)));
    }

    @Test
    void projectsOntoTheReferencePreferringLineEnds() {
        // no view: the world tolerance of 0.1 applies
        OdaOrthogonalProjection projection = new OdaOrthogonalProjection(p -> null, 5, 0.1);

        // 0.05 from the line, within 0.1, so the foot of the perpendicular (10,1) is taken.
        Point3d onLine = projection.orthogonalProjection(reference, new Point3d(10.05, 1, 0), Optional.empty());
        assertPoint(10, 1, onLine);

        // the end (10,2) is taken although the perpendicular foot is nearer
        Point3d nearEnd = projection.orthogonalProjection(reference, new Point3d(10.01, 1.95, 0), Optional.empty());
        // The end (10,2) is only about 0.05 away, within 0.1.
        assertPoint(10, 2, nearEnd);

        Point3d far = new Point3d(11, 1, 0);
        // A full unit away, beyond 0.1: the very same object comes back unchanged, which
        // assertSame checks.
        assertSame(far, projection.orthogonalProjection(reference, far, Optional.empty()));

        // the reference lies in a block moved by (5,0)
        Point3d moved = projection.orthogonalProjection(reference, new Point3d(15.05, 1, 0),
                Optional.of(OdGeMatrix3d.translation(new OdGeVector3d(5, 0, 0))));
        // Shifted by (5,0), the reference's line runs from (15,0) to (15,2), so (15.05,1) projects
        // to (15,1).
        assertPoint(15, 1, moved);
    }

    @Test
    void projectsOntoTheEndOfAnEllipticalArcAtItsEndAngle() {
        // an arc of the ellipse with half axes 2 and 1 from 0 to 45 degrees, which ends in
        // (2/sqrt(5), 2/sqrt(5))
        OdDbBlockTableRecord block = OdDbBlockTableRecord.createObject();
        block.setName("ARC");
        OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject(OpenMode.kForWrite)).add(block);
        OdDbEllipse ellipse = OdDbEllipse.createObject();
        ellipse.setDatabaseDefaults(db);
        // Centre at the origin, major axis (2,0), and ratio 0.5 for a minor half axis of 1.
        ellipse.set(new OdGePoint3d(0, 0, 0), new OdGeVector3d(2, 0, 0), 0.5, 0, Math.PI / 4);
        append(block, ellipse);
        OdDbBlockReference arcReference = OdDbBlockReference.createObject();
        arcReference.setDatabaseDefaults(db);
        arcReference.setBlockTableRecord(block.objectId());
        append(OdDbBlockTableRecord.cast(db.getModelSpaceId().safeOpenObject(OpenMode.kForWrite)), arcReference);
        OdaOrthogonalProjection projection = new OdaOrthogonalProjection(p -> null, 5, 0.1);

        // At 45 degrees y equals x on x²/4 + y² = 1, so x² = 4/5 and both coordinates are
        // 2/sqrt(5), about 0.894.
        double end = 2 / Math.sqrt(5);
        // About 0.028 from the end, within 0.1, so the end itself is taken.
        Point3d nearEnd = projection.orthogonalProjection(arcReference, new Point3d(end + 0.02, end + 0.02, 0), Optional.empty());
        assertPoint(end, end, nearEnd);
    }

    private static void assertPoint(double x, double y, Point3d actual) {
        // Only x and y are checked, to 1e-9; z is not compared.
        assertEquals(x, actual.x, 1e-9, "x");
        assertEquals(y, actual.y, 1e-9, "y");
    }
}
