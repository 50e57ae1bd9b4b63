/*
 * Tests SchottMethods.setKtiFrValueNull against a database opened once for the class, whose logOn
 * seeds three attribute definitions and two float values for instance 801 in the first planning.
 * Each test calls the method for one key and reads KTI_FR_FLOAT back through value. The two tests
 * touch different attribute ids, so either may run first.
 */
package de.daldavik.infocable.database.methods.instance.schott;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Free attribute values of a bulkhead cleared by the program's PL/SQL block on the Oracle stand-in
 * (started here on a new database, alias "database" of the test dbalias.properties): the float
 * values of instance 801 under the keys K1 (a float and an attribute of an unknown type) and K2
 * (a float).
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SchottMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        // The planning must be set before its PLV id is read on the next line; getPlannings lists
        // the BEZ planning first, so index 0 is that planning.
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        long plv = database.getPlanning().getPlvId();
        // All three rows share AT_ID 1: K1 maps to FR 11 of type 'N' and FR 12 of type 'X', and K2
        // maps to FR 13 of type 'N'.
        update("insert into FR_ATTRIBUTE (AT_ID, FR_ID, KN_ID, FR_TYP) values (1, 11, 'K1', 'N'), (1, 12, 'K1', 'X'), (1, 13, 'K2', 'N')");
        // Only FR 11 and FR 13 get float rows, both on the current planning's PLV id; FR 12 has
        // none.
        update("insert into KTI_FR_FLOAT (FR_ID, KTI_ID, PLV_ID, VALUE) values (11, 801, ?, 3.5), (13, 801, ?, 1.25)", plv, plv);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * Asserts that the row exists, so a test fails if the row was deleted instead of having its
     * VALUE set to null.
     */
    private static Object value(long frId) throws SQLException {
        try (PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(
                "select VALUE from KTI_FR_FLOAT where FR_ID=? and KTI_ID=801")) {
            ps.setLong(1, frId);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                return rs.getObject(1);
            }
        }
    }

    @Test
    void theFloatValueOfAKeyIsCleared() throws SQLException {
        // K2 has only the float attribute 13, so the call returns true and leaves row 13 with a
        // null VALUE.
        assertTrue(SchottMethods.getInstance(database).setKtiFrValueNull(801, "K2"));
        assertEquals(null, value(13));
    }

    @Test
    void anAttributeTypeTheBlockHasNoCaseForFailsTheCallAndUndoesWhatItCleared() throws SQLException {
        // K1 includes FR 12 of type 'X'. 6592 is Oracle's error code for a CASE statement that
        // matches no branch.
        SQLException e = assertThrows(SQLException.class, () -> SchottMethods.getInstance(database).setKtiFrValueNull(801, "K1"));
        assertEquals(6592, e.getErrorCode());
        // FR 11 still holds 3.5, so nothing the block did for K1 remains after the failure.
        assertEquals(3.5, value(11));
    }
}
