/*
 * Tests ProfileMethods saving and reading back options and id lists against a database opened once
 * for the class, with no planning set. The three tests use different keys under "netz"
 * (zeigeTexte, abstand and gewerke; auswahl; breite), so none of them reads rows another test
 * wrote, whatever the order they run in.
 */
package de.daldavik.infocable.database.methods.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Options saved to the profile table by the program's autonomous PL/SQL blocks on the Oracle
 * stand-in (started here on a new database, alias "database" of the test dbalias.properties).
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ProfileMethodsTest {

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
    void savedOptionsOfOneProfileAreReadBackAndASecondSaveReplacesTheFirst() throws SQLException {
        ProfileMethods profile = ProfileMethods.getInstance(database);
        profile.saveBooleanOption("zeigeTexte", "netz", true);
        profile.saveDoubleOption("abstand", "netz", 2.5);
        profile.saveIds("netz", "gewerke", List.of(3L, 7L));
        // Saves the same key and section as two lines above, with the opposite value.
        profile.saveBooleanOption("zeigeTexte", "netz", false);

        // The default is true, so this assertion only passes if the stored false is read back, not
        // if the row is missing.
        assertFalse(profile.loadBooleanOption("zeigeTexte", "netz", true));
        assertEquals(2.5, profile.loadDoubleOption("abstand", "netz", 0));
        assertEquals(List.of(3L, 7L), profile.loadIds("netz", "gewerke"));
    }

    @Test
    void aListOfMoreIdsThanOneBatchIsStoredWhole() throws SQLException {
        // The ids 1 to 1001, a list longer than one batch according to the test's name.
        List<Long> ids = LongStream.rangeClosed(1, 1001).boxed().collect(Collectors.toList());
        ProfileMethods profile = ProfileMethods.getInstance(database);
        profile.saveIds("netz", "auswahl", ids);

        List<Long> loaded = profile.loadIds("netz", "auswahl");
        // Sorting makes the comparison independent of the order in which loadIds returns the ids.
        Collections.sort(loaded);
        assertEquals(ids, loaded);
    }

    @Test
    void anOptionSavedDuringTheCallersTransactionStaysWhenTheCallerRollsBack() throws SQLException {
        database.startTransaction();
        database.execute("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (701, 'Kanal', 'Kanal')");
        // Saved while the caller's transaction holds an uncommitted insert.
        ProfileMethods.getInstance(database).saveIntOption("breite", "netz", 42);
        database.rollbackTransaction();

        // The option saved inside the rolled-back transaction still reads 42 rather than the
        // default 0.
        assertEquals(42, ProfileMethods.getInstance(database).loadIntOption("breite", "netz", 0));
        // No catalog row 701 is left, which shows that the rollback did undo the insert in the
        // caller's transaction.
        assertEquals(0, database.countRows("*", "KATALOGOBJEKT", "KT_ID=701"));
    }
}
