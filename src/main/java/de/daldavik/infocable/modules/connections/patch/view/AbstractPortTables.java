/*
 * Provides a two-sided Swing panel in which each side lists the ports of racks or other instances
 * picked in scene views or in a tree, as the base class for concrete patch views; side 0 is the
 * left and side 1 the right. A ribbon band per side offers single or fence picking in Rack,
 * Schacht and Net views through a mouse monitor that hides the window while picking, plus a
 * tree-selection button and sort and direction choices. A pick ends in handleSelection or
 * selectionChanged, which fill patchData's instance list for the side and call fillPortlist; that
 * loads root data and starts a background thread running the subclass's portlistFill, while sort
 * or direction changes start updateModel in another thread. Helpers query the database for
 * mounting data, transit ports and port positions, and keep scene highlights and tree entries in
 * step when rows are removed.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.message.MessageUtil;
import de.daldavik.core.ui.ribbon.Ribbon;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonChoiceButton;
import de.daldavik.core.ui.ribbon.RibbonPopupWindowPosition;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.geom.app.selection.IfcaSelectionMouseMonitorListener;
import de.daldavik.infocable.geom.util.SceneObjectCollector;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Chassis;
import de.daldavik.infocable.model.catalog.Rack;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.event.PlanningListener;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.connections.patch.model.EinbauData;
import de.daldavik.infocable.modules.connections.patch.model.EnableFlag;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.FreePort;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;
import de.daldavik.infocable.modules.connections.patch.util.PortLageUtil;
import de.daldavik.infocable.modules.connections.patch.util.PortSortUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.vecmath.Point3d;

/**
 * Generic over the row type T, which subclasses create through getNewInstance; the arrays and
 * lists below are indexed by side, 0 or 1, and patchData holds the per-side state shared with
 * subclasses.
 */
public abstract class AbstractPortTables<T extends PoiConnect> extends JPanel
        implements PlanningListener, ListSelectionListener {

    private static final long serialVersionUID = 3221514713267315623L;

    /**
     * The bundle path is built from PatchDialog's package, so both classes read the same patch
     * bundle.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");

    public static final String KEY_TREE_ICON = "AbstractPortTables.TreeIcon";
    public static final String KEY_SELECTRACK_ICON = "AbstractPortTables.SelectRackIcon";
    public static final String KEY_SELECTRACKMULTI_ICON = "AbstractPortTables.SelectRackMultiIcon";
    public static final String KEY_APPLY_ICON = "AbstractPortTables.ApplyIcon";
    /**
     * Shown in status bar texts and message dialogs when a port fails the lock status check.
     */
    private final Icon warningIcon = IfcaImg.getIcon(IconName.WARNING, ImgSize.SMALL);
    
    /**
     * KEY_SELECTIONMODE is stored on each rack action and read by the monitor's setMode;
     * KEY_SELECTIONSIDE is stored on the stop action each time the stop dialog opens.
     */
    protected static final String KEY_SELECTIONMODE = "SELECTIONMODE";
    protected static final String KEY_SELECTIONSIDE = "SELECTIONSIDE";

    /**
     * Header order of the left table; headers2 holds the same two headers swapped, so the right
     * table mirrors the left.
     */
    protected Object[] headers1 = {RESOURCE.getString("1a41995d-8881-41b8-82a9-507a8fe64313"), 
        RESOURCE.getString("febcc42e-2d47-4a75-bdc6-e1fa4295203b")};
    protected Object[] headers2 = {RESOURCE.getString("febcc42e-2d47-4a75-bdc6-e1fa4295203b"), 
        RESOURCE.getString("1a41995d-8881-41b8-82a9-507a8fe64313")};

    /**
     * Filled by createTable with each table's scroll pane and handed to ComponentHandler and
     * PatchUtil for column resizing.
     */
    protected HashMap<JTable, JScrollPane> scrollMap = new HashMap(2);

    /**
     * Filled by createTable; both entries must exist before clearModel, planningChanged or the
     * window-closing listener run.
     */
    protected JTable[] table = new JTable[2];
    private final RibbonChoiceButton[] btnSort = new RibbonChoiceButton[2];
    private final RibbonChoiceButton[] btnDir = new RibbonChoiceButton[2];
    /**
     * Per-side collections of the ports and root instances currently highlighted;
     * removePortInModel drops entries as rows leave.
     */
    protected Collection<PortInstance>[] highlightPorts = new Collection[2];
    protected Collection<Instance>[] highlightRoots = new Collection[2];
    /**
     * The rack choice button of side 1, kept so subclasses can reach it.
     */
    protected RibbonChoiceButton btnRightRack;

    private RibbonAction cmdStop;

    /**
     * One stop dialog shared by both sides, created lazily by showStopDialog;
     * activeMonitorListener is the monitor that opened it last.
     */
    private JDialog dialog = null;
    private PortTablesMouseMonitorListener activeMonitorListener = null;
    protected int defaultSelectionMode;
    protected PatchData patchData;
    private final Optional<RibbonStatusbar> statusBar;
    
    /**
     * One thread each for fills and model updates, shared by both sides, so starting a new one
     * interrupts the previous one whatever its side.
     */
    protected Thread updateModelThread;
    protected Thread fillportlistThread;
    /**
     * Row objects per side, handed out by getPoiList.
     */
    private final List<T> pcLeft = new ArrayList(2);
    private final List<T> pcRight = new ArrayList(2);
    private PatchDataListener patchDataListener = null;

    private PoiPatchSorter poiPatchSorter;

    /**
     * Mouse monitor bound to one rack action; rackOnlySelection limits the accepted views, seite
     * is the side whose list a pick fills, and mode is refreshed from the action when monitoring
     * starts and whenever the mouse enters a view.
     */
    private class PortTablesMouseMonitorListener extends IfcaSelectionMouseMonitorListener {

        boolean rackOnlySelection;
        int seite;
        
        SceneSelectionMode mode = SceneSelectionMode.FENCE;

        /**
         * Filter handed to the view by setPredicate: ports whose occupancy symbol isn't 'w' must
         * pass the lock check, other suppliers pass when they carry an Instance that is neither a
         * PathWay nor an Opening, and objects that are no InstanceSupplier never pass.
         */
        Predicate<SceneObject> sceneObjectFilter = s -> {
            if (s instanceof InstanceSupplier) {
                Object o = ((InstanceSupplier) s).getInstance();
                if (o instanceof PortInstance && ((PortInstance) o).getPortOccupy().getSymbol() != 'w') {
                    return checkStatus(s, mode);
                }
                return o instanceof Instance && !(o instanceof PathWay) && !(o instanceof Opening);
            }
            return false;
        };

        /**
         * The Primitive selection type is passed up; both flags stay fixed for the listener's
         * life.
         */
        private PortTablesMouseMonitorListener(Action action, boolean rackOnlySelection, int seite) {
            super(action, SceneViewSelectionType.Primitive);
            this.rackOnlySelection = rackOnlySelection;
            this.seite = seite;
        }

        @Override
        public void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> jSceneViewPanels) {
            super.viewMonitoringStarted(jSceneViewPanels);

            // Collects every observed scene view this listener accepts, independent of the panels
            // passed in.
            JSceneViewPanel<?, ?>[] ifcaViews = SceneViewObserver
                    .getInstance()
                    .stream(JSceneViewPanel.class)
                    .filter(v -> acceptSceneView(v))
                    .toArray(JSceneViewPanel[]::new);

            // With no accepted view, a message is shown and monitoring is stopped on a later
            // event-queue pass instead of inside this start callback.
            if (ifcaViews.length > 0) {

                /* Save current selection modes and clear the selections. */
                jSceneViewPanels.forEach(v -> v.putClientProperty("AbstractPortTable.OldSelectionMode", v.getSceneSelectionModel().getSelectionMode()));
                // Clearing first means a later pick holds only objects chosen during this session.
                jSceneViewPanels.stream().map(v -> v.getSceneSelectionModel()).forEach(s -> {
                    s.clearSelectedObjects();
                });

                // The mode must be read before the FENCE test; single mode needs no stop dialog
                // because selectionAdded ends the session itself.
                setMode();

                if (mode == SceneSelectionMode.FENCE) {

                    // Defaults to the first accepted view and switches to one that has focus, so
                    // the dialog appears at the view in use.
                    JSceneViewPanel<?, ?> jSceneViewPanel = ifcaViews[0];
                    for (JSceneViewPanel<?, ?> sceneViewPanel : ifcaViews) {
                        if (sceneViewPanel.hasFocus()) {
                            jSceneViewPanel = sceneViewPanel;
                            break;
                        }
                    }
                    showStopDialog(seite, jSceneViewPanel, this);
                }

                setStatusText();

                /* Hide the window while selecting in the scene view. */
                SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(AbstractPortTables.this).setVisible(false));

            } else {
                ConnectionModule.getInstance().showMsgNoRackview(SwingUtilities.getWindowAncestor(AbstractPortTables.this));
                SwingUtilities.invokeLater(() -> stopMouseMonitor());
            }
        }

        @Override
        protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> sceneGraphViewPanels) {
            /* Restore former selection mode. */
            sceneGraphViewPanels.forEach(v -> {
                // The mode saved at start is restored and the property cleared, so the next
                // session saves afresh; views without a saved mode keep their current mode.
                SceneSelectionMode selectionMode = (SceneSelectionMode) v.getClientProperty("AbstractPortTable.OldSelectionMode");
                v.putClientProperty("AbstractPortTable.OldSelectionMode", null);
                if (selectionMode != null) {
                    v.getSceneSelectionModel().setSelectionMode(selectionMode);
                }
                v.getSceneSelectionModel().clearSelectedObjects();
            });

            // The stop dialog is hidden whichever way monitoring ended.
            if (dialog != null && dialog.isVisible()) {
                dialog.setVisible(false);
            }

            /* Show the window again. */
            SwingUtilities.getWindowAncestor(AbstractPortTables.this).setVisible(true);

            // An empty string still installs an empty label; only null removes the status
            // component.
            setStatusText("");
            super.viewMonitoringStopped(sceneGraphViewPanels);
        }

        @Override
        public void mouseEntered(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d viewModelCoordinates, int modifiers) {
            // Mode and filter are reapplied each time the mouse enters a view, so any view entered
            // after the start also uses this listener's mode and predicate.
            super.mouseEntered(jSceneViewPanel, viewModelCoordinates, modifiers);

            setStatusText();

            setMode();
            jSceneViewPanel.getSceneSelectionModel().setSelectionMode(mode);
            setPredicate(sceneObjectFilter);
        }

        @Override
        public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneViewPanel) {
            // && binds tighter than ||, so Rack and Schacht views are always accepted and Net
            // views only when rackOnlySelection is false.
            return jSceneViewPanel.getSceneType() == SceneType.Rack
                    || jSceneViewPanel.getSceneType() == SceneType.Schacht
                    || jSceneViewPanel.getSceneType() == SceneType.Net && !rackOnlySelection;
        }

        @Override
        protected boolean shouldPickObject(JSceneViewPanel<?, ?> jSceneViewPanel, SceneObject sceneObject) {
            // The lock check runs only for objects the base class would pick.
            boolean rc = super.shouldPickObject(jSceneViewPanel, sceneObject);
            if(rc){
                rc = checkStatus(sceneObject, mode);
            }
            return rc;
        }

        /* 
         * In single selection mode the selection is handled directly after it was made
         * inside the view and the monitoring is stopped.
         */
        public void selectionAdded(SceneSelectionModel selectionModel, Collection<SceneObject> sceneObjects, boolean ctrlDownMask) {
            // In FENCE mode picks accumulate until the stop dialog's button calls handleSelection.
            if (mode == SceneSelectionMode.SINGLE) {
                AbstractPortTables.this.handleSelection(seite);
                stopMouseMonitor();
            }
        }

        /**
         * Returns true for ports that pass the LOCK_CHECKED_OUT and LOCK_CONNECTION check and for
         * other suppliers carrying an Instance. A failing port in FENCE mode raises a message
         * dialog naming it; in SINGLE mode only the status bar shows the warning, formatted with
         * an empty name. A passing port restores the default status text.
         */
        private boolean checkStatus(SceneObject sceneObject, SceneSelectionMode mode) {
            if (sceneObject instanceof InstanceSupplier) {
                Object o = ((InstanceSupplier) sceneObject).getInstance();
                if (o instanceof PortInstance && ((PortInstance) o).getPortOccupy().getSymbol() != 'w'){
                    PortInstance portInstance = (PortInstance) o;
                    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
                    PatchMethods patchMethods = PatchMethods.getInstance(db);
                    boolean ok = patchMethods.checkStatus(portInstance, 
                            BaseStatus.LOCK_CHECKED_OUT, BaseStatus.LOCK_CONNECTION);
                    if(!ok) {
                        if(mode == SceneSelectionMode.FENCE){
                            printStatusMessage(portInstance);
                        } else {
                            setStatusText(String.format(RESOURCE.getString("9311f337-b01a-4040-bb9e-1d55c17c2ce0"),""),
                                    warningIcon);
                        }
                    } else {
                        setStatusText();
                    }
                    return ok;
                } else {
                    return ((InstanceSupplier) sceneObject).getInstance() instanceof Instance;
                }
            }
            return false;
        }

        private void setMode() {
            // A missing value falls back to SINGLE, the same mode cmdRack[0] carries.
            mode = (SceneSelectionMode) getMonitorAction().getValue(KEY_SELECTIONMODE);
            if (mode == null) {
                mode = SceneSelectionMode.SINGLE;
            }
        }

        private void setStatusText(String text) {
            // The icon comes from getStatusIcon, which subclasses may override; the base returns
            // null.
            setStatusText(text, AbstractPortTables.this.getStatusIcon());
        }

        private void setStatusText(String text, Icon icon) {
            // With no status bar present every status update is skipped.
            statusBar.ifPresent(s -> {
                if (text != null) {
                    s.setStatusbarComponent(new JLabel(text, icon, JLabel.LEADING));
                } else {
                    s.setStatusbarComponent((JComponent) null);
                }
            });
        }
        
        private void setStatusText() {
            // Chooses one of four resource texts by mode and side.
            if (mode == SceneSelectionMode.FENCE) {
                setStatusText(RESOURCE.getString(seite == 0 ? "b13c1f0d-84a0-4e7b-bab6-3ffd1da302f8" : "4ff669e8-6dd3-4301-805a-9c1926bdf91f"));
            } else {
                setStatusText(RESOURCE.getString(seite == 0 ? "c5291012-1db6-4bf9-96ff-59edcda4d684" : "6644c795-7225-45d4-b48a-d3917d1c8298"));
            }
        }

    }

    /**
     * Registers a closing listener on patchData that empties both tables and hides this panel's
     * window, then gives each side empty highlight collections so later removals never meet null.
     */
    protected AbstractPortTables(PatchData patchData, Optional<RibbonStatusbar> statusBar) {
        this.patchData = patchData;
        this.statusBar = statusBar;
        patchData.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                for (int i = 0; i < 2; i++) {
                    clearModel(table[i]);
                }
                SwingUtilities.getWindowAncestor(AbstractPortTables.this).setVisible(false);
            }
        });
        for (int side = 0; side < 2; side++) {
            highlightPorts[side] = new ArrayList<>(2);
            highlightRoots[side] = new ArrayList<>(2);
        }
    }

    /**
     * Created on first use through the overridable createPoiPatchSorter and reused until
     * planningChanged clears it.
     */
    protected PoiPatchSorter getPoiPatchSorter() {
        if(poiPatchSorter == null) {
            poiPatchSorter = createPoiPatchSorter();
        }
        return poiPatchSorter;
    }

    /**
     * Built on first use by the subclass's createPatchDataListener and cached, so every caller
     * gets the same listener.
     */
    public PatchDataListener getPatchDataListener(){
        if(patchDataListener == null){
            patchDataListener = createPatchDataListener();
        }
        return patchDataListener;
    }

    /**
     * 
     * @param seite
     * @return either pcLeft or pcRight
     */
    protected List<T> getPoiList(int seite){
        return seite == 0 ? pcLeft : pcRight;
    }

    protected abstract PatchDataListener createPatchDataListener();

    protected PoiPatchSorter createPoiPatchSorter(){
        return new PoiPatchSorter(ConnectionModule.getInstance().getConnectionSupport().getDatabase());
    }

    /**
     * Same as getRibbonBand(seite, true), which keeps Net views out of rack picking.
     */
    protected JPanel getRibbonBand(int seite) {
        return getRibbonBand(seite,true);
    }

    protected Icon getStatusIcon() {
        return null;
    }

    /**
     * Builds a one-band ribbon for a side and returns its task panel. rackSelection false lets the
     * monitors accept Net views too. Subclasses append their own controls through add2RibbonBand
     * after the shared ones.
     */
    protected JPanel getRibbonBand(int seite, boolean rackSelection) {
        Ribbon ribbon = new Ribbon();
        RibbonTask rt = ribbon.getTask("task", true);
        RibbonBand rb;
        if (seite == 0) {
            rb = rt.getBand(RESOURCE.getString("67b30329-02e9-4ec1-bc1a-5c03d1f146cb"), true);
        } else {
            rb = rt.getBand(RESOURCE.getString("e9260eba-3e03-48fe-9c19-0c6cded63235"), true);
        }
        // Index 0 is the single-pick action and index 1 the fence action; one monitor listener is
        // built around each, and the references are not stored here.
        RibbonAction[] cmdRack = createRackActions(2);
        new PortTablesMouseMonitorListener(cmdRack[0], rackSelection, seite);
        new PortTablesMouseMonitorListener(cmdRack[1], rackSelection, seite);
        RibbonChoiceButton cbtn = new RibbonChoiceButton(RibbonPopupWindowPosition.LEFT,
                new JComponent[]{new RibbonToggleButton(cmdRack[0]), new RibbonToggleButton(cmdRack[1])});
        cbtn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        rb.add(cbtn);
        if (seite == 1) {
            btnRightRack = cbtn;
        }
        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        // The tree button appears only when the tree selection support can handle requests.
        if (connSupp.getTreeSelectionSupport().canHandle()) {
            String select_tree_tt = RESOURCE.getString("aeef23e7-e027-4458-8bab-d9df190228c2");
            RibbonAction tsAction = new RibbonAction("SelectTree",
                    connSupp.getIcon(KEY_TREE_ICON, ImgSize.SMALL.getSize()),
                    connSupp.getIcon(KEY_TREE_ICON, ImgSize.LARGE.getSize()),
                    select_tree_tt);
            tsAction.addActionListener(new TreeSelectionHandler(seite));
            RibbonButton btn = new RibbonButton(tsAction);
            btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
            rb.add(btn);
        }
        // sort order
        rb.addSeparator();
        // The sort type is written to patchData before the button is created, so both start at
        // Name for this side.
        PoiSortType poiSortType = PoiSortType.Name;
        patchData.setPoiSortType(poiSortType, seite);
        btnSort[seite] = PortSortUtil.createPortsorterButtion(new SortHandler(seite), poiSortType);
        rb.add(btnSort[seite]);
        // patch direction
        btnDir[seite] = PortLageUtil.createPortlageButtion(new LocationHandler(seite), !patchData.isAlphaConnection());
        rb.add(btnDir[seite]);
        // Choice index 1 is shown whenever this side's port location is anything but FRONT, so the
        // direction button matches patchData; the button's options depend on isAlphaConnection.
        if (!patchData.getPoiLage(seite).equals(Location.FRONT)) {
            btnDir[seite].setCurrent(1);
        }
        add2RibbonBand(rb, seite);
        return ribbon.getTask("task");
    }

    /**
     * numActions must be at least 2, since slots 0 and 1 are filled; any further slots stay null.
     * Both actions use the small icon for both sizes and a label prefixed by two spaces.
     */
    private RibbonAction[] createRackActions(int numActions) {
        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        RibbonAction[] cmdRack = new RibbonAction[numActions];
        String single_select_rack_tt = RESOURCE.getString("318c4d1d-d98d-41fe-803c-529ee432fe8d");
        String single_select_rack_txt = RESOURCE.getString("51842062-2a16-428e-b8e8-ab6bb1ff7e16");
        String multi_select_rack_tt = RESOURCE.getString("f8dcea20-b63d-4046-a8b8-bb2d4c04e3df");
        String multi_select_rack_txt = RESOURCE.getString("23e28f01-ae53-43f0-94a5-ffd0396d5fcd");
        String delta = "  ";
        cmdRack[0] = new RibbonAction(delta + single_select_rack_txt,
                connSupp.getIcon(KEY_SELECTRACK_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon(KEY_SELECTRACK_ICON, ImgSize.SMALL.getSize()),
                single_select_rack_tt);
        // This value is what setMode later reads to choose single or fence picking.
        cmdRack[0].putValue(KEY_SELECTIONMODE, SceneSelectionMode.SINGLE);
        cmdRack[1] = new RibbonAction(delta + multi_select_rack_txt,
                connSupp.getIcon(KEY_SELECTRACKMULTI_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon(KEY_SELECTRACKMULTI_ICON, ImgSize.SMALL.getSize()),
                multi_select_rack_tt);
        cmdRack[1].putValue(KEY_SELECTIONMODE, SceneSelectionMode.FENCE);
        return cmdRack;
    }

    
    /**
     * The created port table is stored in the array <code>table</code> at the location
     * which is given by seite.
     * 
     * @param seite
     * @param clazp
     * @param clazz
     * @param width
     * @param height
     * @return 
     */
    protected JScrollPane createTable(int seite, Class<?> clazp, Class<?> clazz,
            int width, int height) {
        // Side 0 gets headers1, any other side headers2.
        Object[] headers;
        if (seite == 0) {
            headers = headers1;
        } else {
            headers = headers2;
        }
        // Cells are read-only; rows change only through the model.
        DefaultTableModel defaultTableModel = new DefaultTableModel(headers, 0) {
            private static final long serialVersionUID = -282965489294952526L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

        };

        table[seite] = new JTable(defaultTableModel) {

            private static final long serialVersionUID = 8914088794124468307L;

            @Override
            public boolean getScrollableTracksViewportWidth() {
                // Tracks the viewport width only while the table is narrower than its parent, so a
                // wider table scrolls horizontally instead of being squeezed.
                return getPreferredSize().width < getParent().getWidth();
            }
            
            @Override
            public boolean isCellSelected(int row, int column) {
                // A row shows as selected only if its first EnableFlag cell is enabled; rows
                // without an EnableFlag keep the normal state. A selected row whose flag is
                // disabled therefore renders unselected.
                boolean isCellSelected = super.isCellSelected(row, column);

                for (int i = 0; i < table[seite].getColumnCount(); i++) {
                    Object o = getValueAt(row, i);
                    if (o instanceof EnableFlag) {
                        isCellSelected &= ((EnableFlag) o).isEnabled();
                        break;
                    }
                }
                return isCellSelected;
            }

        };
        
        table[seite].getTableHeader().setReorderingAllowed(false);
        table[seite].setFillsViewportHeight(true);
        table[seite].setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // This panel hears every selection change of both tables; clearModel detaches it for the
        // time of a clear.
        table[seite].getSelectionModel().addListSelectionListener(this);
        try {
            // The renderer class is built by reflection: with clazp given, its (clazp, int)
            // constructor receives this panel and the side, otherwise its (int) constructor
            // receives the side. Any failure is logged and the table keeps its default renderer.
            if (clazp != null) {
                Constructor<?> c = clazz.getConstructor(clazp, int.class);
                table[seite].setDefaultRenderer(Object.class, (DefaultTableCellRenderer) c.newInstance(this, seite));
            } else {
                Constructor<?> c = clazz.getConstructor(int.class);
                table[seite].setDefaultRenderer(Object.class, (DefaultTableCellRenderer) c.newInstance(seite));
            }
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException
                | InvocationTargetException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The scroll pane is registered in scrollMap so resize handling can find it by table.
        JScrollPane jScrollPane = new JScrollPane(table[seite]);
        jScrollPane.setPreferredSize(new Dimension(width, height));
        scrollMap.put(table[seite], jScrollPane);
        return jScrollPane;
    }

    private void showStopDialog(int seite, JSceneViewPanel<?, ?> jSceneViewPanel, 
            PortTablesMouseMonitorListener portTablesMouseMonitorListener) {
        // The dialog is owned by the window of the view passed on the first call.
        Window w = SwingUtilities.getWindowAncestor(jSceneViewPanel);
        // Built once; the stop action's listener keeps the monitor of the first call, while the
        // side and activeMonitorListener are refreshed on every call below.
        if (dialog == null) {
            dialog = new JDialog(w, RESOURCE.getString("9df79637-330b-4265-998c-a92f6f184a3f"));
            dialog.setType(Window.Type.UTILITY);
            // Closing the dialog by its frame ends the current session without applying the picks.
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    activeMonitorListener.stopMouseMonitor();
                }
            });
            JPanel panel = new JPanel(new RiverLayout());
            ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
            cmdStop = new RibbonAction(RESOURCE.getString("9df79637-330b-4265-998c-a92f6f184a3f"),
                    connSupp.getIcon(KEY_APPLY_ICON, ImgSize.SMALL.getSize()),
                    connSupp.getIcon(KEY_APPLY_ICON, ImgSize.LARGE.getSize()),
                    RESOURCE.getString("0e06e19c-c0da-486d-b9b1-195d4ce3d223"));
            cmdStop.addActionListener(new MultiSelectionHandler(portTablesMouseMonitorListener));
            RibbonButton btn = new RibbonButton(cmdStop);
            btn.setTextPosition(RibbonAbstractButton.TextPosition.RIGHT);
            panel.add(btn);
            dialog.setContentPane(panel);
            dialog.pack();
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dsize = dialog.getSize();
        // Screen-centered position, used only when no view is given; a 1920×1080 screen and a
        // 200×60 dialog give (860, 510).
        Point p = new Point((screenSize.width - dsize.width) / 2, (screenSize.height - dsize.height) / 2);

        /* Place the dialog at the upper left corner of the sceneView. */
        if (jSceneViewPanel != null) {
            p = jSceneViewPanel.getLocationOnScreen();
        }

        // A negative x is clamped to 0, so -1280 becomes 0; y is left as it is.
        if (p.x < 0) {
            p.x = 0;
        }
        dialog.setLocation(p);
        // Stored on every call so MultiSelectionHandler hands the right side to handleSelection.
        cmdStop.putValue(KEY_SELECTIONSIDE, seite);
        activeMonitorListener = portTablesMouseMonitorListener;
        dialog.setVisible(true);
    }

    /**
     * Shows the information about the signal paths of the selected rows.
     *
     * @param seite
     */
    protected void showSignals(int seite) {
        // Rows are mapped through convertRowIndexToModel so sorting of the view does not read the
        // wrong model row.
        DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
        int[] selectedRows = table[seite].getSelectedRows();
        List<SignalPath> swgList = null;
        for (int row = 0; row < selectedRows.length; row++) {
            if (swgList == null) {
                swgList = new ArrayList(2);
            }
            // A cell holds either one SignalPath or a list; a non-empty list counts only if its
            // first element is a SignalPath, and then the whole list is added.
            Object value = model.getValueAt(table[seite].convertRowIndexToModel(selectedRows[row]), getSwgColumn(seite));
            if (value instanceof SignalPath) {
                swgList.add((SignalPath) value);
            } else if (value instanceof List && ((List) value).size() > 0) {
                Object obj = ((List) value).get(0);
                if (obj instanceof SignalPath) {
                    swgList.addAll((List) value);
                }
            }
        }
        // With no selected rows or no signal paths no info is requested.
        if (swgList != null && !swgList.isEmpty()) {
            ConnectionModule.getInstance().getConnectionSupport().signalwegInfo(swgList);
        }
    }

    /**
     * Scroll the vertical scroll bar to the given row.
     *
     * @param selection
     * @param table
     */
    protected void scrollTable(int selection, JTable table) {
        Component c;
        // Walks up the parents to the nearest JScrollPane; if none is found nothing scrolls.
        for (c = table.getParent(); c != null; c = c.getParent()) {
            if (c instanceof JScrollPane) {
                break;
            }
        }
        if (c != null) {
            JScrollBar sb = ((JScrollPane) c).getVerticalScrollBar();
            // The offset is row height times row index minus one; at height 16 and row 10 the bar
            // goes to 159.
            int y = table.getRowHeight() * selection - 1;
            if (sb != null) {
                sb.setValue(y);
            }
        }
    }

    /**
     * Select all rows of a table.
     *
     * @param seite
     */
    protected void selectAll(int seite) {
        // selectAll is skipped on an empty model.
        if(table[seite].getModel().getRowCount() > 0){
            table[seite].selectAll();
        }
    }

    /**
     * Remove all rows and free the objects.
     *
     * @param table
     */
    protected void clearModel(JTable table) {
        // Detaching this listener keeps the clear from triggering this panel's selection handling
        // for each removed row; re-adding it afterwards restores normal selection handling.
        table.getSelectionModel().removeListSelectionListener(this);
        PatchUtil.clearModel(table);
        table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Column positions per side are delegated to PatchUtil; subclasses may override them.
     */
    protected int getPortColumn(int seite) {
        return PatchUtil.getPortColumn(seite);
    }

    protected int getEndPortColumn(int seite) {
        return PatchUtil.getEndPortColumn(seite);
    }

    protected int getSwgColumn(int seite) {
        return PatchUtil.getSwgColumn(seite);
    }

    /**
     * Header values in view order, one per column.
     */
    protected Object[] getColumnIdentifiers(JTable table) {
        Object[] identifiers = new Object[table.getColumnCount()];
        for (int i = 0; i < table.getColumnCount(); i++) {
            identifiers[i] = table.getColumnModel().getColumn(i).getHeaderValue();
        }
        return identifiers;
    }

    /**
     * Get the TKN of the root instance of inst and remember the root as rack.
     *
     * @param seite
     * @param inst a rack
     * @return
     */
    private Tkn getTknFromKti(int seite, Instance inst) {
        Tkn tkn = null;
        // The root is stored as the side's rack in patchData before its TKN is read; a null root
        // leaves patchData untouched and returns null.
        Instance root = ConnectionUtil.getRootInstance(inst);
        if (root != null) {
            patchData.setKtiRack(root, seite);
            tkn = root.getTkn();
        }
        return tkn;
    }

    /**
     * Get TKN and CompFile to the page.
     *
     * @param seite
     * @return true, if tkn and compFile are not null
     */
    protected boolean getRootData(int seite) {
        // Uses only the first entry of the side's instance list, so that list must not be empty;
        // fillPortlist checks this before calling.
        Tkn tkn = getTknFromKti(seite, patchData.getKtiList(seite).get(0));
        CompFile compfile = patchData.getCompFile(seite);
        // A CompFile already in patchData is reused; only a missing one is looked up from the TKN.
        if (tkn != null && compfile == null) {
            compfile = ConnectionUtil.getCpfFromTKN(this, tkn);
        }
        if (compfile != null) {
            patchData.setCompFile(compfile, seite);
        }
        if (tkn != null) {
            patchData.setTkn(tkn, seite);
        }
        // Values found are stored even when the result is false, so a TKN without a CompFile is
        // still saved.
        return (tkn != null && compfile != null);
    }

    /**
     * Return the EinbauData of an instance.
     *
     * @param einbau RackOrigin
     * @param inst
     * @return the EinbauData of inst
     */
    protected EinbauData getRackEinbau(EinbauData einbau, Instance inst) {

        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        // The fetched map is keyed by instance id; the entry for inst is taken and the map
        // cleared. If inst has no entry the result is null, not the passed origin.
        HashMap<Long, EinbauData> einbauData = cm.getEinbauData(einbau, inst);
        einbau = einbauData.get(inst.getId());
        einbauData.clear();

        return einbau;
    }

    /**
     * This is called if one of the rows (port or Signal without port) should be
     * highlighted.
     *
     * @param poiId
     * @param seite
     * @param column
     * @return true, if the object should be highlighted
     */
    protected boolean isRowSelected(long poiId, int seite, int column) {
        boolean isSelected = false;
        int[] selectedRows = table[seite].getSelectedRows();
        DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
        // Stops at the first selected row whose cell in column holds the port with poiId; empty
        // cells are skipped.
        for (int row = 0; !isSelected && row < selectedRows.length; row++) {
            PoiConnect pc = (PoiConnect) model.getValueAt(table[seite].convertRowIndexToModel(selectedRows[row]), column);
            if (pc != null) {
                isSelected = (poiId == pc.getPoi().getId());
            }
        }
        return isSelected;
    }

    /**
     * Extends list in place with the hidden ports paired with any of its ports in POI_POI, so list
     * must be modifiable. The statement is fetched under a class-specific key, used under a lock
     * on it, and removed in finally.
     */
    protected void addTransit(List<PortInstance> list) {
        List<PortInstance> transit = new ArrayList(2);
        String key = this.getClass().getName() + "#addTransit";
        // A pair row matches when the port is either end; DECODE then yields the other end, which
        // is joined back to POI to get its id.
        String query = "select POI_ID from INFOCABLE.POI~, INFOCABLE.POI_POI~ where ? in (POI_ID_1,POI_ID_2) and DECODE(?,POI_ID_1,POI_ID_2,POI_ID_1) = POI_ID";
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

        PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
        query = db.prepareSql(query);
        try {
            PreparedStatement ps = db.getPreparedStatement(key, query);
            // Parameters are set and the query run under a lock on the statement object, so
            // another thread using the same object cannot interleave.
            synchronized(ps){
                for (PortInstance poi : list) {
                    ps.setLong(1, poi.getId());
                    ps.setLong(2, poi.getId());
                    try(ResultSet rs = ps.executeQuery()){
                        if (rs != null) {
                            while (rs.next()) {
                                PortInstance tp = pim.getPortInstance(rs.getLong(1));
                                // Only ports that are not visible are collected; visible partners
                                // are left out.
                                if (!tp.isVisible()) {
                                    transit.add(tp);
                                }
                            }
                        } 
                    }
                }
            }
            // Adds each found port not already in list; as the stream handles element by element,
            // a port found twice is added once.
            transit.stream().filter(poi -> (!list.contains(poi))).forEachOrdered((poi) -> {
                list.add(poi);
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } finally {
            db.removePreparedStatement(key);
        }
    }

    /**
     * Collects the ports of all EinbauData into pcList.
     *
     * @param ebList
     * @param list
     * @param pcList
     * @throws InterruptedException 
     */
    protected synchronized void Ports4Kti(List<EinbauData> ebList, List<PortInstance> list, List<T> pcList) throws InterruptedException {
        // Collects the mounting records of every entry in ebList, keeping each once, then extends
        // list with transit ports and finally reads each record's ports into pcList. Synchronized
        // on this panel, so concurrent calls run one after another.
        List<EinbauData> allEinbau = new ArrayList(2);
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        ebList.stream().map(einbau -> cm.getEinbauData(einbau, null)).forEachOrdered((einbauData) -> {
            einbauData.values().stream().filter(e -> (!allEinbau.contains(e))).forEachOrdered(e -> {
                allEinbau.add(e);
            });
        });

        // The interruption checks between the costly steps let a newer fill cancel this one; they
        // throw InterruptedException.
        ThreadUtil.checkCurrentThreadIsntInterrupted();
        // A null list means no port filter: every port of the records is read.
        if (list != null) {
            addTransit(list);
        }

        ThreadUtil.checkCurrentThreadIsntInterrupted();
        allEinbau.forEach(einbau -> {
            // Positions are scaled with PatchData.RACK_UOR.
            Ports2List(einbau, list, pcList, PatchData.RACK_UOR);
        });
    }

    /**
     * Sets the occupancy of each row object through ConnectionUtil, in list order.
     */
    protected void setPoiBelegt(List<T> pcList) {
        pcList.stream().forEach(pc -> {
            ConnectionUtil.setPoiBelegt(pc);
        });
    }

    /**
     * Load the signal paths for all ports.
     *
     * @param pcList
     */
    protected void getSwg4PoiConnect(List<T> pcList) {
        // Loads each row object's signal paths through ConnectionUtil, in list order.
        pcList.stream().forEach(pc -> {
            ConnectionUtil.getSwg4PoiConnect(pc);
        });
    }

    /**
     * Return the modelIndex where poi_id is in column and column is sorted or -1.
     *
     * @param column
     * @param poi_id
     * @param model
     * @return modelIndex
     */
    protected int getModelIndex(int column, long poi_id, DefaultTableModel model) {
        // Linear scan from the top; returns the first row whose port in column has poi_id, or -1.
        // For rows with port ids 7, 7, 9, id 7 gives 0 and id 8 gives -1. Every cell in column
        // must hold a PoiConnect.
        int index = -1;
        int rowCount = model.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            PoiConnect pc = (PoiConnect) model.getValueAt(i, column);
            if (pc.getPoi().getId() == poi_id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * returns the modelIndex of the last instance poi_id is in column and
     * column is sorted or -1.
     *
     * @param column
     * @param poi_id
     * @param model
     * @return modelIndex
     */
    protected int getLastModelIndex(int column, long poi_id, DefaultTableModel model) {
        int index = -1;
        int rowCount = model.getRowCount();
        // Same scan from the bottom; for ids 7, 7, 9, id 7 gives 1.
        for (int i = rowCount - 1; i >= 0; i--) {
            PoiConnect pc = (PoiConnect) model.getValueAt(i, column);
            if (pc.getPoi().getId() == poi_id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Removes a PortInstance from the table model.
     *
     * @param row
     * @param column
     * @param table
     * @param side
     * @param selected
     * @return true if the port was deleted.
     */
    protected boolean removePortInModel(int row, int column, JTable table, int side, boolean selected) {
        // Returns true only when the row was removed. A selected port is first refreshed in the
        // tree with its transit ports, and the window is repainted at the end. The row goes only
        // if the port is occupied (belegt code above 0) and checkPoiBelegt says it should not
        // stay; unoccupied ports always stay.
        boolean removed = false;
        boolean repaint = false;
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        // row is a model index, not a view index.
        PoiConnect pc = (PoiConnect) model.getValueAt(row, column);
        long poiId = pc.getPoi().getId();
        if (selected) {
            /* Update the port and its transit ports in the tree. */
            ConnectionModule.getInstance().getConnectionSupport().updatePoiInTree(pc.getPoi());

            updatePoiTransitInTree(poiId);

            repaint = true;
        }
        boolean remove = false;
        if (pc.getBelegt().getCode() > 0) {
            remove = !checkPoiBelegt(side, pc, patchData);
        }
        if (remove) {
            removed = true;
            model.removeRow(row);

            // After removal the row object is marked invalid and dropped from the side's selected
            // list.
            pc.setValid(false);
            patchData.getPoiListSelected(side).remove(pc);
            Collection<PortInstance> ports;
            // A visible port is unhighlighted itself; a hidden one is replaced by its transit
            // ports, and if loading them fails no port is unhighlighted in the scene.
            if(pc.getPoi().isVisible()){
                ports = new ArrayList(2);
                ports.add(pc.getPoi());
            } else {
                IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
                try {
                    ports = TransitPortMethods.getInstance(db).getTransitPorts(pc.getPoi());
                } catch (SQLException ex) {
                    Logger.getLogger(AbstractPortTables.class.getName()).log(Level.SEVERE, null, ex);
                    ports = new ArrayList(2);
                }
            }
            // The ports leave the side's highlight list before the scene views drop their
            // highlight.
            ports.stream().forEach(p -> highlightPorts[side].remove(p));
            removeHighlightPort(ports);
            // The parent instance is unhighlighted only if no remaining selected row still needs
            // it.
            removeHighlightInstance(pc.getPoi().getParentInstance(), table, side);
         }
        if (repaint) {
            // Done only when the port was selected, when the tree was updated above.
            SwingUtilities.getWindowAncestor(this).revalidate();
            SwingUtilities.getWindowAncestor(this).repaint();
        }
        return removed;
    }

    private void removeHighlightPort(Collection<PortInstance> poiList) {
        // Only Rack and Schacht views are searched; views with no matching object are left alone.
        SceneViewObserver.getInstance()
                .stream(JSceneViewPanel.class, SceneType.Rack, SceneType.Schacht)
                .forEach(sceneViewPanel -> {
                    Collection<SceneObject> sceneObjects = SceneObjectCollector.collectFromSceneView(sceneViewPanel, poiList::contains, true);
                    if(sceneObjects.size() > 0){
                        SceneObject[] sceneObjectsArray = sceneObjects.stream().toArray(SceneObject[]::new);
                        sceneViewPanel.getSceneSelectionModel().removeFromHighlightedObjects(sceneObjectsArray, false);
                    }
                });
    }

    private void removeHighlightInstance(Instance instance, JTable table, int side) {
        // Racks and chassis always lose their highlight. Any other instance keeps it while a
        // selected row still shows one of its ports; the removed row is already gone from the
        // model at this point.
        int[] selected = table.getSelectedRows();
        int row_pc = getPortColumn(side);
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        boolean remove = true;
        CatalogObject co = instance.getCatalogObject();
        if (!(co instanceof Rack) && !(co instanceof Chassis)) {
            for (int r = 0; remove && r < selected.length; r++) {
                int index = table.convertRowIndexToModel(selected[r]);
                PoiConnect pc = (PoiConnect) model.getValueAt(index, row_pc);
                if (pc.getPoi().getParentInstance().equals(instance)) {
                    remove = false;
                }
            }
        }
        if (remove) {
            highlightRoots[side].remove(instance);
            removeHighlightInstance(instance);
        }
    }

    private void removeHighlightInstance(Instance instance) {
        
        // Net views highlight whole instances; each matching scene object is unhighlighted, and
        // OpenGL-painted views redraw at once through display().
        SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Net)
                .forEach(sceneViewPanel ->{
                    SceneObjectCollector.collectSceneObjects(sceneViewPanel.getSceneRoot(), instance)
                    .forEach(sceneObject -> sceneViewPanel.getSceneSelectionModel().removeFromHighlightedObjects(new SceneObject[]{sceneObject}, false));
                    if(sceneViewPanel instanceof OpenGLPainted){
                        ((OpenGLPainted) sceneViewPanel).getCanvas().display();
                    }
                });

    }

    /**
     * Refreshes occupancy and end ports for rows whose port takes part in a modified signal path.
     * Rows of one port must be adjacent, since poilast only compares with the row above; each run
     * of rows is handled at its first row.
     */
    protected void updateSwgModified(DefaultTableModel model, int side, Collection<SignalPath> swgModified) {
        // update endPort columns
        int row_rp = getPortColumn(side);
        int row_sw = getSwgColumn(side);
        int row_ep = getEndPortColumn(side);
        PortInstance poilast = null;
        for (int i = 0; i < model.getRowCount(); i++) {
            PoiConnect p = (PoiConnect) model.getValueAt(i, row_rp);
            if (!p.getPoi().equals(poilast)) {
                poilast = p.getPoi();
                ConnectionUtil.setPoiBelegt(p);
                // Ports without a modified signal path keep their end port cells.
                if (p.getSwgList().stream().anyMatch((s) -> (swgModified.contains(s)))) {
                    ConnectionUtil.getEndPort(p);
                    // Expanded tables have one row per signal path of a port; collapsed ones have
                    // one row per port, which gets the whole end port list.
                    if (isExpanded(side)) {
                        boolean next = true;

                        // j=all Signalwege of current port
                        for (int j = 0; j < p.getSwgList().size(); j++) {
                            SignalPath swg = p.getSwgList().get(j);
                            List<EndPort> epList = p.getEndPortList(swg);

                            if (swgModified.contains(swg)) {
                                next = true;
                                // i2: points to current port
                                // find the fitting row of swg and set endPort.
                                for (int i2 = i; next && i2 < model.getRowCount(); i2++) {
                                    PoiConnect p2 = (PoiConnect) model.getValueAt(i2, row_rp);
                                    if (p.getPoi().getId() == p2.getPoi().getId()) {
                                        SignalPath s2 = (SignalPath) model.getValueAt(i2, row_sw);
                                        if (s2.getId() == swg.getId()) {
                                            if (epList.size() == 1) {
                                                model.setValueAt(epList.get(0), i2, row_ep);
                                            } else {
                                                model.setValueAt(epList, i2, row_ep);
                                            }
                                        }
                                    } else {
                                        // The first row of another port ends the scan.
                                        next = false;
                                    }
                                }
                            }
                        }
                    } else {
                        model.setValueAt(p.getEndPortList(), i, row_ep);
                    }
                }
            }
        }
    }
    
    private void updatePoiTransitInTree(long poi_id) {
        String key = "selTransitPorts";
        // The statement text comes from PatchStatements with the port id formatted in; each POI_ID
        // it returns is refreshed in the tree.
        String query = String.format(PatchStatements.getQuery(key), poi_id);
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        PortInstanceMethods pim = PortInstanceMethods.getInstance(db);

        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(query))){

            if (rs != null) {
                while (rs.next()) {
                    PortInstance poi = pim.getPortInstance(rs.getLong("POI_ID"));
                    ConnectionModule.getInstance().getConnectionSupport().updatePoiInTree(poi);
                }
                rs.close();
            } 

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Reads the ports of one mounted instance with their offsets from POI_EINBAU and adds a
     * positioned row object for each port that passes the lock check; a locked port raises a
     * message dialog instead. When list is not null, ports outside it are skipped.
     */
    private void Ports2List(EinbauData einbau, List<PortInstance> list, List<T> pcList, int rackUor) {
        String sql;

        // The first union branch pairs ports matching the POI_EINBAU or POI_LAGE test with their
        // own id; the second gives every other port the smallest partner id from POI_POI. The
        // outer join takes offsets from that id, and nvl turns missing offsets into 0.
        sql = "select distinct p.POI_ID, nvl(PIE_DIFFHOE,0), nvl(PIE_DIFFBREI,0) from "
                + "(select POI_ID, POI_ID  X, KTI_ID, IS_ZUORD from INFOCABLE.POI~ where POI_EINBAU='j' or POI_LAGE='v' "
                + "union all "
                + "select POI_ID, X, KTI_ID, IS_ZUORD from (select min(decode(POI_ID,POI_ID_1,POI_ID_2,POI_ID_1)) X, POI_ID, p.KTI_ID, p.IS_ZUORD from INFOCABLE.POI~ p, INFOCABLE.POI_POI~ pp where POI_EINBAU!='j' and p.KTI_ID=pp.KTI_ID and POI_ID in (POI_ID_1,POI_ID_2) group by (POI_ID, p.KTI_ID, p.IS_ZUORD)) ) p, "
                + "INFOCABLE.POI_EINBAU~ e where kti_id=%d and p.X=e.POI_ID(+)";

        Point2D op = einbau.getOrigin();
        double ap = einbau.getAngleParent();
        
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

        // Initialize the port instances of the instance
        PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
        PatchMethods patchMethods = PatchMethods.getInstance(db);
        try {
            // Port instances of the instance are loaded before the query; a failure here is only
            // logged and the query still runs.
            pim.getPortInstances(einbau.getInstance(), true);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        sql = String.format(sql, einbau.getInstance().getId());
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql))){

            if (rs != null) {
                ResultSetMetaData rm = rs.getMetaData();
                // Defaults match the select order and are overridden when the metadata loop finds
                // the column names. The second and third columns are nvl expressions, so if the
                // driver reports other names the defaults stay.
                int index_poi_id = 1;
                int index_ty = 2;
                int index_tx = 3;
                for (int i = 1, n = rm.getColumnCount(); i <= n; i++) {
                    if (rm.getColumnName(i).equalsIgnoreCase("POI_ID")) {
                        index_poi_id = i;
                    } else if (rm.getColumnName(i).equalsIgnoreCase("PIE_DIFFHOE")) {
                        index_ty = i;
                    } else if (rm.getColumnName(i).equalsIgnoreCase("PIE_DIFFBREI")) {
                        index_tx = i;
                    }
                }
                while (rs.next()) {
                    long poi_id = rs.getLong(index_poi_id);
                    PortInstance poi = pim.getPortInstance(poi_id);
                    // Ports outside the filter are skipped before the lock check, so they raise no
                    // message.
                    if (list != null && !list.contains(poi)) {
                        continue;
                    }
                    boolean ok = patchMethods.checkStatus(poi, BaseStatus.LOCK_CHECKED_OUT, BaseStatus.LOCK_CONNECTION);
                    if (ok) {
                        // Offsets are scaled by rackUor, rotated by the parent angle and added to
                        // the origin, then divided by 1000 × rackUor; with rackUor 10 a coordinate
                        // of 30000 becomes 3.0.
                        double y = rs.getDouble(index_ty) * rackUor;
                        double x = rs.getDouble(index_tx) * rackUor;
                        double tx = op.getX() + ConnectionMethods.getXRotated(x, y, ap);
                        double ty = op.getY() + ConnectionMethods.getYRotated(x, y, ap);

                        tx = tx / (1000d * rackUor);
                        ty = ty / (1000d * rackUor);
                        // Rows come from the subclass's getNewInstance, so they have the table's
                        // row type.
                        T pc = getNewInstance(poi);
                        pc.setOrigin(new Point2D.Double(tx, ty));
                        pcList.add(pc);
                    } else {
                        printStatusMessage(poi);
                    }
                }
            }
        } catch (SQLException | SecurityException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens a warning dialog owned by this panel, with the port's name formatted into the message.
     */
    private void printStatusMessage(PortInstance portInstance) {
        String title = RESOURCE.getString("aae677da-11a7-426f-b7f9-0e8aa116b5e5");
        String message = String.format(RESOURCE.getString("9311f337-b01a-4040-bb9e-1d55c17c2ce0"), portInstance.getName());
        MessageUtil.printMessage(warningIcon, title, message, this);
    }

    /**
     * If the port is already connected then decide whether or not it shall be removed.
     *
     * @param seite
     * @param pc
     * @param patchData
     * @return true if the port should stay
     */
    protected boolean checkPoiBelegt(int seite, PoiConnect pc, PatchData patchData) {
        return ConnectionUtil.checkPoiBelegt(seite, pc.getPoi(), pc.getBelegt(), patchData);
    }

    /**
     * Determine the free 1:n ports of the first selected port.
     *
     * @param table
     * @param column
     * @return
     */
    protected boolean check1n(JTable table, int column) {
        // Always returns true. Only the first selected row counts: its port's free 1:n ports are
        // stored in patchData; with no selection patchData keeps its previous value.
        boolean bContinue = true;
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length > 0) {
            PoiConnect pc = (PoiConnect) model.getValueAt(table.convertRowIndexToModel(selectedRows[0]), column);
            List<FreePort> freeKKP = ConnectionUtil.getFree1NKKPorts(pc.getPoi());
            patchData.setFreeKKP(freeKKP);
        }
        return bContinue;
    }

    private Instance getInstance(NetObject obj) {
        // Anything other than an Instance or PortInstance, including null, yields null.
        Instance inst = null;
        // A NetObject can be an Instance or a PortInstance
        if (obj instanceof Instance) {
            inst = (Instance) obj;
        } else if (obj instanceof PortInstance) {
            inst = ((PortInstance) obj).getParentInstance();
        }
        return inst;
    }

    /**
     * Fills the port list for the selected object.
     *
     * @param obj
     */
    public void selectionChanged(NetObject obj) {
        // The list is cleared first, so a null object or a missing CompFile leaves it empty.
        clearPortList();
        if (obj != null) {
            // The side comes from patchData, where cmdTreeSelection stored it when the tree pick
            // started.
            int seite = patchData.getSelectionSide();
            Instance inst = getInstance(obj);
            Tkn tkn = getTknFromKti(seite, inst);
            CompFile compfile = ConnectionUtil.getCpfFromTKN(this, tkn);
            if (inst != null && compfile != null) {
                List<PortInstance> poiList = null;
                // The side's instance list is replaced by this single instance; picking a port
                // also restricts the fill to that port.
                patchData.getKtiList(seite).clear();
                patchData.getKtiList(seite).add(inst);
                patchData.setCompFile(compfile, seite);

                if (obj instanceof PortInstance) {
                    PortInstance poi = (PortInstance) obj;
                    poiList = new ArrayList(2);
                    poiList.add(poi);
                }
                fillPortlist(seite, poiList, true);
            }
        }
    }

    /**
     * Stores the side first because selectionChanged, reached after the tree pick, reads it from
     * patchData.
     */
    private void cmdTreeSelection(int seite) {
        patchData.setSelectionSide(seite);
        ConnectionModule.getInstance().getConnectionSupport().getTreeSelectionSupport().fireStartTreeSelection();
    }

    /**
     * Builds the side's instance list from every selected scene object: instances are added
     * directly, ports add their parent instance and also join a port filter, and duplicates are
     * skipped. The CompFile is reset so getRootData looks it up again. If only instances were
     * picked the filter stays null and all their ports are loaded.
     */
    private void handleSelection(int seite) {

        Collection<SceneObject> sceneObjects = ConnectionModule.getInstance().getAllSelectedSceneObjects();
        
        List<PortInstance> portInstances = null;
        Instance instance = null;
        patchData.getKtiList(seite).clear();
        patchData.setCompFile(null, seite);
        
        for (SceneObject sceneObject : sceneObjects) {
            if (!(sceneObject instanceof InstanceSupplier)) {
                continue;
            }

            Object obj = ((InstanceSupplier) sceneObject).getInstance();

            if (obj instanceof Instance) {
                Instance ni = (Instance) obj;
                if (!patchData.getKtiList(seite).contains(ni)) {
                    patchData.getKtiList(seite).add(ni);
                }
                if (instance == null) {
                    instance = ni;
                }
            } else if (obj instanceof PortInstance) {
                PortInstance poi = (PortInstance) obj;
                Instance ni = poi.getParentInstance();
                if (!patchData.getKtiList(seite).contains(ni)) {
                    patchData.getKtiList(seite).add(ni);
                }
                if (portInstances == null) {
                    portInstances = new ArrayList(2);
                }
                if (!portInstances.contains(poi)) {
                    portInstances.add(poi);
                }
                if (instance == null) {
                    instance = ni;
                }
            }
        }
        
        patchData.setSelectionSide(seite);
        fillPortlist(seite, portInstances, true);
        // The first instance met, directly or as a port's parent, is reported; it is null when
        // nothing usable was picked.
        patchData.fireRackSelectionChanged(instance);
    }

    /**
     * Count the unique ports.
     * @param seite
     * @return 
     */
    protected int countModelPorts(int seite) {
        // Counts distinct row objects by equals, so rows holding equal objects count once; rows A,
        // A, B give 2.
        DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
        Collection<PoiConnect> uniquePorts = new ArrayList(2);
        for (int i = 0; i < model.getRowCount(); i++) {
            PoiConnect pc = (PoiConnect) model.getValueAt(i, getPortColumn(seite));
            if(!uniquePorts.contains(pc)){
                uniquePorts.add(pc);
            }
        }
        return uniquePorts.size();
    }

    /**
     * Fills the port list in a background thread if the root data of the side is available.
     *
     * @param seite
     * @param list
     * @param fill
     */
    public void fillPortlist(int seite, List<PortInstance> list, boolean fill) {
        // Nothing starts when the side has no instance or getRootData lacks a TKN or CompFile.
        if (patchData.getKtiList(seite).size() > 0 && getRootData(seite)) {
            fillPortlistInThread(seite, list, fill);
        }
    }

    /**
     * Synchronized, and the previous fill thread is interrupted through ThreadUtil, passing 500,
     * before the next one starts.
     */
    protected synchronized void fillPortlistInThread(int seite, List<PortInstance> list, boolean fill){
        ThreadUtil.interruptThread(fillportlistThread,500);
        fillportlistThread = new Thread(new FillPortlistThread(seite, list, fill),"FillPortlistThread");
        fillportlistThread.start();
    }
    
    
    /**
     * Started by sort and direction changes; runs the subclass's updateModel off the event thread
     * with the same interrupt-then-start pattern as fills.
     */
    protected synchronized void updateModelThread(int seite) {
        ThreadUtil.interruptThread(updateModelThread,500);
        updateModelThread = new Thread(new UpdateModelThread(seite),"UpdateModelThread");
        updateModelThread.start();    
    }
    
    @Override
    public void planningChanged(){
        // Both tables are emptied and the sorter's cache cleared whenever the planning changes.
        for(int seite = 0; seite < 2; seite++){
            clearModel(table[seite]);
        }
        getPoiPatchSorter().clear();
    }
    
    /**
     * Reloads a side's model only when the chosen sort type differs from the stored one; events
     * whose source is no Action are ignored.
     */
    class SortHandler implements ActionListener {

        int seite;

        SortHandler(int seite) {
            this.seite = seite;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            if (o instanceof Action) {

                PoiSortType type = PortSortUtil.getSortType((Action) o);
                if (!type.equals(patchData.getPoiSortType(seite))) {
                    patchData.setPoiSortType(type, seite);
                    updateModelThread(seite);
                }
            }
        }
    }

    /**
     * This class is used if the table is resized
     */
    public static class ComponentHandler extends ComponentAdapter {

        /**
         * One flag per side; the first resize for a side spreads the width evenly, later ones go
         * through PatchUtil. seite must be 0 or 1.
         */
        private final boolean[] init = {true, true};
        private final int seite;
        private final JTable table;
        HashMap<JTable, JScrollPane> scrollMap;

        public ComponentHandler(int seite, JTable table, HashMap<JTable, JScrollPane> scrollMap) {
            this.seite = seite;
            this.table = table;
            this.scrollMap = scrollMap;
        }

        @Override
        public void componentResized(ComponentEvent e) {
            JScrollPane scroll = scrollMap.get(table);
            Dimension dim = scroll.getViewport().getSize();

            JScrollBar sb = scroll.getHorizontalScrollBar();

            if (init[seite]) {
                initColumnSize(table, dim.width);
                init[seite] = false;
            }
            // When the horizontal bar is not adjusting, this event only sets its adjusting flag;
            // while the flag is set, PatchUtil resizes the columns.
            if (!sb.getValueIsAdjusting()) {
                sb.setValueIsAdjusting(true);
            } else {
                PatchUtil.resizeTableColumns(seite, table, scrollMap);
            }

        }

        /**
         * Distributes the width evenly over all columns.
         *
         * @param jTable
         * @param width
         */
        private void initColumnSize(JTable jTable, int width) {
            // Integer division: a width of 601 over 3 columns gives 200 each, leaving 1 pixel
            // unassigned.
            int columnCount = jTable.getColumnModel().getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                TableColumn tableColumn = jTable.getColumnModel().getColumn(i);
                tableColumn.setPreferredWidth(width / columnCount);
                tableColumn.setWidth(width / columnCount);
            }
        }

    }

    /**
     * Row factories for subclasses: one builds a row object from a port, the other from an
     * existing row object.
     */
    protected abstract T getNewInstance(PortInstance portInstance);

    protected abstract T getNewInstance(PoiConnect poiConnect);
    
    /**
     * Selects every row of its side when its action fires.
     */
    public class PortSelectionHandler implements ActionListener {

        int seite;

        public PortSelectionHandler(int seite) {
            this.seite = seite;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            AbstractPortTables.this.selectAll(seite);

        }

    }
    
    /**
     * Reloads a side's model when the chosen location differs from patchData's; a null location
     * always triggers a reload.
     */
    class LocationHandler implements ActionListener {

        int seite;

        LocationHandler(int seite) {
            this.seite = seite;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            if (o instanceof Action) {
                Location lage = PortLageUtil.getLocation((Action) o);
                if (lage == null || !lage.equals(patchData.getPoiLage(seite))) {
                    patchData.setPoiLage(lage, seite);
                    updateModelThread(seite);
                }
            }
        }
    }
    
    /**
     * Starts a tree pick for its side.
     */
    class TreeSelectionHandler implements ActionListener {

        int seite;

        TreeSelectionHandler(int seite) {
            this.seite = seite;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cmdTreeSelection(seite);
        }
    }
    
    /**
     * Bound to the stop dialog's button; it hides the dialog, applies the scene picks to the side
     * stored on the action, then stops the active monitor.
     */
    class MultiSelectionHandler implements ActionListener {
            
        AbstractPortTables<T>.PortTablesMouseMonitorListener portTablesMouseMonitorListener;
            
        MultiSelectionHandler(AbstractPortTables<T>.PortTablesMouseMonitorListener rsh) {
            portTablesMouseMonitorListener = rsh;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            dialog.setVisible(false);
            if (o instanceof Action) {
                // The side is read from the stop action, which showStopDialog sets each time the
                // dialog opens. The listener that opened the dialog last is the one that gets
                // stopped.
                Integer seite = (Integer) ((Action) o).getValue(KEY_SELECTIONSIDE);
                AbstractPortTables.this.handleSelection(seite);
                activeMonitorListener.stopMouseMonitor();
            }
        }
    }
    
    /**
     * Runs portlistFill for a side with the wait cursor shown; an interruption ends the run
     * quietly, and the cursor is reset in every case.
     */
    class FillPortlistThread implements Runnable {

        int seite;
        List<PortInstance> portInstances;
        boolean fill;

        FillPortlistThread(int seite, List<PortInstance> list, boolean fill) {
            this.seite = seite;
            this.portInstances = list;
            this.fill = fill;
        }

        @Override
        public void run() {
            try {
                SwingUtilities.getWindowAncestor(AbstractPortTables.this).setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                portlistFill(seite, portInstances, fill);
            } catch (InterruptedException e) {
                return;
            } finally {
                SwingUtilities.getWindowAncestor(AbstractPortTables.this).setCursor(Cursor.getDefaultCursor());
            }
        }
    }
    
    /**
     * Hook for subclasses to add their own controls after the shared ones on a side's band.
     */
    protected abstract void add2RibbonBand(RibbonBand rb, int seite);


    /**
     * Delete fillTable list.
     */
    protected abstract void clearPortList();

    /**
     * Fills the table of a side with ports.
     *
     * @param seite left or right
     * @param list
     * @param fill
     * @throws InterruptedException 
     */
    protected abstract void portlistFill(int seite, List<PortInstance> list, boolean fill) throws InterruptedException;

    /**
     * Updates the table model of a side.
     *
     * @param seite
     * @return true if the model was updated.
     * @throws InterruptedException
     */
    protected abstract boolean updateModel(int seite) throws InterruptedException;

    /**
     * Initializes the ports of a side.
     *
     * @param seite
     */
    protected abstract void initPorts(int seite);
    
    /**
     * Tells updateSwgModified whether the side shows one row per signal path (true) or one row per
     * port.
     */
    protected abstract boolean isExpanded(int seite);

    /**
     * Same pattern as FillPortlistThread for updateModel, except that a
     * ConcurrentModificationException also ends the run quietly and the cursor is only touched
     * when the panel has a window.
     */
    class UpdateModelThread implements Runnable {

        int seite;

        public UpdateModelThread(int seite) {
            this.seite = seite;
        }

        @Override
        public void run() {
            Window w = SwingUtilities.getWindowAncestor(AbstractPortTables.this);
            try {
                if (w != null) {
                    w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
                updateModel(seite);
            } catch (InterruptedException | ConcurrentModificationException e) {
                return;
            } finally {
                if (w != null) {
                    w.setCursor(Cursor.getDefaultCursor());
                }
            }
        }
    }
    
}
