package de.daldavik.infocable.database.methods.geom.oda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.app.Application;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.geom.oda.file.IfcaProjects;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.oda.core.db.OdaSystemServices;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adding a reference drawing to the area of the program started on the database stand-in, in one
 * transaction as the reference pane does; a drawing with an external reference brings it along as
 * its sub-reference, named after its path on this machine as the reference pane names drawings.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class OdaReferenceDatabaseMethodsAddTest {

    @TempDir
    Path dir;

    @Test
    void aNewReferenceGetsTheIdItsRowIsStoredUnder() throws Exception {
        MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        File file = dir.resolve("plan_a.dxf").toFile();
        Files.writeString(file.toPath(), "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n1\n0\nLAYER\n2\nWAENDE\n70\n0\n62\n1\n6\nCONTINUOUS\n"
                + "0\nENDTAB\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nWAENDE\n10\n0.0\n20\n0.0\n30\n0.0\n11\n10.0\n21\n0.0\n31\n0.0\n"
                + "0\nENDSEC\n0\nEOF\n");
        DxfReference reference = new DxfReference(0L, "plan_a", "", InfraStructureMethods.getInstance(database).getArea(1));

        database.startTransaction();
        OdaReferenceDatabaseMethods.getInstance(database).createDXFReference(reference, file);
        database.commitTransaction();

        assertTrue(reference.getDrId() > 0);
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
    void aSubReferenceIsStoredUnderItsParentAndLoadedWithItAfterANewStart() throws Exception {
        MainWindowTestSupport.open();
        IfcaDatabase database = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
        File sub = dir.resolve("sub.dxf").toFile();
        Files.writeString(sub.toPath(), "0\nSECTION\n2\nENTITIES\n0\nCIRCLE\n8\nMOEBEL\n10\n1.0\n20\n1.0\n30\n0.0\n40\n0.5\n0\nENDSEC\n0\nEOF\n");
        File file = dir.resolve("haus.dxf").toFile();
        Files.writeString(file.toPath(), "0\nSECTION\n2\nBLOCKS\n0\nBLOCK\n2\nSUB\n70\n4\n10\n0.0\n20\n0.0\n30\n0.0\n1\n" + sub.getPath()
                + "\n0\nENDBLK\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n0\nINSERT\n8\n0\n2\nSUB\n10\n2.0\n20\n3.0\n30\n0.0\n0\nENDSEC\n0\nEOF\n");
        String name = dir.getRoot().relativize(dir).toString().replace(File.separatorChar, '.') + ".haus.dxf";
        DxfReference reference = new DxfReference(0L, IfcaProjects.getDrName(file.getPath()), "", InfraStructureMethods.getInstance(database).getArea(1));
        reference.setVisible(true);

        database.startTransaction();
        OdaReferenceDatabaseMethods.getInstance(database).createDXFReference(reference, file);
        database.commitTransaction();

        assertEquals(name, reference.getDrName());
        try (PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(
                "select DR_NAME, DRL_LOGNAME from DXF_REFERENCE r, DXF_REF_LOGICAL l where l.DR_ID=r.DR_ID and DRL_PARENTNAME=?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(name.replace("haus", "sub"), rs.getString(1));
                assertEquals("SUB", rs.getString(2));
            }
        }

        OdaDxfReferenceFactory.getInstance().removeDrawingReference(reference.getDrId());
        new OdaReferenceLoaderUtil(reference.getLocality(), database, OdaSystemServices.createEmptyOdDbDatabase()).loadVisibleOdaDxfReferences();
        List<String> children = OdaDxfReferenceFactory.getInstance().getDxfReference(reference.getDrId()).getChildOdaDxfReferences().stream()
                .map(DxfReference::getDrName).collect(Collectors.toList());
        assertEquals(List.of(name.replace("haus", "sub")), children);
    }
}
