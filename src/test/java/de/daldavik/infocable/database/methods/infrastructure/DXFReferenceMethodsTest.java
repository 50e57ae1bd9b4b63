/*
 * Tests how DXFReferenceMethods deletes reference rows, against a logged-on test database with the
 * first planning selected. One test seeds rows directly and checks that only the named drawing and
 * its own sub-reference go. The other writes a drawing that inserts an external reference and
 * stores it with createDXFReference, which must create two rows. It then deletes both rows through
 * the same reference object. The seeded ids run from 101 to 106, and the second test counts only
 * ids below 100, so neither test sees the other's rows.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderImpl;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reference drawings of the DXF net views on the Oracle stand-in (alias "database" of the test
 * dbalias.properties), in the project of the BEZ planning: removing a reference removes it and
 * its sub-references, found through the parent name of their placement.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DXFReferenceMethodsTest {

    /**
     * Holds the two DXF files written by the second test; it is also passed to the test support at
     * logon.
     */
    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        // The planning is selected once, before any method under test runs.
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void aRemovedReferenceLeavesTheSubReferencesOfOtherDrawings() throws SQLException {
        // Seeds plan.dxf and plan_b.dxf in project 1, each with a sub-reference whose placement
        // names it as parent. It also seeds copies of plan.dxf and its sub-reference in project 9,
        // so 106 has the same parent name as 102 but lies in another project.
        update("insert into DXF_REFERENCE (DR_ID, PRO_ID, DR_NAME) values (101, 1, 'plan.dxf'), (102, 1, 'plan.sub.dxf'),"
                + " (103, 1, 'plan_b.dxf'), (104, 1, 'plan_b.sub.dxf'), (105, 9, 'plan.dxf'), (106, 9, 'plan.sub.dxf')");
        update("insert into DXF_REF_LOGICAL (DR_ID, CPF_ID, DRL_LOGNAME, DRL_PARENTNAME) values (101, 10, 'A', null),"
                + " (102, 10, 'S', 'plan.dxf'), (103, 10, 'B', null), (104, 10, 'S', 'plan_b.dxf'),"
                + " (105, 10, 'A', null), (106, 10, 'S', 'plan.dxf')");

        // Only 101 and its sub-reference 102 may be removed; 103 and 104 belong to another drawing
        // and 105 and 106 to another project, so all four must survive.
        assertTrue(DXFReferenceMethods.getInstance(database).deleteReferences(new DrawingReference(101, "plan.dxf", "", null)));

        assertEquals(0, queryLong("select count(*) from DXF_REFERENCE where DR_ID in (101, 102)"));
        assertEquals(4, queryLong("select count(*) from DXF_REFERENCE where DR_ID in (103, 104, 105, 106)"));
    }

    @Test
    void anAddedReferenceIsRemovedWithTheSubReferenceItsDrawingInserts() throws SQLException, IOException {
        // The plan defines block REF with group code 70 set to 4, which marks an external
        // reference in DXF, and path ref.dwg under code 1. It inserts that block once at x 5.
        Files.writeString(dir.resolve("a.plan.dxf"), String.join("\n", "0", "SECTION", "2", "BLOCKS",
                "0", "BLOCK", "8", "0", "2", "REF", "70", "4", "10", "0", "20", "0", "30", "0", "3", "REF", "1", "ref.dwg",
                "0", "ENDBLK", "8", "0", "0", "ENDSEC",
                "0", "SECTION", "2", "ENTITIES",
                "0", "INSERT", "8", "0", "2", "REF", "10", "5", "20", "0", "30", "0",
                "0", "ENDSEC", "0", "EOF", ""));
        // Writes ref.dxf, a single line from (0,0) to (1,0), into the same folder as the plan.
        Files.writeString(dir.resolve("ref.dxf"), String.join("\n", "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "8", "0", "10", "0", "20", "0", "30", "0", "11", "1", "21", "0", "31", "0",
                "0", "ENDSEC", "0", "EOF", ""));
        DrawingReference reference = new DrawingReference(0, "a.plan.dxf", "A", () -> 10);
        DXFDocument document = new DXFDocument();
        // The document gets a reference loader bound to the database before the reference uses it,
        // so references met while the drawing is read go through that loader.
        document.setReferenceLoader(new DXFReferenceLoaderImpl(database, null));
        reference.setDocument(document);
        DXFReferenceMethods methods = DXFReferenceMethods.getInstance(database);
        File file = dir.resolve("a.plan.dxf").toFile();

        // Storing the plan must also store the reference it inserts, giving two rows below id 100.
        methods.createDXFReference(reference, file);
        assertEquals(2, queryLong("select count(*) from DXF_REFERENCE where DR_ID < 100"));

        // Deleting through the same reference object must remove both rows, including the
        // sub-reference that came from the drawing's insert.
        assertTrue(methods.deleteReferences(reference));
        assertEquals(0, queryLong("select count(*) from DXF_REFERENCE where DR_ID < 100"));
    }
}
