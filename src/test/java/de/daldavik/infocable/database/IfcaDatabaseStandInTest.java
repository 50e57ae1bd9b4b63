/*
 * Integration tests of the program's database layer, all sharing one session that logOn opens once
 * through StandInTestSupport and logOff closes. Setup reads the single project the user sees and
 * its two plannings, which the nested groups then use: the logon path, SQL rewritten per planning,
 * a hierarchical catalog query, statement reuse after a schema change, and a stored procedure.
 * Each test calls the program's methods classes and then checks the raw tables with queryLong and
 * update. Because the session is shared, clearPlanning resets the per-session planning after each
 * test, and tests insert rows under ids of their own.
 */
package de.daldavik.infocable.database;

import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.database.methods.LogonMethods;
import de.daldavik.infocable.database.methods.ProjectMethods;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's database layer on the Oracle stand-in, started here on a new database (alias
 * "database" of the test dbalias.properties) with the user IFCA, the project "Projekt", its PLV
 * planning and the BEZ planning that it follows; the program connects through the Oracle driver
 * and the thin URL, as at its logon. A statement that waits for a lock fails its test instead of
 * holding up the run.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class IfcaDatabaseStandInTest {

    /**
     * A static TempDir is made once for the class, so the one database set up in it serves every
     * nested test.
     */
    @TempDir
    static Path dir;

    /**
     * Static because the BeforeAll method that fills these fields is static and every nested class
     * shares the one logon.
     */
    private static IfcaDatabase database;
    private static Project project;
    private static Planning bez;
    private static Planning planning;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);

        List<Project> projects = ProjectMethods.getInstance(database).getProjects();
        assertEquals(1, projects.size());
        project = projects.get(0);
        List<Planning> plannings = ProjectMethods.getInstance(database).getPlannings(project);
        // The plannings are taken by position, BEZ first and then PLV; the first logon test
        // confirms both types.
        bez = plannings.get(0);
        planning = plannings.get(1);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @AfterEach
    void clearPlanning() throws SQLException {
        // Resets the session so the next test starts with no planning; the marker test relies on
        // this, and clearing also drops the current project.
        database.setPlanning(null);
    }

    @Nested
    class LogonPath {

        @Test
        void theUserSeesTheProjectWithWriteRightAndItsPlanning() {
            assertEquals("Projekt", project.getName());
            assertEquals(ProjectRight.WRITE, project.getProjectRight());
            assertNull(project.getCompFile());
            assertEquals(PlvTyp.PLV, planning.getPlvTyp());
            assertEquals(project, planning.getProject());
            assertEquals(PlvTyp.BEZ, bez.getPlvTyp());
            // The PLV planning's predecessor id points at the BEZ planning.
            assertEquals(bez.getPlvId(), planning.getPlvIdVg());
        }

        @Test
        void aDrawingWithoutUnitsReadsAsOneUnitPerMetreThroughTheOuterJoin() throws SQLException {
            update("insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (?, ?, 'N')", 11, "a.dwg");
            update("insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (?, ?, 'N')", 12, "b.dwg");
            // Only drawing 11 has a UOR row; 12 has none and must still read as 1.0, and 13 does
            // not exist and yields null.
            update("insert into CPF_UOR (CPF_ID, UOR) values (?, ?)", 11, 1000.0);

            InfraStructureMethods infrastructure = InfraStructureMethods.getInstance(database);
            assertEquals(1000.0, infrastructure.getCompFile(11).getUor());
            assertEquals(1.0, infrastructure.getCompFile(12).getUor());
            assertNull(infrastructure.getCompFile(13));
        }

        @Test
        void settingThePlanningRecordsTheSessionWhichTheLogonsShow() throws Exception {
            database.setPlanning(planning);
            // SESSION_ID() limits the read to the row of this connection's session.
            assertEquals(planning.getPlvId(), queryLong("select PLV_ID from AKT_PVARIANT where SESS_ID=SESSION_ID()"));
            assertEquals(project, database.getProject());

            Logon logon = LogonMethods.getInstance(database).getLogon(project).stream()
                    .filter(l -> l.getPlanning() != null).findFirst().orElse(null);
            assertNotNull(logon);
            assertEquals(planning, logon.getPlanning());
            assertEquals("IFCA", logon.getDbUser());
            // The user is given in lower case here, yet IFCA's logon is found with its write
            // right.
            assertEquals(ProjectRight.WRITE, LogonMethods.getInstance(database).getLogon(project, "ifca").getProjectRight());

            database.setPlanning(null);
            // After clearing, the session's row holds -1 instead of a planning id.
            assertEquals(-1, queryLong("select PLV_ID from AKT_PVARIANT where SESS_ID=SESSION_ID()"));
            assertNull(database.getProject());
        }

        @Test
        void theActiveStateIsTheSessionsUntilItIsCleared() throws SQLException {
            database.setActiveState(new Status(7, "S7", "S7", "", 0, database));
            assertEquals(7, queryLong("select STATE_ID from AKT_STATE where SESS_ID=SESSION_ID()"));
            database.setActiveState(null);
            // After clearing, the query reads 0 for the state id.
            assertEquals(0, queryLong("select STATE_ID from AKT_STATE where SESS_ID=SESSION_ID()"));
            assertNull(database.getActiveState());
        }
    }

    @Nested
    class PerPlanningSql {

        @Test
        void withoutPlanningTheMarkersAreDropped() {
            // Without a planning the "~" marker is removed, leaving the base table.
            assertEquals("select KTI_ID from KTI where 1=1", database.prepareSql("select KTI_ID from KTI~ where 1=1"));
        }

        @Test
        void aRowWrittenThroughThePlanningsViewBelongsToThatPlanningOnly() throws Exception {
            // One above the largest id, so the new planning cannot clash with an existing one.
            long other = queryLong("select max(PLV_ID) + 1 from PVARIANT");
            update("insert into PVARIANT (PLV_ID, PRO_ID, PLV_NAME, PLV_TYP, PLV_GESPERRT) values (?, ?, 'Zweite', 'PLV', 'N')",
                    other, project.getId());
            Planning second = ProjectMethods.getInstance(database).getPlannings(project).stream()
                    .filter(p -> p.getPlvId() == other).findFirst().orElseThrow();

            database.setPlanning(planning);
            // With a planning set, "KTI~" becomes "KTI" + id + "V"; for id 5 that is KTI5V.
            assertEquals("select count(*) from KTI" + planning.getPlvId() + "V", database.prepareSql("select count(*) from KTI~"));
            // The insert names no PLV_ID, yet the base row receives the planning's id.
            update(database.prepareSql("insert into KTI~ (KTI_ID, KT_ID, KTI_NAME) values (?, ?, ?)"), 901, 1, "K1");
            assertEquals(planning.getPlvId(), queryLong("select PLV_ID from KTI where KTI_ID=?", 901));
            assertEquals(1, database.countRows("KTI_ID", "KTI~", "KTI_ID=901"));

            database.setPlanning(second);
            // The second planning's view shows none of the first planning's rows.
            assertEquals(0, database.countRows("KTI_ID", "KTI~", "KTI_ID=901"));
            update(database.prepareSql("insert into KTI~ (KTI_ID, KT_ID, KTI_NAME) values (?, ?, ?)"), 902, 1, "K2");
            assertEquals(other, queryLong("select PLV_ID from KTI where KTI_ID=?", 902));
        }

        @Test
        void writesInTheBezPlanningReachItsTableAndOnlyItsRows() throws Exception {
            // 921 and 931 belong to BEZ and 932 to PLV; signal path 941 belongs to BEZ and 942 to
            // PLV.
            update("insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID) values (921, 1, 'T', ?), (931, 1, 'K', ?), (932, 1, 'K', ?)",
                    bez.getPlvId(), bez.getPlvId(), planning.getPlvId());
            update("insert into SIGNALWEG (SWG_ID, SWG_BEZ, PLV_ID) values (941, 'S', ?), (942, 'S', ?)",
                    bez.getPlvId(), planning.getPlvId());
            database.setPlanning(bez);
            ConnectionMethods connections = ConnectionMethods.getInstance(database);

            connections.insertHtrKti(921, 931);
            assertEquals(bez.getPlvId(), queryLong("select PLV_ID from HTR_KTI where KTI_ID_HTR=?", 921));
            connections.updateSwgBez(941, "SW-1");
            connections.updateSwgBez(942, "SW-2");
            assertEquals(941, queryLong("select SWG_ID from SIGNALWEG where SWG_BEZ='SW-1'"));
            // The rename of 942, a row of the other planning, does not take effect, so it keeps
            // 'S'.
            assertEquals(942, queryLong("select SWG_ID from SIGNALWEG where SWG_BEZ='S'"));
            assertTrue(connections.deleteKti(931));
            assertTrue(connections.deleteKti(932));
            // Both deletes answer true, but only 931 of BEZ is gone; 932 of the other planning
            // remains.
            assertEquals(932, queryLong("select KTI_ID from KTI where KTI_ID in (931, 932)"));
        }
    }

    @Nested
    class HierarchicalQuery {

        @Test
        void aStructureIsReadWithItsParentsUpToTheRoot() throws SQLException {
            Structure cabinet = StructureMethods.getInstance(database).getStructure(91);
            assertEquals("SCHRANK", cabinet.getName());
            assertEquals("SCHRANKTYP", cabinet.getParent().getName());
            assertTrue(cabinet.isType("NETZWERK"));
            // The third parent of cabinet 91 is the root, whose own parent is null; an unknown id
            // gives null.
            assertEquals("KATALOGOBJEKT", cabinet.getParent().getParent().getParent().getName());
            assertNull(cabinet.getParent().getParent().getParent().getParent());
            assertNull(StructureMethods.getInstance(database).getStructure(9999));
        }
    }

    @Nested
    class ChangeOfTheSchema {

        /**
         * The top and the front view read their symbols with the same SQL under keys of their
         * own. After a change of the schema the server compiles the top view's statement anew as
         * it runs, and then gives the front view's the one compiled statement it shares with it.
         */
        @Test
        void bothViewsReadTheSymbolAfterTheTopViewsReadWasCompiledAnew() throws Exception {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                zip.putNextEntry(new ZipEntry("rack.dxf"));
                zip.write("0\nEOF\n".getBytes(StandardCharsets.US_ASCII));
            }
            // A minimal zipped DXF holding only EOF is enough for the lookups below to return a
            // document.
            update("insert into DXF_CELLS (DC_NAME, DC_DATA) values (?, ?)", "rack.dxf", zipped.toByteArray());
            DXFCellsDatabaseMethods cells = DXFCellsDatabaseMethods.getInstance(database);
            assertNotNull(cells.getRefreshedDXFDocument("rack", PointOfView.TOP));

            // Any change of the schema does here; the new table itself is never used.
            update("create table SCHEMA_CHANGE (A integer)");
            assertNotNull(cells.getRefreshedDXFDocument("rack", PointOfView.TOP));
            assertNotNull(cells.getRefreshedDXFDocument("rack", PointOfView.FRONT));
        }
    }

    @Nested
    class JavaStoredProcedure {

        @Test
        void theCableImportTakesAPlanningOfTheUsersProjects() throws SQLException {
            // A planning of the user's projects gives 1, an unknown id such as 999 gives 0.
            assertEquals(1, initPlanning(planning.getPlvId()));
            assertEquals(0, initPlanning(999));
        }

        private int initPlanning(long plvId) throws SQLException {
            // In this call syntax parameter 1 is the return value, which must be registered before
            // execute; parameter 2 is the planning id.
            try (CallableStatement cs = database.getDatabaseConnection().getConnection().prepareCall("{? = call importcable.initPlanning(?)}")) {
                cs.registerOutParameter(1, Types.INTEGER);
                cs.setLong(2, plvId);
                cs.execute();
                return cs.getInt(1);
            }
        }
    }
}
