/*
 * Calls ConnectionMethods directly on a session opened once in the first planning. Signal paths
 * and their links are inserted first by SQL with the planning's PLV id, and the outcome is checked
 * with plain queries through ids().
 */
package de.daldavik.infocable.modules.connections.connect.db;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;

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
 * Signal paths named and merged by the connection module's PL/SQL blocks on the Oracle stand-in
 * (started here on a new database, alias "database" of the test dbalias.properties), with signal
 * paths of the test's own.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ConnectionMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;
    /**
     * The PLV id of the first planning, bound to every PLV_ID placeholder of the inserts.
     */
    private static long plv;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        plv = database.getPlanning().getPlvId();
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * Runs a query and returns its first column as longs in result order, or an empty list when no
     * row matches; try-with-resources closes the statement and the result set.
     */
    private static List<Long> ids(String sql) throws SQLException {
        List<Long> ids = new ArrayList<>();
        try (PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
        }
        return ids;
    }

    @Test
    void theAutomaticNameIsTheSignalPathNameWithTheHighestNumber() throws SQLException {
        // Only SWG_0012 may come back: 12 outranks 7 despite its leading zeros, and neither
        // SWG_99a nor Kabel 150 is taken although their digits read higher.
        update("insert into SIGNALWEG (SWG_ID, PLV_ID, SG_ID, SWG_BEZ) values (2901, ?, 1, 'SWG_0012'), (2902, ?, 1, 'SWG_7'), "
                + "(2903, ?, 1, 'SWG_99a'), (2904, ?, 1, 'Kabel 150')", plv, plv, plv, plv);

        String[] name = new String[1];
        assertTrue(ConnectionMethods.getInstance(database).automaticSignalName(name));
        assertEquals("SWG_0012", name[0]);
    }

    @Test
    void aMergedSignalPathHandsItsOtherConnectionsAndParentsOnAndIsGone() throws SQLException {
        // 2801 and 2802 share connection 2702, and 2803 is the parent of 2802.
        update("insert into SIGNALWEG (SWG_ID, PLV_ID, SG_ID, SWG_BEZ) values (2801, ?, 1, 'SW-1'), (2802, ?, 1, 'SW-2'), (2803, ?, 1, 'SW-3')",
                plv, plv, plv);
        update("insert into SWG_PPV (PLV_ID, SWG_ID, PPV_ID) values (?, 2801, 2701), (?, 2801, 2702), (?, 2802, 2702), (?, 2802, 2703)",
                plv, plv, plv, plv);
        update("insert into SWG_SWG (PLV_ID, SWG_ID, SWG_ID_CH) values (?, 2803, 2802)", plv);

        assertTrue(ConnectionMethods.getInstance(database).signalwegVereinigen(2801, 2802));

        // 2702 appears once, so the merge does not double the shared connection.
        assertEquals(List.of(2701L, 2702L, 2703L), ids("select PPV_ID from SWG_PPV where SWG_ID=2801 order by PPV_ID"));
        // The parent link of 2803 now points at 2801.
        assertEquals(List.of(2801L), ids("select SWG_ID_CH from SWG_SWG where SWG_ID=2803"));
        assertEquals(List.of(), ids("select SWG_ID from SIGNALWEG where SWG_ID=2802"));
    }
}
