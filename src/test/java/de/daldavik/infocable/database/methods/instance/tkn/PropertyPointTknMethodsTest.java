/*
 * Checks the deletion state that PropertyPointTknMethods reports for multi node 1 in area 10.
 * Class setup seeds tray 500 between nodes 1 and 2 in the current planning, with cables 901 and
 * 902 on it. Cable 901 gets a lay from node 1 to node 2, and cable 902 gets a patch by PPV 1. The
 * test asks for the state, adds a lay for 902 at the same nodes and asks again, so that lay row is
 * the only difference between the two answers.
 */
package de.daldavik.infocable.database.methods.instance.tkn;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.TknArt;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The state of property point 1 in area 10 on the Oracle stand-in (alias "database" of the test
 * dbalias.properties), in the BEZ planning: the tray 500 runs from node 1 to node 2 and carries
 * the cables 901, laid from node 1 to node 2, and 902, patched by PPV 1.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PropertyPointTknMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    private static long plv;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
        // Every seeded row carries this planning id, so all of them belong to the planning the
        // methods read.
        plv = database.getPlanning().getPlvId();
        update("insert into KTI (KTI_ID, PLV_ID) values (500, ?), (901, ?), (902, ?)", plv, plv, plv);
        update("insert into TKN_CPF (TKN_ID, CPF_ID, PLV_ID) values (1, 10, ?), (2, 10, ?)", plv, plv);
        update("insert into HTR_TKN (KTI_ID_HTR, TKN_ID_1, TKN_ID_2, PLV_ID) values (500, 1, 2, ?)", plv);
        update("insert into HTR (KTI_ID_HTR, KTI_ID_ROOT, TKN_ID_1, TKN_ID_2, PLV_ID) values (500, 500, 1, 2, ?)", plv);
        update("insert into HTR_KTI (KTI_ID, KTI_ID_HTR, PLV_ID) values (901, 500, ?), (902, 500, ?)", plv, plv);
        update("insert into KTI_LAGE (KTI_ID, TKN_ID_1, TKN_ID_2, PLV_ID) values (901, 1, 2, ?)", plv);
        update("insert into PPV (PPV_ID, PLV_ID) values (1, ?)", plv);
        update("insert into PPV_KTI (KTI_ID, PPV_ID, PLV_ID) values (902, 1, ?)", plv);
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void aPatchedCableStopsTheDeletionOnlyWhereItIsLaidAtTheNode() throws SQLException {
        PropertyPointTknMethods methods = PropertyPointTknMethods.getInstance(database);
        Tkn tkn = new Tkn(1, "M1", TknArt.MULTI_TKN);

        // Cable 902 is patched but not yet laid at node 1, so its patch does not block anything
        // and the node counts as a deletable multi node.
        assertEquals(PropertyPointState.DELETABLE_MULTI_TKN, methods.getPropertyPointState(tkn, () -> 10));

        // With 902 now laid from node 1 to node 2, its patch by PPV 1 must turn the answer into
        // not deletable.
        update("insert into KTI_LAGE (KTI_ID, TKN_ID_1, TKN_ID_2, PLV_ID) values (902, 1, 2, ?)", plv);
        assertEquals(PropertyPointState.NOT_DELETABLE_PPV, methods.getPropertyPointState(tkn, () -> 10));
    }
}
