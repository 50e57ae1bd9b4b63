/*
 * Shows a modeless utility dialog for editing groups: a ribbon menu bar feeds a filter pattern and
 * group types into the shared GroupInstanceFilter, a split pane lists group instances on the left
 * and the objects of the selected instance on the right, and an action panel below offers close
 * and save. Selecting a group row hands that instance to the objects table. A vetoable listener on
 * the group selection calls save(false), so pending changes are saved or discarded when the
 * selection changes. The save action's enabled state marks pending changes; updateDatabase writes
 * inserts, updates and deletes in one transaction, and connect and disconnect are passed as
 * callbacks to the database listener registered on first showing.
 */
package de.daldavik.infocable.modules.gruppen.core.ui;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.popup.PopupSupporting;
import de.daldavik.core.ui.popup.support.PopupSupport;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.function.NegativeUnique;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.IfcaWriteAccess;
import de.daldavik.infocable.database.methods.group.GroupInstanceMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.GroupInstanceFactory;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.gruppen.core.database.GroupInstanceDatabaseListener;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstanceOperations;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjectDataStateListener;
import de.daldavik.infocable.modules.gruppen.core.res.GroupResourceUtil;
import de.daldavik.infocable.modules.gruppen.core.ui.ribbon.GroupRibbonTask;
import de.daldavik.infocable.modules.gruppen.core.ui.table.group.GroupInstanceFilter;
import de.daldavik.infocable.modules.gruppen.core.ui.table.group.GroupInstanceSelectionListener;
import de.daldavik.infocable.modules.gruppen.core.ui.table.group.GroupInstanceTable;
import de.daldavik.infocable.modules.gruppen.core.ui.table.group.GroupInstanceTableModel;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsSelectionListener;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTable;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTableModel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.VetoableChangeListener;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class GroupInstanceDialog extends JDialog implements Disableable, IfcaWriteAccess, PopupSupporting {

    /**
     * Die Standard-Versions-UID.
     */
    private static final long serialVersionUID = 6521776515489762650L;

    private final IfcaDatabase ifcaDatabase;

    private final GroupInstanceOperations groupInstanceOperations;

    private final GroupInstanceFilter groupInstanceFilter;

    /**
     * Never null: a null constructor argument becomes an empty array, while the filter receives
     * the argument exactly as passed.
     */
    private final GroupType[] groupTypes;

    /**
     * Runs save(false) on each vetoable change of the group selection and never throws a veto, so
     * it only prompts to save or discard and does not block the change. It is detached while rows
     * are added, reloaded or saved, so those programmatic selections raise no prompt.
     */
    private final VetoableChangeListener vetoableChangeListener = e -> save(false);

    private GroupInstanceTable groupInstanceTable;

    private NetObjectsTable netObjectsTable;

    private GroupInstanceDialogActionPanel groupInstanceDialogActionPanel;

    /**
     * Konstruktor.
     */
    public GroupInstanceDialog(Window ownerWindow, IfcaDatabase ifcaDatabase, GroupInstanceOperations groupInstanceOperations, GroupType[] groupTypes) {
        super(ownerWindow, ModalityType.MODELESS);

        this.ifcaDatabase = ifcaDatabase;
        this.groupInstanceOperations = groupInstanceOperations;
        this.groupInstanceFilter = new GroupInstanceFilter(groupTypes);
        this.groupTypes = Optional.ofNullable(groupTypes)
                .orElseGet(() -> {
                    return new GroupType[]{};
                        });

        // Runs last because the lazy getters it reaches need the database and filter assigned
        // above.
        initUI();
    }

    /**
     * JDialog's constructor calls this before any field of this class is assigned, so it, and any
     * override of getGroupInstanceDialogTitle, must not rely on instance fields.
     */
    @Override
    protected void dialogInit() {
        super.dialogInit();

        setResizable(true);
        setType(Type.UTILITY);
        setTitle(getGroupInstanceDialogTitle());
        // With HIDE_ON_CLOSE, closing the window calls setVisible(false), which goes through the
        // save prompt in setVisible.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        getRootPane().setGlassPane(new DisabledGlassPane());
        WindowUtil.closeJDialogWithEscape(this);
    }

    /**
     * Liefert die Überschrift des Dialogs.
     *
     * @return Der Titel des GruppenTabDialogs.
     *
     */
    protected String getGroupInstanceDialogTitle() {
        return "Gruppen";
    }

    /**
     * Liefert die anzuzeigenden {@link GroupType}s
     *
     * @return Die {@link GroupType}s
     */
    public GroupType[] getGroupTypes() {
        return groupTypes;
    }

    @Override
    public void setDisabled(boolean disable) {
        // Acts only when the requested state differs from the current one, so repeated calls with
        // the same value do nothing.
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

    private void initUI() {
        getContentPane().add(BorderLayout.NORTH, createMenuBar());
        getContentPane().add(BorderLayout.CENTER, createCenterSplitPane());
        // Creating the action panel here also wires its close and save listeners.
        getContentPane().add(BorderLayout.SOUTH, getGroupInstanceDialogActionPanel());

        // Packs only after all three regions are filled, so the size fits their preferred sizes.
        WindowUtil.pack(this);

        // Added after packing; its first componentShown does the one-time listener registration.
        addComponentListener(createComponentListener());
    }

    private ComponentListener createComponentListener() {
        return new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                // Registered at first showing, not in the constructor; the listener receives
                // connect and disconnect as callbacks.
                getDatabase().addDatabaseListener(createDatabaseListener());

                // A global reset discards pending edits without a prompt and tries to restore the
                // selected row.
                GlobalResetHandler.getInstance().addGlobalResetListener(() -> undoChanges(true));

                // Removing itself makes this one-time setup, so later showings add no duplicate
                // database or reset listeners.
                removeComponentListener(this);
            }
        };
    }

    private DatabaseListener createDatabaseListener() {
        return new GroupInstanceDatabaseListener(ifcaDatabase, this::connect, this::disconnect);
    }

    /**
     * Diese Methode wird beim Aufbau der Datenbankverbindung aufgerufen. Sie liest alle
     * {@link GroupInstance}s in die {@link GroupInstanceTable}.
     *
     */
    protected void connect() {
        // Replaces the whole table list with a fresh read; after a failed read the list becomes
        // empty.
        getGroupInstanceTable().getModel().setList(selectGroupInstances(groupTypes));
    }

    /**
     * Diese Methode liest alle {@link GroupInstance}s in den anzuzeigenden {@link GroupType}s.
     *
     * @param types Die anzuzeigenden {@link GroupType}s.
     *
     * @return Die {@link GroupInstance}s in den anzuzeigenden {@link GroupType}s.
     *
     */
    protected List<GroupInstance> selectGroupInstances(GroupType[] types) {
        try {
            GroupInstanceMethods groupInstanceMethods = GroupInstanceMethods.getInstance(getDatabase());
            List<GroupInstance> groupInstances = groupInstanceMethods.getGroupInstances(groupTypes);

            return groupInstances;

        } catch (SQLException ex) {
            // A failed read is logged and turned into an empty list instead of propagating, so
            // callers always get a list.
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);

            return Collections.emptyList();
        }
    }

    /**
     * Diese Methode wird beim Abbau der Datenbankverbindung aufgerufen. Sie hebt die Auswahl in der
     * {@link GroupInstanceTable} auf.
     *
     */
    protected void disconnect() {
        // Only the selection is cleared; rows loaded earlier stay in the model.
        getGroupInstanceTable().clearSelection();
    }

    private JMenuBar createMenuBar() {
        JMenuBar jMenuBar = new JMenuBar();

        // The consumers write straight into the same filter object that createGroupInstanceTable
        // passes to the group table.
        GroupRibbonTask groupRibbonTask = createGruppenRibbonTask(groupInstanceFilter::setFilterPattern, groupInstanceFilter::setGroupTypes);
        jMenuBar.add(groupRibbonTask);

        return jMenuBar;
    }

    /**
     * Liefert die Ribbon-Task.
     *
     * @param filterPatternConsumer Der Consumer des Filterpatterns.
     *
     * @param groupTypesConsumer    Der Consumer der {@link GroupType}s.
     *
     * @return Die Ribbon-Task.
     *
     */
    protected GroupRibbonTask createGruppenRibbonTask(Consumer<Pattern> filterPatternConsumer, Consumer<GroupType[]> groupTypesConsumer) {
        // Overridable hook; the result becomes the dialog's only menu bar entry.
        return new GroupRibbonTask(filterPatternConsumer, groupTypesConsumer);
    }

    private JSplitPane createCenterSplitPane() {
        // Building the left table first also builds the right one, because
        // createGroupInstanceTable calls getNetObjectsTable.
        JSplitPane jSplitPane = new GroupInstanceDialogSplitPane();
        jSplitPane.setLeftComponent(new JScrollPane(getGroupInstanceTable()));
        jSplitPane.setRightComponent(new JScrollPane(getNetObjectsTable()));

        return jSplitPane;
    }

    /**
     * Liefert die {@link GroupInstanceTable} der {@link GroupInstance}s.
     *
     * @return Die {@link GroupInstanceTable}.
     *
     */
    public GroupInstanceTable getGroupInstanceTable() {
        if (Objects.isNull(groupInstanceTable)) {
            // Fetched before the table exists; by default this builds the objects table and
            // returns its setGroupInstance.
            Consumer<GroupInstance> selectedGroupInstanceConsumer = getSelectedGroupInstanceConsumer();

            groupInstanceTable = createGroupInstanceTable();
            // On each selection change the listener looks up the instance at the selected row and
            // hands it to the consumer.
            groupInstanceTable.getSelectionModel().addListSelectionListener(new GroupInstanceSelectionListener(groupInstanceTable::getGroupInstanceAt, selectedGroupInstanceConsumer));
            // Keeps the save action's enabled state in step with data-state changes in the table.
            groupInstanceTable.addNetObjectDataStateListener(createNetObjectDataStateListener());

            // The field is already set, so the getGroupInstanceTable call inside returns it
            // instead of recursing.
            enableVetoableSelection(true);
        }

        return groupInstanceTable;
    }

    /**
     * Liefert die Tabelle der {@link GroupInstance}s.
     *
     * @return Die {@link GroupInstanceTable}.
     *
     */
    protected GroupInstanceTable createGroupInstanceTable() {
        return new GroupInstanceTable(getDatabase(), groupInstanceFilter, getNetObjectsTable());
    }

    /**
     * Liefert den Consumer für ausgewählte {@link GroupInstance}s.
     *
     * @return Der Consumer für ausgewählte {@link GroupInstance}s.
     *
     */
    protected Consumer<GroupInstance> getSelectedGroupInstanceConsumer() {
        // Each call returns a fresh method reference that shows the given instance in the objects
        // table.
        return getNetObjectsTable()::setGroupInstance;
    }

    private NetObjectDataStateListener createNetObjectDataStateListener() {
        // Enables save for every transition except New to Deleted, which disables it: a row added
        // and deleted before saving gives false, while Updated to Deleted gives true.
        return (netObject, oldState, newState) ->
                getSaveRibbonAction().setEnabled(oldState != DataState.New || newState != DataState.Deleted);
    }

    private RibbonAction getSaveRibbonAction() {
        return getGroupInstanceDialogActionPanel().getSaveRibbonAction();
    }

    @Override
    public PopupSupport getPopupSupport() {
        // Popup handling is delegated entirely to the objects table.
        return getNetObjectsTable().getPopupSupport();
    }

    /**
     * Liefert die Tabelle der {@link NetObject}s in der ausgewählten {@link GroupInstance}.
     *
     * @return Die {@link NetObjectsTable}.
     *
     */
    public NetObjectsTable getNetObjectsTable() {
        if (Objects.isNull(netObjectsTable)) {
            // The supplier reads the current selection each time the listener fires, not once
            // here.
            Supplier<List<NetObject>> selectedNetObjectsSupplier = this::getSelectedNetObjects;
            Consumer<List<NetObject>> selectedNetObjectsConsumer = getSelectedNetObjectsConsumer();

            netObjectsTable = createNetObjectsTable();
            netObjectsTable.getSelectionModel().addListSelectionListener(new NetObjectsSelectionListener(selectedNetObjectsSupplier, selectedNetObjectsConsumer));
        }

        return netObjectsTable;
    }

    /**
     * Liefert die Objekttabelle.
     *
     * @return Die Objekttabelle.
     *
     */
    protected NetObjectsTable createNetObjectsTable() {
        // The model is bound to the dialog's database before the table wraps it.
        NetObjectsTableModel groupMemberTableModel = new NetObjectsTableModel(getDatabase());

        return new NetObjectsTable(groupMemberTableModel);
    }

    /**
     * Diese Methode liefert den Consumer für die ausgewählten {@link NetObject}s.
     *
     * @return der Consumer für die ausgewählten {@link NetObject}s.
     *
     */
    protected Consumer<List<NetObject>> getSelectedNetObjectsConsumer() {
        // Does nothing by default; subclasses override it to react to object selection, to a
        // deleted group and to removed objects.
        return selectedNetObjects -> {
        };
    }

    private GroupInstanceDialogActionPanel getGroupInstanceDialogActionPanel() {
        if (Objects.isNull(groupInstanceDialogActionPanel)) {
            groupInstanceDialogActionPanel = new GroupInstanceDialogActionPanel();
            // Close goes through WindowUtil rather than calling setVisible directly.
            groupInstanceDialogActionPanel.addSingleActionListener(e -> WindowUtil.closeJDialog(this));
            // Clicking save writes at once, with no confirmation prompt.
            groupInstanceDialogActionPanel.getSaveRibbonAction().addActionListener(e -> updateDatabase());
        }

        return groupInstanceDialogActionPanel;
    }

    @Override
    public void setVisible(boolean b) {
        // Hiding first runs save(true): pending changes are saved or discarded and, after a
        // discard, the selected row is restored; showing runs no check.
        if (!b) {
            save(true);
        }

        super.setVisible(b);
    }

    /**
     * Diese Methode fügt eine neue {@link GroupInstance} zur {@link GroupInstanceTable} hinzu.
     *
     * @param groupType Der {@link GroupType}.
     */
    protected void addNewGroupInstance(GroupType groupType) {
        // Commits a running cell edit so that it counts as a change before save(false) checks for
        // pending work.
        getGroupInstanceTable().stopCellEditing();

        save(false);

        // Queued behind the runnable that updateDatabase may have just posted, so any save
        // finishes before the new row is added.
        SwingUtilities.invokeLater(() -> {
            // Detached so selecting the new row does not trigger the save prompt.
            enableVetoableSelection(false);

            // The new instance gets an id from NegativeUnique.nextLong() and the group type's
            // object label as its name.
            GroupInstance groupInstance = new GroupInstance(NegativeUnique.nextLong(), groupType.getObjectLabel(), groupType);
            int rowIndex = getGroupInstanceTable().addGroupInstance(groupInstance);

            // With a negative index nothing is selected or edited.
            if (rowIndex >= 0) {
                // Looks the column up by identifier, so the edit lands in the right column even if
                // columns were reordered.
                int columnIndex = getGroupInstanceTable().getColumnModel().getColumnIndex(GroupInstanceTableModel.COLUMN_GROUP_INSTANCE);

                // Adds the row to the existing selection instead of replacing it, then starts
                // editing its name cell.
                getGroupInstanceTable().getSelectionModel().addSelectionInterval(rowIndex, rowIndex);
                getGroupInstanceTable().editCellAt(rowIndex, columnIndex);
            }

            enableVetoableSelection(true);
        });
    }

    /**
     * Diese Methode löscht das aktuell selektierte {@link GroupInstance}-Objekt.
     *
     */
    protected void deleteSelectedGroupInstance() {
        getGroupInstanceTable().stopCellEditing();

        // Deferred so the stopped edit is fully processed before the row is read.
        SwingUtilities.invokeLater(() -> {
            int selectedRow = getGroupInstanceTable().getSelectedRow();

            if (selectedRow >= 0) {
                // The selected view row is converted to the model index, because sorting or
                // filtering can make the two differ.
                selectedRow = getGroupInstanceTable().convertRowIndexToModel(selectedRow);

                // A null row or null result ends the chain; only a returned instance with id
                // greater than zero reaches the consumers.
                Optional.ofNullable(getGroupInstanceTable().getModel().get(selectedRow))
                        .map(getGroupInstanceTable().getModel()::deleteGroupInstance)
                        .filter(groupInstance -> groupInstance.getId() > 0)
                        .ifPresent(groupInstance -> {
                            getSelectedGroupInstanceConsumer().accept(groupInstance);
                            // GroupInstance is accepted here as a List of NetObject, so subclasses
                            // receive the deleted group's objects.
                            getSelectedNetObjectsConsumer().accept(groupInstance);
                        });
            }
        });
    }

    /**
     * Diese Methode verschiebt das {@link NetObject} in der {@link NetObjectsTable} an die neue rfolge-Position.
     *
     * @param dir Die rfolge-Differenz.
     */
    protected void moveRFolge(int dir) {
        int selectedRow = getNetObjectsTable().getSelectedRow();

        // Does nothing without a selected row; the view row and the signed step are passed on
        // unchanged.
        if (selectedRow >= 0) {
            getNetObjectsTable().moveRFolge(selectedRow, dir);
        }
    }

    /**
     * Diese Methode fügt die ausgewählten {@link NetObject}s zur aktuellen Gruppe hinzu.
     *
     * @param selectedNetObjects Die ausgewählten {@link NetObject}s.
     */
    protected void addSelectedNetObjects(List<NetObject> selectedNetObjects) {
        // An empty list changes nothing, and the existing selection is kept.
        if (selectedNetObjects.size() > 0) {
            selectedNetObjects.forEach(getNetObjectsTable()::addNetObject);

            // Cleared first so that only the objects just added end up selected.
            getNetObjectsTable().clearSelection();

            // Each object's index in the current group instance is a model index and is converted
            // to a view row before selecting; an object at index 3 that the sort shows in row 0
            // selects row 0.
            selectedNetObjects.stream()
                    .mapToInt(getNetObjectsTable().getGroupInstance()::indexOf)
                    .map(getNetObjectsTable()::convertRowIndexToView)
                    .forEach(row -> getNetObjectsTable().getSelectionModel().addSelectionInterval(row, row));
        }
    }

    /**
     * Diese Methode entfernt die ausgewählten {@link NetObject}s aus der aktuellen Gruppe.
     *
     */
    protected void removeSelectedNetObjects() {
        getSelectedNetObjects().forEach(getNetObjectsTable()::removeNetObject);
        // The consumer receives the selection as it stands after the removal.
        getSelectedNetObjectsConsumer().accept(getSelectedNetObjects());
    }

    /**
     * Diese Methode speichert die Änderungen an Gruppen-Objekten.
     *
     * @param reselect {@code true}, wenn die aktuelle Selektion nach dem Speichern der Daten neu
     * gesetzt werden soll.
     */
    protected void save(boolean reselect) {
        // An enabled save action is the only sign of pending changes; without it nothing is asked.
        if (getSaveRibbonAction().isEnabled()) {
            String caption = GroupResourceUtil.getString("a9e0cc8c-9d02-425d-80ec-fa25410adcc8");

            // Only an explicit No discards; Yes, or closing the prompt, saves.
            if (JOptionPane.showConfirmDialog(this, caption, ActionType.SAVE.getText(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                undoChanges(reselect);
            } else {
                updateDatabase();
            }
        }
    }

    private void undoChanges(boolean reselect) {
        try {
            // Remembers the selected view row before the reload, or null when no reselect is
            // wanted.
            Integer selectedRow = reselect ? getGroupInstanceTable().getSelectedRow() : null;

            GroupInstanceFactory groupInstanceFactory = GroupInstanceFactory.getFactory(getDatabase(), GroupInstanceFactory.class);

            // Detached so the reload and reselection below raise no save prompt.
            enableVetoableSelection(false);

            // Cancels rather than stops, so a half-typed value is dropped instead of committed.
            getGroupInstanceTable().cancelCellEditing();

            // Each listed instance is removed from the factory by id before connect reads the list
            // again from the database.
            getGroupInstanceTable().getModel().unmodifiableList().forEach(groupInstance ->
                    groupInstanceFactory.removeGroupInstance(groupInstance.getId()));

            connect();

            // Discarding clears the pending-changes mark.
            getSaveRibbonAction().setEnabled(false);

            // Reselects the remembered row only if it still exists: -1, or row 7 after a reload to
            // 5 rows, is skipped.
            Optional.ofNullable(selectedRow)
                    .filter(rowIndex -> rowIndex >= 0 && rowIndex < getGroupInstanceTable().getRowCount())
                    .ifPresent(rowIndex -> getGroupInstanceTable().getSelectionModel().setSelectionInterval(rowIndex, rowIndex));

        } catch (Throwable t) {
            // Any failure, errors included, is only logged; the finally block still reattaches the
            // selection listener.
            LOG.log(Level.SEVERE, t.getLocalizedMessage(), t);
        } finally {
            enableVetoableSelection(true);
        }
    }

    /**
     * Diese Methode speichert die Änderungen an Gruppen-Objekten in der Datenbank.
     *
     */
    protected void updateDatabase() {
        // Disables the dialog at once, before the queued work runs, so no input arrives mid-save.
        setDisabled(true);

        SwingUtilities.invokeLater(() -> {
            try {
                enableVetoableSelection(false);

                getGroupInstanceTable().stopCellEditing();

                // All three steps share one transaction, so an SQLException in any of them rolls
                // back the others.
                getDatabase().startTransaction();

                insertGroupInstances();
                updateGroupInstances();
                deleteGroupInstances();

                getDatabase().commitTransaction();

                // Change marks are cleared only after commit; after a rollback they remain and
                // save stays enabled.
                getGroupInstanceTable().clearChangedData();

                getSaveRibbonAction().setEnabled(false);

                // Hands the selected instance to the consumer again so the objects table shows it
                // as it is after the save.
                Optional.ofNullable(getSelectedGroupInstance())
                        .ifPresent(getSelectedGroupInstanceConsumer());

            } catch (SQLException ex) {
                // Only SQLException is rolled back here; other exceptions propagate, but the
                // finally block still re-enables selection and the dialog.
                getDatabase().rollbackTransaction();

                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            } finally {
                enableVetoableSelection(true);

                setDisabled(false);
            }
        });
    }

    private void enableVetoableSelection(boolean enable) {
        if (enable) {
            // Every detach in this class is paired with a later attach, mostly in a finally block,
            // so prompts resume afterwards.
            getGroupInstanceTable().getSelectionModel().addVetoableChangeListener(vetoableChangeListener);
        } else {
            getGroupInstanceTable().getSelectionModel().removeVetoableChangeListener(vetoableChangeListener);
        }
    }

    private void insertGroupInstances() throws SQLException {
        GroupInstance[] newGroupInstances =
                getGroupInstanceTable().getChangedNetObjects(DataState.New);

        if (newGroupInstances.length > 0) {
            GroupInstanceMethods groupInstanceMethods = GroupInstanceMethods.getInstance(getDatabase());
            groupInstanceMethods.insertGroupInstances(newGroupInstances);

            // Operations are notified inside the open transaction, after the insert statements
            // succeed.
            Arrays.stream(newGroupInstances).forEach(getGroupInstanceOperations()::groupInstanceCreated);
        }
    }

    private void updateGroupInstances() throws SQLException {
        GroupInstance[] updatedGroupInstances =
                getGroupInstanceTable().getChangedNetObjects(DataState.Updated);

        // Runs on every save, even when no instance is marked updated.
        getNetObjectsTable().removeDeletedNetObjects();

        if (updatedGroupInstances.length > 0) {
            GroupInstanceMethods groupInstanceMethods = GroupInstanceMethods.getInstance(getDatabase());
            groupInstanceMethods.updateGroupInstances(updatedGroupInstances);

            for (GroupInstance groupInstance : updatedGroupInstances) {
                getGroupInstanceOperations().groupInstanceUpdated(groupInstance);
            }
        }
    }

    private void deleteGroupInstances() throws SQLException {
        GroupInstance[] deletedGroupInstances =
                getGroupInstanceTable().getChangedNetObjects(DataState.Deleted);

        if (deletedGroupInstances.length > 0) {
            GroupInstanceMethods groupInstanceMethods = GroupInstanceMethods.getInstance(getDatabase());
            groupInstanceMethods.deleteGroupInstances(deletedGroupInstances);

            Arrays.stream(deletedGroupInstances).forEach(groupInstance -> {
                // Each instance leaves the table only after the database delete succeeds, then
                // operations are notified.
                getGroupInstanceTable().removeGroupInstance(groupInstance);
                getGroupInstanceOperations().groupInstanceDeleted(groupInstance);
            });
        }
    }

    /**
     * Liefert das aktuell ausgewählte {@link GroupInstance}-Objekt.
     *
     * @return Das aktuell ausgewählte {@link GroupInstance}-Objekt.
     *
     */
    protected GroupInstance getSelectedGroupInstance() {
        return getGroupInstanceTable().getSelectedGroupInstance();
    }

    /**
     * Liefert ausgewählte {@link NetObject}s.
     *
     * @return Die ausgewählten Objekte.
     *
     */
    protected List<NetObject> getSelectedNetObjects() {
        return getNetObjectsTable().getSelectedNetObjects();
    }

    protected GroupInstanceOperations getGroupInstanceOperations() {
        return groupInstanceOperations;
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

}
