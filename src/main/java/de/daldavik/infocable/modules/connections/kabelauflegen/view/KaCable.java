/*
 * Shows the cables that run between the end nodes of the ports selected on the two sides in
 * KaData, and lets the user pick one or more cables and then either their wires or their paired
 * cable ports. A single-thread executor fills the cable table off the Swing thread whenever the
 * port lists, wire type or connection task change, and each new fill cancels the running one.
 * Selecting cables fills either the lines card or the ports card, depending on whether the cables
 * are KKabel wrappers. When the patch-data listener's setPatchData is called, the chosen cable,
 * wires or port pairs are written back into KaData.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.cable.CableInstanceMethods;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.kabelauflegen.Kabelauflegen;
import de.daldavik.infocable.modules.connections.kabelauflegen.db.KaMethods;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.KaData;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.KKabel;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.view.PatchUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Panel fuer das Anzeigen der angeschlossenen Kabel an den KabeltrassenInstanzen
 *
 */
public class KaCable extends JPanel {

    private static final long serialVersionUID = 2883391835362053269L;
    /**
     * The bundle is loaded from the package path of Kabelauflegen plus "/kabelauflegen", and every
     * header, tooltip, title and message in this panel is read from it by key.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.
          getBundle(FileUtil.getPackagePath(Kabelauflegen.class.getName())
                + "/kabelauflegen");
    /**
     * Card names under which the two detail panels are added in createCardPanel and shown in
     * toggleCardPanel; both places must use the same strings.
     */
    private static final String CARD_CABLE_LINES = "CABLE_LINES";
    private static final String CARD_CABLE_PORTS = "CABLE_PORTS";
    /**
     * Preferred pixel widths of the three scroll panes; their heights come from
     * createTableScrollPane.
     */
    private static final int CABLE_TABLE_WIDTH = 350;
    private static final int LINE_TABLE_WIDTH = 350;
    private static final int PORT_TABLE_WIDTH = 350;
    //Sichtbare Zeilen der JTable
    private static final int COUNT_TABLE_ROWS = 5;
    /**
     * Two columns, matching the rows built in updateCableModel: the cable instance and its catalog
     * object.
     */
    private final Object[] headerCables = {
        RESOURCE.getString("b5d0a6d5-4b74-497b-9a75-48c8ed8abc38"),
        RESOURCE.getString("9bcc3b97-914c-4c4a-b3c4-2183f34ae3d4")};
    /**
     * Two columns, matching updateLineTable rows: the cable instance and one of its wires.
     */
    private final Object[] headerLines = {
        RESOURCE.getString("269bd197-a28a-4888-bbb1-81065540ec06"),
        RESOURCE.getString("161d2035-a352-4463-8b76-a40749ad09db")};
    /**
     * Three columns, matching updatePortTable rows: the KKabel, its side-0 port and its side-1
     * port; getSelectedPorts reads columns 1 and 2 by position.
     */
    private final Object[] headerPorts = {
        RESOURCE.getString("ddde2ff8-b110-41f6-b849-6b4792da9240"),
        RESOURCE.getString("3d99e00b-c461-478e-a2be-279a931f7691"),
        RESOURCE.getString("18ef1676-c389-4637-8e77-0337eee0700b")};

    private static final String TITLE = RESOURCE.getString("a4ecc24d-274a-4ad9-ab0c-ca4f6bc699ca");

    private JPanel cardPanel;
    private JTable tableCables;
    private JTable tableCableLines;
    private JTable tableCablePorts;

    /**
     * Shared state: the connection settings and port selections are read from it, and the chosen
     * cable, wires and ports are written into it.
     */
    private final KaData kaData;

    /**
     * The handlers are kept in fields so they can be detached while rows are bulk-inserted and
     * attached again afterwards, which avoids one selection event per added row.
     */
    private CableSelectionHandler cableSelectionHandler;
    private SelectionHandler portSelectionHandler;
    private SelectionHandler wireSelectionHandler;

    /**
     * Created once, on the first call of getPatchDataListener.
     */
    private PatchDataListener patchDataListener = null; //wird auf Bedarf erzeugt
    /**
     * A single worker thread, so fills never run in parallel and run in submit order.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * The most recently submitted fill; interruptFuture cancels it, and FillCableTableRunnable
     * clears it on the Swing thread after a normal run.
     */
    private Future<Void> future = null;

    public KaCable(KaData patchData) {
        this.kaData = patchData;
        this.kaData.addPropertyChangeListener(new PropertyChangeHandler());
        // When the KaData window is closing, all three tables are emptied, so stale rows are not
        // shown when it is opened again.
        this.kaData.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                clearTableModel(tableCables);
                clearTableModel(tableCableLines);
                clearTableModel(tableCablePorts);
            }
        });
        // init must come before toggleCardPanel, because init creates cardPanel and the tables
        // that toggleCardPanel and the handlers use.
        init();
        toggleCardPanel(true);
    }

    /**
     * Only empties the cable table; it does not start a new fill.
     */
    public void update() {
        clearTableModel(tableCables);
    }

    private void init() {
        this.setBorder(BorderFactory.createTitledBorder(TITLE));
        // Cable table panel on the left and the card panel beside it, 30 pixels apart
        // horizontally.
        RiverLayout river = new RiverLayout(0, 0);
        river.setHgap(30);
        setLayout(river);
        add(createTablePanel(this::createCableTable, CABLE_TABLE_WIDTH,
                RESOURCE.getString("41193d4c-64a4-4bcf-800f-c2be6842d942")));
        // The card panel is kept in a field because toggleCardPanel switches its cards later.
        add(cardPanel = createCardPanel());
    }

    private JPanel createCardPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new CardLayout());
        JPanel linesPanel = createTablePanel(this::createLinesTable, LINE_TABLE_WIDTH,
                RESOURCE.getString("337e687d-b7dc-4045-a86c-5e7c6890b9c2"));
        JPanel portsPanel = createTablePanel(this::createPortsTable, PORT_TABLE_WIDTH,
                RESOURCE.getString("4a9f7e85-b6fe-4350-99c4-949869e2078e"));
        panel.add(linesPanel, CARD_CABLE_LINES);
        panel.add(portsPanel, CARD_CABLE_PORTS);
        return panel;
    }

    /**
     * The supplier is one of the create*Table methods, which also store the table and its
     * selection handler in fields as a side effect; the select-all button is placed at the top
     * beside the table.
     */
    private JPanel createTablePanel(Supplier<JTable> tableSupplier, int tableWidth,
          String selectButtonToolTip) {
        JPanel panel = new JPanel(new RiverLayout(5, 0));
        JTable table = tableSupplier.get();
        JScrollPane scrollPane = createTableScrollPane(table, tableWidth);
        panel.add(scrollPane);
        panel.add("vtop", getSelectAllButton(table, selectButtonToolTip));
        return panel;
    }

    private JScrollPane createTableScrollPane(JTable table, int width) {
        JScrollPane scroll = new JScrollPane(table);
        // The height fits a horizontal scroll bar plus five rows of rowHeight plus twice
        // rowMargin; with the JTable defaults of 16 and 1 and a 17-pixel scroll bar, that is 17 +
        // 18 * 5 = 107 pixels.
        int sH = (int) scroll.getHorizontalScrollBar().getPreferredSize().getHeight();
        //für 5 sichtbare Zeilen
        scroll.setPreferredSize(new Dimension(width, sH + (table.getRowHeight()
              + 2 * table.getRowMargin()) * COUNT_TABLE_ROWS));
        return scroll;
    }

    private JPanel getSelectAllButton(JTable table, String tooltip) {
        JPanel panel = new JPanel(new RiverLayout(0, 0));
        // Icon-only button; the tooltip given by the caller is its only text.
        RibbonAction selectAllPorts = new RibbonAction("SelectAll",
              IfcaImg.getIcon(IconName.ALL, ImgSize.SMALL),
              IfcaImg.getIcon(IconName.ALL, ImgSize.LARGE),
              tooltip);
        selectAllPorts.addActionListener(evt -> selectAll(table));
        RibbonButton btn = new RibbonButton(selectAllPorts);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        // A strut of half the header height is put above the button to move it down next to the
        // table.
        int tableHeaderHeight = table.getTableHeader().getPreferredSize().height;
        panel.add(Box.createVerticalStrut(tableHeaderHeight / 2));
        panel.add("br", btn);
        return panel;
    }

    /**
     * Only the cable table is rendered with instance icons; its handler decides which detail table
     * gets filled.
     */
    private JTable createCableTable() {
        this.tableCables = createTable(this.headerCables, true);
        this.cableSelectionHandler = new CableSelectionHandler();
        this.tableCables.getSelectionModel().addListSelectionListener(cableSelectionHandler);
        return tableCables;
    }

    private JTable createLinesTable() {
        this.tableCableLines = createTable(this.headerLines, false);
        this.wireSelectionHandler = new SelectionHandler(tableCableLines);
        this.tableCableLines.getSelectionModel().addListSelectionListener(wireSelectionHandler);
        return tableCableLines;
    }

    private JTable createPortsTable() {
        this.tableCablePorts = createTable(this.headerPorts, false);
        this.portSelectionHandler = new SelectionHandler(tableCablePorts);
        this.tableCablePorts.getSelectionModel().addListSelectionListener(portSelectionHandler);
        return tableCablePorts;
    }

    /**
     * Cells are never editable, several row ranges can be selected, columns cannot be reordered,
     * and one shared renderer is set on every column.
     */
    private JTable createTable(Object[] columnNames, boolean showInstanceIcon) {
        DefaultTableModel model = new DefaultTableModel(columnNames, 0) {

              private static final long serialVersionUID = 1L;

              @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        KaCableTableCellRenderer renderer = new KaCableTableCellRenderer(showInstanceIcon);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
        return table;
    }

    private void toggleCardPanel(boolean showLines) {
        CardLayout cl = (CardLayout) this.cardPanel.getLayout();
        if (showLines) {
            cl.show(this.cardPanel, CARD_CABLE_LINES);
        } else {
            cl.show(this.cardPanel, CARD_CABLE_PORTS);
        }
    }

    /**
     * Removes rows from the last one down until the model is empty; an already empty table is left
     * as it is.
     */
    private void clearTableModel(JTable table) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        int i;
        while ((i = model.getRowCount()) > 0) {
            model.removeRow(i - 1);
        }
    }

    /**
     * Remembers the cable only when exactly one row is selected, so that updateCableModel can
     * reselect it; with no rows or several rows selected it returns null. The table is always
     * cleared.
     */
    private Instance resetCableModel() {
        DefaultTableModel model = (DefaultTableModel) this.tableCables.getModel();
        Instance selected = null;
        int[] selectedRows = this.tableCables.getSelectedRows();
        if (selectedRows.length == 1 && this.tableCables.getRowCount() > 0) {
            selected = (Instance) model.getValueAt(this.tableCables.convertRowIndexToModel(selectedRows[0]), 0);
        }
        clearTableModel(this.tableCables);
        return selected;
    }

    private void updateCableModel(List<Instance> cable, Instance lastSelected) {
        DefaultTableModel model = (DefaultTableModel) this.tableCables.getModel();
        // The handler is detached while rows are added, so it runs only once for the selection set
        // at the end of this method.
        this.tableCables.getSelectionModel().removeListSelectionListener(cableSelectionHandler);
        cable.stream()
            .map(inst -> new Object[]{inst, inst.getCatalogObject()})
            .forEachOrdered(row -> model.addRow(row));
        this.tableCables.getSelectionModel().addListSelectionListener(cableSelectionHandler);

        // Reselects the remembered cable if the new list contains it, and otherwise the first row;
        // for example, remembered B in [A, B, C] gives index 1, while a missing or null cable
        // gives 0.
        int iSelected = Optional.ofNullable(lastSelected)
            .filter(ls -> cable.contains(ls))
            .map(ls -> cable.indexOf(ls))
            .orElse(0);
        this.tableCables.getSelectionModel().setSelectionInterval(iSelected, iSelected);
    }

    /**
     * Tells KKabel cables apart by comparing the structure name of the cable's catalog object.
     */
    private boolean isKKabel(Instance cable) {
        return "KKABEL".equals(cable.getCatalogObject().getStructure().getName());
    }

    //check if enough free strands
    private boolean checkCable(Instance cable, int port2Anz, Boolean[] ctError) {
        // For a plain (non-KKabel) cable: a T1N connection rejects it outright, and a tapered
        // connection rejects it when the device check against side 1's TKN fails, which also sets
        // ctError[0]. Otherwise the cable is kept only if at least port2Anz of its wires, filtered
        // by protocol and wire type, pass the LOCK_CONNECTION status check; for example, port2Anz
        // 3 with 2 passing wires rejects it.
        boolean nimmEs = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        KaMethods km = KaMethods.getInstance(db);
        if (this.kaData.getConnType().equals(ConnType.T1N)) {
            nimmEs = false;
        }
        if (this.kaData.isConnTapered() && !km.checkCableConnTaperedDevice(cable, this.kaData.getTkn(1))) {
            nimmEs = false;
            ctError[0] = true;
        }
        if (nimmEs) {
            Protocol protocol = null;
            WireType wireType = null;
            PatchMethods pm = PatchMethods.getInstance(db);
            // The "no protocol" and "no wire type" sentinels are turned into null before they are
            // passed to getWires.
            if (!KaData.NO_PROTOCOL.equals(this.kaData.getProtocol())) {
                protocol = this.kaData.getProtocol();
            }
            if (!KaOptions.NO_WIRETYPE.equals(this.kaData.getWireType())) {
                wireType = this.kaData.getWireType();
            }
            int hits = 0;
            List<Wire> wires = km.getWires(cable, protocol, wireType);
            // Counts the passing wires by mapping each one to 1 and summing from the initial 0.
            hits = wires.stream()
                .filter(wire -> pm.checkStatus(wire, BaseStatus.LOCK_CONNECTION))
                .map(_item -> 1)
                .reduce(hits, Integer::sum);
            nimmEs = hits >= port2Anz;
        }
        return nimmEs;
    }

    /**
     * Filters the list in place: cables that fail the LOCK_CONNECTION check are removed, KKabel
     * cables are either replaced by their KKabel wrapper or removed, and other cables go through
     * the single-cable check. port2Anz is 1, or for T1N the number of port types selected on side
     * 1. ctError is a one-element array, so the single-cable check can report a tapered-device
     * failure back here.
     */
    private void checkCable(List<Instance> cable) {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        PatchMethods pm = PatchMethods.getInstance(db);
        int port2Anz = 1;
        Boolean[] ctError = {false};

        if (this.kaData.getConnType().equals(ConnType.T1N)) {
            port2Anz = this.kaData.getPtListSelected(1).size();
        }
        //vom Ende zum Anfang, da Einträge entfernt oder ersetzt werden
        for (int i = cable.size() - 1; i >= 0; i--) {
            Instance inst = cable.get(i);
            if (pm.checkStatus(inst, BaseStatus.LOCK_CONNECTION)) {
                if (isKKabel(inst)) {
                    KKabel kk = new KKabel(inst);
                    // A tapered connection never keeps a KKabel cable.
                    boolean nimmEs = !this.kaData.isConnTapered();
                    if (nimmEs) {
                        // 1N-Verbindungen sollen nur mit dem gefundenen freien KK-Port gespeichert werden
                        if (this.kaData.getConnType().equals(ConnType.T1N)
                              && this.kaData.getFreeKKP().size() > 0) {
                            long kti_id = this.kaData.getFreeKKP().get(0).getCable().getId();
                            // Nur das gefundene Kabel nutzen
                            if (kti_id == kk.getId()) {
                                nimmEs = PatchUtil.checkKK1N_Existing(this.kaData, kk, db);
                            } else {
                                nimmEs = false;
                            }
                        } else {
                            nimmEs = PatchUtil.checkKonfKabel(kk, port2Anz, this.kaData, db);
                        }
                    }
                    if (nimmEs) {
                        // The entry is replaced by the KKabel wrapper, which is what
                        // updatePortTable and CableSelectionHandler test for with instanceof.
                        cable.set(i, kk);
                    } else {
                        cable.remove(i);
                    }
                } else if (!checkCable(inst, port2Anz, ctError)) {
                    cable.remove(i);
                }
            } else {
                cable.remove(i);
            }
        }

        // The error is shown only when at least one cable failed the tapered-device check and no
        // cable is left. The message names the parent of the first selected port on side 1, and
        // the dialog is posted with invokeLater because this code runs on the worker thread.
        if (ctError[0] && cable.isEmpty()) {
            String msg = String.format(
                  RESOURCE.getString("68a112bc-0083-4316-a723-91f44ceb28a1"),
                  this.kaData.getPoiListSelected(1).get(0).getPoi().getParentInstance().getName());
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                  msg,
                  RESOURCE.getString("17c1f4d2-1b15-415f-bef7-14aa1b30afe2"),
                  JOptionPane.ERROR_MESSAGE));
        }
    }

    /**
     * Runs on the worker thread. It clears the table on the Swing thread while keeping the single
     * selected cable, stores the port types of the current selections, looks up the cables between
     * the two end nodes, filters them, and fills the table on the Swing thread. The one-element
     * array carries the remembered cable out of the lambda.
     */
    private void fillCableTable() throws InterruptedException {
        Instance[] lastSelected = {null};
        ConnectionUtil.runOnSwingThread(() -> lastSelected[0] = resetCableModel());

        // Interruption check between clearing the table and the database work.
        ThreadUtil.checkCurrentThreadIsntInterrupted();

        // Without selected ports on both sides the cable table stays empty.
        if (!this.kaData.getPoiListSelected(0).isEmpty()
              && !this.kaData.getPoiListSelected(1).isEmpty()) {
            //0 = L; 1 = R
            //TKNTapered wird für die Spitze eintragen
            Tkn[] tknLR = getPortInstanceTkns();
            //aktuelle Porttypen merken
            for (int seite = 0; seite < 2; seite++) {
                // For each side, the port type of each selected port is looked up on the Swing
                // thread, the side's PrListSelected is cleared, and the new port-type list is
                // stored; checkCable later reads side 1's list for T1N.
                List<PortType> ptList = new ArrayList<>(2);
                for (PoiConnect pc : this.kaData.getPoiListSelected(seite)) {
                    ConnectionUtil.runOnSwingThread(() -> ptList.add(ConnectionUtil.getPorttyp(this, pc.getPoi())));
                }
                this.kaData.getPrListSelected(seite).clear();
                this.kaData.setPtListSelected(ptList, seite);
            }
            // For a tapered connection, the right-hand end node is replaced by the tapered TKN.
            tknLR[1] = this.kaData.isConnTapered()
                  ? this.kaData.getTknTapered() : tknLR[1];

            List<Instance> cable = getCableforLocation(tknLR);
            checkCable(cable);
            ConnectionUtil.runOnSwingThread(() -> updateCableModel(cable, lastSelected[0]));
        }
    }

    /**
     * For each side, takes the first non-null TKN among the roots of the selected ports' parents;
     * later ports are looked at only while the slot is still null, and a side stays null if none
     * has one.
     */
    private Tkn[] getPortInstanceTkns() {
        Tkn[] tknLR = {null, null};
        for (int seite = 0; seite < 2; seite++) {
            for (PoiConnect pc : this.kaData.getPoiListSelected(seite)) {
                Tkn tkn = getTkn(pc.getPoi().getParentInstance());
                if (Objects.isNull(tknLR[seite])) {
                    tknLR[seite] = tkn;
                }
            }
        }
        return tknLR;
    }

    /**
     * Returns null when the instance has no root instance.
     */
    private Tkn getTkn(Instance instance) {
        Tkn tkn = null;
        Instance root = ConnectionUtil.getRootInstance(instance);
        if (root != null) {
            tkn = root.getTkn();
        }
        return tkn;
    }

    private List<Instance> getCableforLocation(Tkn[] tknLR) {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

        // The database is queried only when both end nodes are known; otherwise the shared
        // immutable empty list is returned, which checkCable leaves untouched because its loop has
        // nothing to visit.
        if (Objects.nonNull(tknLR[0]) && Objects.nonNull(tknLR[1])) {
            return KaMethods.getInstance(db).getCablebyEndNodes(tknLR[0], tknLR[1]);
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Appends rows only for KKabel entries; the table was already cleared by
     * CableSelectionHandler. Normally ports are paired by index up to the smaller side, so 4
     * side-0 ports and 3 side-1 ports give 3 rows. For T1N there is one row per side-1 port, and
     * each row uses the first side-0 port.
     */
    private void updatePortTable(List<Instance> cable) {
        DefaultTableModel model = (DefaultTableModel) this.tableCablePorts.getModel();
        this.tableCablePorts.getSelectionModel().removeListSelectionListener(portSelectionHandler);
        cable.stream()
            .filter(inst -> inst instanceof KKabel)
            .map(inst -> (KKabel) inst)
            .forEachOrdered(kkabel -> {
                int size = Math.min(kkabel.getPois(0).size(), kkabel.getPois(1).size());

                // Tapered-Connection
                if (this.kaData.getConnType().equals(ConnType.T1N)) {
                    size = kkabel.getPois(1).size();
                }

                for (int i = 0; i < size; i++) {
                    Object[] rowData = new Object[3];
                    // Defaults to the first side-0 port, which is the value kept for T1N; for
                    // every other connection type it is replaced by the port at the same index.
                    PortInstance poi0 = kkabel.getPois(0).get(0);
                    PortInstance poi1 = kkabel.getPois(1).get(i);
                    if (!this.kaData.getConnType().equals(ConnType.T1N)) {
                        poi0 = kkabel.getPois(0).get(i);
                    }
                    rowData[0] = kkabel;
                    rowData[1] = poi0;
                    rowData[2] = poi1;
                    model.addRow(rowData);
                }
            });
        this.tableCablePorts.getSelectionModel().addListSelectionListener(portSelectionHandler);
    }

    /**
     * Rebuilds the lines table with one row per wire of each selected cable, filtered by protocol
     * and wire type in the same way as in checkCable.
     */
    private void updateLineTable(List<Instance> cable) {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        KaMethods km = KaMethods.getInstance(db);

        DefaultTableModel model = (DefaultTableModel) this.tableCableLines.getModel();

        Protocol protocol = null;
        WireType wireType = null;
        if (!KaData.NO_PROTOCOL.equals(this.kaData.getProtocol())) {
            protocol = this.kaData.getProtocol();
        }
        if (!KaOptions.NO_WIRETYPE.equals(this.kaData.getWireType())) {
            wireType = this.kaData.getWireType();
        }

        this.tableCableLines.getSelectionModel().removeListSelectionListener(wireSelectionHandler);
        clearTableModel(this.tableCableLines);
        for (Instance inst : cable) {
            List<Wire> wires = km.getWires(inst, protocol, wireType);
            wires.stream()
                .map(wire -> new Object[]{inst, wire})
                .forEachOrdered(row -> model.addRow(row));
        }
        this.tableCableLines.getSelectionModel().addListSelectionListener(wireSelectionHandler);
    }

    /**
     * getSelectedRow returns the lowest selected row, so only that cable is stored, even when
     * several cables are selected.
     */
    private void getSelectedCable() {
        int row = this.tableCables.getSelectedRow();
        if (row >= 0) {
            DefaultTableModel model = (DefaultTableModel) this.tableCables.getModel();
            Instance cable = (Instance) model.getValueAt(this.tableCables.convertRowIndexToModel(row), 0);
            if (cable != null) {
                this.kaData.setCable(cable);
            }
        }
    }

    /**
     * Rebuilds the wire-to-port-index map. For a tapered connection the index is the wire's model
     * row. Otherwise it is the first unused pair of selected ports whose end nodes match the
     * cable's ends; portIndices marks pairs as used, so with two matching pairs the first wire
     * gets 0, the second 1, and a third gets -1 and is left out.
     */
    private void getSelectedLines() {
        DefaultTableModel model = (DefaultTableModel) this.tableCableLines.getModel();
        int[] rows = this.tableCableLines.getSelectedRows();
        List<Integer> portIndices = new ArrayList<>(2);

        this.kaData.getWireMapSelected().clear();
        for (int row = 0; row < rows.length; row++) {
            int index = this.tableCableLines.convertRowIndexToModel(rows[row]);
            Instance cable = (Instance) model.getValueAt(index, 0);
            int portIndex = index;
            //bei Mehrfachauflage muss ein Portindex zur Endposition des Kabels passen
            if (!this.kaData.isConnTapered()) {
                portIndex = getFittingIndexInSelectedPorts(portIndices, cable);
            }
            if (portIndex >= 0) {
                Wire wire = (Wire) model.getValueAt(index, 1);
                this.kaData.getWireMapSelected().put(wire, portIndex);
            }
        }
    }

    /**
     * A failed lookup of the cable ends is logged and returns -1, so that wire is left out of the
     * map.
     */
    private int getFittingIndexInSelectedPorts(List<Integer> portIndices, Instance cable) {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        try {
            Map.Entry<Tkn, Tkn> cableEnds = CableInstanceMethods.getInstance(db).getKtiLage(cable);
            return getFittingIndexInSelectedPorts(portIndices, cableEnds);
        } catch (SQLException ex) {
            Logger.getLogger(KaCable.class.getName()).
                  log(Level.SEVERE, null, ex);
            return -1;
        }
    }

    /**
     * Walks the port pairs up to the smaller side list and returns the first unused pair whose
     * TKNs equal the cable ends in either orientation, recording it in portIndices; it returns -1
     * when no pair matches.
     */
    private int getFittingIndexInSelectedPorts(List<Integer> portIndices, Map.Entry<Tkn, Tkn> cableEnds) {
        Tkn[] tknLR = {null, null};
        int size = Math.min(this.kaData.getPoiListSelected(0).size(),
              this.kaData.getPoiListSelected(1).size());
        for (int index = 0; index < size; index++) {
            if (!portIndices.contains(index)) {
                PoiConnect pc0 = this.kaData.getPoiListSelected(0).get(index);
                PoiConnect pc1 = this.kaData.getPoiListSelected(1).get(index);
                tknLR[0] = getTkn(pc0.getPoi().getParentInstance());
                tknLR[1] = getTkn(pc1.getPoi().getParentInstance());
                if ((tknLR[0].equals(cableEnds.getKey())
                      && tknLR[1].equals(cableEnds.getValue()))
                      || (tknLR[1].equals(cableEnds.getKey())
                      && tknLR[0].equals(cableEnds.getValue()))) {
                    portIndices.add(Integer.valueOf(index));
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds both KK port lists from the selected rows, using column 1 for side 0 and column 2
     * for side 1, so entries at the same position in the two lists come from the same row.
     */
    private void getSelectedPorts() {
        DefaultTableModel model = (DefaultTableModel) this.tableCablePorts.getModel();
        int[] rows = this.tableCablePorts.getSelectedRows();
        for (int i = 0; i < 2; i++) {
            //alte Einträge löschen
            this.kaData.getKkpoiListSelected(i).clear();
            for (int row = 0; row < rows.length; row++) {
                int index = this.tableCablePorts.convertRowIndexToModel(rows[row]);
                PortInstance poi = (PortInstance) model.getValueAt(index, i + 1);
                this.kaData.getKkpoiListSelected(i).add(poi);
            }
        }
    }

    /**
     * Cancels an unfinished fill with interruption and calls get so the cancellation is completed;
     * the exceptions expected from a cancelled or interrupted task are ignored. The reference is
     * then dropped.
     */
    private void interruptFuture() {
        if (this.future != null) {
            if (!this.future.isDone()) {
                this.future.cancel(true);
                try {
                    this.future.get();
                } catch (CancellationException | InterruptedException | ExecutionException e) {
                }
            }
            this.future = null;
        }
    }

    private void wireTypeChanged() {
        startFillCableTable();
    }

    private void connectionTaskChanged() {
        startFillCableTable();
    }

    /**
     * Selects all rows only when the table has any.
     */
    private void selectAll(JTable table) {
        if (table.getModel().getRowCount() > 0) {
            table.selectAll();
        }
    }

    /**
     * Any running fill is cancelled before the new one is submitted; the cast is needed because
     * submitting a Runnable returns a wildcard Future.
     */
    private void startFillCableTable() {
        interruptFuture();
        FillCableTableRunnable fctr = new FillCableTableRunnable();
        this.future = (Future<Void>) this.threadPool.submit(fctr);
    }

    /**
     * Created on the first call and reused afterwards. A changed port list on either side starts a
     * new fill. setPatchData always stores the selected cable, then stores either wires or port
     * pairs, depending on the connectWire flag set by CableSelectionHandler.
     */
    public PatchDataListener getPatchDataListener() {
        if (this.patchDataListener == null) {
            this.patchDataListener = new PatchDataAdapter() {
                @Override
                public void poiListChanged(int seite) {
                    startFillCableTable();
                }

                @Override
                public void setPatchData() {
                    getSelectedCable();
                    if (kaData.isConnectWire()) {
                        getSelectedLines();
                    } else {
                        getSelectedPorts();
                    }
                }
            };
        }
        return this.patchDataListener;
    }

    /**
     * Ignores events while the selection is still adjusting and events while the database is not
     * connected. It clears both detail tables and requires that all selected cables are of the
     * same kind, either all KKabel or none; a mix stops processing and shows an error only if the
     * window is visible. It then sets the connection mode, shows the matching card, fills it, and
     * disables the connect action until a detail row is selected.
     */
    class CableSelectionHandler implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()
                  && ConnectionModule.getInstance().getConnectionSupport()
                  .getDatabase().isConnected()) {
                clearTableModel(tableCableLines);
                clearTableModel(tableCablePorts);
                DefaultTableModel model = (DefaultTableModel) tableCables.getModel();
                int[] selectedRows = tableCables.getSelectedRows();

                if (selectedRows.length > 0) {
                    boolean isKK = true;
                    boolean ok = true;
                    for (int row = 0; ok && row < selectedRows.length; row++) {
                        Instance inst = (Instance) model.getValueAt(tableCables.convertRowIndexToModel(selectedRows[row]), 0);
                        if (row == 0) {
                            isKK = inst instanceof KKabel;
                        } else if (isKK != inst instanceof KKabel) {
                            Window parent = SwingUtilities.getWindowAncestor(KaCable.this);
                            //Fehlerdialog nur bei sichtbarem Fenster anzeigen
                            if (parent.isVisible()) {
                                JOptionPane.showMessageDialog(parent,
                                      RESOURCE.getString("92e12749-4e6c-4853-a786-a6ebc9f5709c"),
                                      TITLE,
                                      JOptionPane.ERROR_MESSAGE);
                            }
                            ok = false;
                        }
                    }
                    if (ok) {
                        // Plain cables are connected through wires and KKabel cables through
                        // ports, so the lines card is shown for plain cables.
                        kaData.setConnectWire(!isKK);
                        toggleCardPanel(!isKK);

                        List<Instance> cable = new ArrayList<>(2);
                        for (int row = 0; row < selectedRows.length; row++) {
                            Instance inst = (Instance) model.getValueAt(tableCables.convertRowIndexToModel(selectedRows[row]), 0);
                            cable.add(inst);
                        }
                        if (isKK) {
                            updatePortTable(cable);
                        } else {
                            updateLineTable(cable);
                        }
                        //werden je nach Position wieder geändert
                        kaData.fireEnableConnectAction(false);
                    }
                }
            }
        }
    }

    /**
     * Shared by the lines and ports tables: the connect action is enabled only when the table has
     * rows and at least one of them is selected.
     */
    class SelectionHandler implements ListSelectionListener {

        private final JTable table;

        public SelectionHandler(JTable table) {
            this.table = table;
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                DefaultTableModel model = (DefaultTableModel) table.getModel();
                int[] selectedRows = table.getSelectedRows();
                kaData.fireEnableConnectAction(model.getRowCount() > 0
                      && selectedRows.length > 0);
            }
        }
    }

    /**
     * Runs one fill on the worker thread; an interrupted fill just ends without touching the
     * future.
     */
    class FillCableTableRunnable implements Runnable {

        @Override
        public void run() {
            try {
                fillCableTable();
                // Clears the stored future after a normal run, but only if it is a finished
                // task, so a newer queued fill is kept.
                SwingUtilities.invokeLater(() -> {
                    if (future != null && future.isDone()) {
                        future = null; // future auf null setzen
                    }
                });

            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Both keys start a new fill; the wire-type key is matched exactly, while the connection-task
     * key is matched without regard to case.
     */
    class PropertyChangeHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String key = evt.getPropertyName();
            if (key != null) {
                if (key.equals("KEY_WIRETYPE")) {
                    wireTypeChanged();
                } else if (key.equalsIgnoreCase("KEY_CONNECTIONTASK")) {
                    connectionTaskChanged();
                }
            }
        }
    }

}
