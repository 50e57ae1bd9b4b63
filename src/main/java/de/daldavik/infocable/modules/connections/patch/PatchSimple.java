/*
 * Lets the user pick two ports, one per side, by clicking in rack scene views, shows each picked
 * port's signal paths and end ports in a per-side table, works out the cable choices the two ports
 * allow, and on connect hands the collected PatchData to Connection.doPatch. Clicks reach
 * handleSelection through PatchSimpleMouseMonitorListener, whose filter is checkObject. The shared
 * field portSide decides which side a click fills. The expanded view (tables plus new/store cable
 * tabs) and the collapsed view (read-only text fields filled by updateSmallPanel) share the same
 * per-side toggle actions. Most cable and button helpers assume createExpandedComponent and
 * createCollapsedComponent have already built their panels and fields.
 */
package de.daldavik.infocable.modules.connections.patch;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.filter.ObservableFilterAdapter;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButtonGroup;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.ui.text.PromptTextField;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.CollapseExpandDialog;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.selection.IfcaSelectionMouseMonitorListener;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.util.SceneObjectCollector;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.status.BaseStatus;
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
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.CableNameType;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.EinbauData;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;
import de.daldavik.infocable.modules.connections.patch.view.NewCablePanel;
import de.daldavik.infocable.modules.connections.patch.view.NewCablePanelLayout;
import de.daldavik.infocable.modules.connections.patch.view.PatchTableCellRenderer;
import de.daldavik.infocable.modules.connections.patch.view.PatchUtil;
import de.daldavik.infocable.modules.connections.patch.view.SimpleSelectionlDialog;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.geom.Point2D;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.vecmath.Point3d;

public class PatchSimple extends CollapseExpandDialog {
    /**
     * The bundle is found through the package path of PatchDialog, not this class, with the base
     * name "patch". Every user-facing text in this dialog is read from it by key.
     */
    protected static final ResourceBundle LOC_RES = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");
    /**
     * headers1 and headers2 hold the same three titles in reverse order, so the table for side 1
     * mirrors the column layout of side 0. PatchUtil's column getters take the side into account
     * for this.
     */
    private final Object[] headers1 = new Object[]{LOC_RES.getString("313965c7-8f4c-4080-ac99-3a9e1b75d5c4"), LOC_RES.getString("177e34c0-3a66-41c2-a001-95602834bf37"), LOC_RES.getString("161a6970-fd66-43b0-840c-14bf56e59081")};
    private final Object[] headers2 = new Object[]{LOC_RES.getString("161a6970-fd66-43b0-840c-14bf56e59081"), LOC_RES.getString("177e34c0-3a66-41c2-a001-95602834bf37"), LOC_RES.getString("313965c7-8f4c-4080-ac99-3a9e1b75d5c4")};
    /**
     * The PORT_LABEL texts label the collapsed view's port rows and replace a side's heading once
     * a pick on that side is finished.
     */
    private static final String PORT_LABEL1 = LOC_RES.getString("d9acd7f3-0991-4f31-861e-8f6bd7c8c577");
    private static final String PORT_LABEL2 = LOC_RES.getString("4a140844-f69f-4f04-ad6f-89a4843d68b9");
    /**
     * The PORT_PROMPT texts are each side's heading before a pick and the tooltip of its mouse
     * toggle. The PORT_STATUS texts are shown in the status bar while that side waits for a click.
     */
    private static final String PORT_PROMPT1 = LOC_RES.getString("f0cdcb3b-36e0-4b5f-ad84-dd4bd2e29d05");
    private static final String PORT_PROMPT2 = LOC_RES.getString("500b54ef-5c93-45bb-91c7-181883d2e21f");
    private static final String PORT_STATUS1 = LOC_RES.getString("e38ef5df-952b-4b67-a537-356c27a290a7");
    private static final String PORT_STATUS2 = LOC_RES.getString("3c6144fd-058d-480d-a020-3960ea3f1927");
    //components
    private final Component parent;
    /**
     * Shared ribbon status bar. setStatusText puts statusLabel into it or removes it.
     */
    private final RibbonStatusbar statusBar;
    /**
     * Ribbon toggle that started this tool. It is passed to the mouse monitor and is deselected
     * when the dialog is hidden.
     */
    private final RibbonAction action;
    /**
     * Holds the state of a patch across calls: the selected port list per side, each side's Tkn
     * and rack root, the protocol, the distance and the chosen cable. doConnect finally wraps it
     * in SignalData.
     */
    private final PatchData patchData;
    /**
     * Lets PatchUtil.resizeTableColumns reach the scroll pane of a table so the columns can be
     * fitted to it.
     */
    private final HashMap<JTable, JScrollPane> scrollMap = new HashMap<>(2);
    /**
     * Index 0 is side 1 and index 1 is side 2. The same indexing is used by lbPort, portSelection
     * and tfPort.
     */
    private final JTable[] table = new JTable[2];
    private final JLabel[] lbPort = new JLabel[2];
    /**
     * One mouse-pick toggle action per side, created lazily by getRibbonAction. The expanded and
     * collapsed views bind their buttons to these same actions.
     */
    private final RibbonAction[] portSelection = new RibbonAction[2];
    private NewCablePanel newCablePanel;
    private StoreCable storePanel;
    private JTabbedPane cablePanel;
    private final PromptTextField[] tfPort = new PromptTextField[2];
    /**
     * Icon labels in the first column of the collapsed view. Entries 0 and 1 mark the ports and
     * entry 2 the product. updateSmallPanel sets entry 3 to show whether the cable is new or from
     * the store.
     */
    private final JLabel[] lbTyp = new JLabel[4];
    private JTextField tfProduct, tfCable;
    /**
     * A single label reused for every status bar message.
     */
    private final JLabel statusLabel = new JLabel("", null, JLabel.LEADING);
    private final Icon promptIcon = IfcaImg.getIcon(IconName.PORT, ImgSize.SMALL),
            warningIcon = IfcaImg.getIcon(IconName.WARNING, ImgSize.SMALL);
    private ConnectClosePanel connectClosePanel;
    private final PatchSimpleMouseMonitorListener selectionListener;
    private WindowActivationHandler windowActivationHandler;
    //a List with the possible graphic CatalogObjects from instance 
    private final List<CatalogObjectPk> kkList = new ArrayList<>(2);
    /**
     * Created on the first doConnect and reused for later connections.
     */
    private Connection connection = null;
    /**
     * 0 or 1: the side the next scene pick fills. It changes only through setPortSide, which a
     * side's toggle triggers when it becomes selected.
     */
    private int portSide;

    /**
     * patchData is set up before the database listener is added. newCablePanel is still null at
     * this point, so DatabaseHandler's constructor skips initNames, and createCablePanel calls
     * initNames itself later.
     */
    public PatchSimple(Component parent, RibbonStatusbar statusBar, RibbonAction action, ConnectOptions patchOptions) {
        super(new DefaultAppData("patchen/patchsimple"), new Dimension(300, 200));
        this.parent = parent;
        this.statusBar = statusBar;
        this.action = action;
        this.patchData = new PatchData(parent);
        this.patchData.setAlphaConnection(false);
        this.patchData.setPatchOptions(patchOptions);
        addDatabaseListener();
        // The listener's constructor installs checkObject as its pick filter, so patchData must
        // already exist here.
        this.selectionListener = new PatchSimpleMouseMonitorListener(action);
        init();
    }

    /**
     * Only the collapse event is handled. It refreshes the collapsed text fields from whichever
     * cable tab is current, because those fields are not kept up to date while the dialog is
     * expanded.
     */
    private void init() {
        addListener(new CollapseExpandDialog.Listener() {

            @Override
            public void expanded(CollapseExpandDialog source) {
            }

            @Override
            public void collapsed(CollapseExpandDialog source) {
                updateSmallPanel();
            }

        });
    }

    /**
     * The handler calls newCablePanel.initNames again whenever the connection-support database
     * (re)connects.
     */
    private void addDatabaseListener() {
        // database handling
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        db.addDatabaseListener(this.new DatabaseHandler(db));
    }

    /**
     * Both views call this for the same side and get the same action, so either view's button
     * drives one shared state. The prompt is used only when the action is first created. Only
     * SELECTED events switch the side; deselection does nothing.
     */
    private RibbonAction getRibbonAction(int side, String prompt) {
        if (portSelection[side] == null) {
            portSelection[side] = new RibbonAction("device" + side, IfcaImg.getIcon(IfcaIconType.MOUSE, ImgSize.SMALL), IfcaImg.getIcon(IfcaIconType.MOUSE, ImgSize.SMALL), prompt);
            portSelection[side].addItemListener((ItemEvent e) -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setPortSide(side);
                }
            });
        }
        return portSelection[side];
    }

    /**
     * Builds the two side columns in a one-row grid with a 30-pixel gap. Both side toggles go into
     * the same RibbonButtonGroup.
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
     * One side's column: a bold heading with the pick toggle on its right, and that side's table
     * below.
     */
    private JPanel createTop(RibbonButtonGroup rbg, int side) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BorderLayout());
        String prompt = (side == 0 ? PORT_PROMPT1 : PORT_PROMPT2);
        lbPort[side] = new JLabel(prompt);
        Font font = lbPort[side].getFont();
        // The heading font is 4 points larger than the label's default, for example 12 becomes 16,
        // and bold.
        lbPort[side].setFont(font.deriveFont((float) font.getSize() + 4).deriveFont(java.awt.Font.BOLD));
        labelPanel.add(lbPort[side], BorderLayout.WEST);
        RibbonAction ra = getRibbonAction(side, prompt);
        RibbonAbstractButton btn = new RibbonToggleButton(ra);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        labelPanel.add(btn, BorderLayout.EAST);
        rbg.add(btn);
        panel.add(labelPanel, BorderLayout.NORTH);
        // 250 by 100 is only the preferred size of the scroll pane; the layout may stretch it.
        JScrollPane jScrollPane = createTable(side, 250, 100);
        panel.add(jScrollPane, BorderLayout.CENTER);
        return panel;
    }

    private int getPortSide() {
        return portSide;
    }

    /**
     * Storing the side comes first because handlePortSide reads it back through getPortSide.
     */
    private void setPortSide(int portSide) {
        this.portSide = portSide;
        handlePortSide();
    }

    /**
     * Choosing a side always discards that side's port and all cable data, even when the same side
     * is chosen again, so the next pick starts fresh. The other side keeps its port. Its heading
     * is blanked only when it has no rows.
     */
    private void handlePortSide() {
        int side = getPortSide();
        int otherSide = 1 - side;
        String status = (side == 0 ? PORT_STATUS1 : PORT_STATUS2);
        String prompt = (side == 0 ? PORT_PROMPT1 : PORT_PROMPT2);
        setStatusText(status, promptIcon);
        lbPort[side].setText(prompt);
        if (table[otherSide].getModel().getRowCount() == 0) {
            lbPort[otherSide].setText(""); // Zusatztext in Labels
        }
        // This also removes the scene highlight of the port being replaced.
        clearPortData(getPortSide());
        clearCableData();
        // After the cable data is cleared, the visible cable tab is normally invalid, so this
        // usually disables Connect.
        enableBtnConnect();
    }

    /**
     * seite is 0 or 1 and picks the header order, the table slot and the renderer side. The model
     * allows no editing. The table only fills the viewport width while its preferred width is
     * smaller than the viewport, so wider content scrolls horizontally instead of being squeezed.
     * isCellSelected returning false means selection highlighting is never painted.
     */
    private JScrollPane createTable(int seite, int width, int height) {
        final Object[] headers;
        if (seite == 0) {
            headers = this.headers1;
        } else {
            headers = this.headers2;
        }
        DefaultTableModel model = new DefaultTableModel(headers, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table[seite] = new JTable(model) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean getScrollableTracksViewportWidth() {
                // getParent() is the JScrollPane's viewport once the table is wrapped below.
                return getPreferredSize().width < getParent().getWidth();
            }

            @Override
            public boolean isCellSelected(int row, int column) {
                return false;
            }

        };
        this.table[seite].setFillsViewportHeight(true);
        this.table[seite].setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        this.table[seite].getTableHeader().setReorderingAllowed(false);
        // Each of the three columns gets its own renderer instance built for this side.
        for (int columnIndex = 0; columnIndex < this.table[seite].getColumnModel().getColumnCount(); columnIndex++) {
            this.table[seite].getColumnModel().getColumn(columnIndex).setCellRenderer(new PatchTableCellRenderer(seite));
        }
        JScrollPane jScrollPane = new JScrollPane(this.table[seite]);
        jScrollPane.setPreferredSize(new Dimension(width, height));
        // The table is the key, so resizeTableColumns can look up its scroll pane later.
        this.scrollMap.put(this.table[seite], jScrollPane);
        return jScrollPane;
    }

    /**
     * The NewCablePanel gets enableBtnConnect as a callback, so its own edits re-evaluate the
     * Connect button. Each panel is assigned to its field inside addTab, so the field is set
     * before the following setPatchOptions call. The change listener is added only after both tabs
     * exist.
     */
    private JTabbedPane createCablePanel() {
        this.cablePanel = new JTabbedPane();
        this.cablePanel.setBorder(new TitledBorder(LOC_RES.getString("279a1311-a5c0-49d1-bb5e-55be5c16fe38")));
        // new Cable panel
        this.cablePanel.addTab(LOC_RES.getString("ea0db9a7-bb7b-4cfd-9d9c-24a695736a6c"), IfcaImg.getIcon(IconName.NEW, ImgSize.SMALL), this.newCablePanel = new NewCablePanel(NewCablePanelLayout.HORIZONTAL, this::enableBtnConnect));
        this.newCablePanel.setPatchOptions(this.patchData.getPachOptions());
        this.newCablePanel.initNames();
        // store Cable panel
        this.cablePanel.addTab(LOC_RES.getString("01ac4916-ea60-4bc4-acbb-bcc4b7715f0f"), IfcaImg.getIcon(IconName.WAREHOUSE, ImgSize.SMALL), this.storePanel = new StoreCable(StoreCable.StoreCableLayout.HORIZONTAL, this.patchData.isAlphaConnection()));
        this.storePanel.setPatchOptions(this.patchData.getPachOptions());
        this.cablePanel.addChangeListener(this.new ChangeHandler());
        return this.cablePanel;
    }

    /**
     * Walks the tab components looking for newCablePanel and reports its visibility, which follows
     * which tab is selected. If the panel is not found, the result is false, so the store tab's
     * rules apply.
     */
    private boolean isNewCableVisible() {
        boolean isVisible = false;
        for (int i = 0; i < cablePanel.getComponentCount(); i++) {
            Component comp = cablePanel.getComponent(i);
            if (comp.equals(this.newCablePanel)) {
                isVisible = comp.isVisible();
                break;
            }
        }
        return isVisible;
    }

    @Override
    protected Container createNorthPanel() {
        // Returning null leaves the dialog without a north area.
        return null;
    }

    @Override
    protected JComponent createSouthPanel() {
        // The button is evaluated right away so it does not start enabled before any cable is
        // valid.
        ConnectClosePanel ccPanel = getConnectClosePanel();
        enableBtnConnect();
        return ccPanel;
    }

    /**
     * Created once. Its close action stops the mouse monitor, and viewMonitoringStopped then hides
     * this dialog. Its connect action runs doConnect.
     */
    private ConnectClosePanel getConnectClosePanel() {
        if (Objects.isNull(connectClosePanel)) {
            connectClosePanel = new ConnectClosePanel();
            connectClosePanel.addSingleActionListener(e -> selectionListener.stopMouseMonitor());
            connectClosePanel.getConnectAction().addActionListener(e -> doConnect());
        }
        return connectClosePanel;
    }

    @Override
    protected JDialog createDialog() {
        // The owner is parent itself when it is a window, otherwise the window that contains it.
        Window w = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        final ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        JDialog dialog = new JDialog(w, LOC_RES.getString("d39b5f3e-9244-4279-be25-b196a7f07195"));
        dialog.setIconImage(ImgUtil.getImage(IfcaImg.getIcon(IconName.PATCHSIMPLE, ImgSize.SMALL)));
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // On each show, other tool windows are asked to hide. This handler is passed along
                // with the request. Then side 0 is made active.
                super.componentShown(e);
                // other dialog should be closed
                ConnectionModule.getInstance().getConnectionSupport().getWindowActivationSupport().fireHideWindow(windowActivationHandler);
                // first mouse action is set on port 1
                setStatusText(PORT_PROMPT1, promptIcon);
                enableBtnConnect();
                // Selecting the side-0 toggle fires its item listener, which runs setPortSide(0)
                // and so clears side 0 and the cable data.
                portSelection[0].setSelected(true);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // On hide, all port and cable state and the status message are dropped, and the
                // starting ribbon toggle is turned off if it is still on.
                super.componentHidden(e);
                clearPortData();
                clearCableData();
                setStatusText();
                if (action.isSelected()) {
                    action.setSelected(false);
                }
            }

        });
        // After this, message boxes raised through patchData.getParent(), for example in
        // initCableData, are placed relative to this dialog.
        patchData.setParent(dialog);
        // The handler is kept in a field so componentShown can pass it with its hide request.
        connSupp.getWindowActivationSupport().addWindowActivationListener(windowActivationHandler = new WindowActivationHandler());
        return dialog;
    }

    @Override
    protected Container createExpandedComponent() {
        // The side tables sit above the cable tab pane, and the whole content scrolls when the
        // dialog is small.
        VerticalFlowLayout vfl = new VerticalFlowLayout(true, false);
        vfl.setVFillIndex(2);
        JPanel content = new JPanel(vfl);
        content.add(createTop());
        content.add(createCablePanel());
        return new JScrollPane(content);
    }

    /**
     * A compact form: one row per port with its pick toggle, then product and cable name rows. The
     * port fields are read-only and are filled only by handleSelection and clearPortData.
     */
    @Override
    protected Container createCollapsedComponent() {
        JPanel content = new JPanel();
        content.setLayout(new RiverLayout());
        this.tfPort[0] = new PromptTextField();
        this.tfPort[0].setPromptText(LOC_RES.getString("7d701d36-da22-46bf-beeb-5cfd0117693b"));
        this.tfPort[0].setEditable(false);
        this.tfPort[1] = new PromptTextField();
        this.tfPort[1].setPromptText(LOC_RES.getString("7d701d36-da22-46bf-beeb-5cfd0117693b"));
        this.tfPort[1].setEditable(false);
        // The product field always reports the current width of the first port field as its
        // preferred width, so the rows line up. That width is 0 until tfPort[0] has been laid out.
        this.tfProduct = new JTextField() {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                Dimension d1 = tfPort[0].getSize();
                dim.width = d1.width;
                return dim;
            }

        };
        this.tfProduct.setEditable(false);
        // Same width rule as tfProduct. Editability is set later by updateSmallPanel depending on
        // the cable source and naming type.
        this.tfCable = new JTextField() {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                Dimension d1 = tfPort[0].getSize();
                dim.width = d1.width;
                return dim;
            }

        };
        this.tfCable.setEditable(false);
        // listener to handle changes in cable name
        this.tfCable.getDocument().addDocumentListener(new CableNameListener());
        // These return the same actions the expanded view created, or create them if this view is
        // built first.
        RibbonAction action0 = getRibbonAction(0, PORT_PROMPT1);
        RibbonAction action1 = getRibbonAction(1, PORT_PROMPT2);
        RibbonAbstractButton btn0 = new RibbonToggleButton(action0);
        btn0.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        RibbonAbstractButton btn1 = new RibbonToggleButton(action1);
        btn1.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        // This second button group holds only the collapsed view's buttons. They share state with
        // the expanded view through the common actions.
        RibbonButtonGroup rbg = new RibbonButtonGroup();
        rbg.add(btn0);
        rbg.add(btn1);
        // In RiverLayout, "tab" aligns to the next tab stop, "hfill" stretches horizontally and
        // "br" starts a new row.
        content.add(this.lbTyp[0] = new JLabel(""));
        content.add("tab", new JLabel(PORT_LABEL1));
        content.add("tab hfill", this.tfPort[0]);
        content.add(btn0);
        content.add("br", this.lbTyp[1] = new JLabel(""));
        content.add("tab", new JLabel(PORT_LABEL2));
        content.add("tab hfill", this.tfPort[1]);
        content.add(btn1);
        content.add("br", this.lbTyp[2] = new JLabel(""));
        content.add("tab", new JLabel(LOC_RES.getString("0927c7dd-90fe-41ff-91fe-f10b2f9b1da7")));
        content.add("tab", this.tfProduct);
        content.add("br", this.lbTyp[3] = new JLabel(""));
        content.add("tab", new JLabel(LOC_RES.getString("8112896d-8157-41b4-8042-b0be44cb4541")));
        content.add("tab", this.tfCable);
        // lbTyp[3] gets no icon here; updateSmallPanel sets it once a cable is known.
        lbTyp[0].setIcon(IfcaImg.getIcon(IconName.PORT, ImgSize.SMALL));
        lbTyp[1].setIcon(IfcaImg.getIcon(IconName.PORT, ImgSize.SMALL));
        lbTyp[2].setIcon(IfcaImg.getIcon(IconName.KKABEL, ImgSize.SMALL));
        return new JScrollPane(content);
    }

    /**
     * A non-null text puts the shared statusLabel into the status bar with the icon. A null text
     * removes the status bar component and ignores the icon.
     */
    private void setStatusText(String text, Icon icon) {
        if (text != null) {
            this.statusLabel.setText(text);
            this.statusLabel.setIcon(icon);
            this.statusBar.setStatusbarComponent(this.statusLabel);
        } else {
            this.statusBar.setStatusbarComponent((JComponent) null);
        }
    }

    private void setStatusText() {
        setStatusText(null, null);
    }

    /**
     * enable connect button if cable data is selected
     */
    private void enableBtnConnect() {
        enableBtnConnect(true);
    }

    /**
     * enable connect button if cable data is selected
     *
     * @param enable
     */
    private void enableBtnConnect(boolean enable) {
        // The requested flag is combined with the state of the visible tab: a valid new cable
        // definition, or a selected store cable. So passing true can still end up disabled.
        if (isNewCableVisible()) {
            enable &= this.newCablePanel.isValidCable();
        } else {
            enable &= this.storePanel.isCableSelected();
        }
        this.getConnectClosePanel().getConnectAction().setEnabled(enable);
    }

    /**
     * Needs both tab panels and the collapsed fields to exist. It also resets the collapsed view's
     * source icon.
     */
    private void clearCableData() {
        // new cable data
        this.newCablePanel.clearData();
        // store cable data
        this.storePanel.clearData();
        this.tfProduct.setText("");
        this.lbTyp[3].setIcon(null);
        this.tfCable.setText("");
    }

    /**
     * The highlight is removed before the list is cleared, because getPoiPatch reads the port from
     * that list. Swapping the order would leave the old port highlighted in the scene views.
     */
    private void clearPortData(int side) {
        PatchUtil.clearModel(table[side]);
        highlightPorts(getPoiPatch(side), false);
        this.patchData.getPoiListSelected(side).clear();
        this.tfPort[side].setText("");
    }

    private void clearPortData() {
        for (int i = 0; i < 2; i++) {
            clearPortData(i);
        }
    }

    /**
     * Returns the first selected port of the side, or null when the side has none. handleSelection
     * clears the list before adding, so it holds at most one entry.
     */
    private PoiPatch getPoiPatch(int side) {
        PoiPatch pp = null;
        if (this.patchData.getPoiListSelected(side).size() > 0) {
            pp = (PoiPatch) this.patchData.getPoiListSelected(side).get(0);
        }
        return pp;
    }

    /**
     * init Cable data and fill combo boxes
     */
    private void initCableData() {
        // The two ports can only be connected when both Tkn share a location id (cpfId). The
        // search keeps the first location of side 0 whose cpfId also appears on side 1. If that
        // side-1 location has a positive etgId, the side-0 location must have one too. Example:
        // side 0 {cpf 7, etg 0} against side 1 {cpf 7, etg 3} gives no match, while side 1 {cpf 7,
        // etg 0} matches. 0 means no shared location.
        try {
            List<Point3d>[] pCoord = new List[2];
            //es ist mindestens ein gemeinsamer Kabelzug der beiden Ports ermittelt worden
            //stellt fest, ob die beiden ports zusammen im einem Kabelzug verbunden werden koennen
            long cpfId = this.patchData.getTkn(0).getTknLocations().stream()
                    .filter(l0 ->
                            this.patchData.getTkn(1).getTknLocations().stream()
                                    .anyMatch(l1 -> {
                                        boolean b = l1.getCpfId() == l0.getCpfId();
                                        if (b && l1.getEtgId() > 0) {
                                            b = l0.getEtgId() > 0;
                                        }
                                        return b;
                                    })
                    )
                    .map(l0 -> l0.getCpfId())
                    .findFirst()
                    .orElse(0L);
            // With no shared location, both port selections are dropped and the user starts over.
            if (cpfId > 0) {
                // 0 Seite 1, 1 Seite 2
                for (int i = 0; i < 2; i++) {
                    // Per side: the protocols offered by the port, and its port type stored as a
                    // one-element list, both kept in patchData for cable matching.
                    List<Protocol> prList = new ArrayList<>(2);
                    List<PortType> ptList = new ArrayList<>(2);
                    PoiPatch pp = this.getPoiPatch(i);
                    prList = PatchUtil.protokoll2List(prList, pp.getPoi());
                    patchData.setPrListSelected(prList, i);
                    ptList.add(ConnectionUtil.getPorttyp(patchData.getParent(), pp.getPoi()));
                    patchData.setPtListSelected(ptList, i);
                    // Only the locations with the shared cpfId are used. Each coordinate of the
                    // Point3d built from a location is divided by 1000, for example (2500, 0,
                    // 1200) becomes (2.5, 0, 1.2), and is then passed through getPortOrigin with
                    // that side's port.
                    pCoord[i] = patchData.getTkn(i).predicateTknLocations(l -> l.getCpfId() == cpfId)
                            .stream()
                            .map(TknLocation::getLocation)
                            .map(Point3d::new)
                            .peek(p -> {
                                p.x /= 1000;
                                p.y /= 1000;
                                p.z /= 1000;
                            })
                            .map(p -> ConnectionUtil.getPortOrigin(pp, p))
                            .collect(Collectors.toList());
                }
                // A side without a usable location point makes the pair unusable, so both sides
                // are cleared.
                if (pCoord[0].isEmpty() || pCoord[1].isEmpty()) {
                    clearPortData();
                } else {
                    // The distance computed from the two point lists feeds the cable length on
                    // both cable tabs. getProtocol may open a dialog for the user to choose a
                    // common protocol.
                    patchData.setPoiDistance(PatchUtil.setPoiCoord(pCoord));
                    patchData.setProtocol(getProtocol(patchData.getPrListSelected(0), patchData.getPrListSelected(1)));
                    // erzeuge Liste mit den Moeglichen Kabeln
                    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
                    PatchCableOptions patchCableOptions = new PatchCableOptions(patchData, db);
                    this.kkList.clear();
                    // makeKKList fills kkList with the cables that fit and returns the one to
                    // preselect, based on the last product used in the new-cable panel. The result
                    // may be null.
                    final CatalogObjectPk selected = PatchUtil.makeKKList(this.patchData.getPrListSelected(), this.kkList, this.newCablePanel.getLastProduct(), patchCableOptions);
                    // No fitting cable: the user is told and both ports are cleared, so Connect
                    // stays disabled.
                    if (this.kkList.isEmpty()) {
                        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this.patchData.getParent()), LOC_RES.getString("2c8a6f06-4ff4-4e96-85d0-079a3841c31a"), LOC_RES.getString("7d418127-e6fc-45ab-b273-f5370d40691d"), JOptionPane.INFORMATION_MESSAGE);
                        this.clearPortData();
                    } else {
                        // Both tabs get the distance and the candidate list. The new tab is set up
                        // for a single cable name and gets the preselected product when there is
                        // one, and the store list is reloaded.
                        this.newCablePanel.setCountNames(1);
                        this.newCablePanel.setPoiDistance(this.patchData.getPoiDistance());
                        this.storePanel.setPoiDistance(this.patchData.getPoiDistance());
                        this.newCablePanel.initModel(this.kkList);
                        this.storePanel.setKkList(this.kkList);
                        if (selected != null) {
                            this.newCablePanel.setProduct(selected);
                        }
                        this.storePanel.updateLager(false);
                        updateSmallPanel();
                    }
                }
            } else {
                this.clearPortData();
            }
        } catch (InterruptedException ex) {
        }
        enableBtnConnect();
    }

    /**
     * Copies the chosen cable into the collapsed view's fields. The new tab supplies the product
     * and generated name, the store tab supplies the stocked cable. When nothing is chosen, the
     * fields keep whatever they showed before.
     */
    private void updateSmallPanel() {
        boolean isNew = isNewCableVisible();
        String tooltipText = null;
        if (isNew) {
            CatalogObjectPk product = this.newCablePanel.getProduct();
            if (product != null) {
                this.tfProduct.setText(product.getName());
                this.tfCable.setText(this.newCablePanel.getCableName());
                this.lbTyp[3].setIcon(IfcaImg.getIcon(IconName.NEW, ImgSize.SMALL));
                if (newCablePanel.getCableNameType() == CableNameType.ALGORITHM) {
                    tooltipText = LOC_RES.getString("3bbb16bd-fd66-42a6-adf6-a4b5e5850b5a");
                }
            }
        } else {
            Instance cable = this.storePanel.getLagerData();
            if (cable != null) {
                this.tfProduct.setText(cable.getCatalogObject().getName());
                this.tfCable.setText(cable.getName());
                this.lbTyp[3].setIcon(IfcaImg.getIcon(IconName.WAREHOUSE, ImgSize.SMALL));
                tooltipText = LOC_RES.getString("23824d58-349e-4e6c-ad7a-d7035690b1b5");
            }
        }
        // The cable name can be typed only for a new cable whose naming is not ALGORITHM. The
        // field is disabled only for a new cable with ALGORITHM naming, so a store cable's name
        // shows enabled but read-only.
        this.tfCable.setEditable(isNew && this.newCablePanel.getCableNameType() != CableNameType.ALGORITHM);
        this.tfCable.setEnabled(!isNew || this.newCablePanel.getCableNameType() != CableNameType.ALGORITHM);
        this.tfCable.setToolTipText(tooltipText);
    }

    /**
     * Rebuilds one side's table: one row per signal path of the port, or a single row with just
     * the port when it has none. Column positions come from PatchUtil per side because the header
     * order is mirrored. DefaultTableModel.addRow copies the array into a new Vector, so reusing
     * row for each path is fine.
     */
    private void updateModel(PoiPatch pp, int side) {
        DefaultTableModel model = (DefaultTableModel) this.table[side].getModel();
        PatchUtil.clearModel(this.table[side]);
        int row_rp = PatchUtil.getPortColumn(side);
        int row_sw = PatchUtil.getSwgColumn(side);
        int row_ep = PatchUtil.getEndPortColumn(side);
        Object[] row = new Object[3];
        // show signal list to destination 
        if (pp.getSwgList().size() > 0) {
            for (int i = 0; i < pp.getSwgList().size(); i++) {
                SignalPath swg = pp.getSwgList().get(i);
                List<EndPort> epList = pp.getEndPortList(swg);
                // The first row holds pp itself. Later rows hold new PoiPatch objects built from
                // pp, so each row has its own port cell object.
                if (i == 0) {
                    row[row_rp] = pp;
                } else {
                    row[row_rp] = new PoiPatch(pp);
                }
                row[row_sw] = pp.getSwgList().get(i);
                // A single end port is stored directly and several are stored as a list. When
                // there is none, the cell is left empty.
                if (epList.size() > 0) {
                    if (epList.size() == 1) {
                        row[row_ep] = epList.get(0);
                    } else {
                        row[row_ep] = epList;
                    }
                } else {
                    row[row_ep] = null;
                }
                model.addRow(row);
            }
            //model ohne signalweg
        } else {
            row[row_rp] = pp;
            row[row_sw] = null;
            row[row_ep] = null;
            model.addRow(row);
        }
    }

    /**
     * setzt Origin des Ports
     *
     * @param pp
     * @param einbau Daten des Einbaupunktes
     * @return
     */
    private boolean setPoiOrigin(PoiPatch pp, EinbauData einbau) {
        boolean bRet = true;
        int uor = PatchData.RACK_UOR;
        Point2D op = einbau.getOrigin();
        double ap = einbau.getAngleParent();
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        String sql = "select nvl(PIE_DIFFHOE,0), nvl(PIE_DIFFBREI,0) from INFOCABLE.POI~ p, INFOCABLE.POI_EINBAU~ e where p.POI_ID=%d and p.POI_ID=e.POI_ID(+)";
        sql = String.format(sql, pp.getPoi().getId());
        try (Statement s = db.createStatement()) {
            // prepareSql turns the query text, including the "~" table suffixes, into the form the
            // database runs.
            try (ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                if (rs.next()) {
                    double x = rs.getDouble(2) * uor;
                    double y = rs.getDouble(1) * uor;
                    double tx = op.getX() + ConnectionMethods.getXRotated(x, y, ap);
                    double ty = op.getY() + ConnectionMethods.getYRotated(x, y, ap);
                    tx /= 1000 * uor;
                    ty /= 1000 * uor;
                    pp.setOrigin(new Point2D.Double(tx, ty));
                }

            }
        } catch (SQLException ex) {
            bRet = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return bRet;
    }

    /**
     * gets InstanceObject for port and KitInstanceObject for Port
     *
     * @param pp
     * @param side 0 or 1
     * @return success = true
     */
    private boolean initPortOrigin(PoiPatch pp, int side) {
        // get Trager and rootInstance
        Instance poiTraeger = pp.getPoi().getParentInstance();
        Instance root = ConnectionUtil.getRootInstance(poiTraeger);
        Tkn tkn = root.getTkn();
        this.patchData.setKtiRack(root, side);
        this.patchData.setTkn(tkn, side);

        // set default if installation position is missing
        EinbauData einbau = new EinbauData(new Point2D.Double(0, 0), 0, 0, root);
        // werte aus Datenbank auslesen
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        HashMap<Long, EinbauData> einbauData = cm.getEinbauData(einbau, poiTraeger);
        // The map is keyed by instance id, and only the carrier's own entry is used.
        einbau = einbauData.get(poiTraeger.getId());
        return setPoiOrigin(pp, einbau);
    }

    /**
     *
     * @param sceneObject NodeObject
     * @return true if node selectable
     */
    private boolean checkObject(SceneObject sceneObject) {
        boolean bRet = false, bWarn = false;
        if (sceneObject instanceof InstanceSupplier) {
            Object instanceObject = ((InstanceSupplier) sceneObject).getInstance();
            if (instanceObject instanceof PortInstance) {
                PortInstance poi = (PortInstance) instanceObject;
                bRet = poi.getPortOccupy().getSymbol() != 'w';
                if (bRet) {
                    // check lock
                    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
                    PatchMethods patchMethods = PatchMethods.getInstance(db);
                    bRet = patchMethods.checkStatus(poi, BaseStatus.LOCK_CHECKED_OUT, BaseStatus.LOCK_CONNECTION);
                    bWarn = !bRet;
                    if (bWarn) {
                        // The lock message is formatted with an empty argument.
                        setStatusText(String.format(LOC_RES.getString("9311f337-b01a-4040-bb9e-1d55c17c2ce0"), ""), warningIcon);
                    }
                }
                if (bRet) {
                    // check port belegt
                    PoiPatch pp = new PoiPatch(poi);
                    ConnectionUtil.setPoiBelegt(pp);
                    bRet = ConnectionUtil.checkPoiBelegt(getPortSide(), pp.getPoi(), pp.getBelegt(), patchData);
                    bWarn = !bRet;
                    if (bWarn) {
                        setStatusText(LOC_RES.getString("c1c28499-e7d6-4a0f-b9ca-a9f5f62ba54c"), warningIcon);
                    }
                }
                if (bRet) {
                    // Port darf nicht doppelt selektiert werden.
                    int otherSide = 1 - getPortSide();
                    // Checked only when the other side has a port. A pick of that same port id is
                    // refused, so a port cannot be connected to itself.
                    if (this.patchData.getPoiListSelected(otherSide).size() > 0) {
                        PoiPatch pp1 = this.getPoiPatch(otherSide);
                        bRet = pp1 != null && poi.getId() != pp1.getPoi().getId();
                    }
                }
            }
        }
        if (!bWarn) {
            String prompt = getPortSide() == 0 ? PORT_STATUS1 : PORT_STATUS2;
            setStatusText(prompt, promptIcon);
        }
        return bRet;
    }

    /**
     * checkt ob PatchGruppe der Racks zugelassen ist
     *
     * @param pp
     * @param side 0 oder 1
     * @return
     */
    private boolean checkPatchGroup(PoiPatch pp, int side) {
        boolean bRet = true;
        PoiPatch pp0 = this.getPoiPatch(side);
        if (pp0 != null) {
            // werte aus Datenbank auslesen
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            PatchMethods pm = PatchMethods.getInstance(db);
            if (!pm.checkPatchGroup(this.patchData.getKtiRack(0).getId(), this.patchData.getKtiRack(1).getId())) {
                JOptionPane.showMessageDialog(getDialog(), LOC_RES.getString("4e7be679-8dfb-4a11-b372-89ae36bf7bfe"), LOC_RES.getString("7d418127-e6fc-45ab-b273-f5370d40691d"), JOptionPane.ERROR_MESSAGE);
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     *
     * @param poiPatch
     * @param select
     */
    private void highlightPorts(PoiPatch poiPatch, boolean select) {
        if (Objects.nonNull(poiPatch)) {
            final Predicate<NetObject> predicate = netObject -> Objects.equals(poiPatch.getPoi(), netObject);
            SceneViewObserver.getInstance()
                    .stream(JSceneViewPanel.class, SceneType.Rack, SceneType.Schacht)
                    .forEach(sceneViewPanel -> {
                        final Collection<SceneObject> sceneObjects = SceneObjectCollector.collectFromSceneView(sceneViewPanel, predicate, true);
                        if (sceneObjects.size() > 0) {
                            final SceneObject[] sceneObjectsArray = sceneObjects.stream().toArray(SceneObject[]::new);
                            if (select) {
                                sceneViewPanel.getSceneSelectionModel().addToHighlightedObjects(sceneObjectsArray, false);
                            } else {
                                sceneViewPanel.getSceneSelectionModel().removeFromHighlightedObjects(sceneObjectsArray, false);
                            }
                        }
                    });
        }
    }

    /**
     *
     * @param sceneObjects
     */
    private void handleSelection(Collection<SceneObject> sceneObjects) {
        // only the first object is used
        final Iterator<SceneObject> iterator = sceneObjects.iterator();
        if (iterator.hasNext()) {
            final SceneObject sceneObject = iterator.next();
            final PortInstance portInstance = SceneObjectWizard.getPortInstance(sceneObject);
            // Clicks on objects that carry no port leave the port lists as they were; only the
            // side handover below runs.
            if (Objects.nonNull(portInstance)) {
                final PoiPatch poiPatch = new PoiPatch(portInstance);
                int side = getPortSide();
                // Must run before checkPatchGroup, which compares the rack root stored here with
                // the other side's.
                initPortOrigin(poiPatch, side);
                // checken ob Gruppe okay ist
                if (this.checkPatchGroup(poiPatch, 1 - side)) {
                    // The port's occupancy, signal paths and end ports are loaded in this order
                    // before updateModel, which reads paths and end ports to build the rows.
                    ConnectionUtil.setPoiBelegt(poiPatch);
                    ConnectionUtil.getSwg4PoiConnect(poiPatch);
                    ConnectionUtil.getEndPort(poiPatch);
                    poiPatch.setValid(true);
                    updateModel(poiPatch, side);
                    // handling selections, highlighting and sync with local list
                    highlightPorts(getPoiPatch(side), false);
                    this.patchData.getPoiListSelected(side).clear();
                    this.patchData.getPoiListSelected(side).add(poiPatch);
                    highlightPorts(getPoiPatch(side), true);
                    this.tfPort[side].setText(poiPatch.getPoi().getName());
                    // Resizing is queued on the event thread so it runs after the new rows have
                    // been laid out.
                    SwingUtilities.invokeLater(() -> PatchUtil.resizeTableColumns(side, table[side], scrollMap));
                }
            }
        }
        // This runs whether or not the pick was accepted. If the other side is still empty, its
        // toggle is selected, which switches portSide to it through the item listener. For
        // example, a pick on side 0 with side 1 empty moves to side 1. Otherwise no side is active
        // and the status is cleared.
        int side = getPortSide();
        int otherSide = 1 - side;
        String text = (side == 0 ? PORT_LABEL1 : PORT_LABEL2);
        this.portSelection[side].setSelected(false);
        this.lbPort[side].setText(text);
        // change back to first port if none poi is selected
        if (table[otherSide].getModel().getRowCount() == 0) {
            this.portSelection[otherSide].setSelected(true);
        } else {
            setStatusText();
        }
        // Cable data is worked out only when both sides hold a port.
        if (this.patchData.getPoiListSelected(0).size() > 0 && this.patchData.getPoiListSelected(1).size() > 0) {
            initCableData();
        }
    }

    /**
     * Fills patchData from the visible cable tab, then starts the patch through Connection. For a
     * store cable, the product is the kkList entry with the same catalog id, or null when none
     * matches.
     */
    private void doConnect() {
        // set cable
        if (isNewCableVisible()) {
            this.patchData.setInstType(InstType.NEW);
            this.patchData.setProduct(this.newCablePanel.getProduct());
            this.patchData.setCableNameHandler(new CableNameHandler(this.newCablePanel.getCableNames()));
            this.patchData.setManufacturer(this.newCablePanel.getManufacturer());
            this.patchData.setSupplier(this.newCablePanel.getSupplier());
        } else {
            this.patchData.setInstType(InstType.STORE);
            Instance cable = this.storePanel.getLagerData();
            this.patchData.setCable(cable);
            this.patchData.setProduct(null);
            if (cable != null) {
                for (final CatalogObjectPk co : kkList) {
                    if (cable.getCatalogObject().getId() == co.getId()) {
                        this.patchData.setProduct(co);
                        break;
                    }
                }
            }
        }
        // handle signal data
        patchData.setSwgAutoIncrement(true);
        patchData.set1nSwgAutoContinue(true);
        if (connection == null) {
            connection = new Connection();
        }
        SignalData signalData = new SignalData(patchData);
        //create listener handler when one signal is connected
        Connection.ConnectionListener patchListener = new Connection.ConnectionListener() {
            @Override
            public void connected() {
                // With a non-ALGORITHM naming, the last name the handler gave out is written back
                // to the new-cable panel.
                if (newCablePanel.getCableNameType() != CableNameType.ALGORITHM
                        && Objects.nonNull(patchData.getCableNameHandler())) {
                    newCablePanel.setCableName(patchData.getCableNameHandler().getLastName());
                }
                if (!isNewCableVisible()) {
                    storePanel.updateLager(false);
                }
                // clear selection
                SceneViewObserver.getInstance()
                        .stream(J2DRackView.class)
                        .map(JSceneViewPanel::getSceneSelectionModel)
                        .findFirst()
                        .ifPresent(selectionModel -> {
                            selectionModel.clearSelectedObjects();
                        });
                // next connection with PatchCable
                this.finished();
            }

            @Override
            public void canceled() {
                this.finished();
            }

            // Resets for the next connection: restarts picking, clears both ports and cable data,
            // and sets the current side's heading to the side-1 prompt before selecting side 0's
            // toggle.
            private void finished() {
                selectionListener.startMouseMonitor();
                PatchSimple.this.clearPortData();
                PatchSimple.this.clearCableData();
                PatchSimple.this.enableBtnConnect();
                PatchSimple.this.lbPort[PatchSimple.this.getPortSide()].setText(PORT_PROMPT1);
                PatchSimple.this.setStatusText(PORT_STATUS1, promptIcon);
                PatchSimple.this.portSelection[0].setSelected(true);
            }

            @Override
            public void userInteractionStarted() {
                selectionListener.stopMouseMonitor();
            }

        };
        connection.doPatch(signalData, patchListener);
    }

    /**
     * Keeps the protocols of the first list that also appear in the second, in the first list's
     * order. If any are left, the user picks one in a dialog. No common protocol, or a null answer
     * from the dialog, gives PatchData.NO_PROTOCOL.
     */
    private Protocol getProtocol(List<Protocol> prList1, List<Protocol> prList2) {
        List<ProtocolSelection> allList = new ArrayList<>(2);
        Protocol pr = PatchData.NO_PROTOCOL;
        prList1.stream().filter(p -> prList2.contains(p)).forEachOrdered(p -> allList.add(new ProtocolSelection(p)));
        if (allList.size() > 0) {
            Protocol pa = SimpleSelectionlDialog.getSelectedItem(getDialog(), allList, LOC_RES.getString("c7162abb-eff4-444d-a728-3d26f81db29f"), LOC_RES.getString("66ed97c0-d747-4656-8fb5-5037115d32ee"));
            if (pa != null) {
                pr = pa;
            }
        }
        return pr;
    }

    /**
     * Mouse monitor in Primitive selection mode that ties the scene views to this dialog. Its pick
     * filter and shouldPickObject both go through checkObject.
     */
    private class PatchSimpleMouseMonitorListener extends IfcaSelectionMouseMonitorListener {

        private PatchSimpleMouseMonitorListener(Action action) {
            super(action, SceneViewSelectionType.Primitive);
            init();
        }

        private void init() {
            setPredicate(new ObservableFilterAdapter<SceneObject>(j2DNode -> checkObject(j2DNode)));
        }

        /**
         * Starts only when at least one Rack or Schacht scene view exists. Each panel's current
         * selection mode is saved as a client property and its selection cleared, then the dialog
         * is shown with side 0 active. Otherwise the user is told no rack view exists, and
         * monitoring is stopped on a later event, after this start has returned.
         */
        @Override
        public void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> jSceneViewPanels) {
            super.viewMonitoringStarted(jSceneViewPanels);
            if (SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Rack, SceneType.Schacht).count() > 0) {
                jSceneViewPanels.forEach(v -> v.putClientProperty("PatchSimple.OldSelectionMode", v.getSceneSelectionModel().getSelectionMode()));
                jSceneViewPanels.stream()
                        .map(v -> v.getSceneSelectionModel())
                        .forEach(SceneSelectionModel::clearSelectedObjects);
                PatchSimple.this.setVisible(true);
                setPortSide(0);
            } else {
                ConnectionModule.getInstance().showMsgNoRackview(patchData.getParent());
                SwingUtilities.invokeLater(() -> this.stopMouseMonitor());
            }
        }

        /**
         * Undoes the start: restores and forgets each panel's saved selection mode when there is
         * one, clears its selection, and hides the dialog before the base class finishes stopping.
         */
        @Override
        protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> sceneGraphViewPanels) {
            sceneGraphViewPanels.forEach(v -> {
                final SceneSelectionMode sceneGraphSelectionMode = (SceneSelectionMode) v.getClientProperty("PatchSimple.OldSelectionMode");
                v.putClientProperty("PatchSimple.OldSelectionMode", null);
                if (Objects.nonNull(sceneGraphSelectionMode)) {
                    v.getSceneSelectionModel().setSelectionMode(sceneGraphSelectionMode);
                }
                v.getSceneSelectionModel().clearSelectedObjects();
            });
            PatchSimple.this.setVisible(false);
            super.viewMonitoringStopped(sceneGraphViewPanels);
        }

        /**
         * While the mouse is over a view, selection is forced to SINGLE and the current side's
         * prompt is shown. viewMonitoringStopped restores the saved mode.
         */
        @Override
        public void mouseEntered(JSceneViewPanel<?, ?> jSceneGraphViewPanel, Point3d modelCoord, int buttonMask) {
            super.mouseEntered(jSceneGraphViewPanel, modelCoord, buttonMask);
            String prompt = getPortSide() == 0 ? PORT_STATUS1 : PORT_STATUS2;
            setStatusText(prompt, promptIcon);
            jSceneGraphViewPanel.getSceneSelectionModel().setSelectionMode(SceneSelectionMode.SINGLE);
        }

        @Override
        public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneGraphViewPanel) {
            // Only Rack views take picks, although highlighting also covers Schacht views.
            return jSceneGraphViewPanel.getSceneType() == SceneType.Rack;
        }

        /**
         * A rejected click while side 1 is active switches back to side 0, which clears side 0's
         * port and the cable data through setPortSide. On side 0 the base class handles the
         * reject.
         */
        @Override
        public void mouseClickReject(JSceneViewPanel<?, ?> jSceneGraphViewPanel, Point3d modelCoord, int buttonMask) {
            if (getPortSide() == 1) {
                portSelection[0].setSelected(true);
            } else {
                super.mouseClickReject(jSceneGraphViewPanel, modelCoord, buttonMask);
            }
        }

        @Override
        protected boolean shouldPickObject(JSceneViewPanel<?, ?> jSceneViewPanel, SceneObject sceneObject) {
            // checkObject runs only for objects the base class would pick. It may also change the
            // status bar text.
            boolean rc = super.shouldPickObject(jSceneViewPanel, sceneObject);
            if (rc) {
                rc = checkObject(sceneObject);
            }
            return rc;
        }

        /**
         * The scene selection is cleared at once. Chosen ports are shown through highlighting, and
         * handleSelection does the real work with the picked objects.
         */
        public void selectionAdded(SceneSelectionModel selectionModel, Collection<SceneObject> sceneObjects, boolean ctrlDownMask) {
            selectionModel.clearSelectedObjects();
            handleSelection(sceneObjects);
        }

    }

    /**
     * Refreshes the new-cable panel's names from the database. Both entry points skip this while
     * the panel has not been built.
     */
    class DatabaseHandler implements DatabaseListener {

        /**
         * Creates a new instance of DatabaseHandler
         *
         * @param database
         */
        DatabaseHandler(Database database) {
            if (database.isConnected() && newCablePanel != null) {
                newCablePanel.initNames();
            }
        }

        public void databaseConnected(Database database) {
            if (newCablePanel != null) {
                newCablePanel.initNames();
            }
        }

    }

    /**
     * Lets the protocol dialog list entries by name. When the name is null, it falls back to
     * Protocol's own toString.
     */
    static class ProtocolSelection extends Protocol {

        /**
         * @param protocol
         */
        public ProtocolSelection(Protocol protocol) {
            super(protocol.getId(), protocol.getName());
        }

        @Override
        public String toString() {
            return getName() != null ? getName() : super.toString();
        }

    }

    /**
     * Reacts to another tool window asking the others to hide.
     */
    class WindowActivationHandler implements WindowActivationListener {

        @Override
        public void windowHide() {
            setVisible(false);
        }

    }

    /**
     * On a tab switch, a fresh cable name is set up when the new tab becomes current. Then the
     * collapsed fields and the Connect button follow the new tab.
     */
    class ChangeHandler implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            // Name prüfen
            if (isNewCableVisible()) {
                newCablePanel.initCableName();
            }
            updateSmallPanel();
            enableBtnConnect();
        }

    }

    /**
     * panel with buttons to perform connect or close action
     */
    private static class ConnectClosePanel extends SingleActionPanel {

        /**
         * action to perform connection
         */
        private RibbonAction connectAction;

        private ConnectClosePanel() {
            super(ActionType.CLOSE);
        }

        /**
         * create and add action
         *
         * @return collection with actions
         */
        @Override
        protected Collection<RibbonAction> createRibbonActions() {
            return Stream.of(getConnectAction()).collect(Collectors.toCollection(ArrayList::new));
        }

        /**
         * get or create and return the Action for connection the port
         *
         * @return connection action
         */
        private RibbonAction getConnectAction() {
            if (Objects.isNull(connectAction)) {
                Icon icon = IfcaImg.getIcon(IconName.PATCH, getImgSize());
                connectAction = new RibbonAction(LOC_RES.getString("3d78b6aa-cec7-4370-92bb-a3563825fe05"), icon, icon, LOC_RES.getString("3d78b6aa-cec7-4370-92bb-a3563825fe05"));
            }
            return connectAction;
        }

    }

    /**
     * add handling to DocumentListener. Will be triggered if text of cable name
     * is changed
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
            newCablePanel.setCableName(tfCable.getText());
        }

    }
}
