/*
 * Lets the user pick one or more port instances that match a port name on a given side of a patch
 * connection, grouped by their parent component. doModal starts a background thread that queries
 * matching ports and their components into poiList and ktiList. It then hands over to the event
 * thread, which fills the upper components table sorted by name and selects the first entry.
 * Choosing a component rebuilds the lower ports table from poiList, and selecting ports enables
 * the get command. The caller reads the outcome from the doModal return value and the chosen ports
 * from getSelection.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Dialogfenster für eine Mehrfachauswahl von Ports in der Patcherie.<br>
 *
 */
public class ChoosePortDialog extends Dialog implements ListSelectionListener {

    private static final long serialVersionUID = 8984949192368091306L;
    
    /**
     * Public keys under which ConnectionSupport supplies the icons for the get and select-all
     * commands.
     */
    public static final String KEY_ADD_ICON = "ChoosePortDialog.AddIcon";
    public static final String KEY_ALL_ICON = "ChoosePortDialog.AllIcon";
    
    /**
     * Preference branch for this dialog's DefaultAppData, where the split divider position is kept
     * under KEY_SPLIT.
     */
    private static final String DIALOGBRANCH = "patchen/choosePortDialog";

    private static final String KEY_SPLIT = "ChoosePortDialogSplit";

    /**
     * Action-map keys. The input map binds Enter, Escape and Ctrl+A to them, and the get and
     * select-all keys are also stored as values inside their actions, which lets the enable
     * methods find the panel whose action map they update.
     */
    private static final String KEY_CMDCLOSE = "ChoosePortDialogKeyCmdClose";
    private static final String KEY_CMDGET = "ChoosePortDialogKeyCmdGet";
    private static final String KEY_CMDSELECTALL = "ChoosePortDialogKeyCmdSelectAll";

    /**
     * Texts come from the patch bundle in PatchDialog's package, not from a bundle beside this
     * class.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle
        .getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");

    private final PatchData patchData;

    private RibbonAction cmdClose;
    private RibbonAction cmdGet;
    private RibbonAction cmdSelectAll;
    private ActionPanel actionPanel;

    /**
     * Outcome returned by doModal: 0 after a get with ports selected, and 2 after close, cancel or
     * a get with nothing selected. Closing the window only hides the dialog, so the value stays as
     * last set, which is initially -1.
     */
    private int returnAction = -1;

    /**
     * Current background search, kept so that a new search or a close can interrupt it.
     */
    protected Thread searchListThread;

    /**
     * Filled by the search thread with one Instance per distinct component and one PortInstance
     * per matching row. initModels reads them on the event thread, and it is queued only after the
     * search has returned.
     */
    private final List<Instance> ktiList = new ArrayList<>(2);
    private final List<PortInstance> poiList = new ArrayList<>(2);

    /**
     * Single-column headers. Each table row holds the NetObject itself, which
     * ColumnTableCellRenderer displays.
     */
    private final Object[] headerComponents = new Object[] { RESOURCE.getString("f6ede95d-a409-4b54-84a1-adfa21d868b4") };
    private final Object[] headerPorts = new Object[] { RESOURCE.getString("0a21acad-8b81-48b2-a050-9e8fbe177896") };

    private javax.swing.JTable tableComponents;
    private javax.swing.JTable tablePorts;

    /**
     * Builds the whole UI at once; no search runs until doModal is called.
     */
    public ChoosePortDialog(Component parent, PatchData patchData) {
        super(SwingUtilities.getWindowAncestor(parent), RESOURCE.getString("aae677da-11a7-426f-b7f9-0e8aa116b5e5"), "ChoosePortDialog", 500);
        this.patchData = patchData;
        appData = new DefaultAppData(DIALOGBRANCH);
        init();
    }

    private void init() {

        // Window close only hides the dialog; unlike doClose, it neither interrupts the search nor
        // sets returnAction.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                setVisible(false); // hide the Dialog
            }
        });

        JPanel pa = new JPanel(new BorderLayout());
        pa.setBorder(BorderFactory.createEmptyBorder());

        // Alpha connections get a toolbar with close, get and select-all. Otherwise an action
        // panel with cancel and get is used, and cmdSelectAll stays null.
        if (patchData.isAlphaConnection()) {
            pa.add(createToolBar(), BorderLayout.NORTH);
        }
        pa.add(createTableSplit(), BorderLayout.CENTER);
        if (!patchData.isAlphaConnection()) {
            pa.add(createActionPanel(), BorderLayout.SOUTH);
        }

        InputMap imwf = pa.getInputMap(JComponent.WHEN_FOCUSED);
        InputMap imww = pa.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Escape is bound both when the panel has focus and anywhere in the window, while Enter
        // and Ctrl+A fire only when the panel itself has focus.
        imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), KEY_CMDGET);
        imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMDCLOSE);
        imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), KEY_CMDSELECTALL);
        imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMDCLOSE);

        // Stores the panel inside the action so that enableCmdGet can reach its action map. cmdGet
        // must already exist here; getCmdGet creates it, reached from the toolbar or from
        // ActionPanel.createRibbonActions.
        cmdGet.putValue(KEY_CMDGET, pa);
        if (cmdSelectAll != null) {
            cmdSelectAll.putValue(KEY_CMDSELECTALL, pa);
        }

        // Close is always mapped, whereas get and select-all are mapped only while they are
        // enabled (see enableCmdGet).
        pa.getActionMap().put(KEY_CMDCLOSE, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doClose();
            }
        });

        // Puts null into the action map for the get and select-all keys, so Enter and Ctrl+A do
        // nothing until a selection exists.
        enableCmdGet(false); // Initial disabled
        enableCmdSelectAll(false);

        // The glass pane covers the dialog during the search. Its keyPressed override keeps Escape
        // working, so a running search can still be aborted.
        getRootPane().setGlassPane(new DisabledGlassPane() {
            private static final long serialVersionUID = 1L;

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    ChoosePortDialog.this.doClose();
                }
                super.keyPressed(e);
            }
        });
        getContentPane().add(pa);
        pack();
    }

    /**
     * Looks up the root pane's glass pane and either activates it with the waiting text or
     * deactivates it. Nothing happens when the glass pane is not a DisabledGlassPane. The search
     * thread calls this through invokeLater.
     */
    public void showGlassPane(boolean b) {
        Optional.ofNullable(SwingUtilities.getRootPane(this))
            .map(JRootPane::getGlassPane)
            .filter(c -> c instanceof DisabledGlassPane)
            .map(c -> (DisabledGlassPane) c)
            .ifPresent((glassPane) -> {
                if (b) {
                    glassPane.activate(RESOURCE.getString("78878b28-d979-4769-ab48-b1216fc624c6"));
                } else {
                    glassPane.deactivate();
                }
            });
    }

    /**
     * Lazily creates the get action once, so the toolbar and the action panel share one instance
     * and enableCmdGet affects whichever of them shows it.
     */
    private RibbonAction getCmdGet() {
        if (cmdGet == null) {
            ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
            cmdGet = new RibbonAction(RESOURCE.getString("35987621-49de-41c3-8c30-ef3a21727bad"),
                connSupp.getIcon(KEY_ADD_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon(KEY_ADD_ICON, ImgSize.LARGE.getSize()),
                RESOURCE.getString("a463fa68-589c-4346-adc8-25d3015bd97f"));
            cmdGet.addActionListener(e -> doGet());
        }
        return cmdGet;
    }

    /**
     * Builds the alpha toolbar with icon-only buttons (TextPosition.NONE): close, the shared get
     * action, a separator, then select-all.
     */
    private JPanel createToolBar() {
        JPanel tbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        String sz = RESOURCE.getString("7342c9e3-07fa-434a-8e2a-e2b89bc01293");
        String lb = RESOURCE.getString("c237eef6-a7f7-4f06-8f72-4706f3641330");
        cmdClose = new RibbonAction(sz, IfcaImg.getIcon(IconName.CLOSE, ImgSize.SMALL), IfcaImg.getIcon(IconName.CLOSE, ImgSize.LARGE), lb);
        cmdClose.addActionListener(e -> doClose());
        RibbonButton btn = new RibbonButton(cmdClose);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        btn = new RibbonButton(getCmdGet());
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        tb.addSeparator();

        sz = RESOURCE.getString("ee4520c3-b4e6-4e92-8615-3d4d61c52b4d");
        lb = RESOURCE.getString("ae83cdae-757b-4915-ab10-25e0f0ccd1d1");
        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        cmdSelectAll = new RibbonAction(sz, connSupp.getIcon(KEY_ALL_ICON, ImgSize.SMALL.getSize()),
            connSupp.getIcon(KEY_ALL_ICON, ImgSize.LARGE.getSize()), lb);
        cmdSelectAll.addActionListener(e -> doSelectAll());
        btn = new RibbonButton(cmdSelectAll);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);
        tbPanel.add(tb);
        return tbPanel;
    }

    /**
     * Created once. The panel's single cancel action closes the dialog the same way as Escape.
     */
    private ActionPanel createActionPanel() {

        if (Objects.isNull(actionPanel)) {

            actionPanel = new ActionPanel();
            actionPanel.addSingleActionListener((e) -> doClose());
        }
        return actionPanel;
    }

    /**
     * The upper pane holds the components table and the lower pane holds the ports table.
     */
    private javax.swing.JSplitPane createTableSplit() {
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, createTables(true), createTables(false));
        split.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The listener is added before the stored position is applied, so every divider move,
        // including the initial one, is written back to appData. 150 is used when nothing has been
        // stored yet.
        split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (evt) -> {
            JSplitPane split1 = (JSplitPane) evt.getSource();
            appData.setInt(KEY_SPLIT, split1.getDividerLocation());
        });
        int divLoc = appData.getInt(KEY_SPLIT, 150);
        split.setDividerLocation(divLoc);
        return split;
    }

    /**
     * Builds one read-only single-column table and stores it in tableComponents or tablePorts;
     * both selection models report to valueChanged. Only the components table is limited to single
     * selection, so the ports table keeps JTable's default multi-selection, which select-all and
     * getSelection rely on.
     */
    private javax.swing.JScrollPane createTables(boolean forComponent) {
        DefaultTableModel model = new DefaultTableModel(forComponent ? headerComponents : headerPorts, 0) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new javax.swing.JTable(model);
        if (forComponent) {
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        table.getSelectionModel().addListSelectionListener(this);
        JScrollPane sListScroll = new javax.swing.JScrollPane(table);

        table.getColumnModel().getColumn(0).setCellRenderer(new ColumnTableCellRenderer());

        if (forComponent) {
            tableComponents = table;
        } else {
            tablePorts = table;
        }

        return sListScroll;
    }

    /**
     * Appends one row per object in list order, with the object itself in column 0, so callers
     * sort beforehand.
     */
    private void setModelData(DefaultTableModel dtm, List<NetObject> data) {
        data.stream()
            .map((no) -> new Object[] { no })
            .forEachOrdered((row) -> {
                dtm.addRow(row);
            });
    }

    /**
     * Interrupts a running search through ThreadUtil, then hides the dialog with outcome 2.
     */
    private void doClose() {
        ThreadUtil.interruptThread(searchListThread, 500);
        returnAction = 2;
        setVisible(false);
    }

    /**
     * Outcome 0 only when at least one port row is selected. The chosen ports are read afterwards
     * through getSelection.
     */
    private void doGet() {
        if (portsSelected()) {
            returnAction = 0;
        } else {
            returnAction = 2;
        }
        setVisible(false);
    }

    /**
     * Selecting all fires valueChanged on the ports selection model, which then enables get.
     */
    private void doSelectAll() {
        if (tablePorts.getModel().getRowCount() > 0) {
            tablePorts.selectAll();
        }
    }

    /**
     * Rebuilds the ports table for the first selected component. It clears all rows from the end,
     * then keeps the poiList entries whose parent instance id equals that component's id, sorted
     * by name. The listener is detached meanwhile so that removing rows fires no valueChanged; the
     * caller handles the get state.
     */
    private void setPortModel() {
        List<NetObject> data = new ArrayList<>(2);

        DefaultTableModel modelPorts = (DefaultTableModel) tablePorts.getModel();
        tablePorts.getSelectionModel().removeListSelectionListener(this); // no selection events while the model is rebuilt
        int i;
        while ((i = modelPorts.getRowCount()) > 0) {
            modelPorts.removeRow(i - 1);
        }

        int[] rows = tableComponents.getSelectedRows();
        if (rows.length > 0 && tableComponents.getRowCount() > 0) {
            DefaultTableModel modelComponents = (DefaultTableModel) tableComponents.getModel();
            // Selection indices are view indices, so they are converted before the model is read.
            Object o = modelComponents.getValueAt(tableComponents.convertRowIndexToModel(rows[0]), 0);
            if (o instanceof Instance) {
                poiList.forEach((poi) -> {
                    long kti_id_p = poi.getParentInstance().getId();
                    if (kti_id_p == ((Instance) o).getId()) {
                        data.add(poi);
                    }
                });
            }
        }

        // Plain String.compareTo is case-sensitive and character-wise, so "Port10" sorts before
        // "Port2" and "B1" sorts before "a1".
        Collections.sort(data, (o1, o2) -> {
            return o1.getName().compareTo(o2.getName());
        });
        setModelData(modelPorts, data);
        tablePorts.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Runs on the event thread after the search. The listener is reattached before the first row
     * is selected, so that selection fires valueChanged, which disables get and builds the ports
     * table. The final setPortModel also leaves the ports table empty when no component was found.
     */
    private void initModels() {
        List<NetObject> data = new ArrayList<>(2);
        DefaultTableModel modelComponents = (DefaultTableModel) tableComponents.getModel();

        tableComponents.getSelectionModel().removeListSelectionListener(this);
        ktiList.forEach((instance) -> {
            data.add(instance);
        });
        Collections.sort(data, (o1, o2) -> {
            return o1.getName().compareTo(o2.getName());
        });
        setModelData(modelComponents, data);
        tableComponents.getSelectionModel().addListSelectionListener(this);
        if (data.size() > 0) {
            tableComponents.getSelectionModel().setSelectionInterval(0, 0);
        }

        setPortModel();
    }

    /**
     * Starts the background search, then shows the dialog through the inherited doModal and
     * returns returnAction once that call returns; 0 means getSelection holds the chosen ports.
     * side selects the position passed to patchData.getPoiLage.
     */
    public int doModal(String portName, int side) {
        getSearchListThread(portName, side);
        super.doModal();
        return returnAction;
    }

    private boolean portsSelected() {
        return tablePorts.getSelectedRowCount() > 0;
    }

    /**
     * Converts each selected view row to its model row and collects only PortInstance values, in
     * view order. The list is empty when nothing is selected.
     */
    public List<PortInstance> getSelection() {
        List<PortInstance> list = new ArrayList<>(2);
        int[] rows = tablePorts.getSelectedRows();
        DefaultTableModel modelPorts = (DefaultTableModel) tablePorts.getModel();
        for (int row : rows) {
            Object o = modelPorts.getValueAt(tablePorts.convertRowIndexToModel(row), 0);
            if (o instanceof PortInstance) {
                list.add((PortInstance) o);
            }
        }
        return list;
    }

    /**
     * Besides enabling the action, maps or unmaps it for Ctrl+A in the panel stored under
     * KEY_CMDSELECTALL. This is skipped without a toolbar, where cmdSelectAll is null.
     */
    private void enableCmdSelectAll(boolean enable) {
        if (cmdSelectAll != null) {
            cmdSelectAll.setEnabled(enable);
            Object o = cmdSelectAll.getValue(KEY_CMDSELECTALL);
            if (o != null && o instanceof JPanel) {
                ((JPanel) o).getActionMap().put(KEY_CMDSELECTALL, enable ? cmdSelectAll : null);
            }
        }
    }

    /**
     * Same pattern for Enter: a null entry in the action map leaves the key binding without
     * effect.
     */
    private void enableCmdGet(boolean enable) {
        cmdGet.setEnabled(enable);
        Object o = cmdGet.getValue(KEY_CMDGET);
        if (o != null && o instanceof JPanel) {
            ((JPanel) o).getActionMap().put(KEY_CMDGET, enable ? cmdGet : null);
        }
    }

    /**
     * Queries ports whose name matches portName and whose lowercased position equals the symbol
     * for the given side, ordered by component id, and appends them to poiList and ktiList. For
     * alpha connections portName is a LIKE pattern; otherwise it is a case-insensitive regular
     * expression.
     */
    private void getSearchList(String portName, int seite) throws InterruptedException {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        InstanceMethods im = InstanceMethods.getInstance(db);
        PortInstanceMethods pim = PortInstanceMethods.getInstance(db);

        String like = patchData.isAlphaConnection() ? "POI_NAME like ?" : "REGEXP_LIKE(POI_NAME, ?, 'i')";
        // The %s is replaced by the chosen match condition before db.prepareSql processes the
        // statement.
        String sql = "select POI_ID, KTI_ID from INFOCABLE.POI~ where %s and lower(POI_LAGE)=? order by KTI_ID";

        sql = String.format(sql, like);

        // Interrupt checks before the query and on every row end the search with
        // InterruptedException. An SQLException is only logged, and rows read up to that point
        // stay in the lists.
        ThreadUtil.checkCurrentThreadIsntInterrupted();

        try (Statement s = db.createStatement();
            PreparedStatement ps = s.getConnection().prepareStatement(db.prepareSql(sql))) {
            ps.setString(1, portName);
            ps.setString(2, String.valueOf(patchData.getPoiLage(seite).getSymbol()));
            try (ResultSet rs = ps.executeQuery()) {
                if (rs != null) {
                    // Rows are ordered by KTI_ID, so each component is loaded once, when the id
                    // changes. For example, ids 7, 7, 9 load instance 7 on the first row and
                    // instance 9 on the third.
                    long kti_id_last = 0;
                    while (rs.next()) {
                        ThreadUtil.checkCurrentThreadIsntInterrupted();
                        long poi_id = rs.getLong("POI_ID"),
                            kti_id = rs.getLong("KTI_ID");
                        PortInstance poi = pim.getPortInstance(poi_id);
                        poiList.add(poi);

                        if (kti_id_last != kti_id) {
                            Instance instance = im.getInstanceById(kti_id);
                            ktiList.add(instance);
                            kti_id_last = kti_id;
                        }
                    }
                }
            }
        } catch (java.sql.SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Synchronized on the dialog, so two calls cannot interleave between interrupting the previous
     * thread and storing the new one.
     */
    private synchronized void getSearchListThread(String portName, int side) {
        // 1st: abort process that might have been started before
        ThreadUtil.interruptThread(searchListThread, 500);
        searchListThread = new Thread(new SearchListThread(portName, side), "SearchListThread");
        searchListThread.start();
    }

    /**
     * Ignores adjusting events. A change in the components table disables get and rebuilds the
     * ports table. A change in the ports table enables get exactly when ports are selected. In
     * both cases select-all is enabled only while the ports table has rows.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (e.getSource().equals(tableComponents.getSelectionModel())) {
                enableCmdGet(false);
            }

            // The cast holds because JTable installs a DefaultListSelectionModel by default.
            DefaultListSelectionModel lsm = (DefaultListSelectionModel) tablePorts.getSelectionModel();
            if (e.getSource().equals(lsm)) { // selection changed in the ports table
                enableCmdGet(portsSelected());
            } else {
                setPortModel();
            }
            enableCmdSelectAll(tablePorts.getRowCount() > 0);
        }
    }

    /**
     * Shows each NetObject by its name with an icon. For an Instance, the icon comes from its
     * catalog object's structure and is skipped when there is no catalog object; for a
     * PortInstance, it comes from its occupancy.
     */
    private class ColumnTableCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = -6651230628742759078L;

        ColumnTableCellRenderer() {}

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Called first so that the default selection and focus colours and borders are applied
            // before the text and icon are replaced.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
            if (value instanceof NetObject) {
                NetObject no = (NetObject) value;
                setValue(no.getName());
                if (no instanceof Instance) {
                    Instance instance = (Instance) value;
                    CatalogObject co = instance.getCatalogObject();
                    if (co != null) {
                        setIcon(connSupp.getIcon(co.getStructure(), ImgSize.SMALL.getSize()));
                    }

                } else if (no instanceof PortInstance) {
                    PortInstance poi = (PortInstance) value;
                    setIcon(connSupp.getIcon(poi.getPortOccupy(), ImgSize.SMALL.getSize()));
                }
            }
            return this;
        }

        /**
         * Falls back to the cell text as tooltip when none is set; if that text is blank, no
         * tooltip appears.
         */
        @Override
        public String getToolTipText() {
            return Optional.ofNullable(super.getToolTipText())
                .orElseGet(() -> Optional.ofNullable(getText())
                .filter((text) -> text.trim().length() > 0)
                .orElse(null));
        }
    }

    /**
     * Cancel-type SingleActionPanel whose extra action is the shared get command from getCmdGet.
     */
    private class ActionPanel extends SingleActionPanel {

        private static final long serialVersionUID = -7898642967214227807L;

        private ActionPanel() {
            super(ActionType.CANCEL);
        }

        @Override
        protected Collection<RibbonAction> createRibbonActions() {
            return Stream.of(ChoosePortDialog.this.getCmdGet())
                .collect(Collectors.toCollection(ArrayList::new));
        }
    }

    /**
     * Runnable für die Suche im Hintergrund.
     *
     */
    private class SearchListThread implements Runnable {

        private final String portName;
        private final int side;

        private SearchListThread(String portName, int side) {
            this.portName = portName;
            this.side = side;
        }

        @Override
        public void run() {
            try {
                // The search runs on this thread; the glass pane and the tables are updated on the
                // event thread, and the glass pane blocks input while the lists fill.
                SwingUtilities.invokeLater(() -> showGlassPane(true));
                getSearchList(portName, side);
                // Queued after the glass pane is activated and before it is deactivated in
                // finally, so the tables are filled while input is still blocked. When the search
                // is interrupted, this step is skipped.
                SwingUtilities.invokeLater(() -> initModels());
            } catch (InterruptedException | ConcurrentModificationException e) {
                // hier wird der Thread nur beendet
            } finally {
                // Runs on every exit, so an aborted search or one that failed on SQL still removes
                // the glass pane.
                SwingUtilities.invokeLater(() -> showGlassPane(false));
            }
        }
    }

}
