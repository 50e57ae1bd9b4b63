/*
 * Runs the Disconnect module without a window against rows built by SQL in the first BEZ planning,
 * then checks the database. disconnectP1 builds the module on the event dispatch thread, loads one
 * rack into its tree table, selects the port node labelled P1 and disconnects it; assertFree then
 * reads the occupancy of both ports. The rows made in @BeforeAll serve one test. The other test
 * inserts a second rack, switch, cable and connection with ids of their own, so the two tests
 * never disconnect the same rows.
 */
package de.daldavik.infocable.modules.connections.disconnect;

import static de.daldavik.infocable.database.StandInTestSupport.execute;
import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode.DcNodeType;
import de.daldavik.infocable.modules.connections.disconnect.view.DcTreeTable;
import de.daldavik.infocable.modules.connections.disconnect.view.WarehouseBox;
import de.daldavik.infocable.modules.connections.options.ConnectOptionsPanel;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect.PoiOccupancy;

import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Disconnecting on the Oracle stand-in (alias "database" of the test dbalias.properties) in the BEZ
 * planning with rows of its own: a rack with a switch whose ports P1 and P2 are patched with each
 * other by a patch cable carrying a signal path.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DisconnectTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        // Any planning of type BEZ will do; orElseThrow fails the setup if the list has none.
        database.setPlanning(StandInTestSupport.getPlannings().stream().filter(p -> p.getPlvTyp() == PlvTyp.BEZ)
                .findFirst().orElseThrow());
        StandInTestSupport.useConnectionSupport();
        // Catalogue 1 is the rack, 2 the switch with ports P1 and P2, and 3 the patch cable.
        // Switch instance 11 sits in rack 10; its ports 21 and 22 are marked occupied and joined
        // by connection 31, which cable 12 links and signal path 41 carries.
        execute("insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (1, 'Schrank', 'Schrank'), (2, 'Switch', 'Switch'),"
                        + " (3, 'Patch 2m', 'Patch 2m')",
                "insert into KT_ST (KT_ID, ST_ID) values (1, 91), (2, 4), (3, 27)",
                "insert into PORTTYP (PT_ID, PT_TYP, PT_SEX) values (1, 'RJ45', 'f')",
                "insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_EPORT, PO_LAGE, PO_MAXBELEGT) values (1, 2, 'P1', 'j', 'p', 'v', 1),"
                        + " (2, 2, 'P2', 'j', 'p', 'v', 1)",
                "insert into PO_PT (PO_ID, PT_ID) values (1, 1), (2, 1)",
                "insert into KTI~ (KTI_ID, KT_ID, HE_ID, LI_ID, KTI_NAME) values (10, 1, 1, 1, 'Schrank 1'), (11, 2, 1, 1, 'Switch 1'),"
                        + " (12, 3, 1, 1, 'Patch 1')",
                "insert into KTI_KTI~ (KTI_ID, KTI_ID_CH) values (10, 11)",
                "insert into POI~ (POI_ID, KTI_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
                        + " (21, 11, 1, 'P1', 'j', 'j', 'v', 1), (22, 11, 2, 'P2', 'j', 'j', 'v', 1)",
                "insert into PPV~ (PPV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (31, 21, 22, 'PPV 1', 'P')",
                "insert into PPV_KTI~ (KTI_ID, PPV_ID, POI_ID_1, POI_ID_2) values (12, 31, 21, 22)",
                "insert into SIGNALWEG~ (SWG_ID, SG_ID, SWG_BEZ) values (41, 1, 'SW-1')",
                "insert into SWG_PPV~ (SWG_ID, PPV_ID) values (41, 31)");
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * Disconnects the port P1 picked in the tree of the given rack, with the cable deleted.
     */
    private static void disconnectP1(long rack) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Disconnect disconnect = new Disconnect(null, null, false);
            disconnect.setPatchOptions(new ConnectOptionsPanel());
            // The first warehouse choice is taken, and the tests then expect the cable instance to
            // be deleted.
            WarehouseBox.getInstance().setSelectedIndex(0);
            DcTreeTable table = disconnect.getDcTreeTable();
            // Checked exceptions cannot leave the Runnable, so they are wrapped; invokeAndWait
            // then rethrows them inside an InvocationTargetException.
            try {
                table.initModel(List.of(InstanceMethods.getInstance(database).getInstanceById(rack)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Every row is scanned, and each P1 port row replaces the selection; with only one P1
            // in the rack's tree, exactly that row is picked.
            for (int row = 0; row < table.getRowCount(); row++) {
                DcNode node = (DcNode) table.getValueAt(row);
                if (node.getType() == DcNodeType.POI && node.getLabel().equals("P1")) {
                    table.getSelectionModel().setSelectionInterval(row, row);
                }
            }
            // Runs in the same task, after the selection is set.
            disconnect.doDisconnect();
        });
    }

    private static void assertFree(long... ports) throws Exception {
        for (long id : ports) {
            PortInstance poi = PortInstanceMethods.getInstance(database).getPortInstance(id);
            // The port's name is the failure message, so a port left occupied is named.
            assertEquals(PoiOccupancy.FREE, ConnectionUtil.getPoiOccupancy(poi), poi.getName());
        }
    }

    /**
     * A patch connection that carries no signal path is disconnected like any other: its
     * connection, the cable's link to it and the cable are gone, and both ports read free.
     */
    @Test
    void aConnectionWithoutSignalPathIsDisconnected() throws Exception {
        // A second rack 13 holds switch 14, with cable 15. The switch's ports 23 and 24 reuse
        // catalogue ports 1 and 2 and are joined by connection 32, which has no SWG_PPV row.
        execute("insert into KTI~ (KTI_ID, KT_ID, HE_ID, LI_ID, KTI_NAME) values (13, 1, 1, 1, 'Schrank 2'), (14, 2, 1, 1, 'Switch 2'),"
                        + " (15, 3, 1, 1, 'Patch 2')",
                "insert into KTI_KTI~ (KTI_ID, KTI_ID_CH) values (13, 14)",
                "insert into POI~ (POI_ID, KTI_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
                        + " (23, 14, 1, 'P1', 'j', 'j', 'v', 1), (24, 14, 2, 'P2', 'j', 'j', 'v', 1)",
                "insert into PPV~ (PPV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (32, 23, 24, 'PPV 2', 'P')",
                "insert into PPV_KTI~ (KTI_ID, PPV_ID, POI_ID_1, POI_ID_2) values (15, 32, 23, 24)");
        disconnectP1(13);

        assertEquals(0, queryLong("select count(*) from PPV_KTI where KTI_ID=15"));
        assertEquals(0, queryLong("select count(*) from PPV where PPV_ID=32"));
        assertEquals(0, queryLong("select count(*) from KTI where KTI_ID=15"));
        assertFree(23, 24);
    }

    /**
     * The port picked in the tree of the rack is disconnected with the cable deleted: its
     * connection, the cable's link to it and the cable are gone, and both ports read free.
     */
    @Test
    void aDisconnectedPortIsFreeAndItsCableGone() throws Exception {
        disconnectP1(10);

        assertEquals(0, queryLong("select count(*) from PPV_KTI where KTI_ID=12"));
        assertEquals(0, queryLong("select count(*) from PPV where PPV_ID=31"));
        // The signal path's link to the connection is removed along with the connection.
        assertEquals(0, queryLong("select count(*) from SWG_PPV where PPV_ID=31"));
        assertEquals(0, queryLong("select count(*) from KTI where KTI_ID=12"));
        assertFree(21, 22);
    }
}
