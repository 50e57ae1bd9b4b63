/*
 * Shows a modal picker for port instances. The user narrows a building or area, a floor, a class
 * and a component through combo boxes, and the ports found fill a sortable two-column table.
 * Construction builds the layout and starts a background thread that refreshes the building box.
 * setGAuswahl starts a second thread that waits for the first and then applies a stored choice on
 * the event thread. Combo changes go through one shared ActionHandler into updateEtagen and the
 * subclass hook updateComponents. fillPorttable loads one instance's ports. doModal blocks until
 * the dialog is hidden and then returns the result code that was recorded.
 */
package de.daldavik.infocable.modules.connections.muxpatch.view;

import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.muxpatch.MuxPatchen;
import de.daldavik.infocable.modules.connections.muxpatch.model.GAuswahl;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.modules.connections.patch.view.AbstractIsSelection;
import de.daldavik.infocable.modules.connections.patch.view.SelectByBuildingRenderer;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public abstract class AbstractBuildungPorts extends Dialog {
    private static final long serialVersionUID = 1L;
    
    /**
     * The text bundle is found under the package path of MuxPatchen, so every subclass shares the
     * same bundle with its own dialog texts.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(MuxPatchen.class.getName()) + "/muxpatch");
    
    /**
     * Key passed to ConnectionSupport.getIcon to fetch the small and large icons of the accept
     * button in the toolbar.
     */
    public static final String KEY_ADD_ICON = "GebaeudePortauswahl.AddIcon";
    
    /**
     * The two column headers: column 0 holds the PortInstance itself and column 1 holds its
     * location symbol as a one-character string.
     */
    private static final Object[] HEADERS = {AbstractBuildungPorts.RESOURCE.getString("c3cfe537-3735-46ef-a189-26b195699dd9"),
                                               AbstractBuildungPorts.RESOURCE.getString("1633ede3-4d35-430e-a76e-fe2d97b72014")};

    protected static final String KEY_CMDCLOSE = "ChoosePortDialogKeyClose";
    
    protected static final String KEY_CMDACCEPT = "ChoosePortDialogKeyAccept";
    
    protected RibbonAction cmdClose;
    
    protected RibbonAction cmdAccept;
    
    protected JTable tablePorts;
    
    protected JComboBox<Object> cbGeb;
    
    protected JComboBox<Object> cbEtg;
    
    protected JComboBox<Object> cbClass;
    
    /**
     * When this is null, fillPorttable lists every port. Otherwise it keeps only the ports whose
     * location equals this one.
     */
    private Location portLocation = null;
    
    protected final ActionListener actionListener = new ActionHandler();
    
    /**
     * Picks the layout. When true, a toolbar with close and accept buttons goes on top. When
     * false, the panel from createSouth goes at the bottom and no toolbar is built.
     */
    private final boolean asVersion;
    
    /**
     * Holds the running refresh of the building box. The thread sets it back to null when it ends,
     * so InitGAuswahlThread can tell whether it must wait.
     */
    private Thread changePlanningThread = null;
    
    private Thread initGAuswahlThread;

    /**
     * Result of doModal. 0 means accepted with at least one row selected, 2 means closed or
     * accepted with nothing selected, and -1 means the window was closed by the window frame.
     */
    private int returnAction = -1;

    
    /**
     * The owner is the window that contains parent rather than parent itself. init runs last, so
     * the asVersion flag is already set when the content is built.
     */
    public AbstractBuildungPorts(Component parent, boolean asVersion) {
        super(SwingUtilities.getWindowAncestor(parent), RESOURCE.getString("d514208a-b35d-4317-9028-69a1a1b5682a"),
            "GebaeudePortauswahl", 400);
        this.asVersion = asVersion;
        init();
    }

    private void init() {
        // Closing through the window frame only hides the dialog. returnAction is left untouched
        // here, so doModal returns -1 in that case.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
        setType(Window.Type.UTILITY);
        createContent();
        // Started after createContent because the background refresh fills cbGeb and cbEtg, which
        // must already exist.
        changePlanningInThread();
    }
    
    protected abstract JComboBox<Object> createComponentComboBox();
    
    protected abstract void updateComponents();

    protected abstract void initGAuswahlComp0();

    /**
     * The reset to -1 comes first so that a result from an earlier showing cannot leak through.
     * setVisible(true) on a modal dialog blocks until doClose, doAccept or the window close hides
     * it.
     */
    public int doModal() { 
        returnAction = -1;
        setModal(true);
        setVisible(true);            
        return returnAction;         
    }   
    
    public void setSelectionMode(int selectionMode) {
        tablePorts.getSelectionModel().setSelectionMode(selectionMode);
    }
    
    public void setPortLocation(Location location) {
        this.portLocation = location;
    }
            
    public void setGAuswahl(GAuswahl gauswahl) {
        initGAuswahlInThread(gauswahl);
    }
 
    /**
     * Builds a fresh GAuswahl from the current combo choices. It starts with no file, ids 0 and
     * ClassType.ALLE. A Building sets both the file and the building id. An Area sets only the
     * file, so its building id stays 0.
     */
    public GAuswahl getGAuswahl() {
        GAuswahl gauswahl = new GAuswahl(null, 0, 0, null, ClassType.ALLE);
        Object o = cbGeb.getSelectedItem();
        if (o instanceof Building poi) {
            gauswahl.setCompFile(poi.getCompFile());
            gauswahl.setGeb_id(poi.getId());
        } else if (o instanceof Area poi) {
            gauswahl.setCompFile(poi.getCompFile());
        }
        // The floor is read only when a real building was chosen. For an area, or for a
        // non-building first entry, the floor id stays 0 even if cbEtg shows a Floor.
        if (gauswahl.getGeb_id() > 0) {
            o = cbEtg.getSelectedItem();
            if (o instanceof Floor) {
                gauswahl.setEtg_id(((Floor) o).getId());
            }
        }
        o = cbClass.getSelectedItem();
        if (o instanceof ClassType ct) {
            gauswahl.setClassType(ct);
        }
        return gauswahl;
    }
 
    /**
     * Sorting is on, so each selected view row is mapped to its model row before column 0 is read.
     * Example: if the sort shows model row 3 first, selecting view row 0 returns the port of model
     * row 3. With nothing selected the list is empty.
     */
    public List<PortInstance> getSelection() {
        List<PortInstance> list = new ArrayList<PortInstance>(2);
        int[] rows = tablePorts.getSelectedRows();
        DefaultTableModel model = (DefaultTableModel) tablePorts.getModel();
        for (int row : rows) {
            PortInstance poi = (PortInstance) model.getValueAt(tablePorts.convertRowIndexToModel(row), 0);
            list.add(poi);
        }
        return list;
    }
    
    public void planningChanged() {
        changePlanningInThread();
    }
    
    private void createContent() {   
        JPanel pa = new JPanel(new BorderLayout());
        pa.setBorder(BorderFactory.createEmptyBorder());
        // In toolbar mode cmdClose and cmdAccept are created here. Without it, both stay null
        // unless a subclass sets them.
        if(asVersion) pa.add(createToolBar(), BorderLayout.NORTH);
        pa.add(createCenter(), BorderLayout.CENTER);
        if(!asVersion) pa.add(createSouth(), BorderLayout.SOUTH);
        // Runs after the toolbar is built, because getCloseAction and getAcceptAction return the
        // actions that the toolbar created.
        linkCloseActionToInputMap(pa);
        getContentPane().add(pa);
        setResizable(false);
        this.pack();
    }
    
    private JPanel createToolBar() {
        JPanel tbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        
        String tt = RESOURCE.getString("5d04b958-1895-4e56-9a22-1b7517b38610");
        cmdClose = new RibbonAction("Close", 
                IfcaImg.getIcon(IconName.CLOSE, ImgSize.SMALL),
                IfcaImg.getIcon(IconName.CLOSE, ImgSize.LARGE), tt);
        cmdClose.addActionListener(actionListener);
        RibbonButton btn = new RibbonButton(cmdClose);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);
        
        tt = RESOURCE.getString("e3982957-28be-44c1-9e80-f1914d4631e1");
        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        cmdAccept = new RibbonAction("Get",
                connSupp.getIcon(KEY_ADD_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon(KEY_ADD_ICON, ImgSize.LARGE.getSize()),
                tt);
        cmdAccept.addActionListener(actionListener);
        btn = new RibbonButton(cmdAccept);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);
        
        tbPanel.add(tb);
        return tbPanel;
    }
    
    /**
     * Binds Escape to the close action and Enter to the accept action. Each key is bound both
     * while the panel has focus and while any part of the window has focus, so the keys work
     * whatever component is focused.
     */
    private void linkCloseActionToInputMap(JPanel parent) {
        InputMap imwf = parent.getInputMap(JComponent.WHEN_FOCUSED);
        InputMap imww = parent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMDCLOSE);
        imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMDCLOSE);
        parent.getActionMap().put(KEY_CMDCLOSE, getCloseAction());
        imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), KEY_CMDACCEPT);
        imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), KEY_CMDACCEPT);
        parent.getActionMap().put(KEY_CMDACCEPT, getAcceptAction());
    }
    
    private JPanel createCenter() {
        JPanel panel = new JPanel(new RiverLayout());
        panel.add(createTable());
        panel.add("vtop hfill", createComboBoxes());
        return panel;        
    }

    /**
     * Hook for subclasses. It is only added to the layout when asVersion is false.
     */
    protected JPanel createSouth() { // für überschreiben
        return null;
    }
    
    /**
     * Subclasses can override this and getCloseAction to bind Enter and Escape to actions of their
     * own.
     */
    protected AbstractAction getAcceptAction() {
        return cmdAccept;
    }
    
    protected AbstractAction getCloseAction() {
        return cmdClose;
    }

    private JScrollPane createTable() {
        // Cells are read-only, so the table only offers selection. A double click or Enter never
        // starts an editor.
        DefaultTableModel model = new DefaultTableModel(HEADERS, 0) {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };    
        tablePorts = new JTable(model);
        TableColumn tc = tablePorts.getColumnModel().getColumn(1);
        tc.setMaxWidth(40);
        tablePorts.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // A double click accepts only in single selection mode. In multi selection mode a
            // double click must not close the dialog with a partial selection.
            if (tablePorts.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                if (SwingUtilities.isLeftMouseButton(e)) {                
                    if (e.getClickCount() > 1) {
                        if (portsSelected())
                            doAccept();
                    }
                }
            }
        }
        });
        // Column 0 stores the PortInstance object, and this renderer shows its name instead. The
        // sorter still compares the stored objects.
        tablePorts.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 3364364345073060780L;

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (value instanceof PortInstance) 
                    value = ((PortInstance) value).getName();
                setValue(value);
                return this;
            }    
            // Falls back to the shown text as the tooltip when none is set, so clipped port names
            // can still be read in full. Blank text gives null, and then no tooltip appears.
            public String getToolTipText() {
                return Optional.ofNullable(super.getToolTipText())
                        .orElseGet(() -> Optional.ofNullable(getText())
                                .filter(text -> text.trim().length() > 0)
                                .orElse(null));
            }
        });
        tablePorts.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
            private static final long serialVersionUID = -6366284866765823119L;

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (value instanceof String) {
                    // Only the first character is looked at. 'h' and 'v' are replaced by bundle
                    // texts, and any other symbol is shown unchanged.
                    char lage = ((String) value).charAt(0);
                    switch (lage) {
                    case 'h':
                        value = AbstractBuildungPorts.RESOURCE.getString("831911ca-e6c1-46e4-86cc-a01789bf181b");
                        break;
                    case 'v':
                        value = AbstractBuildungPorts.RESOURCE.getString("819c1c9e-89dd-4c29-ab3f-2f8c8431f9d2");
                        break;
                    }        
                    setValue(value);
                }
                return this;
            }
            public String getToolTipText() {
                return Optional.ofNullable(super.getToolTipText())
                        .orElseGet(() -> Optional.ofNullable(getText())
                                .filter(text -> text.trim().length() > 0)
                                .orElse(null));
            }
        });
        // Keeps the accept action enabled only while rows are selected.
        tablePorts.getSelectionModel().addListSelectionListener(new TableSelectionHandler());
        tablePorts.setAutoCreateRowSorter(true);
        // Toggling the same column twice sets it as the primary sort key ascending and then
        // reverses it, so rows start sorted by location symbol in descending order. For example,
        // 'v' rows come before 'h' rows.
        tablePorts.getRowSorter().toggleSortOrder(1);
        tablePorts.getRowSorter().toggleSortOrder(1); 
        JScrollPane sListScroll = new JScrollPane(tablePorts);
        sListScroll.setPreferredSize(new Dimension(200, 210));
        return sListScroll;
    }
    
    private JPanel createComboBoxes() {
        JPanel panel = new JPanel(new RiverLayout());
        cbGeb = new JComboBox<Object>();
        cbEtg = new JComboBox<Object>();
        cbClass = new JComboBox<Object>();
        // The component box comes from the subclass and is created here, before the shared
        // renderer is assigned to it.
        JComboBox<Object> cbComp = createComponentComboBox();

        SelectByBuildingRenderer cbRenderer = new SelectByBuildingRenderer();
        cbGeb.setRenderer(cbRenderer);
        cbEtg.setRenderer(cbRenderer);
        cbClass.setRenderer(cbRenderer);
        cbComp.setRenderer(cbRenderer);

        // The models are initialised with the shared listener, so changes in the building, floor
        // and class boxes reach ActionHandler.
        AbstractIsSelection.initCBModel(actionListener, cbGeb, cbEtg);
        AbstractIsSelection.initCBModelClass(actionListener, cbClass);

        panel.add("vcenter", new JLabel(RESOURCE.getString("39419345-287b-4112-a57d-89bdf4ae0e51")));
        panel.add("tab vcenter hfill", cbGeb);
        panel.add("br vcenter", new JLabel(RESOURCE.getString("7d39957c-930c-4354-9868-6690d3548b65")));
        panel.add("tab vcenter hfill", cbEtg);
        panel.add("br vcenter", new JLabel(RESOURCE.getString("67e9f116-9272-4350-89a0-5752e66d0feb")));
        panel.add("tab vcenter hfill", cbClass);
        panel.add("br vcenter", new JLabel(RESOURCE.getString("6421e07c-ca01-4eec-89d1-44c6db90f4e0")));
        panel.add("tab vcenter hfill", cbComp);
        return panel;
    }
    
    /**
     * Rebuilds the floor box for the chosen building. The components are refreshed only when
     * AbstractIsSelection reports a change.
     */
    private void updateEtagen() {
        if (AbstractIsSelection.updateEtagen(actionListener, cbGeb, cbEtg, true))
            updateComponents();
    }
       
    /**
     * Removes rows from the last to the first until the model is empty. Each step removes index
     * count minus one, so no index ever goes out of range.
     */
    private void clearPorts() {
        int i;
        DefaultTableModel model = (DefaultTableModel) tablePorts.getModel();
        while ((i = model.getRowCount()) > 0)
            model.removeRow(i - 1);
    }
    
    /**
     * InitGAuswahlThread runs this on the event thread, where a newer selection is queued behind
     * it and overwrites what it set. The interrupt checks between steps read the event thread's
     * flag; when it is set, InterruptedException propagates.
     */
    protected void initGAuswahl(GAuswahl gauswahl, boolean[] settings)
            throws InterruptedException, SQLException {
        // Old ports are cleared first so that no rows from the earlier choice stay visible while
        // the boxes are being set.
        clearPorts();
        if (gauswahl.getGeb_id() > 0) 
            AbstractIsSelection.setBuilding(actionListener, cbGeb, cbEtg, gauswahl.getGeb_id(), gauswahl.getEtg_id());
        else {
            // With neither a building nor a file, the boxes are reset to their first entries
            // through the subclass hook. The class box is reset only when ALLE was stored. The
            // method then returns early, so the floor and class steps below never run.
            if (gauswahl.getCompFile() == null) {
                initGAuswahlComp0();
                cbGeb.setSelectedIndex(0);
                if (gauswahl.getClassType().equals(ClassType.ALLE))
                    cbClass.setSelectedIndex(0);
                enableAccept();
                return;
            } else 
                AbstractIsSelection.setArea(actionListener, cbGeb, cbEtg, gauswahl.getCompFile());
        }
        ThreadUtil.checkCurrentThreadIsntInterrupted();
        // A floor is applied only when a floor id was stored. settings[0] records whether setFloor
        // found it, and settings[1] records the same for the class.
        if (gauswahl.getEtg_id() > 0) {
            boolean allClasses = gauswahl.getClassType().equals(ClassType.ALLE);
            settings[0] = AbstractIsSelection.setFloor(actionListener, cbEtg, gauswahl.getEtg_id(), allClasses) != null;
        }
        ThreadUtil.checkCurrentThreadIsntInterrupted();
        settings[1] = AbstractIsSelection.setClass(actionListener, cbClass, gauswahl.getInstance(), gauswahl.getClassType()) != null;
        enableAccept();
    }  
 
    /**
     * Loads the ports of inst from the connection database, keeping only those that pass the
     * portLocation filter. Column 1 gets the location symbol as a string. The first row is then
     * preselected, so the accept action becomes enabled whenever any port is listed.
     */
    protected void fillPorttable(Instance inst) {
        try {
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
            Collection<PortInstance> poiList = pim.getInstancePortInstances(inst);

            DefaultTableModel model = (DefaultTableModel) tablePorts.getModel();
            clearPorts();
            if (poiList != null) {
                poiList.stream()
                .filter(p -> (portLocation == null) || p.getLocation().equals(portLocation))
                .forEach(p -> {
                    Object[] rowData = new Object[2];
                    rowData[0] = p;
                    rowData[1] = String.valueOf(p.getLocation().getSymbol());                    
                    model.addRow(rowData);
                });
            }
            if (model.getRowCount() > 0)
                tablePorts.getSelectionModel().setSelectionInterval(0, 0);
        } catch (SQLException ex) {
            // Only the database lookup before clearPorts can throw here, so on failure the earlier
            // rows stay in place. enableAccept below still runs.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        enableAccept();
    }    

    /**
     * The null check is needed because cmdAccept exists only when the toolbar was built. The
     * return value reports the selection state either way.
     */
    protected boolean enableAccept() {
        boolean enable = portsSelected();
        if (Objects.nonNull(cmdAccept)) {
            cmdAccept.setEnabled(enable);
        }
        return enable;
    }
    
    private boolean portsSelected() {
        return tablePorts.getSelectedRowCount() > 0;
    }

    protected void doClose() {
        returnAction = 2;
        setVisible(false);
    }

    /**
     * Accepting with nothing selected is treated like closing, so a caller never sees 0 together
     * with an empty getSelection.
     */
    protected void doAccept() {
        if (portsSelected()) {
            returnAction = 0;
        } else {
            returnAction = 2;
        }
        setVisible(false);
    }
    
    /**
     * Synchronized so that two fast calls cannot both start a thread. The previous refresh is
     * handed to ThreadUtil.interruptThread with 500 before its field is replaced by a new thread.
     */
    protected synchronized void changePlanningInThread() {
        ThreadUtil.interruptThread(changePlanningThread, 500);
        changePlanningThread = new Thread(new ChangePlanningThread(), "ChangePlanningThread");
        changePlanningThread.start();
    }
    
    /**
     * Does nothing while the database is disconnected. The interrupt checks let a newer refresh
     * stop this one between steps. The floor model is reset only when updateGebaeude reports that
     * the building list changed. pack then resizes the dialog to fit the new entries.
     */
    protected void changePlanning() throws InterruptedException, SQLException{
        if (ConnectionModule.getInstance().getConnectionSupport().getDatabase().isConnected()) {
            ThreadUtil.checkCurrentThreadIsntInterrupted();
            if (AbstractIsSelection.updateGebaeude(actionListener, cbGeb)) {
                AbstractIsSelection.initCBModel(actionListener, cbEtg);
            }
            ThreadUtil.checkCurrentThreadIsntInterrupted();
            this.pack();
        }
    }
    
    /**
     * Works like changePlanningInThread but for applying a stored choice. A newer setGAuswahl call
     * first interrupts the run still pending.
     */
    private synchronized void initGAuswahlInThread(GAuswahl gauswahl) {
        ThreadUtil.interruptThread(initGAuswahlThread, 500);
        initGAuswahlThread = new Thread(new InitGAuswahlThread(gauswahl), "InitGAuswahlThread");
        initGAuswahlThread.start();
    }
    
    /**
     * An InterruptedException means a newer refresh replaced this one, so it ends silently. SQL
     * errors are logged.
     */
    private class ChangePlanningThread implements Runnable {
        @Override
        public void run()  {           
            try {
                changePlanning();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException e) {
            } finally {
                // Cleared in every case so that InitGAuswahlThread does not wait on a finished
                // thread.
                changePlanningThread = null;
            }
        } 
    }
    /* Thread zum gecheckten initieren der Auswahl (Gebaeude, Etage)
     */
    private class InitGAuswahlThread implements Runnable {
        GAuswahl gauswahl;

        public InitGAuswahlThread(GAuswahl gauswahl) {
            this.gauswahl = gauswahl;
        }
        
        @Override
        public void run() {
            try {
                // The choice is applied once the planning thread has put the buildings in their box.
                Thread planningThread = changePlanningThread;
                if (planningThread != null)
                    planningThread.join();
                // initGAuswahl touches Swing components, so it runs on the event thread. This
                // thread waits for it to finish, and the flags it writes are discarded.
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        initGAuswahl(gauswahl, new boolean[]{false, false, false});
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    } catch (InterruptedException e) {
                    }
                });
            } catch (InvocationTargetException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * Dispatches on the event source. The building box rebuilds the floors, the floor and class
     * boxes refresh the components, and any other source is ignored.
     */
    class ActionHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            if (o.equals(cmdClose))
                doClose();
            else if (o.equals(cmdAccept))
                doAccept();
            else if (o.equals(cbGeb))
                updateEtagen();
            else if (o.equals(cbEtg))
                updateComponents();  
            else if (o.equals(cbClass))
                updateComponents();
        }
    }
    
    /**
     * Events where the value is still adjusting are skipped, so a mouse drag updates the accept
     * action once, when the selection settles.
     */
    private class TableSelectionHandler implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting())
                enableAccept();
        }
    }

}
