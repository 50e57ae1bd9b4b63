/*
 * Checks how the reference-drawing database methods delete rows, and that an export fails on a
 * broken stored drawing, against one logged-on test database. Two tests seed DXF_REFERENCE and its
 * child tables, call deleteReferences and count what is left. The third stores a cut-off zipped
 * drawing and expects the export to the Operator folder to report failure. The static setup logs
 * on once into the JUnit temp directory, then constructs a Program. Every test shares that
 * database, so each one uses its own ids and removes rows that could disturb the others.
 */
package de.daldavik.infocable.database.methods.geom.oda;

import static de.daldavik.infocable.database.StandInTestSupport.execute;
import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.app.Application;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.OdaDXFReferenceExport;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Removing a reference drawing on the Oracle stand-in (alias "database" of the test
 * dbalias.properties): the program deletes the DXF_REFERENCE rows of the reference and its
 * sub-references, and their placements, floor assignments and layer names go with them. The
 * reference cache takes the database from the running application, as in the program. An export
 * of a reference into the Operator folder whose stored drawing breaks off tells the caller so.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class OdaReferenceDatabaseMethodsTest {

    /**
     * The running program, whose database the reference cache uses.
     */
    private static final class Program extends Application implements IfcaDatabaseCompound {

        /**
         * Built once in logOn, after the database field is set, so getDatabase returns the
         * logged-on database and not null.
         */
        Program() {
            super(new String[0]);
        }

        @Override
        public IfcaDatabase getDatabase() {
            // Reads the static field on each call, so it returns whatever logOn stored last.
            return database;
        }
    }

    /**
     * The field is static, so JUnit makes one directory for the whole class; logOn passes it to
     * the test support, and the export test creates a tmp folder inside it.
     */
    @TempDir
    static Path dir;

    /**
     * Shared by every test; Program.getDatabase hands it to the reference cache.
     */
    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        // Sets the field before the Program exists, so any later call to getDatabase already finds
        // the logged-on database.
        database = StandInTestSupport.logOn(dir);
        new Program();
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * The number of placement, floor and layer-name rows whose reference compares with 3.
     */
    private static String children(String comparison) {
        // Sums three scalar subqueries in one select over DUAL, with the comparison placed before
        // the literal 3. So children("=") counts the rows of reference 3 and children("<>") counts
        // those of every other reference. Rows whose DR_ID is null fall under neither. Example:
        // after the first test, reference 3 has one row in each table, so "=" gives 1 + 1 + 1 = 3.
        return "select (select count(*) from DXF_REF_LOGICAL where DR_ID" + comparison + "3)"
                + " + (select count(*) from CPF_DXF where DR_ID" + comparison + "3)"
                + " + (select count(*) from DXF_REF_LAYERNAME where DR_ID" + comparison + "3) from DUAL";
    }

    @Test
    void aRemovedReferenceTakesItsSubReferencesAndTheirRowsWithIt() throws SQLException {
        // Reference 1 has sub-reference 2, whose placement names plan_a.dxf as its parent, and
        // reference 3 is unrelated. All three have a layer-name row, and 1 and 3 have a floor row,
        // so every child table holds rows that must go and rows that must stay.
        execute("insert into DXF_REFERENCE (DR_ID, PRO_ID, DR_NAME) values (1, 1, 'plan_a.dxf'), (2, 1, 'sub.dxf'), (3, 1, 'plan_b.dxf')",
                "insert into DXF_REF_LOGICAL (DR_ID, CPF_ID, DRL_LOGNAME, DRL_PARENTNAME) values"
                    + " (1, 10, 'A', null), (2, 10, 'S', 'plan_a.dxf'), (3, 10, 'B', null)",
                "insert into CPF_DXF (CPF_ID, ETG_ID, DR_ID) values (10, 0, 1), (10, 0, 3)",
                "insert into DXF_REF_LAYERNAME (DR_ID, DRN_LAYER, DRN_NAME) values (1, 0, '0'), (2, 0, '0'), (3, 0, '0')");

        // The call passes only id 1 and the name plan_a.dxf; reference 2 must still be removed,
        // because its placement names that drawing as its parent.
        assertTrue(OdaReferenceDatabaseMethods.getInstance(database).deleteReferences(new DxfReference(1, "plan_a.dxf", "", null)));

        // References 1 and 2 must be gone, with all their placement and layer rows, while the
        // three rows of reference 3 stay untouched.
        assertEquals(0, queryLong("select count(*) from DXF_REFERENCE where DR_ID<>3"));
        assertEquals(0, queryLong(children("<>")));
        assertEquals(3, queryLong(children("=")));
    }

    @Test
    void anExportOfADrawingThatBreaksOffIsNoSuccess() throws IOException, SQLException {
        // Builds a zip in memory with one entry of 1000 LINE entities, the i-th running from (i,0)
        // to (i+1,0). The entry is large enough that cutting the archive in half ends the data
        // inside it.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("plan_c.dxf"));
            for (int i = 0; i < 1000; i++) {
                out.write(("0\nLINE\n8\n0\n10\n" + i + "\n20\n0\n11\n" + (i + 1) + "\n21\n0\n").getBytes(StandardCharsets.US_ASCII));
            }
        }
        // Arrays.copyOf with zip.size() / 2 keeps only the first half of the bytes, so reading the
        // stored drawing breaks off before the entry ends.
        StandInTestSupport.update("insert into DXF_REFERENCE (DR_ID, PRO_ID, DR_NAME, DR_DATA) values (4, 1, 'plan_c.dxf', ?)",
                Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        // Points java.io.tmpdir at a new folder inside the test directory while the export runs.
        // createDirectory throws if tmp already exists, so this setup can run only once per class.
        Path tmp = Files.createDirectory(dir.resolve("tmp"));
        String tmpdir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.toString());
        try {
            assertFalse(OdaDXFReferenceExport.odaExportReferenceToIfcaFolder(database, new DxfReference(4, "plan_c.dxf", "", null)));
        } finally {
            // Runs even when the assertion fails: it restores the old tmpdir and removes row 4, so
            // the other tests see neither.
            System.setProperty("java.io.tmpdir", tmpdir);
            execute("delete from DXF_REFERENCE where DR_ID=4");
        }
    }

    @Test
    void aRemovedReferenceLeavesTheSubReferencesOfADrawingOfTheSameNameInAnotherProject() throws SQLException {
        // Reference 11 in project 1 and reference 12 in project 9 share the name plan_c.dxf.
        // Reference 13 in project 9 names plan_c.dxf as its parent, so matching on the name alone
        // would also take 13 when 11 is removed.
        execute("insert into DXF_REFERENCE (DR_ID, PRO_ID, DR_NAME) values (11, 1, 'plan_c.dxf'), (12, 9, 'plan_c.dxf'), (13, 9, 'sub_c.dxf')",
                "insert into DXF_REF_LOGICAL (DR_ID, CPF_ID, DRL_LOGNAME, DRL_PARENTNAME) values"
                    + " (11, 10, 'C', null), (12, 10, 'C', null), (13, 10, 'S', 'plan_c.dxf')");

        assertTrue(OdaReferenceDatabaseMethods.getInstance(database).deleteReferences(new DxfReference(11, "plan_c.dxf", "", null)));

        // The count is taken before the cleanup, so the project 9 rows are removed even if the
        // assertion below fails. A count of 2 means 11 is gone while 12 and 13 remain.
        long left = queryLong("select count(*) from DXF_REFERENCE where DR_ID in (11, 12, 13)");
        execute("delete from DXF_REFERENCE where DR_ID in (12, 13)");
        assertEquals(2, left);
    }
}
