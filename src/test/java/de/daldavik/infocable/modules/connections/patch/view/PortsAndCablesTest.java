package de.daldavik.infocable.modules.connections.patch.view;

import static de.daldavik.infocable.database.StandInTestSupport.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.PatchCableOptions;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.options.ConnectOptionsPanel;
import de.daldavik.infocable.modules.connections.patch.model.ActionPanelListener;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.view.StoreCable.StoreCableLayout;
import de.daldavik.infocable.modules.connections.patch_as.view.PatchAsCable;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the patch, terminate and multiplexer dialogs read before they connect, on the Oracle
 * stand-in (alias "database" of the test dbalias.properties) in the BEZ planning with rows of its
 * own: a switch with three RJ45 ports, two of them patched with each other, in a rack on a network
 * node of a building; patch cables fitting the ports or not, one of them in a warehouse.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PortsAndCablesTest {

    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().stream().filter(p -> p.getPlvTyp() == PlvTyp.BEZ)
                .findFirst().orElseThrow());
        StandInTestSupport.useConnectionSupport();
        execute("insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (1, 'HausA', 'Y')",
                "insert into CPF_UOR (CPF_ID, UOR) values (1, 1000)",
                "insert into GEBAEUDE (GEB_ID, GEB_NAME) values (1, 'Haus A')",
                "insert into CPF_GEB (CPF_ID, GEB_ID) values (1, 1)",
                "insert into ETAGE (ETG_ID, GEB_ID, ETG_ETAGE, ETG_NAME, ETG_Z) values (1, 1, 0, 'EG', 0)",
                "insert into TRASSENKN~ (TKN_ID, TKN_ART, TKN_NAME) values (1, 'N', 'K1')",
                "insert into NETZKN~ (NKN_ID, TKN_ID, KTI_ID) values (1, 1, 10)",
                "insert into TKN_CPF~ (CPF_ID, ETG_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (1, 1, 1, 1000, 1000, 0)",
                "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (1, 'Schrank', 'Schrank'), (2, 'Switch', 'Switch'),"
                        + " (3, 'Patch 2m', 'Patch 2m'), (4, 'Buchse', 'Buchse'), (5, 'Patch kurz', 'Patch kurz'), (6, 'Lager', 'Lager')",
                "insert into KT_ST (KT_ID, ST_ID) values (1, 91), (2, 4), (3, 27), (4, 27), (5, 27), (6, 33)",
                "insert into KKABEL (KT_ID, KK_LAE_M, KK_LAEVAR) values (3, 2, 'N'), (4, 2, 'N'), (5, 0.5, 'N')",
                "insert into PORTTYP (PT_ID, PT_TYP, PT_SEX) values (1, 'RJ45', 'f'), (2, 'RJ45', 'm')",
                "insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_EPORT, PO_LAGE, PO_MAXBELEGT) values (1, 2, 'P1', 'j', 'p', 'v', 1),"
                        + " (2, 2, 'P2', 'j', 'p', 'v', 1), (3, 3, 'A', 'n', 'p', 'v', 1), (4, 3, 'B', 'n', 'p', 'h', 1),"
                        + " (5, 4, 'A', 'n', 'p', 'v', 1), (6, 4, 'B', 'n', 'p', 'h', 1), (7, 5, 'A', 'n', 'p', 'v', 1), (8, 5, 'B', 'n', 'p', 'h', 1),"
                        + " (9, 2, 'P3', 'j', 'p', 'v', 1)",
                "insert into PO_PT (PO_ID, PT_ID) values (1, 1), (2, 1), (3, 2), (4, 2), (5, 1), (6, 1), (7, 2), (8, 2), (9, 1)",
                "insert into KTI~ (KTI_ID, KT_ID, HE_ID, LI_ID, KTI_NAME) values (10, 1, 1, 1, 'Schrank 1'), (11, 2, 1, 1, 'Switch 1'),"
                        + " (12, 3, 1, 1, 'Patch 1'), (13, 6, 1, 1, 'Lager 1'), (14, 3, 1, 1, 'Patch 2')",
                "insert into KTI_KTI~ (KTI_ID, KTI_ID_CH) values (10, 11), (13, 14)",
                "insert into POI~ (POI_ID, KTI_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
                        + " (21, 11, 1, 'P1', 'j', 'j', 'v', 1), (22, 11, 2, 'P2', 'n', 'j', 'v', 1),"
                        + " (23, 11, 9, 'P3', 'j', 'j', 'v', 1)",
                "insert into PPV~ (PPV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (31, 21, 23, 'PPV 1', 'P')",
                "insert into PPV_KTI~ (KTI_ID, PPV_ID, POI_ID_1, POI_ID_2) values (12, 31, 21, 23)");
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    private static Instance instance(long id) throws SQLException {
        return InstanceMethods.getInstance(database).getInstanceById(id);
    }

    @Nested
    class PortsOfAComponent {
        /**
         * A port table fills only with the rack the component is built into, its network node and
         * that node's building, which the dialog takes as its locality.
         */
        @Test
        void theComponentsRackStandsOnANodeOfItsBuilding() throws SQLException {
            Instance rack = ConnectionUtil.getRootInstance(instance(11));
            assertEquals("Schrank 1", rack.getName());
            assertEquals(List.of("HausA"), ConnectionMethods.getInstance(database).getCompFileAuswahlFromTKN(rack.getTkn())
                    .stream().map(Object::toString).collect(Collectors.toList()));
        }

        @Test
        void thePatchedPortsAreFullTheOtherFree() throws SQLException {
            Map<String, String> occupancy = new TreeMap<>();
            for (PortInstance poi : PortInstanceMethods.getInstance(database).getPortInstances(instance(11), true)) {
                occupancy.put(poi.getName(), ConnectionUtil.getPoiOccupancy(poi).name());
            }
            assertEquals(Map.of("P1", "FULL", "P2", "FREE", "P3", "FULL"), occupancy);
        }
    }

    /**
     * The patch cables offered for two ports: a 1:1 cable with two male RJ45 ports on either of its
     * sides, long enough for the distance; a cable with female ports and a short one are not.
     */
    @Test
    void theCableTypesForTwoPortsAreThoseThatFitThem() throws Exception {
        PatchCableOptions options = new PatchCableOptions(database);
        options.setPoiDistance(1.5);
        for (PortInstance poi : PortInstanceMethods.getInstance(database).getPortInstances(instance(11), true)) {
            if (!poi.getName().equals("P3")) {
                options.getPtList(poi.getName().equals("P1") ? 0 : 1).add(ConnectionUtil.getPorttyp(null, poi));
            }
        }
        List<CatalogObjectPk> cables = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<Protocol>[] protocols = new List[] {new ArrayList<>(), new ArrayList<>()};
        PatchUtil.makeKKList(protocols, cables, null, options);
        assertEquals(List.of("Patch 2m"), cables.stream().map(CatalogObjectPk::getName).collect(Collectors.toList()));
    }

    /**
     * With the name filter left empty, the stock panel lists every stocked cable of the offered
     * types.
     */
    @Test
    void theStockOffersItsCablesWithTheEmptyNameFilter() throws Exception {
        CatalogObjectPk patch = new CatalogObjectPk(CatalogObjectMethods.getInstance(database).getCatalogObject(3));
        boolean[] offered = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            StoreCable store = new StoreCable(StoreCableLayout.HORIZONTAL, false);
            store.setPatchOptions(new ConnectOptionsPanel());
            store.setKkList(List.of(patch));
            store.updateLager(false);
            offered[0] = store.isCableSelected();
        });
        assertTrue(offered[0]);
    }

    /**
     * On the new-cable panel of the patch dialog, which offers naming by algorithm, a cable with
     * a freely chosen name is valid only while the name is not empty.
     */
    @Test
    void aFreelyNamedNewCableNeedsItsName() throws Exception {
        CatalogObjectPk patch = new CatalogObjectPk(CatalogObjectMethods.getInstance(database).getCatalogObject(3));
        List<Boolean> valid = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            NewCablePanel panel = new NewCablePanel(NewCablePanelLayout.HORIZONTAL, true, true);
            panel.initNames();
            panel.initModel(new ArrayList<>(List.of(patch)));
            panel.setCableName("");
            valid.add(panel.isValidCable());
            panel.setCableName("Patch 9");
            valid.add(panel.isValidCable());
        });
        assertEquals(List.of(false, true), valid);
    }

    /**
     * A stray letter typed into the length of a new cable and deleted again leaves the length
     * that the cable takes when the field loses the focus.
     */
    @Test
    void aLengthWhoseStrayLetterIsDeletedIsTaken() throws Exception {
        CatalogObjectPk patch = new CatalogObjectPk(CatalogObjectMethods.getInstance(database).getCatalogObject(3));
        SwingUtilities.invokeAndWait(() -> {
            NewCablePanel panel = new NewCablePanel(NewCablePanelLayout.HORIZONTAL, true, true);
            panel.initModel(new ArrayList<>(List.of(patch)));
            JTextField length = textFields(panel).stream().filter(f -> f.getColumns() == 5).findFirst().orElseThrow();
            length.setText("3x");
            try {
                length.getDocument().remove(1, 1);
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            }
            for (FocusListener listener : length.getFocusListeners()) {
                if (listener.getClass().getName().startsWith(NewCablePanel.class.getName())) {
                    listener.focusLost(new FocusEvent(length, FocusEvent.FOCUS_LOST));
                }
            }
        });
        assertEquals(3.0, patch.getkKLaeM());
    }

    /**
     * A changed port list starts the cable search in the background; with no port chosen on
     * either side it clears the cable panels and turns the connect action off, on the event
     * thread.
     */
    @Test
    void theCableSearchClearsThePanelsOnTheEventDispatchThread() throws Exception {
        PatchData patchData = new PatchData(null);
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            new PatchCable(patchData);
            patchData.addActionPanelListener(new ActionPanelListener() {
                @Override
                public void protocolsChanged(Collection<Protocol> protocols) {
                }

                @Override
                public void enableConnectAction(boolean flag) {
                    onEventThread.add(SwingUtilities.isEventDispatchThread());
                }
            });
            patchData.firePoiListChanged(0);
        });
        assertEquals(List.of(true), MainWindowTestSupport.await(() -> onEventThread.isEmpty() ? null : onEventThread));
    }

    /**
     * The same for the cable choice of the patch dialog with signal paths, whose rebuild a changed
     * port list starts in the background.
     */
    @Test
    void theCableRebuildWithSignalPathsClearsTheChoiceOnTheEventDispatchThread() throws Exception {
        PatchData patchData = new PatchData(null);
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            PatchAsCable cable = new PatchAsCable(patchData);
            patchData.addActionPanelListener(new ActionPanelListener() {
                @Override
                public void protocolsChanged(Collection<Protocol> protocols) {
                }

                @Override
                public void enableConnectAction(boolean flag) {
                    onEventThread.add(SwingUtilities.isEventDispatchThread());
                }
            });
            cable.getPatchDataListener().poiListChanged(0);
        });
        assertEquals(List.of(true), MainWindowTestSupport.await(() -> onEventThread.isEmpty() ? null : onEventThread));
    }

    private static List<JTextField> textFields(Container root) {
        List<JTextField> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof JTextField) {
                found.add((JTextField) c);
            }
            if (c instanceof Container) {
                found.addAll(textFields((Container) c));
            }
        }
        return found;
    }
}
