/*
 * Tests InsertIntoNetViewTmpTablesMethods in the 2D dimension on a site that logOn inserts once
 * through update, bound to the project and the first planning. Each test passes a floor or an area
 * object from InfraStructureMethods and reads the work tables TMP_TKNCPF_2D and TMP_TKN_KTI_2D
 * back with rows, over the same connection the program's database uses. Expected coordinates are
 * the stored drawing units divided by the drawing's units per metre.
 */
package de.daldavik.infocable.geom.app.db.net.vis;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 2D net view's work tables, filled by the program's PL/SQL blocks on the Oracle stand-in
 * (started here on a new database, alias "database" of the test dbalias.properties) from a site of
 * the test's own: a building drawing with floor 41, where rack 61 stands on node 71 and cable tray
 * 62 runs from node 71 to node 72, and an area drawing with the nodes 73 and 74; both drawings
 * have 1000 units per metre.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class InsertIntoNetViewTmpTablesMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        long plv = database.getPlanning().getPlvId();

        // CPF_GEB 'N' marks drawing 21 as the area drawing and 'Y' marks drawing 22 as the
        // building drawing.
        update("insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (21, 'Areal', 'N'), (22, 'Haus', 'Y')");
        // 1000 units per metre: a stored 1500 reads back as 1.5.
        update("insert into CPF_UOR (CPF_ID, UOR) values (21, 1000), (22, 1000)");
        // Links both drawings to the project that the logon chose.
        update("insert into PRO_CPF (CPF_ID, PRO_ID) values (21, ?), (22, ?)", database.getProject().getId(), database.getProject().getId());
        update("insert into GEBAEUDE (GEB_ID, GEB_NAME, GEB_ALIAS, GEB_ETAGEN, GEB_KELLER) values (31, 'Haus', 'H', '1', '0')");
        update("insert into CPF_GEB (CPF_ID, GEB_ID) values (22, 31)");
        // Floor 41 of building 31 on the current planning, which makes drawing 22 a one-floor
        // building.
        update("insert into ETAGE (ETG_ID, GEB_ID, PLV_ID, ETG_ALIAS, ETG_ETAGE, ETG_NAME, ETG_Z) values (41, 31, ?, 'EG', 0, 'EG', 0)", plv);
        update("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (51, 'Kanal', 'Kanal'), (52, 'Schrank', 'Schrank')");
        // KTI 61 is a rack (catalog 52) and KTI 62 is a cable tray (catalog 51).
        update("insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (61, 52, 'Schrank 1', ?, 1, 1), (62, 51, 'Kanal 1', ?, 1, 1)", plv, plv);
        update("insert into TRASSENKN (TKN_ID, PLV_ID, TKN_ART, TKN_NAME) values (71, ?, 'N', 'TK1'), (72, ?, 'N', 'TK2'), (73, ?, 'N', 'TK3'), (74, ?, 'N', 'TK4')",
                plv, plv, plv, plv);
        // Nodes 71 and 72 lie on floor 41 of the building drawing, 4500 units apart in x. Nodes 73
        // and 74 lie on the area drawing with ETG_ID 0, because an area has no floor.
        update("insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values "
                + "(22, 41, ?, 71, 1500, 2000, 0), (22, 41, ?, 72, 6000, 2000, 0), (21, 0, ?, 73, 0, 0, 0), (21, 0, ?, 74, 20000, 500, 0)",
                plv, plv, plv, plv);
        // Net node 81 places rack 61 on node 71.
        update("insert into NETZKN (NKN_ID, KTI_ID, PLV_ID, TKN_ID, NKN_WINKEL) values (81, 61, ?, 71, 0)", plv);
        // Section 91 carries tray 62 from node 71 to node 72. Section 92 between the area nodes
        // has no instance.
        update("insert into TRASSENABS (TRA_ID, KTI_ID, PLV_ID, TKN_ID_1, TKN_ID_2, TRA_LAE_M) values (91, 62, ?, 71, 72, 4.5), (92, null, ?, 73, 74, 20)",
                plv, plv);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * The rows of a work table in the test's session, each as the text of its columns.
     */
    private static List<String> rows(String sql) throws SQLException {
        // Each row is its column values joined by a space. String.valueOf turns an SQL NULL into
        // "null", which the expected strings spell out.
        List<String> rows = new ArrayList<>();
        try (PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(String.valueOf(rs.getObject(i)));
                }
                rows.add(String.join(" ", row));
            }
        }
        return rows;
    }

    @Test
    void aFloorGivesItsNodesInMetresItsRackAndItsCableTray() throws SQLException {
        InsertIntoNetViewTmpTablesMethods.getInstance(database).insertIntoNetViewTmpTables(SceneViewDimension.TwoDimensional,
                InfraStructureMethods.getInstance(database).getFloor(41));

        // X = 1500 / 1000 = 1.5 and Y = 2000 / 1000 = 2.0 for node 71. Node 72 gives 6000 / 1000 =
        // 6.0.
        assertEquals(List.of("71 TK1 1.5 2.0 0", "72 TK2 6.0 2.0 0"),
                rows("select TKN_ID, TKN_NAME, X, Y, ENDE from TMP_TKNCPF_2D where ETG_ID=41 order by TKN_ID"));
        // "nulls first" puts the rack's row first, because it has no section. The tray's row for
        // section 91 is expected twice.
        assertEquals(List.of("71 null 61 null 0", "71 72 62 91 51", "71 72 62 91 51"),
                rows("select TKN_ID, TKN_ID_2, KTI_ID, TRA_ID, KT_ID from TMP_TKN_KTI_2D where ETG_ID=41 order by TKN_ID, TRA_ID nulls first"));
    }

    @Test
    void anAreaGivesTheNodesAndSectionsOfItsWholeDrawing() throws SQLException {
        InsertIntoNetViewTmpTablesMethods.getInstance(database).insertIntoNetViewTmpTables(SceneViewDimension.TwoDimensional,
                InfraStructureMethods.getInstance(database).getArea(21));

        // Node 74: 20000 / 1000 = 20.0 and 500 / 1000 = 0.5. Both area nodes keep ETG_ID 0 as
        // seeded.
        assertEquals(List.of("73 0 0.0 0.0", "74 0 20.0 0.5"), rows("select TKN_ID, ETG_ID, X, Y from TMP_TKNCPF_2D where CPF_ID=21 order by TKN_ID"));
        // Section 92 is expected twice. The filter leaves out rows without a section.
        assertEquals(List.of("73 74 92", "73 74 92"), rows("select TKN_ID, TKN_ID_2, TRA_ID from TMP_TKN_KTI_2D where CPF_ID=21 and TRA_ID is not null"));
    }

    @Test
    void aFloorLeavesTheSectionsOfAnAreaAlreadyInTheView() throws SQLException {
        // Fills the area first, so the floor call that follows meets rows already in the work
        // tables.
        InsertIntoNetViewTmpTablesMethods.getInstance(database).insertIntoNetViewTmpTables(SceneViewDimension.TwoDimensional,
                InfraStructureMethods.getInstance(database).getArea(21));
        InsertIntoNetViewTmpTablesMethods.getInstance(database).insertIntoNetViewTmpTables(SceneViewDimension.TwoDimensional,
                InfraStructureMethods.getInstance(database).getFloor(41));

        // The same two rows that the area test expects, unchanged by the floor call.
        assertEquals(List.of("73 74 92", "73 74 92"), rows("select TKN_ID, TKN_ID_2, TRA_ID from TMP_TKN_KTI_2D where CPF_ID=21 and TRA_ID is not null"));
    }
}
