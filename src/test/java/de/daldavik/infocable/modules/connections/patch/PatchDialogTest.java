package de.daldavik.infocable.modules.connections.patch;

import static de.daldavik.infocable.modules.MainWindowTestSupport.await;
import static de.daldavik.infocable.modules.MainWindowTestSupport.click;
import static de.daldavik.infocable.modules.MainWindowTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.app.data.DataClient;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.factory.ConnectFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.ConnDir;
import de.daldavik.infocable.modules.connections.connect.model.PpvConnect;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.connect.util.SignalUtil;
import de.daldavik.infocable.modules.connections.muxpatch.db.MuxPatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;
import de.daldavik.infocable.modules.connections.patch.view.PatchPortTables;
import de.daldavik.infocable.modules.connections.patch.view.SelectByBuilding;
import de.daldavik.infocable.modules.connections.patch_as.SignalAs;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgChooser;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgMerger;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.SignalpathCreator;

import java.awt.Component;
import java.awt.Container;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Patching with a new cable on the database stand-in, from the main window's patch dialog: a
 * distributor of the test's own in a rack at a network node of an area, with the free ports X1
 * and X2, and a patch cable product with the ends A and B, made and supplied by a company.
 */
class PatchDialogTest {

    /**
     * Keys of main-window components, taken as they are. PATCH is clicked to open the patch dialog
     * and again to close it.
     */
    private static final String PATCH = "7d418127-e6fc-45ab-b273-f5370d40691d";
    /**
     * Compared with the button's text to find the dialog's patch button.
     */
    private static final String PATCH_BUTTON = "3d78b6aa-cec7-4370-92bb-a3563825fe05";
    /**
     * Clicked after patching to take the proposed signal path name.
     */
    private static final String SIGNAL_PATH_NAME_OK = "3e125403-fa3e-4610-9cf7-939f093cfa74";

    private static IfcaDatabase db;

    @BeforeAll
    static void open() throws Exception {
        // The main window is opened once. Both nested classes share it, its database and the rows
        // below.
        db = MainWindowTestSupport.open().getIfcaDatabase();
        // Rack 2960 holds distributor 2961 with free ports X1 and X2. Cable product 2962 has a
        // length row and the unmounted ends A ('v') and B ('h'), and company 2961 makes and
        // supplies it. Network node 2961 holds the rack, and route node 2961 is linked to file
        // 2961 of project 1.
        MainWindowTestSupport.execute(
                "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (2960, 'Schrank', 'Schrank'), (2961, 'Verteiler', 'Verteiler'),"
                    + " (2962, 'Patchkabel', 'Patchkabel')",
                "insert into KT_ST (KT_ID, ST_ID) values (2960, 91), (2961, 4), (2962, 27)",
                "insert into KKABEL (KT_ID, KK_LAE_M, KK_BESCHR, KK_LAEVAR) values (2962, 2, 'Patch 2m', 'j')",
                "insert into PORTTYP (PT_ID, PT_TYP, PT_SEX) values (2961, 'RJ45', 'f'), (2962, 'RJ45', 'm')",
                "insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_LAGE, PO_MAXBELEGT, PO_EPORT) values"
                    + " (2961, 2961, 'X1', 'j', 'v', 1, 'p'), (2962, 2961, 'X2', 'j', 'v', 1, 'p'),"
                    + " (2963, 2962, 'A', 'n', 'v', 1, 'p'), (2964, 2962, 'B', 'n', 'h', 1, 'p')",
                "insert into PO_PT (PO_ID, PT_ID) values (2961, 2961), (2962, 2961), (2963, 2962), (2964, 2962)",
                "insert into FIRMA (FI_ID, AR_ID, FI_ART, FI_NAME) values (2961, null, 'HL', 'Kabelwerk')",
                "insert into HERSTELLER (FI_ID, KT_ID) values (2961, 2962)",
                "insert into LIEFERANTEN (FI_ID, KT_ID) values (2961, 2962)",
                "insert into SIGNALWEGTYP (SG_ID, SG_ART, SG_NAME, SG_BESCHR) values (2961, 'DV', 'Daten', 'Daten')",
                "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (2960, 2960, 'Schrank PD', 1, 1, 1), (2961, 2961, 'Verteiler PD', 1, 1, 1)",
                "insert into KTI_KTI (KTI_ID, PLV_ID, KTI_ID_CH) values (2960, 1, 2961)",
                "insert into KTI_EINBAU (KTI_ID, PLV_ID, KTI_ID_CH, KIE_DIFFBREI, KIE_DIFFHOE, KIE_WINKEL) values (2960, 1, 2961, 60, 1800, 0)",
                "insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
                    + " (2961, 2961, 1, 2961, 'X1', 'n', 'j', 'v', 1), (2962, 2961, 1, 2962, 'X2', 'n', 'j', 'v', 1)",
                "insert into TRASSENKN (TKN_ID, PLV_ID, TKN_ART, TKN_NAME) values (2961, 1, 'N', 'TKN PD')",
                "insert into NETZKN (NKN_ID, PLV_ID, TKN_ID, KTI_ID) values (2961, 1, 2961, 2960)",
                "insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (2961, 'PatchPD', 'N')",
                "insert into PRO_CPF (CPF_ID, PRO_ID) values (2961, 1)",
                "insert into CPF_UOR (CPF_ID, UOR) values (2961, 1)",
                "insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (2961, 0, 1, 2961, 0, 0, 0)");
    }

    /**
     * The values of the query's first column with the value as its parameter, read on the event
     * thread, where the program uses its connection.
     */
    private static List<Long> ids(String sql, long value) throws Exception {
        List<Long> ids = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> ids.addAll(read(sql, value)));
        return ids;
    }

    /**
     * Runs on the calling thread. SQLException is rethrown unchecked so read fits into the lambdas
     * of invokeAndWait and await.
     */
    private static List<Long> read(String sql, long value) {
        List<Long> ids = new ArrayList<>();
        try (PreparedStatement ps = db.getDatabaseConnection().getConnection().prepareStatement(sql)) {
            ps.setLong(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getLong(1));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }

    /**
     * Depth first. A matching container comes before its matching descendants.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /**
     * The name and occupancy of the distributor's ports, as the connection dialogs read them.
     */
    private static Map<String, PoiConnect.PoiOccupancy> occupancy() throws SQLException {
        Instance distributor = InstanceMethods.getInstance(db).getInstanceById(2961);
        // Sorted by port name. Comparing with Map.of does not depend on the order.
        Map<String, PoiConnect.PoiOccupancy> occupancy = new TreeMap<>();
        for (PortInstance poi : PortInstanceMethods.getInstance(db).getInstancePortInstances(distributor)) {
            occupancy.put(poi.getName(), ConnectionUtil.getPoiOccupancy(poi));
        }
        return occupancy;
    }

    /**
     * Opens the patch dialog, picks the component by its name on both sides, the port of the first
     * id on the left and that of the second on the right, keeps the proposed new cable and patches.
     */
    private static PatchDialog patch(String component, long left, long right) throws Exception {
        click(PATCH);
        // await waits until the supplier returns something other than null.
        PatchDialog dialog = await(() -> find(PatchDialog.class, PatchDialog::isShowing));
        // The editable boxes of the dialog's building selector: index 0 is the left side, 1 the
        // right.
        List<JComboBox> components = all(find(SelectByBuilding.class, s -> SwingUtilities.isDescendingFrom(s, dialog)), JComboBox.class)
                .stream().filter(JComboBox::isEditable).collect(Collectors.toList());
        // The tables of the dialog's port tables, in the same left-then-right order as the boxes.
        List<JTable> tables = all(find(PatchPortTables.class, t -> SwingUtilities.isDescendingFrom(t, dialog)), JTable.class);
        long[] ports = {left, right};
        for (int side = 0; side < 2; side++) {
            JComboBox<?> box = components.get(side);
            JTable table = tables.get(side);
            // Sets the text and posts the action event Enter would, so the box acts on the name.
            SwingUtilities.invokeAndWait(() -> {
                box.getEditor().setItem(component);
                ((JTextField) box.getEditor().getEditorComponent()).postActionEvent();
            });
            long port = ports[side];
            // The table fills after the box acts, so this waits for it. The port's cell may be in
            // any column.
            int[] cell = await(() -> {
                for (int row = 0; row < table.getRowCount(); row++) {
                    for (int column = 0; column < table.getColumnCount(); column++) {
                        if (table.getValueAt(row, column) instanceof PoiConnect
                                && ((PoiConnect) table.getValueAt(row, column)).getPoi().getId() == port) {
                            return new int[] {row, column};
                        }
                    }
                }
                return null;
            });
            SwingUtilities.invokeAndWait(() -> table.changeSelection(cell[0], cell[1], false, false));
        }
        // The patch button is only clicked once it is enabled with both ports picked.
        await(() -> find(AbstractButton.class, b -> PATCH_BUTTON.equals(b.getText()) && b.isEnabled()));
        click(PATCH_BUTTON);
        return dialog;
    }

    @Nested
    class NewCable {

        /**
         * A cable made from the product, as the patch makes its new cable, has the ends A and B.
         */
        @Test
        void aNewCableInstanceHasThePortInstancesOfItsProductsPorts() throws SQLException {
            // Built directly, not through the dialog, to check that the cable's port instances
            // come from the product's ports A and B.
            Instance cable = ConnectionMethods.getInstance(db).makeCableInstance(
                    CatalogObjectMethods.getInstance(db).getCatalogObject(2962), "Patch N", 2961, 2961, 0L, -1, false);

            // Sorted, as the order they are returned in is not fixed.
            assertEquals(List.of("A", "B"), PortInstanceMethods.getInstance(db).getInstancePortInstances(cable).stream()
                    .map(PortInstance::getName).sorted().collect(Collectors.toList()));
        }

        /**
         * The user picks the distributor on both sides by its name, port X1 on the left and X2
         * on the right, keeps the proposed new cable, patches and takes the proposed signal path
         * name: the connection is stored with the new cable's ends and its signal path, the
         * program is told of it under its stored id, and both ports are taken.
         */
        @Test
        void aPatchIsStoredAndHandedOnUnderItsIdAndTakesBothPorts() throws Exception {
            List<Ppv> handedOn = new ArrayList<>();
            // Keeps every Ppv handed on in a data event.
            DataClient<IfcaData> client = event -> event.getData().stream().map(IfcaData::getData)
                    .filter(Ppv.class::isInstance).forEach(p -> handedOn.add((Ppv) p));
            // Registered before patching and removed at the end, so it does not outlive this test.
            ConnectionModule.getInstance().getConnectionSupport().getDataSupport().addDataClient(client, DataState.Information);
            // Both ports are free before, so FULL afterwards comes from this patch.
            assertEquals(Map.of("X1", PoiConnect.PoiOccupancy.FREE, "X2", PoiConnect.PoiOccupancy.FREE), occupancy());

            PatchDialog dialog = patch("Verteiler PD", 2961, 2962);
            click(SIGNAL_PATH_NAME_OK);

            // X1 (2961) is the left port and so POI_ID_1; X2 (2962) is the right one.
            List<Long> ppv = await(() -> {
                List<Long> found = read("select PPV_ID from INFOCABLE.PPV where POI_ID_1=? and POI_ID_2=2962", 2961);
                return found.isEmpty() ? null : found;
            });
            // Exactly one cable carries the connection.
            List<Long> cable = ids("select KTI_ID from INFOCABLE.PPV_KTI where PPV_ID=?", ppv.get(0));
            assertEquals(1, cable.size());
            // The connection's two cable ports are exactly the new cable's own ports.
            assertEquals(ids("select POI_ID from INFOCABLE.POI where KTI_ID=? order by POI_ID", cable.get(0)),
                    ids("select POI_ID from INFOCABLE.PPV_KTI k, INFOCABLE.POI p where k.PPV_ID=?"
                            + " and p.POI_ID in (k.POI_ID_1, k.POI_ID_2) order by POI_ID", ppv.get(0)));
            assertEquals(1, ids("select SWG_ID from INFOCABLE.SWG_PPV where PPV_ID=?", ppv.get(0)).size());
            // The ids handed on must equal the stored id.
            assertEquals(ppv, await(() -> handedOn.isEmpty() ? null : handedOn.stream().map(Ppv::getId).collect(Collectors.toList())));
            assertEquals(Map.of("X1", PoiConnect.PoiOccupancy.FULL, "X2", PoiConnect.PoiOccupancy.FULL), occupancy());

            ConnectionModule.getInstance().getConnectionSupport().getDataSupport().removeDataClient(client, DataState.Information);
            // Closes the dialog and waits for it to hide. Otherwise the next patch call could find
            // this still-showing dialog.
            click(PATCH);
            await(() -> dialog.isShowing() ? null : dialog);
        }
    }

    @Nested
    class PatchWithSignalPaths {

        /**
         * Two signal paths of the test's own run from the ports A1 and B1 of a distributor to its
         * back ports A2h and B2h, whose front ports A2 and B2 are free; a connection between these,
         * patched to the right, merges the left signal path into the right one: the multiplexer's
         * host picker, which read the right one's far end before, then finds it at A1.
         */
        @Test
        void aMergedSignalPathEndsWhereTheOneMergedIntoItEnded() throws Exception {
            // Distributor 2965 has front ports A1, B1, A2, B2 and back ports A2h, B2h, with A2h
            // paired to A2 and B2h to B2. Connection 2965 runs A1 to A2h under SW-A, 2966 runs B1
            // to B2h under SW-B, and 2967 runs A2 to B2 with no signal path.
            MainWindowTestSupport.execute(
                    "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (2965, 2961, 'Verteiler SW', 1, 1, 1)",
                    "insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
                        + " (2965, 2965, 1, 2961, 'A1', 'j', 'j', 'v', 1), (2966, 2965, 1, 2961, 'A2h', 'j', 'j', 'h', 1),"
                        + " (2967, 2965, 1, 2961, 'B1', 'j', 'j', 'v', 1), (2968, 2965, 1, 2961, 'B2h', 'j', 'j', 'h', 1),"
                        + " (2969, 2965, 1, 2962, 'A2', 'j', 'j', 'v', 1), (2970, 2965, 1, 2962, 'B2', 'j', 'j', 'v', 1)",
                    "insert into POI_POI (KTI_ID, PLV_ID, POI_ID_1, POI_ID_2) values (2965, 1, 2966, 2969), (2965, 1, 2968, 2970)",
                    "insert into PPV (PPV_ID, PLV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (2965, 1, 2965, 2966, 'PPV A', 'k'),"
                        + " (2966, 1, 2967, 2968, 'PPV B', 'k'), (2967, 1, 2969, 2970, 'PPV N', 'k')",
                    "insert into SIGNALWEG (SWG_ID, PLV_ID, SG_ID, SWG_BEZ) values (2965, 1, 2961, 'SW-A'), (2966, 1, 2961, 'SW-B')",
                    "insert into SWG_PPV (PLV_ID, PPV_ID, SWG_ID) values (1, 2965, 2965), (1, 2966, 2966)");
            MuxPatchMethods hostPicker = MuxPatchMethods.getInstance(db);
            PortInstance b1 = PortInstanceMethods.getInstance(db).getPortInstance(2967);
            // Before merging, SW-B runs from B1 to B2h (2968).
            assertEquals(2968, hostPicker.getSwgEndport(b1, 2966).getId());

            Ppv ppv = PpvMethods.getInstance(db).getPpvFromPpvId(2967);
            SignalData signalData = new SignalData(new PatchData(null));
            // RIGHT merges the left signal path into the right one.
            signalData.setConnDir(ConnDir.RIGHT);
            // The merger's callback answers true to every request, so the merge goes ahead without
            // asking.
            SignalAs signal = new SignalAs(SignalpathCreator.getInstance(db), new SwgChooser(null),
                    new SwgMerger(db, new SignalPath(0L, "SWG_0"), (data, source, unique, auto) -> true));
            // Merges over connection 2967 between A2 and B2.
            assertTrue(signal.mergeSignalpaths(signalData, List.of(new PpvConnect(ppv, new PoiPatch(ppv.getPortInstance1()),
                    new PoiPatch(ppv.getPortInstance2()))), SignalUtil.checkMergeSignalpaths(db, signalData, List.of(ppv), Optional.empty())));

            // SW-B now runs B1, B2h, B2, A2, A2h, A1, so its far end from B1 is A1 (2965).
            assertEquals(2965, hostPicker.getSwgEndport(b1, 2966).getId());
        }

        /**
         * Two signal paths of the test's own run from the ports C1 and D1 of a distributor in the
         * rack to its back ports C2h and D2h, whose front ports C2 and D2 are free; the user
         * patches C2 with D2 in the patch dialog, which merges the two signal paths: the
         * multiplexer's host picker, which read the remaining one's far end before, then finds it
         * where the one merged into it began, and the one merged away is no longer held.
         */
        @Test
        void aSignalPathMergedInThePatchDialogEndsWhereTheOneMergedIntoItBegan() throws Exception {
            // Distributor 2975 is mounted in rack 2960 (1600 high, the other one at 1800). C2 and
            // D2 are marked free, and C2h is paired to C2, D2h to D2. Connection 2975 runs C1 to
            // C2h under SW-C, and 2976 runs D1 to D2h under SW-D.
            MainWindowTestSupport.execute(
                    "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (2975, 2961, 'Verteiler MG', 1, 1, 1)",
                    "insert into KTI_KTI (KTI_ID, PLV_ID, KTI_ID_CH) values (2960, 1, 2975)",
                    "insert into KTI_EINBAU (KTI_ID, PLV_ID, KTI_ID_CH, KIE_DIFFBREI, KIE_DIFFHOE, KIE_WINKEL) values (2960, 1, 2975, 60, 1600, 0)",
                    "insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
                        + " (2975, 2975, 1, 2961, 'C1', 'j', 'j', 'v', 1), (2976, 2975, 1, 2961, 'C2h', 'j', 'j', 'h', 1),"
                        + " (2977, 2975, 1, 2961, 'D1', 'j', 'j', 'v', 1), (2978, 2975, 1, 2961, 'D2h', 'j', 'j', 'h', 1),"
                        + " (2979, 2975, 1, 2962, 'C2', 'n', 'j', 'v', 1), (2980, 2975, 1, 2962, 'D2', 'n', 'j', 'v', 1)",
                    "insert into POI_POI (KTI_ID, PLV_ID, POI_ID_1, POI_ID_2) values (2975, 1, 2976, 2979), (2975, 1, 2978, 2980)",
                    "insert into PPV (PPV_ID, PLV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (2975, 1, 2975, 2976, 'PPV C', 'k'),"
                        + " (2976, 1, 2977, 2978, 'PPV D', 'k')",
                    "insert into SIGNALWEG (SWG_ID, PLV_ID, SG_ID, SWG_BEZ) values (2975, 1, 2961, 'SW-C'), (2976, 1, 2961, 'SW-D')",
                    "insert into SWG_PPV (PLV_ID, PPV_ID, SWG_ID) values (1, 2975, 2975), (1, 2976, 2976)");
            MuxPatchMethods hostPicker = MuxPatchMethods.getInstance(db);
            PortInstance c1 = PortInstanceMethods.getInstance(db).getPortInstance(2975);
            // Before the patch, SW-C runs from C1 to C2h (2976).
            assertEquals(2976, hostPicker.getSwgEndport(c1, 2975).getId());

            // C2 (2979) on the left, D2 (2980) on the right.
            PatchDialog dialog = patch("Verteiler MG", 2979, 2980);
            // Waits for the stored connection before closing the dialog.
            await(() -> read("select PPV_ID from INFOCABLE.PPV where POI_ID_1=? and POI_ID_2=2980", 2979).stream().findAny().orElse(null));
            click(PATCH);
            await(() -> dialog.isShowing() ? null : dialog);

            // SW-C remains and now ends at D1 (2977), where SW-D began. SW-D (2976) is no longer
            // held.
            assertEquals(2977, hostPicker.getSwgEndport(c1, 2975).getId());
            assertNull(ConnectFactory.getFactory(db, ConnectFactory.class).getSignalPath(2976));
        }
    }
}
