/*
 * Lets the user pick one device for each of two sides, lists the free ports of each device, offers
 * matching cables and starts the connection through Connection.doDeviceConnect1. A scene selection
 * reaches handleSelection, which loads the device's ports into pcLeft or pcRight through
 * initDevice and fills that side's widgets through setDevice and updateModel. Picking a port row
 * goes through PortSelectionHandler into patchData and then initCableData, which builds kkList and
 * hands it to the cable tabs. The arrays devices, table, portComboBox, lbDevice and
 * deviceSelection are indexed by side, 0 or 1, and selectionSide names the side the next selection
 * fills. Filling or clearing a side touches both the tables of createExpandedComponent and the
 * combo boxes and text fields of createCollapsedComponent, so both views must be built before a
 * device is set.
 */
package de.daldavik.infocable.modules.connections.device_connect;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButtonGroup;
import de.daldavik.core.ui.ribbon.RibbonChoiceButton;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.CollapseExpandDialog;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.util.SceneObjectCollector;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.Connection;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.InstType;
import de.daldavik.infocable.modules.connections.connect.model.PatchCableOptions;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.util.CableNameHandler;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.event.WindowActivationListener;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.model.CableNameType;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.EinbauData;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;
import de.daldavik.infocable.modules.connections.patch.util.PortLageUtil;
import de.daldavik.infocable.modules.connections.patch.view.NewCablePanel;
import de.daldavik.infocable.modules.connections.patch.view.NewCablePanelLayout;
import de.daldavik.infocable.modules.connections.patch.view.NewFixedWlanConnection;
import de.daldavik.infocable.modules.connections.patch.view.PatchTableCellRenderer;
import de.daldavik.infocable.modules.connections.patch.view.PatchUtil;
import de.daldavik.infocable.modules.connections.patch.view.PoiPatchSorter;
import de.daldavik.infocable.modules.connections.patch.view.StoreCable;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.vecmath.Point3d;

/**
 * Dialog, in dem die Anschluesse zweier Geraete ausgewaehlt und mit einem
 * neuen oder einem Lagerkabel verbunden werden.
 */
public class DeviceConnect extends CollapseExpandDialog {

    /**
     * Every visible text of the dialog, including the nested ConnectClosePanel, is looked up in
     * this bundle by key; the bundle name is built from the package path of this class plus the
     * fixed base name.
     */
    protected static final ResourceBundle RES_DEVCON = ResourceBundle.getBundle(
            FileUtil.getPackagePath(DeviceConnect.class.getName()) + "/deviceConnect"
    );

    /**
     * Column headers for side 0. headers2 holds the same three keys in reverse order, so the two
     * tables mirror each other; code that reads or sorts a column asks PatchUtil for the port,
     * signal path and end port column of the side instead of using fixed indices.
     */
    private final Object[] headers1 = {
            RES_DEVCON.getString("d214ce12-1a65-4d9f-8371-d3faf86789ad"),
            RES_DEVCON.getString("466ad567-b475-4a20-b880-06841803fd1a"),
            RES_DEVCON.getString("6383597d-7b6d-4608-b131-bb4aa0187079")
    };

    private final Object[] headers2 = {
            RES_DEVCON.getString("6383597d-7b6d-4608-b131-bb4aa0187079"),
            RES_DEVCON.getString("466ad567-b475-4a20-b880-06841803fd1a"),
            RES_DEVCON.getString("d214ce12-1a65-4d9f-8371-d3faf86789ad")
    };

    /**
     * Prompts shown in the device labels while a side has no device; createDeviceLabel compares
     * against them so a prompt is never shortened.
     */
    private static final String PROMPT1 = RES_DEVCON.getString("ad21f83c-2a4e-4d17-b32a-842ae7b0ff00");
    private static final String PROMPT2 = RES_DEVCON.getString("e1160ec8-36ee-41a6-9028-7a796c325e96");
    
    /**
     * Status bar texts for side 0 and side 1, chosen by selectionSide in setStatusText() and
     * handleSelectionSide.
     */
    private static final String STATUS1 = RES_DEVCON.getString("05a00eba-75b1-45e4-b5f2-9bf7e8fdadf9");
    private static final String STATUS2 = RES_DEVCON.getString("2a1004a7-d3c4-4076-86d9-2571576560d3");

    static final String SELECTIONMODE_PROPERTY = "DeviceConnect.OldSelectionMode";
    private final Component parentComponent;
    private final RibbonStatusbar statusBar;
    private final RibbonAction action;
    /**
     * Fixed at construction. When true, only createWlanPanel runs, so newCablePanel and storePanel
     * stay null and every branch that uses them first checks this flag or the panel for null.
     */
    private final boolean isWlanConnection;

    /**
     * Collects everything the connection needs: the selected port per side, the port location
     * filter per side, protocol and port type lists, distance, product, cable or cable names;
     * doConnect wraps it in a SignalData.
     */
    private final PatchData patchData;

    /**
     * Maps each table to its scroll pane so PatchUtil.resizeTableColumns can reach the pane of a
     * table; filled in createTable.
     */
    private final HashMap<JTable, JScrollPane> scrollMap = new HashMap<>(2);
    /**
     * Index 0 is the first device side and index 1 the second; the same convention holds for every
     * two-element array below.
     */
    private final JTable[] table = new JTable[2];

    private final JLabel[] lbDevice = new JLabel[2];

    private final RibbonAction[] deviceSelection = new RibbonAction[2];
    private final RibbonChoiceButton[] btnDir = new RibbonChoiceButton[2];

    private NewCablePanel newCablePanel;
    private StoreCable storePanel;
    private NewFixedWlanConnection newWlanPanel;
    private JTabbedPane cablePanel;

    /**
     * Collapsed view counterpart of table: it holds the same PoiPatch objects as the port column,
     * and synchTable and synchComboBox keep the two selections in step.
     */
    private final JComboBox<PoiPatch>[] portComboBox = new JComboBox[2];

    private JTextField tfProduct;
    private JTextField tfCable;
    /**
     * Icon labels at the start of the four rows of the collapsed view; index 3 switches between
     * the new cable and the warehouse icon in updateSmallPanel and is emptied by clearCableData.
     */
    private final JLabel[] lbTyp = new JLabel[4];
    private final Icon statusIcon = IfcaImg.getIcon(IconName.INSTANCE, ImgSize.SMALL);

    private ConnectClosePanel connectClosePanel;

    private final ActionListener comboBoxActionListener = new ComboBoxActionListener();
    private final PortSelectionHandler portSelectionHandler = new PortSelectionHandler();

    /**
     * Mouse monitor that feeds scene selections into handleSelection; it is stopped when the user
     * closes the dialog or a connection asks for user interaction, and restarted when a connection
     * finishes.
     */
    private final DeviceConnectMouseMonitorListener selectionListener;

    private WindowActivationHandler windowActivationHandler;

    /**
     * All ports of the device on each side, free and occupied, each wrapped in its own PoiPatch
     * with its signal path and end port lists; updateModel decides which of them are shown.
     */
    private final List<PoiPatch> pcLeft = new ArrayList<>(2);
    private final List<PoiPatch> pcRight = new ArrayList<>(2);

    /**
     * Device currently shown on each side, or null. setDevice sets it back to null when the device
     * has no free port left.
     */
    private final Instance[] devices = new Instance[2];
    /**
     * Cable products that fit the two selected ports, rebuilt on every call of initCableData;
     * doConnect looks up the product of a chosen store cable here by catalog id.
     */
    private final List<CatalogObjectPk> kkList = new ArrayList<>(2);

    /**
     * Created on the first connect and reused for every later one.
     */
    private Connection connection = null;

    /**
     * Side, 0 or 1, that the next device selection fills; the other side is always addressed as 1
     * - selectionSide.
     */
    private int selectionSide = 0;

    /**
     * Orders the shown ports by name; it is cleared whenever the dialog is hidden.
     */
    private final PoiPatchSorter poiPatchSorter;

    /**
     * Cable mode; the same as passing false for isWlanConnection.
     */
    public DeviceConnect(Component parent, RibbonStatusbar statusBar, RibbonAction action, ConnectOptions connectOptions) {
        this(parent, statusBar, action, connectOptions, false);
    }

    /**
     * Both sides start with the FRONT port location filter and no alpha connection. The database
     * listener and the mouse monitor are set up here, before any widget exists.
     */
    public DeviceConnect(Component parent, RibbonStatusbar statusBar, RibbonAction action, ConnectOptions connectOptions, boolean isWlanConnection) {
        super(new DefaultAppData("patchen/deviceconnect"), new Dimension(300, 200));
        parentComponent = parent;
        this.statusBar = statusBar;
        this.action = action;
        this.isWlanConnection = isWlanConnection;

        this.patchData = new PatchData(parent);
        patchData.setAlphaConnection(false);
        patchData.setPatchOptions(connectOptions);
        patchData.setPoiLage(Location.FRONT, 0);
        patchData.setPoiLage(Location.FRONT, 1);

        this.poiPatchSorter = new PoiPatchSorter(
                ConnectionModule.getInstance().getConnectionSupport().getDatabase());
        poiPatchSorter.setPoiSortType(PoiSortType.Name);

        addDatabaseListener();

        selectionListener = new DeviceConnectMouseMonitorListener(this, action, new PredicateDeviceConnect(isWlanConnection));

        // Toggling the ribbon action shows or hides the dialog; componentShown and componentHidden
        // set the action back, so the action and the dialog visibility stay in step in both
        // directions.
        action.addItemListener(e -> setVisible(e.getStateChange() == ItemEvent.SELECTED));

        init();
    }

    /**
     * Only collapsing needs work: the compact panel is refreshed from the cable tabs, because
     * updateSmallPanel is otherwise called only when cable data or tabs change; expanding does
     * nothing.
     */
    private void init() {
        addListener(new Listener() {
            @Override
            public void collapsed(CollapseExpandDialog source) {
                updateSmallPanel();
            }

            @Override
            public void expanded(CollapseExpandDialog source) {
            }
        });
    }

    private void addDatabaseListener() {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        db.addDatabaseListener(new DatabaseHandler(db));
    }

    /**
     * Shows the status text and prompt of the active side. The label of the other side is emptied
     * only when its table has no rows, so a side that already shows a device keeps its name. The
     * device on the active side loses its highlight because a new selection will replace it, for
     * example after pressing the side 1 toggle while side 1 still shows a device.
     */
    private void handleSelectionSide() {
        if (selectionSide == 0) {
            setStatusText(STATUS1);
            lbDevice[selectionSide].setText(PROMPT1);
            if (table[1].getModel().getRowCount() == 0) {
                lbDevice[1].setText("");
            }
        } else {
            setStatusText(STATUS2);
            lbDevice[selectionSide].setText(PROMPT2);
            if (table[0].getModel().getRowCount() == 0) {
                lbDevice[0].setText("");
            }
        }

        if (devices[selectionSide] != null) {
            highlightInstance(devices[selectionSide], false);
        }
    }

    /**
     * Builds the read-only, single-selection port table of a side with a row sorter, a
     * mode-dependent row filter and per-column renderers and comparators, wraps it in a scroll
     * pane of the given preferred size and registers that pane in scrollMap.
     */
    private JScrollPane createTable(int seite, int width, int height) {
        Object[] headers;
        if (seite == 0) {
            headers = headers1;
        } else {
            headers = headers2;
        }

        // Cells are never editable; the table serves only for choosing a port.
        DefaultTableModel model = new DefaultTableModel(headers, 0) {
            private static final long serialVersionUID = -282965489294952526L;
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        table[seite] = new JTable(model) {
            private static final long serialVersionUID = -4418123145069808797L;

            // The table fills the viewport width only while its preferred width is smaller than
            // the viewport, so wide content gets a horizontal scroll bar instead of squeezed
            // columns.
            @Override
            public boolean getScrollableTracksViewportWidth() {
                return getPreferredSize().width < getParent().getWidth();
            }

        };


        table[seite].setFillsViewportHeight(true);

        table[seite].setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table[seite].getTableHeader().setReorderingAllowed(false);
        table[seite].getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One shared handler serves both tables; it finds the side by comparing the event source
        // with each table's selection model.
        table[seite].getSelectionModel().addListSelectionListener(portSelectionHandler);

        // The casts to TableRowSorter below depend on this automatically created sorter.
        table[seite].setAutoCreateRowSorter(true);

        // The mode picks one of two row filters. Filtering and sorting change view row indices,
        // which is why PortSelectionHandler converts the selected view row to a model row before
        // reading it.
        if (isWlanConnection) {
            ((TableRowSorter) table[seite].getRowSorter()).setRowFilter(WlanConnectionPortFilter.getInstance());
        } else {
            ((TableRowSorter) table[seite].getRowSorter()).setRowFilter(NotWlanConnectionPortFilter.getInstance());
        }

        // Each column gets a renderer that knows its side. The port and signal path columns
        // compare by name ignoring case; the end port column can hold one EndPort, a list or null,
        // so its comparator returns 0 and sorting on it leaves rows in model order.
        for (int columnIndex = 0; columnIndex < table[seite].getColumnModel().getColumnCount(); columnIndex++) {
            table[seite].getColumnModel().getColumn(columnIndex).setCellRenderer(new PatchTableCellRenderer(seite));
            // besondere Sortierregeln
            if (columnIndex == PatchUtil.getPortColumn(seite)) {
                ((TableRowSorter) table[seite].getRowSorter()).setComparator(columnIndex, (o1, o2) -> Objects.compare(((PoiPatch) o1).getPoi().getName(), ((PoiPatch) o2).getPoi().getName(), String.CASE_INSENSITIVE_ORDER));
            } else if (columnIndex == PatchUtil.getSwgColumn(seite)) {
                ((TableRowSorter) table[seite].getRowSorter()).setComparator(columnIndex, (o1, o2) -> Objects.compare(((SignalPath) o1).getName(), ((SignalPath) o2).getName(), String.CASE_INSENSITIVE_ORDER));
            } else if (columnIndex == PatchUtil.getEndPortColumn(seite)) {
                ((TableRowSorter) table[seite].getRowSorter()).setComparator(columnIndex, (o1, o2) -> 0); // sort not possible
            }
        }

        // The preferred size passed in, 250 by 100 from createTop, sets the initial size of the
        // table area.
        JScrollPane jScrollPane = new JScrollPane(table[seite]);
        jScrollPane.setPreferredSize(new Dimension(width, height));

        scrollMap.put(table[seite], jScrollPane);

        return jScrollPane;

    }

    /**
     * Creates the selection toggle action of a side once and returns the same object afterwards,
     * so the toggle in the expanded view and the one in the collapsed view share one action.
     * Selecting it makes its side the selection side; deselecting does nothing. The prompt is only
     * used when the action is created.
     */
    private RibbonAction getRibbonAction(int seite, String prompt) {
        if (deviceSelection[seite] == null) {
            deviceSelection[seite] = new RibbonAction("device" + seite, IfcaImg.getIcon(IfcaIconType.MOUSE, ImgSize.SMALL), IfcaImg.getIcon(IfcaIconType.MOUSE, ImgSize.SMALL), prompt);
            deviceSelection[seite].addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setSelectionSide(seite);
                }
            });
        }
        return deviceSelection[seite];
    }

    /**
     * Stores the side and at once refreshes status text, prompt label and the highlight of the
     * device on that side.
     */
    void setSelectionSide(int seite) {
        this.selectionSide = seite;
        handleSelectionSide();
    }

    public int getSelectionSide() {
        return this.selectionSide;
    }

    /**
     * Places the two sides next to each other in one row with a 30 pixel gap; both side toggles
     * are added to the same button group.
     */
    private JPanel createTop() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2, 30, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        RibbonButtonGroup rbg = new RibbonButtonGroup();
        panel.add(createTop(rbg, 0));
        panel.add(createTop(rbg, 1));

        return panel;
    }

    /**
     * One side: device label on the left and a toolbar with the port location choice and the
     * selection toggle on the right, above the port table.
     */
    private JPanel createTop(RibbonButtonGroup rbg, int seite) {

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));

        JToolBar tb = new JToolBar();
        tb.setFloatable(false);


        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BorderLayout());

        String prompt = (seite == 0) ? PROMPT1 : PROMPT2;
        lbDevice[seite] = createDeviceLabel(prompt);
        labelPanel.add(lbDevice[seite], BorderLayout.WEST);

        // The location choice of this side writes the chosen location into patchData and rebuilds
        // the side's port list through LocationHandler.
        btnDir[seite] = PortLageUtil.createPortlageButtion(new LocationHandler(seite), true);

        tb.add(btnDir[seite]);
        tb.addSeparator();

        RibbonAction ra = getRibbonAction(seite, prompt);
        RibbonAbstractButton btn = new RibbonToggleButton(ra);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        labelPanel.add(tb, BorderLayout.EAST);

        rbg.add(btn);

        panel.add(labelPanel, BorderLayout.NORTH);
        panel.add(createTable(seite, 250, 100), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Label whose setText shortens long device texts. A text that is not the prompt and is longer
     * than 33 characters after trimming is cut to its first 30 characters plus "...", 33 in all,
     * and the full text becomes the tooltip; a 40 character name, for example, shows 30 characters
     * and the dots. Shorter texts, the prompt and null clear the tooltip.
     */
    private JLabel createDeviceLabel(String prompt) {
        JLabel deviceLabel = new JLabel(prompt) {
            private static final long serialVersionUID = -957948639666058749L;

            @Override
            public void setText(String text) {
                if ((Objects.nonNull(text)) && !Objects.equals(text, prompt) && (text.trim().length() > 33)) {
                    setToolTipText(text);
                    text = text.trim().substring(0, 30) + "...";

                } else {
                    setToolTipText(null);
                }
                super.setText(text);
            }
        };

        Font font = deviceLabel.getFont();
        // The label font is made 2 points larger and bold.
        deviceLabel.setFont(font.deriveFont((float) (font.getSize() + 2)).deriveFont(Font.BOLD));

        return deviceLabel;
    }

    /**
     * Cable mode offers two tabs, a new cable from the catalog and a cable from the warehouse.
     * NewCablePanel gets a callback that switches the connect action directly, and a tab change
     * runs ChangeHandler.
     */
    private JTabbedPane createCablePanel() {
        JTabbedPane pane = new JTabbedPane();
        pane.setBorder(new TitledBorder(RES_DEVCON.getString("179c8f87-a6c5-4292-ba0c-1552cc94919e")));
        newCablePanel = new NewCablePanel(NewCablePanelLayout.HORIZONTAL, (aBoolean) -> this.enableConnectAction(aBoolean));
        pane.addTab(RES_DEVCON.getString("7e6d8f85-ee83-4118-8fc4-75f99d4f0078"), IfcaImg.getIcon(IconName.NEW, ImgSize.SMALL), newCablePanel);
        pane.addTab(RES_DEVCON.getString("189846b1-c912-4ff6-b9cf-7d7e30cfa4f0"), IfcaImg.getIcon(IconName.WAREHOUSE, ImgSize.SMALL), storePanel = new StoreCable(StoreCable.StoreCableLayout.HORIZONTAL, patchData.isAlphaConnection()));
        pane.addChangeListener(new ChangeHandler());
        return pane;
    }

    /**
     * WLAN mode offers only the new connection tab, so storePanel is never created here.
     */
    private JTabbedPane createWlanPanel() {
        JTabbedPane pane = new JTabbedPane();
        pane.setBorder(new TitledBorder(RES_DEVCON.getString("af327826-d46f-4570-b484-ed7025ee9468")));
        pane.addTab(RES_DEVCON.getString("7e6d8f85-ee83-4118-8fc4-75f99d4f0078"), IfcaImg.getIcon(IconName.NEW, ImgSize.SMALL), newWlanPanel = new NewFixedWlanConnection());
        pane.addChangeListener(new ChangeHandler());
        return pane;
    }

    /**
     * The dialog has no north area.
     */
    @Override
    protected Container createNorthPanel() {
        return null;
    }

    /**
     * The close action stops the mouse monitor and the connect action runs doConnect.
     * enableBtnConnect reads cablePanel through isNewCableVisible, so cablePanel must already
     * exist when this runs.
     */
    @Override
    protected JComponent createSouthPanel() {
        connectClosePanel = new ConnectClosePanel();
        connectClosePanel.addSingleActionListener(evt -> selectionListener.stopMouseMonitor());
        connectClosePanel.getConnectAction().addActionListener(evt -> doConnect());
        enableBtnConnect();
        return connectClosePanel;
    }

    /**
     * Builds the dialog with the window of the parent component as owner and a title chosen by
     * mode. It wires show and hide handling, makes the dialog the parent in patchData and
     * registers the window activation handler.
     */
    @Override
    protected JDialog createDialog() {
        Window w = (parentComponent instanceof Window) ? (Window) parentComponent : SwingUtilities.getWindowAncestor(parentComponent);
        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();

        String title;
        if (isWlanConnection) {
            title = RES_DEVCON.getString("9afb603a-c869-4fb7-bdf6-70a8195bcaaf");
        } else {
            title = RES_DEVCON.getString("f22da04e-8e28-45ea-98a7-bea7c4cae6ad");
        }

        JDialog dialog = new JDialog(w, title) {
            private static final long serialVersionUID = 1L;
            @Override
            public void setVisible(boolean b) {
                // Resets only when a dialog that is showing gets hidden: both sides are cleared,
                // side 0 becomes active, the status bar is emptied, the sorter is cleared and both
                // side toggles are deselected, so the next opening starts empty.
                if (!b && isShowing()) {
                    clearDevice(0);
                    clearDevice(1);
                    setSelectionSide(0);
                    statusBar.setStatusbarComponent((JComponent) null);
                    poiPatchSorter.clear();
                    deviceSelection[0].setSelected(false);
                    deviceSelection[1].setSelected(false);
                }
                super.setVisible(b);
            }
        };

        dialog.setIconImage(ImgUtil.getImage(IfcaImg.getIcon(IconName.CONNECTDEVICE, ImgSize.SMALL)));
        // On each showing the shared window activation support is notified with this dialog's own
        // handler, the current patch options are passed to the cable panels, the status and
        // connect button are refreshed, and the toggle of the active side and the ribbon action
        // are selected.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                ConnectionModule.getInstance().getConnectionSupport().getWindowActivationSupport().fireHideWindow(windowActivationHandler);
                // In WLAN mode newCablePanel is null, so the options go to the WLAN panel instead.
                if (newCablePanel != null) {
                    newCablePanel.setPatchOptions(patchData.getPachOptions());
                    newCablePanel.initNames();
                } else {
                    newWlanPanel.setPatchOptions(patchData.getPachOptions());
                }
                if (storePanel != null)
                    storePanel.setPatchOptions(patchData.getPachOptions());

                setStatusText(STATUS1);
                enableBtnConnect();
                // Selecting the side toggle runs its item listener, which calls setSelectionSide
                // and so shows the matching prompt.
                deviceSelection[selectionSide].setSelected(true);
                action.setSelected(true);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // Only deselects when still selected, so a hide that came from deselecting the
                // action does not fire the action again.
                if (action.isSelected())
                    action.setSelected(false);
            }
        });

        // From here on the dialog is the parent that initCableData passes to
        // ConnectionUtil.getPorttyp.
        patchData.setParent(dialog);

        // When the shared support asks this window to hide, WindowActivationHandler calls
        // setVisible(false).
        connSupp.getWindowActivationSupport().addWindowActivationListener(windowActivationHandler = new WindowActivationHandler());

        return dialog;
    }

    /**
     * Tells whether the tab with a new cable or new WLAN connection is the visible one. A
     * JTabbedPane shows only the component of its selected tab, so the visibility of that
     * component stands for the selected tab; in WLAN mode it is the only tab.
     */
    private boolean isNewCableVisible() {
        boolean isVisible = false;
        for (int i = 0; i < cablePanel.getComponentCount(); i++) {
            Component comp = cablePanel.getComponent(i);
            if (comp.equals(newCablePanel)) {
                isVisible = comp.isVisible();
                break;
            } else if (comp.equals(newWlanPanel)) {
                isVisible = comp.isVisible();
                break;
            }
        }
        return isVisible;
    }

    /**
     * Copies product and cable name of the visible tab into the collapsed view and sets the cable
     * field's icon and tooltip. When no product or store cable is chosen the fields keep their
     * text; clearCableData empties them.
     */
    private void updateSmallPanel() {
        boolean isNew = isNewCableVisible();
        String tooltipText = null;
        if (isNew) {
            if (newCablePanel != null) {
                CatalogObjectPk product = newCablePanel.getProduct();
                if (product != null) {
                    tfProduct.setText(product.getName());
                    tfCable.setText(newCablePanel.getCableName());
                    lbTyp[3].setIcon(IfcaImg.getIcon(IconName.NEW, ImgSize.SMALL));
                    // Algorithm?
                    if (newCablePanel.getCableNameType() == CableNameType.ALGORITHM) {
                        // The tooltip is set only for algorithm-made names; other name types leave
                        // it null.
                        tooltipText = RES_DEVCON.getString("85d4ca94-8f62-442f-aa77-60c379084bf6");
                    }
                }
            } else {
                CatalogObjectPk product = newWlanPanel.getProduct();
                if (product != null) {
                    tfProduct.setText(product.getName());
                    tfCable.setText(newWlanPanel.getCableName());
                    lbTyp[3].setIcon(IfcaImg.getIcon(IconName.NEW, ImgSize.SMALL));
                }
            }
        } else {
            Instance cable = storePanel.getLagerData();
            if (cable != null) {
                tfProduct.setText(cable.getCatalogObject().getName());
                tfCable.setText(cable.getName());
                lbTyp[3].setIcon(IfcaImg.getIcon(IconName.WAREHOUSE, ImgSize.SMALL));
                tooltipText = RES_DEVCON.getString("308b92dd-fd9c-46bc-bc5b-a221b86d0c88");
            }
        }
        tfCable.setToolTipText(tooltipText);
        // The cable name can be typed only for a new cable in cable mode whose names are not made
        // by the algorithm. The field stays enabled but read-only for a store cable or WLAN, and
        // is disabled for a new cable with algorithm names.
        tfCable.setEditable(isNew && !isWlanConnection && newCablePanel.getCableNameType() != CableNameType.ALGORITHM);
        tfCable.setEnabled(!isNew || isWlanConnection || newCablePanel.getCableNameType() != CableNameType.ALGORITHM);
    }

    /**
     * Expanded view: the two device sides on top and the cable or WLAN tabs below, stacked
     * vertically inside a scroll pane.
     */
    @Override
    protected Container createExpandedComponent() {
        VerticalFlowLayout vfl = new VerticalFlowLayout(true, false);
        vfl.setVFillIndex(0);
        JPanel content = new JPanel(vfl);
        content.add(createTop());
        if (isWlanConnection) {
            cablePanel = createWlanPanel();
        } else {
            cablePanel = createCablePanel();
        }
        content.add(cablePanel);
        return new JScrollPane(content);
    }

    /**
     * Collapsed view: for each side a port combo box with its selection toggle, then the product
     * and the cable name, each row led by an icon label from lbTyp. The toggles use the same
     * actions as the expanded view but sit in a group of their own.
     */
    @Override
    protected Container createCollapsedComponent() {
        JPanel content = new JPanel();
        content.setLayout(new RiverLayout());

        // Combo box entries show the port name of a PoiPatch; any other value is rendered as the
        // default does.
        DefaultListCellRenderer cbRenderer = new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof PoiPatch)
                    setText(((PoiPatch) value).getPoi().getName());
                return this;
            }
        };

        // Both combo boxes share one listener that tells them apart by the event source.
        portComboBox[0] = new JComboBox<>();
        portComboBox[0].setRenderer(cbRenderer);
        portComboBox[0].addActionListener(comboBoxActionListener);

        portComboBox[1] = new JComboBox<>();
        portComboBox[1].setRenderer(cbRenderer);
        portComboBox[1].addActionListener(comboBoxActionListener);

        RibbonAction action0 = getRibbonAction(0, PROMPT1);
        RibbonAction action1 = getRibbonAction(1, PROMPT2);

        RibbonAbstractButton btn0 = new RibbonToggleButton(action0);
        btn0.setTextPosition(RibbonAbstractButton.TextPosition.NONE);

        RibbonAbstractButton btn1 = new RibbonToggleButton(action1);
        btn1.setTextPosition(RibbonAbstractButton.TextPosition.NONE);

        RibbonButtonGroup rbg = new RibbonButtonGroup();
        rbg.add(btn0);
        rbg.add(btn1);

        // Both text fields take the current width of the first port combo box so the rows line up;
        // before the combo box is laid out its size is 0 by 0.
        tfProduct = new JTextField() {
            private static final long serialVersionUID = 1L;
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                Dimension d1 = portComboBox[0].getSize();
                dim.width = d1.width;
                return dim;
            }
        };
        tfProduct.setEditable(false);
        tfCable = new JTextField() {
            private static final long serialVersionUID = 1L;
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                Dimension d1 = portComboBox[0].getSize();
                dim.width = d1.width;
                return dim;
            }
        };
        tfCable.setEditable(false);
        // Text typed into the cable field goes straight back to newCablePanel through
        // CableNameListener.
        tfCable.getDocument().addDocumentListener(new CableNameListener());

        content.add(lbTyp[0] = new JLabel(""));
        content.add("tab", new JLabel(RES_DEVCON.getString("35028a87-bb06-4c00-bcd6-63d429ae0825")));
        content.add("tab hfill", portComboBox[0]);
        content.add(btn0);

        content.add("br", lbTyp[1] = new JLabel(""));
        content.add("tab", new JLabel(RES_DEVCON.getString("6ebcea22-5439-412c-a83e-a7017dbd09a9")));
        content.add("tab hfill", portComboBox[1]);
        content.add(btn1);

        content.add("br", lbTyp[2] = new JLabel(""));
        content.add("tab", new JLabel(RES_DEVCON.getString("ec35b044-3c1d-459f-8b46-c1e9f8bd699e")));
        content.add("tab", tfProduct);

        content.add("br", lbTyp[3] = new JLabel(""));
        content.add("tab", new JLabel(RES_DEVCON.getString("dfb30d4e-b100-4068-a3ad-a3073ace81bd")));
        content.add("tab", tfCable);

        lbTyp[0].setIcon(IfcaImg.getIcon(IconName.PORT, ImgSize.SMALL));
        lbTyp[1].setIcon(IfcaImg.getIcon(IconName.PORT, ImgSize.SMALL));
        lbTyp[2].setIcon(IfcaImg.getIcon(IconName.KKABEL, ImgSize.SMALL));

        return new JScrollPane(content);
    }

    /**
     * A non-empty text shows in the status bar as a label with the instance icon; an empty text
     * removes the status component.
     */
    private void setStatusText(String text) {
        if (text.length() > 0) {
            JLabel label = new JLabel(text, statusIcon, JLabel.LEADING);
            statusBar.setStatusbarComponent(label);
        } else {
            statusBar.setStatusbarComponent((JComponent) null);
        }
    }

    /**
     * Status text for the current selection side.
     */
    void setStatusText() {
        setStatusText((selectionSide == 0) ? STATUS1 : STATUS2);
    }

    /**
     * Enables connecting when the visible tab has usable data: always for a new WLAN connection, a
     * valid cable for a new cable, a chosen cable in the warehouse tab. It stays disabled when
     * ppvExist reports that the two selected ports are already connected.
     */
    private void enableBtnConnect() {
        boolean enable = false;
        if (isNewCableVisible() && isWlanConnection) {
            enable = true;
        } else if (isNewCableVisible()) {
            enable = newCablePanel.isValidCable();
        } else {
            enable = storePanel.isCableSelected();
        }
        // keine Verbindung, wenn die beiden Ports schon verbunden sind
        connectClosePanel.getConnectAction().setEnabled(enable && !ppvExist());
    }

    /**
     * Asks the database only when both sides have a selected port; with fewer it returns false. A
     * database or runtime error is logged and also gives false.
     */
    private boolean ppvExist() {
        boolean ppvExist = false;
        if (Objects.nonNull(getSelectedPoi(0)) && Objects.nonNull(getSelectedPoi(1))) {
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

            ConnectionMethods cm = ConnectionMethods.getInstance(db);
            PortInstance portInstance1 = getSelectedPoi(0).getPoi();
            PortInstance portInstance2 = getSelectedPoi(1).getPoi();
            try {
                ppvExist = cm.checkIfPpvExists(portInstance1, portInstance2);
            } catch (SQLException | RuntimeException ex) {
                LoggingHandler.logThrowable(ex);
            }
        }

        return ppvExist;
    }

    /**
     * Empties the panel of the current mode, the warehouse panel if it exists, and the product,
     * cable name and cable icon of the collapsed view.
     */
    private void clearCableData() {

        if (isWlanConnection) {
            newWlanPanel.clearData();
        } else {
            newCablePanel.clearData();
        }
        if (storePanel != null) {
            storePanel.clearData();
        }
        tfProduct.setText("");
        lbTyp[3].setIcon(null);
        tfCable.setText("");
    }

    /**
     * Removes the rows, the selected ports and the combo box entries of one side; the full port
     * list of the side is handled by clearPortList.
     */
    private void clearPortData(int seite) {
        PatchUtil.clearModel(table[seite]);
        patchData.getPoiListSelected(seite).clear();
        portComboBox[seite].removeAllItems();
    }

    /**
     * Selects in the side's table the first row, in view order, that holds the combo box's
     * selected item in any column. A row that is already selected is not chosen again, which ends
     * the round trip table selection, combo box update, table selection.
     */
    private void synchTable(int seite) {
        Optional.ofNullable(portComboBox[seite].getSelectedItem())
                .ifPresent(selectedItem ->
                        IntStream.range(0, table[seite].getRowCount())
                                .filter(rowIndex -> IntStream.range(0, table[seite].getColumnCount())
                                        .anyMatch(columnIndex -> Objects.equals(selectedItem, table[seite].getValueAt(rowIndex, columnIndex)))
                                        &&
                                        (table[seite].getSelectedRow() != rowIndex))
                                .findFirst()
                                .ifPresent(rowIndex -> table[seite].getSelectionModel().setSelectionInterval(rowIndex, rowIndex))
                );

    }

    /**
     * Deferred, so the combo box changes only after the current table selection event is finished.
     */
    private void synchComboBox(int seite, PoiPatch pp) {
        SwingUtilities.invokeLater(() -> portComboBox[seite].setSelectedItem(pp));
    }

    /**
     * Fills patchData from the visible tab and starts the connection. For a new cable or WLAN
     * connection it stores product, cable names, manufacturer and supplier; for a warehouse cable
     * it stores the cable and looks its product up in kkList by catalog id, leaving the product
     * null when no id matches.
     */
    private void doConnect() {
        if (isNewCableVisible() && isWlanConnection) {
            patchData.setInstType(InstType.NEW);
            patchData.setProduct(newWlanPanel.getProduct());
            patchData.setCableNameHandler(new CableNameHandler(newWlanPanel.getCableNames()));
            patchData.setManufacturer(newWlanPanel.getManufacturer());
            patchData.setSupplier(newWlanPanel.getSupplier());
            patchData.setIsWlanConnection(isWlanConnection);
        } else if (isNewCableVisible()) {
            patchData.setInstType(InstType.NEW);
            patchData.setProduct(newCablePanel.getProduct());
            patchData.setCableNameHandler(new CableNameHandler(newCablePanel.getCableNames()));
            patchData.setManufacturer(newCablePanel.getManufacturer());
            patchData.setSupplier(newCablePanel.getSupplier());
        } else {
            patchData.setInstType(InstType.STORE);
            Instance cable = storePanel.getLagerData();
            patchData.setCable(cable);
            patchData.setProduct(null);
            if (cable != null) {
                for (CatalogObjectPk co : kkList) {
                    if (cable.getCatalogObject().getId() == co.getId()) {
                        patchData.setProduct(co);
                        break;
                    }
                }
            }
        }
        patchData.setSwgAutoIncrement(true);
        patchData.set1nSwgAutoContinue(true);

        if (connection == null) {
            connection = new Connection();
        }

        // Devices and side are copied now, because the connection may clear the fields before
        // finished() runs; finished() uses these copies to load both sides again.
        final Instance[] d = new Instance[2];
        d[0] = devices[0];
        d[1] = devices[1];
        final int seite = selectionSide;

        SignalData signalData = new SignalData(patchData);

        // Callbacks from the connection: both outcomes end in finished(), and a started user
        // interaction pauses the mouse monitor.
        Connection.ConnectionListener connectionListener = new Connection.ConnectionListener() {
            @Override
            public void connected() {
                // With hand-made names the last name used is written back to newCablePanel;
                // algorithm names and WLAN mode are left alone.
                if (!isWlanConnection && newCablePanel.getCableNameType() != CableNameType.ALGORITHM && Objects.nonNull(patchData.getCableNameHandler())) {
                    newCablePanel.setCableName(patchData.getCableNameHandler().getLastName());
                }
                // A connection made from the warehouse tab refreshes the warehouse list.
                if (!isNewCableVisible()) {
                    storePanel.updateLager(false);
                }
                // Clears the selection of the first open rack view, if any.
                SceneViewObserver.getInstance()
                        .stream(J2DRackView.class)
                        .findFirst()
                        .ifPresent(rackView -> rackView.getSceneSelectionModel().clearSelectedObjects());
                finished();
            }

            @Override
            public void canceled() {
                finished();
            }

            // Restores the side and the mouse monitor and reloads both devices. setDevice runs
            // updateModel again, so ports used by the new connection drop out, and a device
            // without free ports falls back to null with an empty table.
            private void finished() {
                setSelectionSide(seite);
                selectionListener.startMouseMonitor();
                setDevice(d[0], 0);
                setDevice(d[1], 1);

                // A side whose table is empty gets its toggle selected and its prompt, side 0
                // first; when side 0 is empty, side 1 also gets its prompt if its table is empty
                // too.
                if (table[0].getModel().getRowCount() == 0) {
                    deviceSelection[0].setSelected(true);
                    lbDevice[0].setText(PROMPT1);
                    if (table[1].getModel().getRowCount() == 0) {
                        lbDevice[1].setText(PROMPT2);
                    }
                } else if (table[1].getModel().getRowCount() == 0) {
                    deviceSelection[1].setSelected(true);
                    lbDevice[1].setText(PROMPT2);
                }

            }

            @Override
            public void userInteractionStarted() {
                selectionListener.stopMouseMonitor();
            }
        };

        connection.doDeviceConnect1(signalData, connectionListener, isWlanConnection);
    }

    /**
     * Side 0 maps to pcLeft and any other side to pcRight.
     */
    private List<PoiPatch> getPoiList(int seite) {
        return seite == 0 ? pcLeft : pcRight;
    }

    /**
     * The signal path and end port lists of each PoiPatch are emptied before the list itself is
     * cleared.
     */
    private void clearPortList(int seite) {
        getPoiList(seite).stream().forEach(pc -> pc.getEndPortList().clear());
        getPoiList(seite).stream().forEach(pc -> pc.getSwgList().clear());
        getPoiList(seite).clear();
    }

    /**
     * Builds an EinbauData for the instance at point (0, 0) with both other values 0, lets
     * getEinbauData return a map keyed by Long, and collects its values. The side is cleared
     * first; then the port instances of each returned instance are loaded and each port is added
     * to the side's list as a new PoiPatch. On an SQLException the error is logged and the side
     * stays cleared.
     */
    private void initDevice(Instance instance, int seite) {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

        PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        EinbauData einbau = new EinbauData(new Point2D.Double(0D, 0D), 0D, 0D, instance);
        HashMap<Long, EinbauData> einbauData = cm.getEinbauData(einbau, null);
        List<EinbauData> allEinbau = einbauData.values().stream().collect(Collectors.toCollection(ArrayList::new));

        clearDevice(seite);

        try {
            for (EinbauData e : allEinbau) {
                pim.getPortInstances(e.getInstance(), true);
                // Kopie erzeugen ...
                e.getInstance().getPortInstances().stream().forEach(p -> getPoiList(seite).add(new PoiPatch(p)));
            }
            setDevice(instance, seite);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows the device only when updateModel reports free ports: then it is highlighted, named in
     * the label and its first row is selected later, which starts PortSelectionHandler and
     * initCableData. Otherwise the side keeps no device.
     */
    private void setDevice(Instance device, int seite) {
        devices[seite] = device;
        if (updateModel(seite)) {
            highlightInstance(devices[seite], true);
            lbDevice[seite].setText(String.format(RES_DEVCON.getString(seite == 0 ? "ec1325b7-847f-4d3f-87e5-0da5f4cfd08f" : "fccc0f67-3b96-4811-9e65-e54fc048bd57"), device.getName()));
            SwingUtilities.invokeLater(() -> table[seite].getSelectionModel().setSelectionInterval(0, 0));
        } else {
            devices[seite] = null;
        }
    }

    /**
     * Rebuilds table and combo box of a side. Occupancy is computed for each port and ports with
     * code 2 or more are dropped; the remaining ports are filtered by the side's location, with
     * null meaning all, sorted, filled with signal paths and end ports and added as rows.
     */
    private boolean updateModel(int seite) {
        PatchUtil.clearModel(table[seite]);
        portComboBox[seite].removeAllItems();

        Location location = patchData.getPoiLage(seite);
        List<PoiPatch> ppAll = getPoiList(seite).stream()
                .peek(pp -> ConnectionUtil.setPoiBelegt(pp))
                .filter(pp -> pp.getBelegt().getCode() < 2).collect(Collectors.toList());

        // nur freie Ports; sind alle belegt, bleibt das Modell leer
        if (!ppAll.isEmpty()) {
            // The location only narrows what is shown: a device whose four free ports are all at
            // the rear shows an empty table with FRONT chosen, yet updateModel still returns true
            // and the device stays on the side.
            PoiPatch[] pcArray = ppAll.stream()
                    .filter(pc -> (location == null) || pc.getPoi().getLocation().equals(location))
                    .sorted(poiPatchSorter)
                    .toArray(PoiPatch[]::new);

            for (PoiPatch pp : pcArray) {
                ConnectionUtil.getSwg4PoiConnect(pp);
                ConnectionUtil.getEndPort(pp);
                pp.setValid(true);
                add2DefaultTableModel(pp, seite);
            }
            portComboBox[seite].setModel(new DefaultComboBoxModel<>(pcArray));
        }

        // Deferred so the column widths are computed after the new rows are in place.
        SwingUtilities.invokeLater(() -> PatchUtil.resizeTableColumns(seite, table[seite], scrollMap));

        return !ppAll.isEmpty();  // ergibt true wenn noch Anschluesse frei sind ...
    }

    /**
     * Adds the rows of one port: one row for each of its signal paths, or a single row with empty
     * signal path and end port cells for a port without signal paths. A port with 3 signal paths,
     * for example, gives 3 rows. The row array is reused because DefaultTableModel.addRow copies
     * its values into a new row.
     */
    private void add2DefaultTableModel(PoiPatch poiPatch, int seite) {
        DefaultTableModel defaultTableModel = (DefaultTableModel) table[seite].getModel();

        int portColumn = PatchUtil.getPortColumn(seite);
        int signalPathColumn = PatchUtil.getSwgColumn(seite);
        int endPortColumn = PatchUtil.getEndPortColumn(seite);

        Object[] row = new Object[3];

        if (!poiPatch.getSwgList().isEmpty()) {

            for (int i = 0; i < poiPatch.getSwgList().size(); i++) {
                SignalPath swg = poiPatch.getSwgList().get(i);
                List<EndPort> epList = poiPatch.getEndPortList(swg);
                // The first row holds the PoiPatch itself and every further row a new PoiPatch
                // built from it.
                if (i == 0) {
                    row[portColumn] = poiPatch;
                } else {
                    row[portColumn] = new PoiPatch(poiPatch);
                }
                row[signalPathColumn] = poiPatch.getSwgList().get(i);
                // A single end port is stored as the object itself and several are stored as a
                // list. An empty list leaves the cell empty.
                if (!epList.isEmpty()) {
                    if (epList.size() == 1) {
                        row[endPortColumn] = epList.get(0);
                    } else {
                        row[endPortColumn] = epList;
                    }
                } else {
                    row[endPortColumn] = null;
                }
                defaultTableModel.addRow(row);
            }
        } else {
            // offener Port
            row[portColumn] = poiPatch;
            row[signalPathColumn] = null;
            row[endPortColumn] = null;
            defaultTableModel.addRow(row);
        }
    }

    /**
     * Adds the instance to, or removes it from, the highlighted objects of every net scene view
     * that contains scene objects equal to it; OpenGL views are redrawn at once. A null instance
     * does nothing.
     */
    private void highlightInstance(Instance instance, boolean select) {
        if (Objects.nonNull(instance)) {
            Predicate<NetObject> predicate = netObject -> Objects.equals(netObject, instance);
            SceneViewObserver.getInstance()
                    .stream(JSceneViewPanel.class, SceneType.Net)
                    .forEach(sceneViewPanel -> {
                        Collection<SceneObject> sceneObjects = SceneObjectCollector.collectFromSceneView(sceneViewPanel, predicate, true);
                        if (sceneObjects.size() > 0) {
                            SceneObject[] ts = sceneObjects.toArray(new SceneObject[sceneObjects.size()]);
                            if (select) {
                                sceneViewPanel.getSceneSelectionModel().addToHighlightedObjects(ts, false);
                            } else {
                                sceneViewPanel.getSceneSelectionModel().removeFromHighlightedObjects(ts, false);
                            }
                            if (sceneViewPanel instanceof OpenGLPainted) {
                                ((OpenGLPainted) sceneViewPanel).getCanvas().display();
                            }
                        }
                    });
        }
    }

    /**
     * Removes the highlight, forgets the device, empties its port list and widgets and puts the
     * prompt back in its label.
     */
    private void clearDevice(int seite) {
        highlightInstance(devices[seite], false);
        devices[seite] = null;
        clearPortList(seite);
        clearPortData(seite);
        lbDevice[seite].setText((seite == 0) ? PROMPT1 : PROMPT2);
    }

    /**
     * Takes the first scene object that supplies an Instance; with none the instance is null and
     * the selection is ignored.
     */
    void handleSelection(Collection<SceneObject> sceneObjects) {
        Instance instance = sceneObjects.stream()
                .filter(InstanceSupplier.class::isInstance)
                .map(object -> ((InstanceSupplier) object).getInstance())
                .filter(Instance.class::isInstance)
                .map(Instance.class::cast)
                .findFirst().orElse(null);

        handleSelection(instance);
    }

    /**
     * Switches to the first side and selects the given object there; the object
     * is expected to be an Instance.
     *
     * @param instance
     */
    public void handleSelection(NetObject instance) {
        if (getSelectionSide() != 0) {
            setSelectionSide(0);
        }
        // The cast picks the private overload taking an Instance, so this method does not call
        // itself.
        this.handleSelection((Instance) instance);
    }

    /**
     * Puts a selected device on the active side. When the other side already has a device and both
     * have a Tkn, the two need at least one location with the same etg id and cpf id; without one
     * the user is asked, and yes clears the other side while no drops the new selection. A device
     * with id pairs (5, 7) against one with only (5, 8), for example, triggers the question.
     */
    private void handleSelection(Instance instance) {
        if (instance != null) {
            Tkn tkn = instance.getTkn();
            if (tkn != null && devices[1 - selectionSide] != null) {
                Tkn tkn0 = devices[1 - selectionSide].getTkn();
                if (tkn0 != null) {
                    boolean ok = tkn.getTknLocations().stream()
                            .anyMatch(tl1 -> tkn0.getTknLocations().stream().anyMatch(tl2 -> (tl1.getEtgId() == tl2.getEtgId() && tl1.getCpfId() == tl2.getCpfId()))
                            );
                    if (!ok) {
                        if (JOptionPane.showConfirmDialog(getDialog(), RES_DEVCON.getString("5c193e13-eafd-4099-a5c1-f259625e4d4d"), RES_DEVCON.getString("3eddc77a-5a64-449f-b2cd-91dd46125353"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            clearDevice(1 - selectionSide);
                        } else {
                            instance = null;
                        }
                    }
                }
            }
        }
        // After loading, the empty other side becomes the selection side through its toggle; with
        // both sides filled only the status text is refreshed.
        if (instance != null) {
            initDevice(instance, selectionSide);
            if (devices[1 - selectionSide] == null) {
                deviceSelection[1 - selectionSide].setSelected(true);
            } else {
                setStatusText();
            }
        }
    }

    /**
     * Finds the comp file shared by the root instances of the two devices: the first cpf id of
     * root 1 that root 2 also has, in root 1's order. Null instances, no shared id, an id of 0 or
     * less, or no comp file all give an empty Optional.
     */
    private Optional<CompFile> getCompFile(Instance inst1, Instance inst2) throws SQLException {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        InstanceHierarchyMethods instanceHierarchyMethods = InstanceHierarchyMethods.getInstance(db);

        Optional<CompFile> compFile = Optional.empty();
        if (inst1 != null && inst2 != null) {
            Instance root1 = instanceHierarchyMethods.getRootInstance(inst1);
            Instance root2 = instanceHierarchyMethods.getRootInstance(inst2);

            // searching for first common element in tkn lists
            long cpfId = root1.getTkn().getTknLocations().stream()
                    .map(TknLocation::getCpfId)
                    .filter(cId -> root2.getTkn().getTknLocations().stream().anyMatch(tl2 -> tl2.getCpfId() == cId.longValue()))
                    .findFirst()
                    .orElse(-1L);

            if (cpfId > 0) {
                InfraStructureMethods ism = InfraStructureMethods.getInstance(db);
                compFile = Optional.ofNullable(ism.getCompFile(cpfId));

            }
        }
        return compFile;
    }

    /**
     * At most one port is selected per side, so the first list entry is the selection; an empty
     * list gives null.
     */
    private PoiPatch getSelectedPoi(int seite) {
        List<PoiConnect> list = patchData.getPoiListSelected(seite);
        return list.isEmpty() ? null : (PoiPatch) list.get(0);
    }

    /**
     * Rebuilds the cable choice for the two selected ports. Only when both sides have a selected
     * port and their devices share a comp file are protocol and port type lists, coordinates and
     * distance written to patchData and kkList filled; otherwise kkList stays empty and the cable
     * data is cleared.
     */
    private void initCableData() {
        Instance inst1 = null;
        Instance inst2 = null;
        try {
            CatalogObjectPk selected = null;
            kkList.clear();
            PoiPatch[] poi = new PoiPatch[2];
            poi[0] = getSelectedPoi(0);
            poi[1] = getSelectedPoi(1);
            if (poi[0] != null && poi[1] != null) {
                List<Point3d>[] pCoord = new List[2];
                inst1 = poi[0].getPoi().getParentInstance();
                inst2 = poi[1].getPoi().getParentInstance();
                CompFile compFile = getCompFile(inst1, inst2).orElse(null);
                if (compFile != null) {

                    // Device coordinates are divided by Uor times 1000; with a Uor of 0.001 the
                    // factor is 1.0 and the coordinates stay as they are.
                    double scale2m = compFile.getUor() * 1000.0;

                    for (int i = 0; i < 2; i++) {

                        List<Protocol> prList = new ArrayList<>(2);
                        List<PortType> ptList = new ArrayList<>(2);

                        PoiPatch pp = poi[i];
                        prList = PatchUtil.protokoll2List(prList, pp.getPoi());
                        patchData.setPrListSelected(prList, i);
                        ptList.add(ConnectionUtil.getPorttyp(patchData.getParent(), pp.getPoi()));
                        patchData.setPtListSelected(ptList, i);
                        // A side without device leaves its entry of pCoord null.
                        if (Objects.nonNull(devices[i])) {
                            Point3d origin = devices[i].getTkn().getCompFileLocation(compFile.getCpfId()).map(TknLocation::getLocation).get();
                            pCoord[i] = new ArrayList<>(2);
                            pCoord[i].add(new Point3d(origin.getX() / scale2m, origin.getY() / scale2m, origin.getZ() / scale2m));
                        }
                    }

                    patchData.setPoiDistance(PatchUtil.setPoiCoord(pCoord));
                    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
                    PatchCableOptions patchCableOptions = new PatchCableOptions(patchData, db);
                    if (!isWlanConnection) {
                        // makeKKList fills kkList and returns the product to preselect, given the
                        // panel's last product; null leaves the panel's choice unchanged.
                        selected = PatchUtil.makeKKList(patchData.getPrListSelected(), kkList, newCablePanel.getLastProduct(), patchCableOptions);
                    } else {
                        selected = PatchUtil.makeKKList(patchData.getPrListSelected(), kkList, newWlanPanel.getLastProduct(), patchCableOptions);
                    }
                }
            }

            if (kkList.isEmpty()) {
                clearCableData();
            } else {

                if (!isWlanConnection) {
                    // Cable mode passes one cable name, the distance and the product list to both
                    // tabs and reloads the warehouse list.
                    newCablePanel.setCountNames(1);
                    newCablePanel.setPoiDistance(patchData.getPoiDistance());
                    storePanel.setPoiDistance(patchData.getPoiDistance());
                    newCablePanel.initModel(kkList);
                    storePanel.setKkList(kkList);
                    if (selected != null) {
                        newCablePanel.setProduct(selected);
                    }
                    storePanel.updateLager(false);
                } else {
                    newWlanPanel.initModel(kkList);
                    if (selected != null) {
                        newWlanPanel.setProduct(selected);
                    }
                }
            }
            // Runs for an empty and a filled kkList alike, so the collapsed view and the connect
            // button always match the new cable data; an InterruptedException is swallowed.
            updateSmallPanel();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ie) {
            // ignored
        }
        enableBtnConnect();
    }

    /**
     * Called by NewCablePanel; it sets the connect action directly, without the already connected
     * check of enableBtnConnect.
     */
    private void enableConnectAction(boolean enable) {
        connectClosePanel.getConnectAction().setEnabled(enable);
    }

    /**
     * Loads the cable names of the new cable panel when the database is already connected at
     * creation and again on each later connect; both paths skip WLAN mode and a panel that does
     * not exist yet.
     */
    class DatabaseHandler implements DatabaseListener {
        DatabaseHandler(Database database) {
            if (database.isConnected()) {
                if (!isWlanConnection && newCablePanel != null) {
                    newCablePanel.initNames();
                }
            }
        }

        public void databaseConnected(Database database) {
            if (!isWlanConnection && newCablePanel != null) {
                newCablePanel.initNames();
            }
        }
    }

    /**
     * Hides this dialog when the shared window activation support asks its listeners to hide.
     */
    class WindowActivationHandler implements WindowActivationListener {
        @Override
        public void windowHide() {
            setVisible(false);
        }
    }

    /**
     * On each tab change the new cable tab gets a fresh cable name, and the collapsed view and
     * connect button follow the now visible tab.
     */
    class ChangeHandler implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            if (!isWlanConnection && isNewCableVisible())
                newCablePanel.initCableName();
            updateSmallPanel();
            enableBtnConnect();
        }
    }

    /**
     * Deferred so the combo box finishes its own selection first; a source other than the first
     * combo box is treated as side 1.
     */
    private class ComboBoxActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();
            SwingUtilities.invokeLater(() -> {
                if (source.equals(portComboBox[0])) {
                    synchTable(0);
                } else {
                    synchTable(1);
                }
            });
        }
    }

    /**
     * Applies a new port location to one side and rebuilds its rows. A null location, meaning no
     * filter, is always applied; the same location again is ignored. The result of updateModel is
     * not checked here, so the device stays even when no port is visible.
     */
    class LocationHandler implements ActionListener {

        private final int seite;

        public LocationHandler(int seite) {
            this.seite = seite;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            if (o instanceof Action) {
                Location lage = PortLageUtil.getLocation((Action) o);
                if (lage == null || !lage.equals(patchData.getPoiLage(seite))) {
                    patchData.setPoiLage(lage, seite);
                    updateModel(seite);
                }
            }
        }
    }

    /**
     * Ignores events while the selection is still adjusting. It finds the side whose selection
     * model sent the event, replaces that side's selected port with the port of the first selected
     * row, converted from view to model index, and syncs the combo box. Afterwards initCableData
     * runs for every finished event.
     */
    class PortSelectionHandler implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!(e.getValueIsAdjusting())) {
                int seite = 0;
                do {
                    Object src = e.getSource();
                    DefaultListSelectionModel lsm = (DefaultListSelectionModel) table[seite].getSelectionModel();
                    if (src.equals(lsm)) {

                        DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
                        int[] selectedRows = table[seite].getSelectedRows();
                        patchData.getPoiListSelected(seite).clear();
                        // Selektionsmodus: single
                        if (selectedRows.length > 0) {
                            PoiPatch pp = (PoiPatch) model.getValueAt(table[seite].convertRowIndexToModel(selectedRows[0]), PatchUtil.getPortColumn(seite));
                            // Only a port with code below 2 becomes the selected port, but the
                            // combo box follows the row either way.
                            if (pp.getBelegt().getCode() < 2) {
                                patchData.getPoiListSelected(seite).add(pp);
                            }
                            synchComboBox(seite, pp);

                        }
                        break;
                    }
                } while (++seite < 2);

                initCableData();
            }
        }
    }

    /**
     * Panel with the close action from SingleActionPanel plus one connect action.
     */
    private static class ConnectClosePanel extends SingleActionPanel {

        private static final long serialVersionUID = 3344514919184038860L;
        private RibbonAction connectAction;

        private ConnectClosePanel() {
            super(ActionType.CLOSE);
        }

        @Override
        protected Collection<RibbonAction> createRibbonActions() {
            return Stream.of(getConnectAction()).collect(Collectors.toCollection(ArrayList::new));
        }

        /**
         * The connect action is created on first use and reused, so the action shown in the panel
         * and the one DeviceConnect wires up and enables are the same object.
         */
        private RibbonAction getConnectAction() {
            if (Objects.isNull(connectAction)) {
                Icon icon = IfcaImg.getIcon(IconName.CONNECTDEVICE, getImgSize());
                connectAction = new RibbonAction(RES_DEVCON.getString("2925946c-5c13-4855-a947-25471a49a8dc"), icon, icon, RES_DEVCON.getString("2925946c-5c13-4855-a947-25471a49a8dc"));
            }
            return connectAction;
        }
    }

    /**
     * Sends every change of the cable name field to newCablePanel, including text set by
     * updateSmallPanel; WLAN mode ignores it.
     */
    private class CableNameListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            if (!isWlanConnection) {
                newCablePanel.setCableName(tfCable.getText());
            }
        }
    }
}
