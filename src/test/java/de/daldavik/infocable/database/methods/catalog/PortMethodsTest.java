/*
 * Fills catalog, port, pin and pin-type tables once for the class, then checks two loads through
 * the PortMethods instance of the shared database. One follows the transit link from port 111 to
 * 121, the other reads the pin types of pin 112. Neither test changes rows, so they can run in
 * either order.
 */
package de.daldavik.infocable.database.methods.catalog;

import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Catalog ports on the Oracle stand-in (alias "database" of the test dbalias.properties): the
 * catalog objects 11 and 12 with the ports 111 and 121, joined as transit ports.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PortMethodsTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        update("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (11, 'A', 'A'), (12, 'B', 'B')");
        update("insert into KT_ST (KT_ID, ST_ID) values (11, 1), (12, 1)");
        update("insert into PORT (PO_ID, KT_ID, PO_NAME, PO_BESCHR, PO_LAGE, PO_EINBAU, PO_EPORT, PO_MAXBELEGT)"
                + " values (111, 11, 'P1', '', 'v', 'j', 'n', 1), (121, 12, 'P2', '', 'v', 'j', 'n', 1)");
        // One link row with 111 as first and 121 as second port; the transit lookup must reach 121
        // starting from 111.
        update("insert into V_PO_PO (KT_ID, PO_ID_1, PO_ID_2) values (11, 111, 121)");
        update("insert into PIN (PN_ID, KT_ID, PN_NAME, PN_EINBAU, PN_LAGE) values (112, 11, 'N1', 'j', 'v')");
        update("insert into PINTYP (NT_ID, NT_TYP, NT_BESCHR) values (51, 'T1', ''), (52, 'T2', '')");
        // Pin 112 gets two pin types, but only type 51 gets a PINEINBAU row below; type 52,
        // without an installation row, is the case the second test checks is still kept.
        update("insert into PN_NT (PN_ID, NT_ID) values (112, 51), (112, 52)");
        update("insert into PINEINBAU (PN_ID, NT_ID, PN_DIFFBREI, PN_DIFFHOE, PN_WINKEL) values (112, 51, 1, 2, 90)");
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void aTransitPortNotLoadedYetIsLoadedFromTheDatabase() throws SQLException {
        PortMethods portMethods = PortMethods.getInstance(database);

        // getPort(121) is called only afterwards, so port 121 is not loaded yet when the transit
        // lookup needs it. Copying into an ArrayList lets List.equals compare it with List.of
        // element by element.
        List<Port> transitPorts = new ArrayList<>(portMethods.getTransitPorts(portMethods.getPort(111)));

        assertEquals(List.of(portMethods.getPort(121)), transitPorts);
    }

    @Test
    void aVisiblePinKeepsThePinTypeThatHasNoInstallationRow() throws SQLException {
        PortMethods portMethods = PortMethods.getInstance(database);

        // Sorted so the assertion does not depend on the order the rows come back in.
        List<Long> pinTypeIds = portMethods.getPinById(112).getPinTypes().stream().map(PinType::getId).sorted().toList();

        assertEquals(List.of(51L, 52L), pinTypeIds);
    }
}
