/*
 * Builds the option UI of a cable-laying connection workflow and writes every user choice into the
 * KaData given to the constructor. getTaskActions creates three toggle actions mapped to
 * ConnectionTask values; TaskItemHandler stores the chosen task and reshapes the lazily built
 * option panel through setConnTask. Combo boxes and check boxes forward their values to KaData
 * through small handlers. KaOptionsMouseMonitorListener lets the user pick an object in a Net
 * scene view, hiding one window while picking and showing another afterwards, and handleSelection
 * copies the pick into KaData. setWireTypes reloads the wire type list from the database while
 * keeping the current selection.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen.view;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.filter.ObservableFilterAdapter;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButtonGroup;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.selection.IfcaSelectionMouseMonitorListener;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.model.ConnDir;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionTask;
import de.daldavik.infocable.modules.connections.gui.util.SignalpathTransferComponent;
import de.daldavik.infocable.modules.connections.kabelauflegen.Kabelauflegen;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.KaData;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PortNameAction;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

public class KaOptions {

    /**
     * The bundle path is Kabelauflegen's package path plus "/kabelauflegen"; every visible text in
     * this class is read from it by fixed key.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(Kabelauflegen.class.getName()) + "/kabelauflegen");

    /**
     * Card names of the CardLayout in taperedPanel; setConnTapered switches between these two
     * cards.
     */
    private static final String CARD_EMPTY = "CARD_EMPTY";
    private static final String CARD_CONNTAPERED = "CARD_CONNTAPERED";
    /**
     * Placeholder wire type with id 0; createCbWireTypes starts with only this entry and
     * setWireTypes puts it first, ahead of the database rows.
     */
    public static final WireType NO_WIRETYPE = new WireType(0L, RESOURCE.getString("7378c53b-6e66-48be-a70d-33d140734a89"));

    /**
     * Maps each task toggle action to its ConnectionTask; getTaskActions fills it and
     * TaskItemHandler looks the selected action up here.
     */
    private final HashMap<RibbonAction, ConnectionTask> tasks = new HashMap<>(2);
    private JComboBox<WireType> cbWireType;
    /**
     * Holds the Swing component of the SignalpathTransferComponent; its changes reach KaData
     * through a lambda, not through actionHandler.
     */
    private java.awt.Component cbDir;
    private JComboBox<PortNameAction> cbPnAction;
    private JPanel optionPanel;
    private JPanel taperedPanel;
    private JCheckBox cbSignalPath;
    private JCheckBox cbConnTapered;
    private JLabel lbSignalPath;
    private JLabel lbConnTapered;
    /**
     * Created once together with dialog in getConnTaperedDialog and then reused.
     */
    private JToggleButton btnStop;
    private JDialog dialog = null;

    private final KaData kaData;

    private final ActionListener actionHandler = new ActionHandler();
    private final ItemListener itemHandler = new ItemHandler();
    private final TaskItemHandler taskItemHandler = new TaskItemHandler();
    /**
     * Created on first request, so every caller of getPatchDataListener gets the same instance.
     */
    private PatchDataListener patchDataListener = null;

    /**
     * Defaults are written to KaData before any widget exists, so KaData has a task and port name
     * action even if getOptionPanel is never called; T11 matches the action that getTaskActions
     * preselects.
     */
    public KaOptions(KaData kaData) {
        this.kaData = kaData;
        kaData.setConnTask(ConnectionTask.T11);
        kaData.setPnAction(PortNameAction.NOCHANGE);
    }

    /**
     *
     * @return Ribbon-Task mit den Arbeitsmodi
     */
    public RibbonTask getTaskActions() {

        RibbonTask ribbonTask = new RibbonTask(RESOURCE.getString("707a10af-1f7a-4a3d-b724-41299c1787c3"));

        // The first two toggle buttons go into rbNew and the third into rbExist.
        RibbonBand rbNew = ribbonTask.getBand(RESOURCE.getString("cfa280ec-02de-4eaf-bbe6-c6afd57e8230"), true);
        RibbonBand rbExist = ribbonTask.getBand(RESOURCE.getString("c5cd50e7-2a21-430a-9dd6-120d4f9c97ba"), true);
        String text
                , tooltip;
        RibbonAction[] actions = new RibbonAction[3];
        // All three toggle buttons are added to this one group.
        RibbonButtonGroup rag = new RibbonButtonGroup(new RibbonAbstractButton[]{});

        text = RESOURCE.getString("83377fb6-a1ec-4ebf-99ab-7f0b690f4760");
        tooltip = RESOURCE.getString("cf29edb7-a08b-4dd1-b253-7c5784f61104");
        actions[0] = new RibbonAction(text,
                ImgUtil.createIcon("modules/connection/t11.svg", ImgSize.LARGE.getSize()),
                ImgUtil.createIcon("modules/connection/t11.svg", ImgSize.LARGE.getSize()),
                tooltip);

        // Action 0 is registered as T11 and preselected below, matching the T11 default set in the
        // constructor.
        actions[0].addItemListener(taskItemHandler);
        RibbonToggleButton btn = new RibbonToggleButton(actions[0]);
        rag.add(btn);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.RIGHT);
        tasks.put(actions[0], ConnectionTask.T11);
        actions[0].setSelected(true);
        rbNew.add(btn);

        text = RESOURCE.getString("b82d288a-f952-4eca-8b75-1a7fced356c2");
        tooltip = RESOURCE.getString("b94bee9e-0b33-4d0b-b800-2967adab9c58");
        actions[1] = new RibbonAction(text,
                ImgUtil.createIcon("modules/connection/t1n.svg", ImgSize.LARGE.getSize()),
                ImgUtil.createIcon("modules/connection/t1n.svg", ImgSize.LARGE.getSize()),
                tooltip);
        actions[1].addItemListener(taskItemHandler);
        btn = new RibbonToggleButton(actions[1]);
        rag.add(btn);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.RIGHT);
        tasks.put(actions[1], ConnectionTask.T1nNew);
        rbNew.add(btn);

        // Uses the same text key as the second button; the second and third buttons differ only by
        // tooltip, icon and mapped task (T1nNew versus T1nExist).
        text = RESOURCE.getString("b82d288a-f952-4eca-8b75-1a7fced356c2");
        tooltip = RESOURCE.getString("afa9470e-5fd6-4880-8986-560e69671b3b");
        actions[2] = new RibbonAction(text,
                 ImgUtil.createIcon("modules/connection/t1n_exist.svg", ImgSize.LARGE.getSize()),
                 ImgUtil.createIcon("modules/connection/t1n_exist.svg", ImgSize.LARGE.getSize()),
                tooltip);
        actions[2].addItemListener(taskItemHandler);
        btn = new RibbonToggleButton(actions[2]);
        rag.add(btn);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.RIGHT);
        tasks.put(actions[2], ConnectionTask.T1nExist);
        rbExist.add(btn);

        return ribbonTask;
    }

    /**
     *
     * @return Optionenpanel mit UI-Elementen
     */
    public JPanel getOptionPanel() {

        // Built on the first call only. Until then cbConnTapered, lbSignalPath and lbConnTapered
        // stay null, which is why setConnTask and the show methods check for null.
        if (optionPanel == null) {

            optionPanel = new JPanel();
            optionPanel.setLayout(new RiverLayout());
            optionPanel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("ea469bd0-5980-4b51-8b9f-3a802b6e31a1")));

            cbDir = createCbDirection();
            cbWireType = createCbWireTypes();
            cbPnAction = createCbPortNameAction();
            cbSignalPath = new JCheckBox();
            cbConnTapered = new JCheckBox();
            // Only cbConnTapered gets a listener; cbSignalPath is read only when the patch data
            // listener runs.
            cbConnTapered.addItemListener(itemHandler);

            RibbonAction ra = new RibbonAction(RESOURCE.getString("0af72c48-8644-46c5-b772-1606f0baa3bd"),
                    IfcaImg.getIcon(IconName.MOUSE, ImgSize.SMALL),
                    IfcaImg.getIcon(IconName.MOUSE, ImgSize.LARGE),
                    RESOURCE.getString("6a638a41-43e9-47c2-9262-0e266efdff9d"));
            // The button's action drives a KaOptionsMouseMonitorListener that picks Tkn objects;
            // with both windows null, it hides and re-shows the options window. The listener is
            // not stored in a field.
            JToggleButton btn = new JToggleButton(ra);
            btn.addItemListener(ra);
            btn.setIcon(IfcaImg.getIcon(IconName.MOUSE, ImgSize.SMALL));
            new KaOptionsMouseMonitorListener(btn.getAction(), true, null, null);

            // Shows either an empty 15x15 rigid area or the pick button, depending on the tapered
            // check box.
            taperedPanel = new JPanel();
            taperedPanel.setLayout(new java.awt.CardLayout());
            taperedPanel.add(Box.createRigidArea(new Dimension(15, 15)), CARD_EMPTY);
            taperedPanel.add(btn, CARD_CONNTAPERED);

            // The string constraints are RiverLayout codes: "br" starts a new line, "tab" moves to
            // the next tab stop and "vcenter" centres vertically.
            optionPanel.add(new JLabel(RESOURCE.getString("5476af90-a106-4f29-8c82-20767fc77eff")));
            optionPanel.add("tab vcenter", cbWireType);
            optionPanel.add("tab", new JLabel(RESOURCE.getString("8bc30a08-29ec-452f-be20-0357b5da6637")));
            optionPanel.add("tab vcenter", cbPnAction);
            // The labels are kept in fields so that showCbSignalPath and showCbConnTapered can
            // hide them together with their check boxes.
            optionPanel.add("br", lbSignalPath = new JLabel(RESOURCE.getString("e50e5ebd-7a1e-455a-b396-0d20bc65e5de")));
            optionPanel.add("tab vcenter", cbSignalPath);
            optionPanel.add("br", lbConnTapered = new JLabel(RESOURCE.getString("facab772-6ec4-4ea9-85be-5be6fbef1ef3")));
            optionPanel.add("tab vcenter", cbConnTapered);
            optionPanel.add("vcenter", taperedPanel);
            optionPanel.add("br", cbDir);

            // Applies the task already stored in KaData to the new widgets; earlier calls return
            // early because the widgets did not yet exist.
            setConnTask();
        }

        return optionPanel;
    }

    private JComboBox<PortNameAction> createCbPortNameAction() {

        // Offers one entry per PortNameAction constant; the renderer below shows getName instead
        // of toString.
        JComboBox<PortNameAction> cb = new JComboBox<>(PortNameAction.values());

        cb.addActionListener(actionHandler);

        cb.setRenderer(new DefaultListCellRenderer() {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {

                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (value instanceof PortNameAction) {
                    setText(((PortNameAction) value).getName());
                }

                return this;
            }
        });

        return cb;
    }

    private JComboBox<WireType> createCbWireTypes() {

        // Starts with only NO_WIRETYPE; the database entries arrive later through setWireTypes.
        JComboBox<WireType> cb = new JComboBox<>();

        WireType wt;
        wt = NO_WIRETYPE;
        cb.setModel(new DefaultComboBoxModel<>(new WireType[]{wt}));
        cb.addActionListener(actionHandler);

        cb.setRenderer(new DefaultListCellRenderer() {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {

                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (value instanceof WireType) {
                    setText(((WireType) value).getDescription());
                }

                return this;
            }
        });

        return cb;
    }

    private java.awt.Component createCbDirection() {

        // Only the returned Swing component is kept; direction changes reach KaData solely through
        // the lambda that calls setConnDir.
        final SignalpathTransferComponent stc = new SignalpathTransferComponent();

        stc.addListener((s, c) -> setConnDir(c));
        stc.setSelected(ConnDir.LEFT);

        return stc.getComponent();
    }

    private void setWireType() {

        // A null selection, for example from an empty model, leaves the wire type already in
        // KaData unchanged.
        WireType wt = (WireType) cbWireType.getSelectedItem();

        if (wt != null) {
            kaData.setWireType(wt);
        }
    }

    private void setPnAction() {

        PortNameAction pnAction = (PortNameAction) cbPnAction.getSelectedItem();
        kaData.setPnAction(pnAction);
    }

    private void setConnDir(ConnDir dir) {
        kaData.setConnDir(dir);
    }

    private void setConnTapered() {

        // The checkbox state goes to KaData and selects the card: checked shows the pick button,
        // unchecked shows the empty area.
        boolean isConnTapered = cbConnTapered.isSelected();
        kaData.setConnTapered(isConnTapered);

        CardLayout cl = (CardLayout) (taperedPanel.getLayout());
        cl.show(taperedPanel, isConnTapered ? CARD_CONNTAPERED : CARD_EMPTY);
    }

    /**
     * Whether shown or hidden, the checkbox is reset to checked, so each task switch restores the
     * signal path default.
     */
    private void showCbSignalPath(boolean visable) {

        if (lbSignalPath != null) {
            lbSignalPath.setVisible(visable);
            cbSignalPath.setVisible(visable);
            cbSignalPath.setSelected(true);
        }
    }

    /**
     * Hiding also unchecks the box, so tapered mode is cleared for non-T11 tasks; showing keeps
     * its current state.
     */
    private void showCbConnTapered(boolean visable) {

        if (lbConnTapered != null) {
            lbConnTapered.setVisible(visable);
            cbConnTapered.setVisible(visable);
            if (!visable) {
                cbConnTapered.setSelected(false);
            }
        }
    }

    /**
     * For T11, the signal path row is hidden and the tapered row is shown. For other tasks, the
     * signal path row is shown and checked, and the tapered row is hidden and unchecked.
     * setConnTapered then brings KaData and the card in line with the checkbox.
     */
    private void setConnTask() {

        if (cbConnTapered == null) {
            return;
        }

        ConnectionTask connTask = kaData.getConnTask();

        showCbSignalPath(!connTask.equals(ConnectionTask.T11));
        showCbConnTapered(connTask.equals(ConnectionTask.T11));
        setConnTapered();
    }

    private static void showMsgNoRackview(java.awt.Component parent) {

        JOptionPane.showMessageDialog(parent,
                RESOURCE.getString("0ccf3ae2-f957-444c-b80a-142eb151e1a1"),
                 RESOURCE.getString("20e7dc90-fc3a-47d4-8c74-db048354564b"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Finds the first Net view and uses its window as the dialog's parent, or no parent if there
     * is no such view. The dialog is built once. The window captured at that time is the options
     * window, and closing the dialog shows it again. btnStop drives an instance-picking listener
     * that hides the dialog while picking and afterwards shows the options window.
     */
    private JDialog getConnTaperedDialog() {

        JSceneViewPanel netView =
                SceneViewObserver.getInstance().stream(JSceneViewPanel.class).filter(v -> v.getSceneType() == SceneType.Net).findFirst().orElse(null);

        Window windowAncestor = Optional.ofNullable(netView).map(SwingUtilities::getWindowAncestor).orElse(null);

        if (dialog == null) {
            Window windowShow = SwingUtilities.getWindowAncestor(getOptionPanel());
            dialog = new JDialog(windowAncestor, RESOURCE.getString("20e7dc90-fc3a-47d4-8c74-db048354564b"));
            dialog.setType(Window.Type.UTILITY);

            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    windowShow.setVisible(true);
                }
            });

            JPanel panel = new JPanel(new RiverLayout());
            RibbonAction ra = new RibbonAction(RESOURCE.getString("553b393f-578f-4f59-87fb-53fa2d6242b6"),
                    IfcaImg.getIcon(IconName.MOUSE, ImgSize.SMALL),
                    IfcaImg.getIcon(IconName.MOUSE, ImgSize.LARGE),
                    RESOURCE.getString("a8885056-ffc2-46a0-afd9-0c2a4d951feb"));
            btnStop = new JToggleButton(ra);
            btnStop.addItemListener(ra);
            btnStop.setIcon(IfcaImg.getIcon(IconName.MOUSE, ImgSize.SMALL));
            new KaOptionsMouseMonitorListener(btnStop.getAction(), false, dialog, windowShow);

            panel.add(btnStop);
            dialog.setContentPane(panel);
            dialog.pack();
        }

        // The default position centres the dialog on screen, for example a 1920x1080 screen and a
        // 200x60 dialog give (860, 510); if a Net view exists, its top-left screen corner is used
        // instead.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dsize = dialog.getSize();
        Point p = new Point((screenSize.width - dsize.width) / 2,
                (screenSize.height - dsize.height) / 2);

        if (netView != null) {
            p = netView.getLocationOnScreen();
        }

        // Only x is clamped, so a view on a screen left of the primary one, at x -1920, puts the
        // dialog at x 0.
        if (p.x < 0) {
            p.x = 0;
        }

        dialog.setLocation(p);

        return dialog;
    }

    /**
     * Reads the module's current selection, not the objects passed to selectionAdded.
     */
    private void handleSelection() {

        final Collection<SceneObject> sceneObjects = ConnectionModule.getInstance().getAllSelectedSceneObjects();

        // The loop stops at the first InstanceSupplier, even when its instance is neither a Tkn
        // nor an Instance; objects that are not InstanceSuppliers are skipped.
        for (SceneObject sceneObject : sceneObjects) {

            if (!(sceneObject instanceof InstanceSupplier)) {
                continue;
            }

            Object obj = ((InstanceSupplier<?>) sceneObject).getInstance();

            // Tkn is tested first, so a Tkn-typed object is stored as the tapered item and never
            // reaches the Instance branch.
            if (obj instanceof Tkn) {
                kaData.setTknTapered((Tkn) obj);
            } else if (obj instanceof Instance) {

                final Instance inst = (Instance) obj;
                // Side 1 is reset so that it holds just the picked instance: the component file is
                // cleared and the kti list is replaced. The two fire calls come last so that
                // listeners see the new state.
                kaData.setSelectionSide(1);
                kaData.setCompFile(null, 1);
                List<Instance> ktiList = kaData.getKtiList(1);
                ktiList.clear();
                ktiList.add(inst);
                kaData.setKtiRack(inst, 1);

                kaData.fireFillPortlist(1, null);
                kaData.fireSynchCompAuswahl();
            }

            break;
        }
    }

    /**
     * Searches linearly with equals and falls back to index 0 if there is no match. For example, a
     * wire type no longer returned by the database leaves the first entry selected. An empty model
     * is left unselected.
     */
    private static void setWtSelection(JComboBox<WireType> cb, final WireType wireType) {

        @SuppressWarnings("unchecked")
        final DefaultComboBoxModel<WireType> dcm = (DefaultComboBoxModel<WireType>) cb.getModel();
        int index = 0;

        for (int i = 0; i < dcm.getSize(); i++) {
            WireType wt = dcm.getElementAt(i);

            if (wt != null && wt.equals(wireType)) {
                index = i;
                break;
            }
        }

        if (dcm.getSize() > 0) {
            cb.setSelectedIndex(index);
        }
    }

    public void setWireTypes() {

        List<WireType> data = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        // Joins LEITUNGSTYP with LT_PR on LT_ID and sorts by description; %s is filled with an
        // empty string, so no extra condition is added.
        String sql = "select l.LT_ID,LT_BESCHR from LEITUNGSTYP l,LT_PR lp where l.LT_ID=lp.LT_ID %s  order by LT_BESCHR";
        String param = "";
        sql = String.format(sql, param);

        // The SQL passes through db.prepareSql before it runs; the statement and result set are
        // closed by try-with-resources.
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql));) {

            if (rs != null) {

                int index_wt_id = rs.findColumn("LT_ID");
                int index_wt_beschr = rs.findColumn("LT_BESCHR");

                // NO_WIRETYPE is always the first entry of a loaded list.
                data = new ArrayList<>(2);
                data.add(NO_WIRETYPE);

                while (rs.next()) {

                    WireType wt = new WireType(rs.getLong(index_wt_id),
                             rs.getString(index_wt_beschr));

                    data.add(wt);
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if (data != null) {

            // The selection is read before setModel, because the new model replaces it.
            WireType selected = (WireType) (cbWireType.getSelectedItem());
            WireType[] wireTypes = data.toArray(new WireType[data.size()]);

            cbWireType.setModel(new DefaultComboBoxModel<>(wireTypes));

            // With no previous selection, KaData is set to NO_WIRETYPE directly; otherwise the old
            // entry is found again by equals.
            if (selected == null) {
                kaData.setWireType(NO_WIRETYPE);
            } else {
                setWtSelection(cbWireType, selected);
            }
        }
    }

    /**
     * When patch data is set, auto-continue is turned on only if the signal path box is checked
     * and the connection type is T1N. It dereferences cbSignalPath, so getOptionPanel must have
     * run first.
     */
    public PatchDataListener getPatchDataListener() {

        if (patchDataListener == null) {

            patchDataListener = new PatchDataAdapter() {
                @Override
                public void setPatchData() {
                    kaData.set1nSwgAutoContinue(cbSignalPath.isSelected() && kaData.getConnType().equals(ConnType.T1N));
                }
            };
        }

        return patchDataListener;
    }

    /**
     * Reacts only to cbConnTapered, the only component this handler is registered on.
     */
    class ItemHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {

            Object o = e.getSource();

            if (o.equals(cbConnTapered)) {
                setConnTapered();
            }
        }
    }

    /**
     * Dispatches by event source to the setter for the wire type or the port name action.
     */
    class ActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            Object o = e.getSource();

            if (o.equals(cbWireType)) {
                setWireType();
            } else if (o.equals(cbPnAction)) {
                setPnAction();
            }
        }
    }

    /**
     * Handles only SELECTED events, so the deselection of the previously selected button does not
     * trigger a second update. An action missing from tasks leaves the task unchanged but still
     * refreshes the panel.
     */
    private class TaskItemHandler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {

            Object o = e.getSource();

            if (o instanceof RibbonAction) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ConnectionTask ct = tasks.get((RibbonAction) o);

                    if (ct != null) {
                        kaData.setConnTask(ct);
                    }

                    setConnTask();
                }
            }
        }
    }

    /**
     * Lets the user pick in Net views only. selectTkn chooses between the Tkn filter and the
     * network-instance filter. A null windowHide or windowShow falls back to the options window
     * when monitoring starts or stops.
     */
    class KaOptionsMouseMonitorListener extends IfcaSelectionMouseMonitorListener {

        /**
         * Assigned only here, so the SINGLE branch in selectionAdded is always taken.
         */
        private SceneSelectionMode mode = SceneSelectionMode.SINGLE;
        private final boolean selectTkn;
        private Window windowHide;
        private Window windowShow;

        private final Predicate<SceneObject> predicateTkn = object -> {
            if (object instanceof InstanceSupplier) {
                return ((InstanceSupplier<?>) object).getInstance() instanceof Tkn;
            }
            return false;
        };

        private final Predicate<SceneObject> predicateInstance = object -> {
            if (object instanceof InstanceSupplier) {
                return checkInstanceNode((InstanceSupplier<?>) object);
            } else {
                return false;
            }
        };

        /**
         * init installs the chosen predicate as the pick filter; shouldPickObject applies the same
         * predicate again after the superclass check.
         */
        KaOptionsMouseMonitorListener(Action action, boolean selectTkn, Window windowHide, Window windowShow) {

            super(action, SceneViewSelectionType.Primitive);
            this.selectTkn = selectTkn;
            this.windowHide = windowHide;
            this.windowShow = windowShow;
            init();
        }

        private void init() {

            if (selectTkn) {
                setPredicate(new ObservableFilterAdapter<>(predicateTkn));
            } else {
                setPredicate(new ObservableFilterAdapter<>(predicateInstance));
            }
        }

        /**
         * Empty body: this listener commits nothing itself.
         */
        protected void commitDatabaseTransactions() {
        }

        /**
         * Each Net view's selection mode is saved under a client property and its selection is
         * cleared before the hide window disappears. If there is no Net view, a message is shown
         * and stopMouseMonitor is queued with invokeLater, so it runs after this start call
         * returns.
         */
        @Override
        public void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> cjSceneViewPanels) {

            super.viewMonitoringStarted(cjSceneViewPanels);

            List<JSceneViewPanel> netViews =
                    SceneViewObserver.getInstance().stream(JSceneViewPanel.class).filter(v -> acceptSceneView(v))
                            .collect(Collectors.toList());

            if (netViews.size() > 0) {

                netViews.forEach(v -> v.putClientProperty("KaActionPanel.OldSelectionMode", v.getSceneSelectionModel().getSelectionMode()));
                netViews.stream().map(v -> v.getSceneSelectionModel()).forEach(selectionModel -> selectionModel.clearSelectedObjects());

                if (windowHide == null) {
                    // Resolved at start time, because the option panel may not have had a window
                    // when the listener was constructed.
                    windowHide = SwingUtilities.getWindowAncestor(getOptionPanel());
                }

                windowHide.setVisible(false);
            } else {
                showMsgNoRackview(SwingUtilities.getWindowAncestor(getOptionPanel()));
                SwingUtilities.invokeLater(() -> stopMouseMonitor());
            }
        }

        /**
         * Restores each view's saved selection mode, removes the property and clears the
         * selection, then shows windowShow before the superclass handles the stop.
         */
        @Override
        protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> sceneGraphViewPanels) {

            sceneGraphViewPanels.forEach(v -> {
                SceneSelectionMode sm = (SceneSelectionMode) v.getClientProperty("KaActionPanel.OldSelectionMode");
                v.putClientProperty("KaActionPanel.OldSelectionMode", null);
                if (sm != null) {
                    v.getSceneSelectionModel().setSelectionMode(sm);
                }
                v.getSceneSelectionModel().clearSelectedObjects();
            });

            if (windowShow == null) {
                windowShow = SwingUtilities.getWindowAncestor(getOptionPanel());
            }

            windowShow.setVisible(true);

            super.viewMonitoringStopped(sceneGraphViewPanels);
        }

        /**
         * Forces this listener's mode on entering a view; viewMonitoringStopped restores the mode
         * saved at start.
         */
        @Override
        public void mouseEntered(JSceneViewPanel<?, ?> jSceneGraphViewPanel, Point3d viewModelCoordinates, int modifiers) {
            super.mouseEntered(jSceneGraphViewPanel, viewModelCoordinates, modifiers);
            jSceneGraphViewPanel.getSceneSelectionModel().setSelectionMode(mode);
        }

        @Override
        public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneGraphViewPanel) {
            return jSceneGraphViewPanel.getSceneType() == SceneType.Net;
        }

        /**
         * When picking a Tkn, windowShow is swapped for the tapered dialog during
         * stopMouseMonitor, so the dialog, not the options window, appears next. The original
         * value is restored afterwards for the next run.
         */
        public void selectionAdded(SceneSelectionModel selectionModel, Collection<SceneObject> sceneObjects, boolean ctrlDownMask) {

            if (mode == SceneSelectionMode.SINGLE) {
                Window w = windowShow;
                handleSelection();
                if (selectTkn) {
                    windowShow = getConnTaperedDialog();
                }
                stopMouseMonitor();
                windowShow = w;
            }
        }

        /**
         * An object must pass both the superclass check and the Tkn or instance predicate to be
         * picked.
         */
        @Override
        protected boolean shouldPickObject(JSceneViewPanel<?, ?> jSceneViewPanel, SceneObject sceneObject) {

            if (super.shouldPickObject(jSceneViewPanel, sceneObject)) {
                if (selectTkn) {
                    return predicateTkn.test(sceneObject);
                } else {
                    return predicateInstance.test(sceneObject);
                }
            } else {
                return false;
            }
        }

        /**
         * Accepts only an Instance that passes testInstance for "NETZWERK" and fails it for
         * "TRASSEN" and "INVENTAR".
         */
        private boolean checkInstanceNode(InstanceSupplier<?> node) {
            final Object nodeInstance = node.getInstance();
            if (nodeInstance instanceof Instance) {
                return StructureConstants.testInstance((Instance) nodeInstance, "NETZWERK") &&
                        !StructureConstants.testInstance((Instance) nodeInstance, "TRASSEN", "INVENTAR");
            } else {
                return false;
            }
        }
    }
}
