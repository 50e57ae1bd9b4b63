/*
 * Checks cable naming against algorithm rows the tests insert themselves. Each test writes a
 * catalogue cable, an algorithm and its positions by SQL, reads them back through the catalogue
 * and algorithm methods, and lets AlgorithmDataUtil fill an array with names. The session is
 * opened once per class and shared, so each test keeps to its own id range (2401–2403 and
 * 2411–2413) and stays clear of the other's rows. The first test then writes a cable instance and
 * checks that the unique-name lookup reports it.
 */
package de.daldavik.infocable.modules.algorithm;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.naming.AlgorithmMethods;
import de.daldavik.infocable.database.methods.naming.UniqueNameMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.naming.AlgGueltType;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.naming.NonUniqueName;
import de.daldavik.infocable.modules.algorithm.util.AlgorithmDataUtil;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A new patch cable named by a cable naming algorithm on the Oracle stand-in (started here on a new
 * database, alias "database" of the test dbalias.properties), with a catalogue cable and an
 * algorithm of the test's own.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CableNamingTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        // Both tests run in the second planning the support lists; it is set once here for the
        // shared session.
        database.setPlanning(StandInTestSupport.getPlannings().get(1));
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * The cable written under the algorithm's name K-001 is what the unique-name check reports for
     * the next cable of that name, with the logon of the user who wrote it.
     */
    @Test
    void aWrittenCableNamedByTheAlgorithmIsReportedWithItsUserForTheSameName() throws Exception {
        update("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (2403, 'Patchkabel', 'Patchkabel')");
        update("insert into KT_ST (KT_ID, ST_ID) values (2403, 27)");
        update("insert into ALGORITHM (ALG_ID, ALG_GUELT, ALG_NAME, ALG_TRENNZEICHN) values (2401, 100, 'Kabel K-nnn', '-')");
        // Position 1 is fixed ('f', width 1) and position 2 a counter ('1', width 3, from 1 to 999
        // in steps of 1). Joined by the separator '-', they give 'K' + '-' + '001' = K-001 for the
        // first name.
        update("insert into ALG_POSITION (POS_ID, ALG_ID, POS_ART, POS_BREITE, POS_ENDE, POS_LAUFNR, POS_SCHRITT, POS_START, POS_STELLE)"
                + " values (2401, 2401, 'f', 1, null, 0, null, null, 1), (2402, 2401, '1', 3, 999, 1, 1, 1, 2)");
        update("insert into ALG_POS_WERT (POS_ID, WERT_NR, WERT) values (2401, 1, 'K')");
        CatalogObject cable = CatalogObjectMethods.getInstance(database).getCatalogObject(2403);
        // Looked up by validity type rather than by id, so the ALG_GUELT of 100 above must be one
        // that AlgGueltType.CABLE selects; the first algorithm returned is taken.
        Algorithm algorithm = AlgorithmMethods.getInstance(database).getAlgorithm(AlgGueltType.CABLE).iterator().next();

        // One slot, so one name: the method fills as many names as the array holds, as the
        // two-slot array of the next test shows.
        String[] names = new String[1];
        AlgorithmDataUtil.getInstanceNamesByAlgorithm(database, cable, algorithm, names);
        assertEquals("K-001", names[0]);
        // Writes the cable under the generated name, so the unique-name check below has an
        // instance to find.
        InstanceMethods.getInstance(database).createInstance(cable, names[0], 1, 1, 0);

        List<NonUniqueName> found = UniqueNameMethods.getInstance(database).getNonUniqueNames("K-001", cable.getId());
        assertEquals(1, found.size());
        assertEquals("IFCA", found.get(0).getLogon().getDbUser());
    }

    /**
     * A fixed syllable sorted before the counter does not stop the counter: two cables get K-001
     * and K-002.
     */
    @Test
    void twoCablesNamedByAnAlgorithmStartingWithAFixedSyllableGetConsecutiveNumbers() throws Exception {
        update("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (2413, 'Patchkabel', 'Patchkabel')");
        update("insert into KT_ST (KT_ID, ST_ID) values (2413, 27)");
        update("insert into ALGORITHM (ALG_ID, ALG_GUELT, ALG_NAME, ALG_TRENNZEICHN) values (2411, 10, 'Kabel K-nnn fest', '-')");
        // The same positions as the first test, but with POS_LAUFNR 1 and 2 in place of 0 and 1.
        update("insert into ALG_POSITION (POS_ID, ALG_ID, POS_ART, POS_BREITE, POS_ENDE, POS_LAUFNR, POS_SCHRITT, POS_START, POS_STELLE)"
                + " values (2411, 2411, 'f', 1, null, 1, null, null, 1), (2412, 2411, '1', 3, 999, 2, 1, 1, 2)");
        update("insert into ALG_POS_WERT (POS_ID, WERT_NR, WERT) values (2411, 1, 'K')");
        CatalogObject cable = CatalogObjectMethods.getInstance(database).getCatalogObject(2413);
        // Fetched by its id, so its ALG_GUELT of 10 plays no part in finding it.
        Algorithm algorithm = AlgorithmMethods.getInstance(database).getAlgorithm(2411);

        // Two slots: the counter steps by 1, so the second name carries 002 after the first's 001.
        String[] names = new String[2];
        AlgorithmDataUtil.getInstanceNamesByAlgorithm(database, cable, algorithm, names);
        assertEquals(List.of("K-001", "K-002"), List.of(names));
    }
}
