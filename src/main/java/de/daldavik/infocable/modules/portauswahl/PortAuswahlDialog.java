/*
 * Dialog for choosing ports. A structure tree on the left and a locality from the ribbon decide
 * which instances are loaded from the database into the upper table. Selecting an instance fills
 * the lower port table, whose rows are always limited by the port predicate. The close and apply
 * buttons both hide the dialog and record which one was used; the caller then calls
 * consumeSelectedPortInstances, which hands over the selected ports only after apply. Each UI part
 * is built once by a lazy getter that also registers its listeners.
 */
package de.daldavik.infocable.modules.portauswahl;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;
import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.wildcard.BasicWildcardTextPanel;
import de.daldavik.ifca.core.ui.wildcard.RegexPatternRowFilter;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.portauswahl.database.PortAuswahlMethods;
import de.daldavik.infocable.modules.portauswahl.instance.InstanceAuswahlTable;
import de.daldavik.infocable.modules.portauswahl.port.PortAuswahlTable;
import de.daldavik.infocable.modules.portauswahl.ribbon.PortAuswahlRibbonTask;
import de.daldavik.infocable.modules.portauswahl.structure.PortAuswahlStructureTree;
import de.daldavik.infocable.ui.util.IfcaTreeTableRowFilter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class PortAuswahlDialog extends JDialog implements Disableable {

    private static final long serialVersionUID = -1788861718359317107L;

    private static final Logger LOG = Logger.getLogger(PortAuswahlDialog.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private final IfcaDatabase ifcaDatabase;
    /**
     * Never null: a missing predicate becomes one that accepts every port.
     */
    private final Predicate<PortInstance> predicatePortInstance;

    /**
     * Handed to the ribbon task, which passes each new pattern on to filter the structure tree.
     */
    private final Consumer<Pattern> patternConsumer = this::filterPortAuswahlStructureTree;
    /**
     * Stores the chosen locality before reloading, because selectInstances reads the field when it
     * runs its query.
     */
    private final Consumer<Locality> localityConsumer = l -> {
        locality = l;
        selectInstances();
    };

    private Locality locality;
    private PortAuswahlStructureTree portAuswahlStructureTree;
    private InstanceAuswahlTable instanceAuswahlTable;
    private PortAuswahlTable portAuswahlTable;
    private PortAuswahlActionPanel portAuswahlActionPanel;
    /**
     * Reset to CLOSE each time the dialog is shown, so an apply from an earlier showing is not
     * reported again.
     */
    private ActionType actionType = ActionType.CLOSE;

    public PortAuswahlDialog(Window ownerWindow, String title, IfcaDatabase ifcaDatabase, Predicate<PortInstance> predicatePortInstance) {
        super(ownerWindow);
        this.ifcaDatabase = ifcaDatabase;
        this.predicatePortInstance = Optional.ofNullable(predicatePortInstance).orElseGet(() -> p -> true);
        portAuswahlDialogInit(title);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Sorting a table with rows also runs its row filter again, so the port rows are
        // re-evaluated each time the dialog appears.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent evt) {
                if (getPortAuswahlTable().getRowCount() > 0) {
                    getPortAuswahlTable().getRowSorter().sort();
                }
            }
        });
    }

    public void consumeSelectedPortInstances(Consumer<Collection<PortInstance>> consumer) {
        // Does nothing after close; after apply the consumer gets the current selection, and the
        // table is then sorted and filtered again so changes the consumer made to those ports are
        // reflected.
        if (actionType == ActionType.APPLY) {
            Collection<PortInstance> portInstances = getPortAuswahlTable().getSelectedPortInstances();
            consumer.accept(portInstances);
            if (portInstances.size() > 0) {
                getPortAuswahlTable().getRowSorter().sort();
            }
        }
    }

    @Override
    protected void dialogInit() {
        // The JDialog constructor runs this before the constructor body, so only window settings
        // belong here and the fields are still unset.
        super.dialogInit();
        setResizable(true);
        setType(Type.UTILITY);
        // Hiding instead of disposing keeps the dialog and its actionType available after the
        // window is closed.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        getRootPane().setGlassPane(new DisabledGlassPane());
        WindowUtil.closeJDialogWithEscape(this);
    }

    private void portAuswahlDialogInit(String title) {
        // The title has to be set first because the split panes use getTitle() to build their
        // preference keys.
        setTitle(title);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.CENTER, createCenterSplitPane());
        getContentPane().add(BorderLayout.NORTH, createMenuBar());
        getContentPane().add(BorderLayout.SOUTH, getPortAuswahlActionPanel());
        WindowUtil.pack(this);
    }

    private JMenuBar createMenuBar() {
        JMenuBar jMenuBar = new JMenuBar();
        jMenuBar.add(createPortAuswahlRibbonTask());
        return jMenuBar;
    }

    private PortAuswahlRibbonTask createPortAuswahlRibbonTask() {
        return new PortAuswahlRibbonTask(ifcaDatabase, patternConsumer, localityConsumer);
    }

    private PortAuswahlSplitPane createCenterSplitPane() {
        // The key derived from the title keeps a separate stored divider position for each dialog
        // title.
        PortAuswahlSplitPane portAuswahlSplitPane = new PortAuswahlSplitPane(JSplitPane.HORIZONTAL_SPLIT, getTitle() + "_CENTER");
        portAuswahlSplitPane.setLeftComponent(new JScrollPane(getPortAuswahlStructureTree()));
        portAuswahlSplitPane.setRightComponent(createRightSplitPane());
        return portAuswahlSplitPane;
    }

    private void filterPortAuswahlStructureTree(Pattern pattern) {
        IfcaTreeTableRowFilter ifcaTreeTableRowFilter = new IfcaTreeTableRowFilter(getPortAuswahlStructureTree(), pattern);
        // Each new pattern replaces the tree's previous filter instead of narrowing it further.
        getPortAuswahlStructureTree().getRowSorter().setRowFilter(ifcaTreeTableRowFilter);
    }

    private PortAuswahlStructureTree getPortAuswahlStructureTree() {
        if (Objects.isNull(portAuswahlStructureTree)) {
            portAuswahlStructureTree = new PortAuswahlStructureTree(ifcaDatabase);
            portAuswahlStructureTree.getSelectionModel().addListSelectionListener(evt -> {
                // Adjusting events are ignored, so a drag-selection triggers one reload instead of
                // one per step.
                if (!evt.getValueIsAdjusting()) {
                    selectInstances();
                }
            });

        }
        return portAuswahlStructureTree;
    }

    private JSplitPane createRightSplitPane() {
        JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        jSplitPane.setDividerSize(10);
        jSplitPane.setOneTouchExpandable(true);
        jSplitPane.setLeftComponent(createInstanceAuswahlPanel());
        jSplitPane.setRightComponent(createPortAuswahlPanel());
        setRightSplitPaneDividerLocation(jSplitPane);
        return jSplitPane;
    }

    private void setRightSplitPaneDividerLocation(JSplitPane rightSplitPane) {
        // For the title "Ports" the stored value lives under the class branch followed by
        // "/Ports/rightSplitPane".
        String branch = AppDataFactory.getInstance().getBranch(PortAuswahlDialog.class) + "/" + getTitle() + "/rightSplitPane";
        AppData appData = AppDataFactory.getInstance().createAppData(branch);
        int dividerLocation = appData.getInt("dividerLocation", 0);
        // A stored value of 0, or no value at all, falls back to splitting the space in half.
        if (dividerLocation > 0) {
            rightSplitPane.setDividerLocation(dividerLocation);
        } else {
            rightSplitPane.setDividerLocation(0.5);
        }
        // The listener is registered after the initial location is set, so restoring the value
        // doesn't write it straight back.
        rightSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> {
            appData.setInt("dividerLocation", rightSplitPane.getDividerLocation());
        });
    }

    private void selectInstances() {
        // The dialog is disabled first and the query is queued for a later turn of the event
        // thread, which is still the thread it runs on.
        setDisabled(true);
        SwingUtilities.invokeLater(() -> {
            try {
                PortAuswahlMethods portAuswahlMethods = PortAuswahlMethods.getInstance(ifcaDatabase);
                // With no tree selection the structure is null, and the locality is null until the
                // ribbon has delivered one; both are passed to the query as they are.
                Structure structure = Optional.ofNullable(getPortAuswahlStructureTree().getSelection()).map(treeNode -> (Structure) treeNode.getUserObject()).orElse(null);
                List<Instance> instances = portAuswahlMethods.getInstances(structure, locality);
                getInstanceAuswahlTable().clearSelection();
                getInstanceAuswahlTable().getModel().setList(instances);
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            } finally {
                // Runs even when the query fails, so a database error never leaves the dialog
                // disabled.
                setDisabled(false);
            }
        });

    }

    private JPanel createInstanceAuswahlPanel() {
        JPanel auswahlPanel = new JPanel(new BorderLayout(5, 5));
        JPanel wildcardTextPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        // The wildcard field filters the instance table directly.
        BasicWildcardTextPanel basicWildcardTextPanel = RegexPatternRowFilter.createBasicWildcardTextPanel(20, getInstanceAuswahlTable());
        wildcardTextPanel.add(basicWildcardTextPanel);
        auswahlPanel.add(BorderLayout.NORTH, wildcardTextPanel);
        auswahlPanel.add(BorderLayout.CENTER, new JScrollPane(getInstanceAuswahlTable()));
        return auswahlPanel;
    }

    private InstanceAuswahlTable getInstanceAuswahlTable() {
        if (Objects.isNull(instanceAuswahlTable)) {
            instanceAuswahlTable = new InstanceAuswahlTable();
            instanceAuswahlTable.getSelectionModel().addListSelectionListener(createInstanceSelectionListener());
        }
        return instanceAuswahlTable;
    }

    private ListSelectionListener createInstanceSelectionListener() {
        return evt -> {
            if (!evt.getValueIsAdjusting()) {
                Instance instance = instanceAuswahlTable.getSelectedInstance();
                // Errors while loading the instance's ports are only logged, and the port table
                // still receives the instance afterwards, null included.
                if (Objects.nonNull(instance)) {
                    try {
                        PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(ifcaDatabase);
                        portInstanceMethods.getInstancePortInstances(instance);
                    } catch (SQLException | RuntimeException ex) {
                        LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    }
                }
                getPortAuswahlTable().getModel().setInstance(instance);
            }
        };
    }

    private JPanel createPortAuswahlPanel() {
        JPanel jPanel = new JPanel(new BorderLayout(5, 5));
        JPanel wildcardTextPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        RowFilter<Object, Object> portInstanceFilter = createPortInstanceRowFilter();
        BasicWildcardTextPanel basicWildcardTextPanel = new BasicWildcardTextPanel(20, pattern -> {
            RowFilter<Object, Object> patterRowFilter = RegexPatternRowFilter.createPatternRowFilter(pattern);
            // The predicate filter is always combined with the typed pattern, so text input can
            // never show ports the predicate rejects.
            getPortAuswahlTable().getRowSorter().setRowFilter(RowFilter.andFilter(() -> Stream.of(portInstanceFilter, patterRowFilter).iterator()));
        });
        // Active before anything is typed, so the predicate applies from the start.
        getPortAuswahlTable().getRowSorter().setRowFilter(portInstanceFilter);
        wildcardTextPanel.add(basicWildcardTextPanel);
        jPanel.add(BorderLayout.NORTH, wildcardTextPanel);
        jPanel.add(BorderLayout.CENTER, new JScrollPane(getPortAuswahlTable()));
        return jPanel;
    }

    private RowFilter<Object, Object> createPortInstanceRowFilter() {
        return new RowFilter<Object, Object>() {

            @Override
            public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry) {
                // A row stays visible if any of its column values is a port the predicate accepts;
                // rows with no port value are always hidden.
                return IntStream.range(0, entry.getValueCount()).mapToObj(index -> entry.getValue(index)).anyMatch(value -> value instanceof PortInstance && predicatePortInstance.test((PortInstance) value));
            }
        };
    }

    private PortAuswahlTable getPortAuswahlTable() {
        if (Objects.isNull(portAuswahlTable)) {
            portAuswahlTable = new PortAuswahlTable();
            portAuswahlTable.getSelectionModel().addListSelectionListener(evt -> {
                if (!evt.getValueIsAdjusting()) {
                    // Apply is enabled only while at least one port row is selected.
                    boolean enabled = portAuswahlTable.getSelectedRowCount() > 0;
                    getPortAuswahlActionPanel().getApplyRibbonAction().setEnabled(enabled);
                }
            });
        }
        return portAuswahlTable;
    }

    private PortAuswahlActionPanel getPortAuswahlActionPanel() {
        if (Objects.isNull(portAuswahlActionPanel)) {
            portAuswahlActionPanel = new PortAuswahlActionPanel();
            addComponentListener(new ComponentAdapter() {

                @Override
                public void componentShown(ComponentEvent e) {
                    actionType = ActionType.CLOSE;
                }
            });
            portAuswahlActionPanel.getSingleAction().addActionListener(evt -> {
                // Both buttons hide the dialog, and only the action type they store tells the
                // caller which one was pressed.
                actionType = ActionType.CLOSE;
                setVisible(false);
            });
            portAuswahlActionPanel.getApplyRibbonAction().addActionListener(evt -> {
                actionType = ActionType.APPLY;
                setVisible(false);
            });
        }
        return portAuswahlActionPanel;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setStructureTreeSelection(String structureName) {
        int row = -1;
        // Every row is checked and the last row with a matching name wins; the comparison is exact
        // and case-sensitive, and each row must hold a tree node whose user object is a Structure.
        for (int i = 0; i < getPortAuswahlStructureTree().getRowCount(); i++) {
            Structure structure = (Structure) ((DefaultMutableTreeNode) getPortAuswahlStructureTree().getValueAt(i)).getUserObject();
            if (structure.getName().equals(structureName)) {
                row = i;
            }
        }
        // If no name matches, row stays -1 and is passed to the selection model unchanged.
        getPortAuswahlStructureTree().getSelectionModel().setSelectionInterval(row, row);
    }

    @Override
    public void setDisabled(boolean disable) {
        // Acts only when the requested state differs from the current one, so repeated calls don't
        // disable or enable the dialog twice.
        if (disable != isDisabled()) {
            if (disable) {
                WindowUtil.disableJDialog(this);
            } else {
                WindowUtil.enableJDialog(this);
            }
        }
    }

    @Override
    public boolean isDisabled() {
        return WindowUtil.isDisabled(this);
    }
}
