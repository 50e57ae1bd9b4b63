package de.daldavik.infocable.modules.connections.muxpatch;

import static de.daldavik.infocable.database.StandInTestSupport.queryLong;
import static de.daldavik.infocable.database.StandInTestSupport.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionStatements;
import de.daldavik.infocable.modules.connections.muxpatch.model.GAuswahl;
import de.daldavik.infocable.modules.connections.muxpatch.view.GebaeudePortauswahl;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Unlinking a signal path from its host in the multiplexer dialog: it is split at a passing
 * connection between the host ports, which is deleted again. On the Oracle stand-in (alias
 * "database" of the test dbalias.properties) with signal paths, a state, a craft and connections of
 * the test's own.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MuxUnlinkTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(1));
        // the connection module's support, as the program's start sets it, for the connection methods
        StandInTestSupport.useConnectionSupport();
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    /**
     * The signal path split off takes the states of the old one (with their base states) and its
     * crafts.
     */
    @Test
    void theSplitOffSignalPathTakesTheStatesAndCraftsOfTheOldOne() throws Exception {
        long plv = database.getPlanning().getPlvId();
        update("insert into USTATUS (US_ID, US_KURZNAME, US_NAME, IS_ZUORD) values (2901, 'IB', 'In Betrieb', 1)");
        update("insert into US_IS (US_ID, IS_ID) values (2901, 1)");
        update("insert into GEWERKE (GW_ID, GW_KURZNAME, GW_NAME) values (2901, 'EL', 'Elektro')");
        update("insert into SIGNALWEG (SWG_ID, PLV_ID, SG_ID, SWG_BEZ) values (2901, ?, 1, 'SW-4'), (2902, ?, 1, 'SWG_1')", plv, plv);
        update("insert into SWG_US (PLV_ID, SWG_ID, US_ID) values (?, 2901, 2901)", plv);
        update("insert into SWG_GW (PLV_ID, SWG_ID, GW_ID) values (?, 2901, 2901)", plv);

        assertTrue(ConnectionStatements.copyStateCraft(2901, 2902, "SIGNALWEG", true));
        assertTrue(ConnectionStatements.copyStateCraft(2901, 2902, "SIGNALWEG", false));

        assertEquals(2901, queryLong("select US_ID from SWG_US where SWG_ID=2902"));
        assertEquals(1, queryLong("select IS_ZUORD from SIGNALWEG where SWG_ID=2902"));
        assertEquals(2901, queryLong("select GW_ID from SWG_GW where SWG_ID=2902"));
    }

    /**
     * The passing connection between the host ports takes its signal path link with it when it is
     * deleted.
     */
    @Test
    void theDeletedPassingConnectionLeavesNoSignalPathLink() throws Exception {
        long plv = database.getPlanning().getPlvId();
        update("insert into SIGNALWEG (SWG_ID, PLV_ID, SG_ID, SWG_BEZ) values (2911, ?, 1, 'SW-3')", plv);
        update("insert into PPV (PPV_ID, PLV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (2911, ?, 2911, 2912, 'virtuell', 'v')", plv);
        ConnectionMethods methods = ConnectionMethods.getInstance(database);

        assertTrue(methods.insertSwgPpv(2911, 2911));
        assertTrue(methods.deletePpvById(2911));

        assertEquals(-1, queryLong("select SWG_ID from SWG_PPV where PPV_ID=2911"));
    }

    /**
     * The host port picker, given the saved choice of all buildings and all classes, sets its
     * class box back to all classes from its background start, on the event thread.
     */
    @Test
    void thePortPickerTakesTheSavedChoiceOnTheEventDispatchThread() throws Exception {
        GebaeudePortauswahl[] picker = new GebaeudePortauswahl[1];
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            picker[0] = new GebaeudePortauswahl(new JPanel());
            classBox(picker[0].getContentPane()).addActionListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
            picker[0].setGAuswahl(new GAuswahl(null, 0, 0, null, ClassType.ALLE));
        });

        assertEquals(List.of(true), MainWindowTestSupport.await(() -> onEventThread.isEmpty() ? null : onEventThread));
        SwingUtilities.invokeAndWait(picker[0]::dispose);
    }

    private static JComboBox<?> classBox(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JComboBox && ((JComboBox<?>) c).getItemCount() > 0 && ((JComboBox<?>) c).getItemAt(0) == ClassType.ALLE) {
                return (JComboBox<?>) c;
            }
            if (c instanceof Container) {
                JComboBox<?> found = classBox((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
