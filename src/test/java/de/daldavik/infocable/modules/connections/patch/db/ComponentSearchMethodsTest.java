package de.daldavik.infocable.modules.connections.patch.db;

import static de.daldavik.infocable.database.StandInTestSupport.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.model.instance.Instance;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The paged component search of the patch, multiplexer and terminate dialogs on the Oracle
 * stand-in (alias "database" of the test dbalias.properties), in the project's first planning as
 * the logon offers it, over instances of its own.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ComponentSearchMethodsTest {

    /**
     * Static because JUnit hands the temporary directory to the static setup before any test runs.
     */
    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        // Every search in this class runs within the first planning in the list.
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        // Five of the six names start with "switch" in one case or the other, and "Router A" does
        // not, so "^switch" must yield five rows.
        execute("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (2402, 'Switch', 'Switch')",
                "insert into KT_ST (KT_ID, ST_ID) values (2402, 4)",
                "insert into KTI~ (KTI_ID, KT_ID, HE_ID, LI_ID, KTI_NAME) values"
                    + " (11, 2402, 1, 1, 'Switch E'), (12, 2402, 1, 1, 'Switch B'), (13, 2402, 1, 1, 'Router A'),"
                    + " (14, 2402, 1, 1, 'Switch D'), (15, 2402, 1, 1, 'Switch A'), (16, 2402, 1, 1, 'switch C')");
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    private static List<String> page(int offset, int rows, boolean more) throws SQLException {
        List<Instance> found = new ArrayList<>();
        // The returned boolean must equal more: true while matches lie beyond this page.
        assertEquals(more, ComponentSearchMethods.getInstance(database).searchInstances("^switch", null, null, offset, rows, found));
        return found.stream().map(Instance::getName).collect(Collectors.toList());
    }

    @Test
    void theSecondPageHoldsTheNextMatchesInNameOrder() throws SQLException {
        // Offsets count from 1, so offset 1 with 2 rows holds the first two of five matches.
        // "switch C" sorts after every "Switch" name because of its lowercase first letter.
        assertEquals(List.of("Switch A", "Switch B"), page(1, 2, true));
        assertEquals(List.of("Switch D", "Switch E"), page(3, 2, true));
        // Offset 5 holds only the fifth match, so the page is short and no further rows are
        // reported.
        assertEquals(List.of("switch C"), page(5, 2, false));
    }
}
