/*
 * Checks that IfcaDatabase.setPlanning hands a SQLException on to its caller when the database
 * refuses the write. The database is logged on once for the class, and the test adds a check
 * constraint just before the call.
 */
package de.daldavik.infocable.database.methods;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.model.Planning;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Projects and plannings on the Oracle stand-in (alias "database" of the test dbalias.properties).
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ProjectMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void settingAPlanningWhoseVariantTheDatabaseRefusesFails() throws SQLException {
        // Index 1 takes the second planning, so the support data must hold at least two.
        Planning planning = StandInTestSupport.getPlannings().get(1);
        // PLV_ID < 0 rejects every non-negative variant id, so the variant row the planning writes
        // is refused; the constraint stays in place until the class logs off.
        update("alter table AKT_PVARIANT add constraint AKT_PVARIANT_REFUSED check (PLV_ID < 0)");

        assertThrows(SQLException.class, () -> database.setPlanning(planning));
    }
}
