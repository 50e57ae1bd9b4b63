package de.daldavik.infocable.modules.connections;

import de.daldavik.core.app.data.DataSupport;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.IfcaWriteAccess;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode.DcNodeType;
import de.daldavik.infocable.modules.connections.event.TreeSelectionAdapter;
import de.daldavik.infocable.modules.connections.event.TreeSelectionSupport;
import de.daldavik.infocable.modules.connections.event.WindowActivationListener;
import de.daldavik.infocable.modules.connections.event.WindowActivationSupport;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.options.ConnectOptionsPanelAs;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;
import de.daldavik.infocable.modules.connections.signalpaths.SignalpathDataClient;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Dimension;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * The support the connection functions work with in the main window: its database and status bar,
 * no device tree (so no tree selection is offered), the connection windows of which only one shows
 * at a time, the data changes the windows and views tell each other (the cached signal paths
 * following them), the icons of the keys the windows ask for, the connection options and the write
 * right.
 */
public class ConnectionSupportImpl implements ConnectionSupport, WindowActivationSupport, IfcaWriteAccess {

    /**
     * The icons of the keys the windows ask for; any other object is looked up as the program's
     * icons are (port occupation, port location, structure, catalog object).
     */
    private static final Map<Object, Object> ICONS = new HashMap<>();

    static {
        // A key put again by a later call takes the later icon, so each key should appear in only
        // one of these calls. The keys are of several kinds: names the windows ask by, tree node
        // types, catalog class types, model classes and sort types.
        icons(IconName.MUXPATCH, "MuxPatchen.MuxIcon", "MuxPatchen.MuxPatchenIcon");
        icons(IconName.SHIFT_LEFT, "MuxPortTables.LeftIcon", "MuxPortTables.LeftTabIcon", "ConnDir.LEFT");
        icons(IconName.SHIFT_RIGHT, "MuxPortTables.RightIcon", "MuxPortTables.RightTabIcon", "ConnDir.RIGHT");
        icons(IconName.MOUSE, "ConnDir.HAND");
        icons(IconName.MINUS_RED, "MuxPortTables.MinusIcon", "DcDialog.CableDeleteIcon");
        icons(IconName.ALL, "MuxPortTables.AllIcon", "Porttables.AllIcon", "ChoosePortDialog.AllIcon");
        icons(IconName.INFORMATION, "MuxPortTables.InfoLeftIcon", "MuxPortTables.InfoRightIcon", "Porttables.SwgInfoIcon",
                "DcDialog.SwgInfoIcon");
        icons(IconName.BLUE_DOT, "MuxPortTables.DummyTabIcon");
        icons(IconName.PPV, "MuxPortTables.LinkTabIcon");
        icons("modules/connection/angle_left2right", "MuxPortTables.LinkHostTabIcon");
        icons("modules/connection/angle_right2left_red", "MuxPortTables.UnlinkHostTabIcon");
        icons(IconName.DISCONNECT, "MuxPortTables.UnlinkTabIcon", "DcDialog.DisconnectIcon");
        icons("modules/connection/down", "HostSignalweg.DownPaneIcon", "SelectByBuilding.DownPaneIcon",
                "SwgEndTables.DownPaneIcon", "SelectByPortname.DownPaneIcon");
        icons("modules/connection/up", "HostSignalweg.UpPaneIcon", "SelectByBuilding.UpPaneIcon", "SwgEndTables.UpPaneIcon",
                "SelectByPortname.UpPaneIcon");
        icons(IconName.BEZ, "HostSignalweg.SelectRackIcon", "AbstractPortTables.SelectRackIcon", "DcDialog.SelectRackIcon");
        icons(IconName.WARNING, "HostSignalweg.SelectRackRedIcon");
        icons("catalog/gestell", "AbstractPortTables.SelectRackMultiIcon");
        icons(IconName.TREE, "HostSignalweg.SelectTreeIcon", "AbstractPortTables.TreeIcon", "DcDialog.SelectTreeIcon",
                DcNodeType.ROOT);
        icons(IconName.SUBTREE, "DcDialog.SubIcon");
        icons(IconName.GAUSWAHL, "HostSignalweg.GAuswahlIcon");
        icons(IconName.APPLY, "AbstractPortTables.ApplyIcon", "AuswahlDialog.ApplyIcon");
        icons("pin_off", "SelectByBuilding.LockOpenIcon", "SelectByBuilding.LockOpenRolloverIcon");
        icons("pin_on", "SelectByBuilding.LockClosedIcon", "SelectByBuilding.LockClosedRolloverIcon");
        icons(IconName.PLUS, "ChoosePortDialog.AddIcon", "GebaeudePortauswahl.AddIcon");
        icons(IconName.SIGNALPATH, "Porttables.SIgnalpathIcon", "SwgEndportRenderer.SignalPathIcon", "SignalwegNameDialog.SwgIcon");
        icons(IconName.PATCH, "Patchpanel.ConnectIcon", "Patchen.PatchenIcon");
        icons(IconName.NEW, "PatchCable.NewIcon", "SignalwegAuswahlDialog.NewIcon");
        icons(IconName.STORE_STOCK, "PatchCable.CableStoreIcon", "DcDialog.CableStoreIcon");
        icons(IconName.KKABEL, "PatchCable.CableExistingIcon", DcNodeType.KKHEAD, DcNodeType.KKABEL);
        icons(IconName.KABEL, DcNodeType.KHEAD, DcNodeType.KABEL);
        icons(IconName.WIRE, DcNodeType.WIRE);
        icons(IconName.PORT, DcNodeType.POI, DcNodeType.PORTLAGE);
        icons(IconName.INSTANCE, DcNodeType.INSTANCE, ClassType.AKKOMP);
        icons(IconName.SEARCH, "SelectByPortname.LoupeIcon");
        icons(IconName.FILTER, "StoreCable.FilterIcon", "Entpatchen.FilterIcon");
        icons("checked", "Signal.EnabledIcon", "SignalwegAuswahlDialog.EnabledIcon", "Disconnect.EnabledIcon");
        icons(IconName.INAKTIV, "Signal.DisabledIcon", "SignalwegAuswahlDialog.DisabledIcon", "Disconnect.DisabledIcon");
        icons(Area.class, "SelectByBuildingRenderer.AreaIcon");
        icons(Building.class, "SelectByBuildingRenderer.BuildingIcon");
        icons(Floor.class, "SelectByBuildingRenderer.FloorIcon");
        icons("catalog/zubehoer", ClassType.ADAPTER);
        icons(IconName.STATION, ClassType.ENDGERAET);
        icons(IconName.COUPLER, ClassType.UMSETZER);
        icons("catalog/gestell", ClassType.VERTEILER);
        icons("catalog/schrank", ClassType.SCHRANKTYP);
        // Every sort type gets an entry here, so a new constant gets an icon without a change to
        // this block.
        for (PoiSortType sortType : PoiSortType.values()) {
            // Sorting by name, else by the coordinate sorted first.
            icons(sortType == PoiSortType.Name ? IconName.NAME : sortType.name().startsWith("Y") ? "synch-top_down" : "synch-left_right",
                    sortType);
        }
    }

    private final IfcaDatabase database;

    private final RibbonStatusbar statusbar;

    /**
     * This one instance overrides nothing, so every call gets the adapter's own behaviour.
     */
    private final TreeSelectionSupport treeSelectionSupport = new TreeSelectionAdapter() {
    };

    /**
     * windowHide may add or remove listeners while fireHideWindow iterates. A copy-on-write list
     * gives that loop the snapshot taken at its start and never throws
     * ConcurrentModificationException.
     */
    private final Collection<WindowActivationListener> windowActivationListeners = new CopyOnWriteArrayList<>();

    private final DataSupport<IfcaData> dataSupport = new DataSupport<>();

    /**
     * One label is shared by all calls. setActiveState only changes its text and whether the
     * status bar holds it.
     */
    private final JLabel activeStateLabel = new JLabel(IfcaImg.getIcon(IconName.STATUS, ImgSize.SMALL));

    private ConnectOptionsPanelAs patchOptions;

    public ConnectionSupportImpl(IfcaDatabase database, RibbonStatusbar statusbar) {
        this.database = database;
        this.statusbar = statusbar;
        // The client is registered before dataSupport can be handed out, so the cached signal
        // paths see every change informed through it.
        dataSupport.addDataClient(new SignalpathDataClient(), DataState.Information);
    }

    /**
     * Each key maps to exactly one icon, and a later put for the same key replaces the earlier
     * one.
     */
    private static void icons(Object icon, Object... keys) {
        for (Object key : keys) {
            ICONS.put(key, icon);
        }
    }

    @Override
    public IfcaDatabase getDatabase() {
        return database;
    }

    /**
     * The main window has no device tree: tree selection is never active and cannot be handled.
     */
    @Override
    public TreeSelectionSupport getTreeSelectionSupport() {
        return treeSelectionSupport;
    }

    @Override
    public WindowActivationSupport getWindowActivationSupport() {
        return this;
    }

    @Override
    public DataSupport<IfcaData> getDataSupport() {
        return dataSupport;
    }

    /**
     * Shows the names of the signal paths in the status bar: of the list given, or of the port,
     * wire or cable of a node of the disconnect tree.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void signalwegInfo(Object data) {
        try {
            // A DcNode is resolved through its net object. Any other value is cast unchecked to a
            // collection of signal paths, so a wrong element type shows only when getName is
            // called.
            Collection<SignalPath> signalPaths = data instanceof DcNode ? getSignalPaths(((DcNode) data).getNetObject())
                    : (Collection<SignalPath>) data;
            // Example: paths named "A" and "B" show as "A, B"; an empty collection sets an empty
            // text with the icon.
            statusbar.setStatusTextAndIcon(signalPaths.stream().map(SignalPath::getName).collect(Collectors.joining(", ")),
                    IfcaImg.getIcon(IconName.SIGNALPATH, ImgSize.SMALL));
        } catch (SQLException ex) {
            LoggingHandler.logThrowable(ex);
        }
    }

    /**
     * Port instance and wire are checked first; every other net object is taken as a cable
     * Instance.
     */
    private Collection<SignalPath> getSignalPaths(NetObject netObject) throws SQLException {
        SignalPathMethods methods = SignalPathMethods.getInstance(database);
        if (netObject instanceof PortInstance) {
            return methods.getSignalPathsFromPortInstance((PortInstance) netObject);
        }
        return netObject instanceof Wire ? methods.getSignalPathsFromWire((Wire) netObject)
                : methods.getSignalPathsFromCable((Instance) netObject);
    }

    /**
     * Shows the active state beside the status text until it is set again; an empty or no name
     * removes it.
     */
    @Override
    public void setActiveState(String info) {
        activeStateLabel.setText(info);
        // The text is set first so the label is current when it is shown. Both null and "" remove
        // the component from the status bar.
        statusbar.setStatusbarComponent(info == null || info.isEmpty() ? null : activeStateLabel);
    }

    /**
     * The main window has no device tree, so the port is never found in it.
     */
    @Override
    public boolean updatePoiInTree(PortInstance port) {
        return false;
    }

    @Override
    public Icon getIcon(Object type, Dimension buttonDimension) {
        // Unmapped keys fall back to themselves. For example, DcNodeType.WIRE resolves to
        // IconName.WIRE, while any object not in the map, such as a model object, is passed on as
        // is.
        return IfcaImg.getIconByObject(ICONS.getOrDefault(type, type), buttonDimension);
    }

    /**
     * The connection options page, made on the first call and kept up to date with the planning
     * and the active state of the database.
     */
    @Override
    public ConnectOptions getPatchOptions() {
        // The page is built only once, so its database and planning listeners are also registered
        // only once.
        if (patchOptions == null) {
            patchOptions = new ConnectOptionsPanelAs();
            patchOptions.addDatabaseListener();
            // Called once straight away so the page reflects the current planning before any
            // property change arrives.
            patchOptions.getPlanningListener().planningChanged();
            database.addPropertyChangeListener(IfcaDatabase.PROPERTY_PLANNING, e -> patchOptions.getPlanningListener().planningChanged());
        }
        return patchOptions;
    }

    /**
     * Writing needs the write right on the project and the licence, as everywhere in the program.
     */
    @Override
    public boolean canReadWrite() {
        return hasWriteAccess();
    }

    @Override
    public void addWindowActivationListener(WindowActivationListener l) {
        // Each listener is kept only once, so one fireHideWindow calls its windowHide at most
        // once.
        if (!windowActivationListeners.contains(l)) {
            windowActivationListeners.add(l);
        }
    }

    @Override
    public void removeWindowActivationListener(WindowActivationListener l) {
        windowActivationListeners.remove(l);
    }

    /**
     * The window of the listener shows: all other connection windows are hidden.
     */
    @Override
    public void fireHideWindow(WindowActivationListener l) {
        // Listeners are compared by identity. If l was never added, every registered window hides.
        windowActivationListeners.stream().filter(other -> other != l).forEach(WindowActivationListener::windowHide);
    }
}
