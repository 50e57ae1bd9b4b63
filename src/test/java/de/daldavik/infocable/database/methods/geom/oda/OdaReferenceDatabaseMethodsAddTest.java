/*
 * Each test opens the main window, takes the database from the running Application, writes small
 * DXF texts into its temporary folder and stores them through createDXFReference between
 * startTransaction and commitTransaction. Results are checked with SQL on the reference tables, or
 * by evicting the reference from OdaDxfReferenceFactory and loading the area's visible references
 * into a fresh drawing. There the block reference named after the reference id gives the position.
 * Compress and delete tests drive the actions on the Swing event thread and block on a
 * CountDownLatch that the action counts down once its result is stored.
 */
package de.daldavik.infocable.database.methods.geom.oda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OpenMode;

import de.daldavik.core.app.Application;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.OdaCreateCompressedReference;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.OdaDeleteSubReference;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.OdaDXFReferenceExport;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.transfrom.reference.OdaReferenceTransform;
import de.daldavik.infocable.geom.oda.file.IfcaProjects;
import de.daldavik.infocable.geom.oda.file.OdaDxfFilePathUtil;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.modules.IfcaMainWindow;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adding a reference drawing to the area of the program started on the database stand-in, in one
 * transaction as the reference pane does; a drawing with an external reference brings it along as
 * its sub-reference, named after its path on this machine as the reference pane names drawings;
 * it keeps its place under its transformed parent and is compressed or removed from the layer tree.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class OdaReferenceDatabaseMethodsAddTest {

    /**
     * An instance field, so JUnit gives each test its own folder and the fixed names plan.dxf and
     * sub.dxf do not clash between tests.
     */
    @TempDir
    Path dir;

    @Test
    void aNewReferenceGetsTheIdItsRowIsStoredUnder() throws Exception {
        MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        File file = dir.resolve("plan_a.dxf").toFile();
        // A layer table with layer WAENDE and one line on that layer; the file's byte length is
        // what DR_SIZE must equal below.
        Files.writeString(file.toPath(), "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n1\n0\nLAYER\n2\nWAENDE\n70\n0\n62\n1\n6\nCONTINUOUS\n"
                + "0\nENDTAB\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nWAENDE\n10\n0.0\n20\n0.0\n30\n0.0\n11\n10.0\n21\n0.0\n31\n0.0\n"
                + "0\nENDSEC\n0\nEOF\n");
        // Created with id 0; createDXFReference must replace it with the id of the stored row,
        // which the first assertion checks.
        DxfReference reference = new DxfReference(0L, "plan_a", "", InfraStructureMethods.getInstance(database).getArea(1));

        // The commit comes before the checks, so the select statements below see the stored rows.
        database.startTransaction();
        OdaReferenceDatabaseMethods.getInstance(database).createDXFReference(reference, file);
        database.commitTransaction();

        assertTrue(reference.getDrId() > 0);
        // The subquery counts the CPF_DXF rows for the same id, so one query checks the name, the
        // stored size and that exactly one linked row exists.
        try (PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(
                "select DR_NAME, DR_SIZE, (select count(*) from CPF_DXF c where c.DR_ID=r.DR_ID) from DXF_REFERENCE r where DR_ID=?")) {
            ps.setLong(1, reference.getDrId());
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("plan_a", rs.getString(1));
                assertEquals(file.length(), rs.getLong(2));
                assertEquals(1, rs.getInt(3));
            }
        }
    }

    @Test
    void aReferenceWhoseInsertionBaseLiesOnAnAxisIsInsertedAtThatBase() throws Exception {
        MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        File file = dir.resolve("achse.dxf").toFile();
        // The HEADER sets $INSBASE to (0, 5, 0) and the line runs along y = 5, so the base has x
        // and z of zero and only y set.
        Files.writeString(file.toPath(), "0\nSECTION\n2\nHEADER\n9\n$INSBASE\n10\n0.0\n20\n5.0\n30\n0.0\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n"
                + "0\nLINE\n8\nWAENDE\n10\n0.0\n20\n5.0\n30\n0.0\n11\n10.0\n21\n5.0\n31\n0.0\n0\nENDSEC\n0\nEOF\n");
        // Visible so the loader picks it up, and scale 1 so no scaling shifts the insertion point.
        DxfReference reference = new DxfReference(0L, IfcaProjects.getDrName(file.getPath()), "ACHSE", InfraStructureMethods.getInstance(database).getArea(1));
        reference.setVisible(true);
        reference.setScale(1);
        database.startTransaction();
        OdaReferenceDatabaseMethods.getInstance(database).createDXFReference(reference, file);
        database.commitTransaction();

        OdGePoint3d loaded = position(load(database, reference).getOdDbDatabase(), reference.getDrId());
        // The virtual origin of the reference as the factory holds it after loading is the point
        // the expected position is measured from.
        Point3d origin = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId()).getVirtualOrigin();
        assertEquals(origin.getX(), loaded.getX(), 1e-6);
        // The offset of 5 is the $INSBASE y: an origin at (100, 200) must give a block reference
        // at (100, 205).
        assertEquals(origin.getY() + 5, loaded.getY(), 1e-6);
    }

    @Test
    void aSubReferenceIsStoredUnderItsParentAndLoadedWithItAfterANewStart() throws Exception {
        MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        File sub = dir.resolve("sub.dxf").toFile();
        Files.writeString(sub.toPath(), "0\nSECTION\n2\nENTITIES\n0\nCIRCLE\n8\nMOEBEL\n10\n1.0\n20\n1.0\n30\n0.0\n40\n0.5\n0\nENDSEC\n0\nEOF\n");
        File file = dir.resolve("haus.dxf").toFile();
        // Block SUB has flag 4, which in DXF marks an external reference, and its group-1 path
        // points at sub.dxf; the INSERT places it at (2, 3).
        Files.writeString(file.toPath(), "0\nSECTION\n2\nBLOCKS\n0\nBLOCK\n2\nSUB\n70\n4\n10\n0.0\n20\n0.0\n30\n0.0\n1\n" + sub.getPath()
                + "\n0\nENDBLK\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n0\nINSERT\n8\n0\n2\nSUB\n10\n2.0\n20\n3.0\n30\n0.0\n0\nENDSEC\n0\nEOF\n");
        // The temporary folder's path below the file-system root, with separators turned into
        // dots. For /tmp/junit1 this gives "tmp/junit1", then "tmp.junit1.haus.dxf".
        String name = dir.getRoot().relativize(dir).toString().replace(File.separatorChar, '.') + ".haus.dxf";
        DxfReference reference = new DxfReference(0L, IfcaProjects.getDrName(file.getPath()), "", InfraStructureMethods.getInstance(database).getArea(1));
        reference.setVisible(true);

        database.startTransaction();
        OdaReferenceDatabaseMethods.getInstance(database).createDXFReference(reference, file);
        database.commitTransaction();

        // The stored parent must carry the dotted path name computed above.
        assertEquals(name, reference.getDrName());
        // Joins each reference row to its logical row and keeps only the children whose
        // DRL_PARENTNAME is the parent's name.
        try (PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(
                "select DR_NAME, DRL_LOGNAME from DXF_REFERENCE r, DXF_REF_LOGICAL l where l.DR_ID=r.DR_ID and DRL_PARENTNAME=?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                // sub.dxf lies in the same folder, so its name differs only in the file part;
                // DRL_LOGNAME carries the block name SUB.
                assertEquals(name.replace("haus", "sub"), rs.getString(1));
                assertEquals("SUB", rs.getString(2));
            }
        }

        // Evicts the parent from the factory, so the following load has to rebuild it and its
        // children from the database rather than from memory.
        OdaDxfReferenceFactory.getInstance().removeDrawingReference(reference.getDrId());
        // A fresh empty drawing plays the part of a view opened after a new start.
        new OdaReferenceLoaderUtil(reference.getLocality(), database, OdaSystemServices.createEmptyOdDbDatabase()).loadVisibleOdaDxfReferences();
        List<String> children = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId()).getChildOdaDxfReferences().stream()
                .map(DxfReference::getDrName).collect(Collectors.toList());
        assertEquals(List.of(name.replace("haus", "sub")), children);
    }

    @Test
    void aSubReferenceSitsAfterANewStartWhereItSatUnderItsMovedRotatedAndScaledParent() throws Exception {
        MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        DxfReference reference = addPlanWithSubReference(database, "MOEBEL");
        // The child id comes from the reference that createDXFReference filled in, before any
        // reload.
        long child = reference.getChildOdaDxfReferences().get(0).getDrId();
        // The loaded drawing is the open view whose block references the transform moves.
        OdDbDatabase view = load(database, reference).getOdDbDatabase();
        DxfReference parent = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId());

        // After this the child has moved only with its parent, in the open view and in the stored
        // parent; the next lines compare that position with a reload.
        moveRotateAndScale(database, view, parent);

        // Read from the transformed view first, before the reload replaces the factory's copy of
        // the parent.
        OdGePoint3d open = position(view, child);
        OdGePoint3d loaded = position(load(database, reference).getOdDbDatabase(), child);
        assertEquals(open.getX(), loaded.getX(), 1e-6);
        assertEquals(open.getY(), loaded.getY(), 1e-6);
    }

    @Test
    void theCompressDialogSwitchesOkOffWhileTheNameIsEmpty() throws Exception {
        IfcaMainWindow window = MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        DxfReference reference = addPlanWithSubReference(database, "MOEBEL");
        OdaReferenceLoaderUtil loader = load(database, reference);
        DxfReference sub = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId()).getChildOdaDxfReferences().get(0);
        CountDownLatch stored = new CountDownLatch(1);
        // Opens the dialog for the only child; the latch lets the test wait for the store that the
        // OK click starts.
        AbstractButton ok = compress(window, database, reference, loader, sub, stored);

        // The name field is found by the name the dialog proposes for the compressed copy, SUB_S,
        // the same name compressedDrId looks up.
        JTextField logName = MainWindowTestSupport.find(JTextField.class, f -> "SUB_S".equals(f.getText()));
        // Text changes run on the event thread, where Swing components must be touched.
        SwingUtilities.invokeAndWait(() -> logName.setText(""));
        // An empty task queued after the change returns only once every event queued before it has
        // run, so the OK state is read after the dialog has reacted to the text.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(ok.isEnabled());
        SwingUtilities.invokeAndWait(() -> logName.setText("SUB_KLEIN"));
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(ok.isEnabled());
        // invokeLater rather than invokeAndWait, so the test thread is not held while the click is
        // handled and waits on the latch with its own 60-second limit instead.
        SwingUtilities.invokeLater(ok::doClick);

        assertTrue(stored.await(60, TimeUnit.SECONDS));
        // Exactly one logical row with the edited name must exist under the parent, so the store
        // used the name typed last and not the proposed one.
        try (PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(
                "select count(*) from DXF_REF_LOGICAL where DRL_LOGNAME='SUB_KLEIN' and DRL_PARENTNAME=?")) {
            ps.setString(1, reference.getDrName());
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
        }
        MainWindowTestSupport.closeWindows();
    }

    @Test
    void aCompressedSubReferenceSitsRightAfterTheCompressWhereItSitsAfterANewStart() throws Exception {
        IfcaMainWindow window = MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        DxfReference reference = addPlanWithSubReference(database, "MOEBEL");
        OdaReferenceLoaderUtil loader = load(database, reference);
        OdDbDatabase view = loader.getOdDbDatabase();
        DxfReference parent = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId());
        // The compress runs on the transformed parent, so the compressed copy has to take over the
        // moved, rotated and scaled placement.
        moveRotateAndScale(database, view, parent);
        CountDownLatch stored = new CountDownLatch(1);
        AbstractButton ok = compress(window, database, reference, loader, parent.getChildOdaDxfReferences().get(0), stored);
        SwingUtilities.invokeLater(ok::doClick);
        assertTrue(stored.await(60, TimeUnit.SECONDS));
        // The compressed copy is a new reference with its own id, found by its logical name under
        // the parent.
        long drId = compressedDrId(database, reference);

        // Read from the view that stayed open through the compress, then compared with a reload
        // from the database.
        OdGePoint3d open = position(view, drId);
        OdGePoint3d loaded = position(load(database, reference).getOdDbDatabase(), drId);
        assertEquals(loaded.getX(), open.getX(), 1e-6);
        assertEquals(loaded.getY(), open.getY(), 1e-6);
        MainWindowTestSupport.closeWindows();
    }

    @Test
    void theCompressedCopyKeepsTheEntitiesOfTheVisibleLayerZero() throws Exception {
        IfcaMainWindow window = MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        // The circle sits on layer 0 this time, so the check covers entities on that layer
        // surviving the compress.
        DxfReference reference = addPlanWithSubReference(database, "0");
        OdaReferenceLoaderUtil loader = load(database, reference);
        DxfReference parent = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId());
        CountDownLatch stored = new CountDownLatch(1);
        AbstractButton ok = compress(window, database, reference, loader, parent.getChildOdaDxfReferences().get(0), stored);
        SwingUtilities.invokeLater(ok::doClick);
        assertTrue(stored.await(60, TimeUnit.SECONDS));
        long drId = compressedDrId(database, reference);

        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // Only the compressed id and the parent's area are filled in; the names are left empty.
        OdaReferenceDatabaseMethods.getInstance(database).odaExportDXFReference(new DxfReference(drId, "", "", reference.getLocality()), compressed, "");
        // The DXF text of the copy must still contain the CIRCLE entity from sub.dxf.
        assertTrue(compressed.toString(StandardCharsets.UTF_8).contains("CIRCLE"));
        MainWindowTestSupport.closeWindows();
    }

    @Test
    void theCompressedParentIsStoredAsDxfWhenItsSourceIsADwg() throws Exception {
        IfcaMainWindow window = MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        DxfReference reference = addPlanWithSubReference(database, "MOEBEL");
        OdaReferenceLoaderUtil loader = load(database, reference);
        DxfReference parent = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId());
        // A .dwg path for the parent's drawing in the Operator folder; a copy of plan.dxf is
        // written there, so the parent's source is found as a .dwg when the compress stores it.
        File dwg = operatorDwg(reference);
        // Files.copy without options throws if the target already exists, which is why the finally
        // below deletes the file.
        Files.copy(dir.resolve("plan.dxf"), dwg.toPath());
        try {
            CountDownLatch stored = new CountDownLatch(1);
            AbstractButton ok = compress(window, database, reference, loader, parent.getChildOdaDxfReferences().get(0), stored);
            SwingUtilities.invokeLater(ok::doClick);
            assertTrue(stored.await(60, TimeUnit.SECONDS));
        } finally {
            // Deleted even when the compress fails, so a later copy to the same path does not meet
            // an existing file.
            dwg.delete();
        }

        ByteArrayOutputStream plan = new ByteArrayOutputStream();
        OdaReferenceDatabaseMethods.getInstance(database).odaExportDXFReference(reference, plan, "");
        // The exported parent must name the compressed child's logical name SUB_S, showing the
        // parent was rewritten and stored as DXF text.
        assertTrue(plan.toString(StandardCharsets.UTF_8).contains("SUB_S"));
        MainWindowTestSupport.closeWindows();
    }

    @Test
    void theParentOfARemovedSubReferenceIsStoredAsDxfWhenItsSourceIsADwg() throws Exception {
        MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        DxfReference reference = addPlanWithSubReference(database, "MOEBEL");
        OdaReferenceLoaderUtil loader = load(database, reference);
        DxfReference parent = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId());
        File dwg = operatorDwg(reference);
        Files.copy(dir.resolve("plan.dxf"), dwg.toPath());
        try {
            CountDownLatch stored = new CountDownLatch(1);
            // Null is passed as the parent component; the last argument counts the latch down once
            // the removal is stored.
            OdaDeleteSubReference.deleteSubReference(null, database, reference.getLocality(), loader,
                    parent.getChildOdaDxfReferences().get(0), stored::countDown);
            assertTrue(stored.await(60, TimeUnit.SECONDS));
        } finally {
            dwg.delete();
        }

        ByteArrayOutputStream plan = new ByteArrayOutputStream();
        OdaReferenceDatabaseMethods.getInstance(database).odaExportDXFReference(reference, plan, "");
        // EOF shows the stored parent is complete DXF text, and the absent sub.dxf path shows the
        // external reference was taken out.
        assertTrue(plan.toString(StandardCharsets.UTF_8).contains("EOF"));
        assertFalse(plan.toString(StandardCharsets.UTF_8).contains("sub.dxf"));
    }

    /**
     * Stores plan.dxf with its external reference sub.dxf, a circle on the given layer, inserted at
     * (30, 0), as the reference pane adds it.
     */
    private DxfReference addPlanWithSubReference(IfcaDatabase database, String circleLayer) throws Exception {
        // Only the layer of the circle varies between callers; both files are written fresh on
        // each call.
        File sub = dir.resolve("sub.dxf").toFile();
        Files.writeString(sub.toPath(), "0\nSECTION\n2\nENTITIES\n0\nCIRCLE\n8\n" + circleLayer + "\n10\n1.0\n20\n1.0\n30\n0.0\n40\n0.5\n0\nENDSEC\n0\nEOF\n");
        File file = dir.resolve("plan.dxf").toFile();
        Files.writeString(file.toPath(), "0\nSECTION\n2\nBLOCKS\n0\nBLOCK\n2\nSUB\n70\n4\n10\n0.0\n20\n0.0\n30\n0.0\n1\n" + sub.getPath()
                + "\n0\nENDBLK\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n0\nINSERT\n8\n0\n2\nSUB\n10\n30.0\n20\n0.0\n30\n0.0\n0\nENDSEC\n0\nEOF\n");
        // Named from the path by IfcaProjects.getDrName, with the logical name PLAN; the returned
        // object is the one createDXFReference filled with its id and children.
        DxfReference reference = new DxfReference(0L, IfcaProjects.getDrName(file.getPath()), "PLAN", InfraStructureMethods.getInstance(database).getArea(1));
        reference.setVisible(true);
        reference.setScale(1);
        // Committed before returning, so callers can load or query the stored rows at once.
        database.startTransaction();
        OdaReferenceDatabaseMethods.getInstance(database).createDXFReference(reference, file);
        database.commitTransaction();
        return reference;
    }

    /**
     * A .dwg of the reference's drawing in the Operator folder, where the reference's files are
     * exported to and read from.
     */
    private static File operatorDwg(DxfReference reference) {
        // The folder is the path part of the reference name below the Operator directory, and
        // mkdirs creates any missing levels; its result is ignored, so an existing folder is fine.
        File folder = new File(OdaDXFReferenceExport.getOperatorDirectory(), OdaDxfFilePathUtil.getFilepathOfDxf(reference.getDrName()));
        folder.mkdirs();
        // The file name is the file part of the reference name with .dwg appended.
        return new File(folder, OdaDxfFilePathUtil.getNameFromOperatorFileName(reference.getDrName()) + ".dwg");
    }

    /**
     * Moves, rotates and scales the parent in the open view and stores it, as the reference pane
     * does.
     */
    private static void moveRotateAndScale(IfcaDatabase database, OdDbDatabase view, DxfReference parent) throws Exception {
        // A shift by (40, 50), then a 45-degree turn about (10, 10), then doubling about the
        // origin; each call works on the view as the previous one left it.
        OdaReferenceTransform.translate(parent, view, new Point3d(40, 50, 0));
        OdaReferenceTransform.rotate(parent, view, new Point3d(10, 10, 0), Math.PI / 4);
        OdaReferenceTransform.scale(parent, view, new Point3d(0, 0, 0), 2);
        // updateReference in a committed transaction writes the new placement, which the callers'
        // later reload reads back.
        database.startTransaction();
        OdaReferenceDatabaseMethods.getInstance(database).updateReference(parent);
        database.commitTransaction();
    }

    /**
     * Opens the compress dialog of the reference's sub-reference, as the layer tree's popup does, and
     * gives its OK button; the latch counts down once the compressed sub-reference is stored.
     */
    private static AbstractButton compress(IfcaMainWindow window, IfcaDatabase database, DxfReference reference, OdaReferenceLoaderUtil loader,
            DxfReference sub, CountDownLatch stored) throws Exception {
        // Queued on the event thread because the action opens a dialog; this helper returns
        // without waiting for the dialog to close.
        SwingUtilities.invokeLater(() -> OdaCreateCompressedReference.addDXFDrawing(window.getRootPane(), database,
                reference.getLocality(), loader, sub, stored::countDown));
        // Waits until a button with this exact label shows up and returns it to the caller, which
        // clicks it or checks its state.
        return MainWindowTestSupport.await(() -> MainWindowTestSupport.find(AbstractButton.class,
                b -> "dbb9f1f0-0220-4edb-b6c2-0d52855721e8".equals(b.getText())));
    }

    /**
     * The id of the compressed copy of sub.dxf stored under the reference with its proposed name.
     */
    private static long compressedDrId(IfcaDatabase database, DxfReference reference) throws Exception {
        // SUB_S is the name the dialog proposes when left unchanged; the assertion fails the test
        // if no such row exists.
        try (PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(
                "select DR_ID from DXF_REF_LOGICAL where DRL_LOGNAME='SUB_S' and DRL_PARENTNAME=?")) {
            ps.setString(1, reference.getDrName());
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                return rs.getLong(1);
            }
        }
    }

    /**
     * Loads the area's visible references into a new drawing, as a view does on a new start.
     */
    private static OdaReferenceLoaderUtil load(IfcaDatabase database, DxfReference reference) throws InterruptedException {
        // Evicting first forces the loader to read the reference from the database instead of
        // reusing the factory's copy.
        OdaDxfReferenceFactory.getInstance().removeDrawingReference(reference.getDrId());
        // A new empty drawing plays the part of a view after a new start; only references marked
        // visible are loaded into it.
        OdaReferenceLoaderUtil loader = new OdaReferenceLoaderUtil(reference.getLocality(), database, OdaSystemServices.createEmptyOdDbDatabase());
        loader.loadVisibleOdaDxfReferences();
        return loader;
    }

    private static OdGePoint3d position(OdDbDatabase odDbDatabase, long drId) {
        OdDbObjectIdArray ids = new OdDbObjectIdArray();
        // Each loaded reference is a block named REFERENCE_ID_ plus its id, for example
        // REFERENCE_ID_42; the ids of its block references are collected into ids.
        OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbDatabase, "REFERENCE_ID_" + drId, OpenMode.kForRead).getBlockReferenceIds(ids);
        // The first block reference gives the position; the drawing must hold at least one, or
        // get(0) has nothing to return.
        return ((OdDbBlockReference) ids.get(0).safeOpenObject(OpenMode.kForRead)).position();
    }
}
