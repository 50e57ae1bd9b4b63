package de.daldavik.infocable.modules.zutrittskontrolle.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupportImpl;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The access control's work table TMP_ZUTRITT on the Oracle stand-in, in the session of the
 * program's database, as the access control's support hands it on.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ZutrittsStatementsTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void logOn() throws Exception {
        IfcaDatabase database = StandInTestSupport.logOn(dir);
        // The statements reach the database through the module's singleton support, so it has to
        // be set before any test calls ZutrittsStatements; it stays set for the whole class.
        AccessControlModule.getInstance().setSupport(new AccessControlSupportImpl(database));
    }

    @AfterAll
    static void logOff() {
        // Ends the session that logOn opened, after the last test of the class.
        StandInTestSupport.logOff();
    }

    /**
     * The drop prepares the lookup of the table under a key of its own after the create, which
     * makes the stand-in server drop the same lookup that the create has cached; that one still
     * gives its answer, as on Oracle.
     */
    @Test
    void theWorkTableIsCreatedAgainAfterItWasDropped() throws Exception {
        ZutrittsStatements.createTemporary();
        ZutrittsStatements.dropTemporary();
        assertEquals(0, StandInTestSupport.queryLong("select count(*) from USER_TABLES where TABLE_NAME=?", "TMP_ZUTRITT"));

        // The second create only succeeds if the drop's lookup left no stale answer saying the
        // table still exists.
        ZutrittsStatements.createTemporary();
        assertEquals(1, StandInTestSupport.queryLong("select count(*) from USER_TABLES where TABLE_NAME=?", "TMP_ZUTRITT"));
    }
}
