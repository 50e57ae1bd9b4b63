/*
 * Builds the rack-group dialog on top of the generic group-instance dialog, limited to the RACK
 * and PATCH group types, and wires the shared ribbon button constants (open, group edit, rack
 * edit, move) to dialog actions. Whenever the selected group or the selected racks change, the
 * overridden consumers recompute which buttons are enabled from write access, editability and the
 * deleted data state. Racks reach a group either by picking them in the scene, filtered by
 * SchrankAuswahlPredicate, or through the Add button's SchrankAuswahl lookup; both paths end in
 * addSelectedNetObjects. Open actions go through OpenViewFactory, which keeps the dialog disabled
 * until the deferred view call returns.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.group.GroupInstanceMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.gruppen.app.schraenke.geom.SchrankAuswahlMouseMonitorListener;
import de.daldavik.infocable.modules.gruppen.app.schraenke.geom.SchrankAuswahlPredicate;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon.SchrankEditButtons;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon.SchrankGruppenEditButtons;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon.SchrankGruppenOpenButtons;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon.SchrankGruppenRibbonTask;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select.SchrankAuswahl;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.table.SchrankTable;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.table.SchrankTableModel;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstanceOperations;
import de.daldavik.infocable.modules.gruppen.core.ui.GroupInstanceDialog;
import de.daldavik.infocable.modules.gruppen.core.ui.ribbon.GroupRibbonTask;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTable;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.Action;

/**
 * Der Haupt-User-Interface-Dialog der Schrankgruppen.
 */
public class SchrankGruppenDialog extends GroupInstanceDialog {


    private static final long serialVersionUID = -9204264513248897782L;

    /**
     * Die zur Auswahl stehenden {@link GroupType}, die hier {@link GroupType#PATCH} und
     * {@link GroupType#RACK} sind.
     */
    private static final GroupType[] GROUP_TYPES = {GroupType.RACK, GroupType.PATCH};

    /**
     * Standardkonstruktor.
     *
     * @param ownerWindow the parent/owner {@link Window}.
     * @param ifcaDatabase the underlying {@link IfcaDatabase}.
     * @param groupInstanceOperations the internal {@link GroupInstanceOperations}.
     * @param statusbar the {@link Statusbar} of the application's main window.
     */
    public SchrankGruppenDialog(
            Window ownerWindow,
            IfcaDatabase ifcaDatabase,
            GroupInstanceOperations groupInstanceOperations,
            Statusbar statusbar) {

        // Java requires the super call first, so all listener wiring below runs only after the
        // base dialog has been constructed.
        super(ownerWindow, ifcaDatabase, groupInstanceOperations, GROUP_TYPES);

        // The statusbar is not kept in a field; it only reaches the scene selection listener
        // through this init chain.
        schrankGruppenDialogInit(statusbar);

    }


    private void schrankGruppenDialogInit(Statusbar statusbar) {
        addSchrankGruppenOpenListeners();
        addSchrankGruppenEditListener();
        addSchrankEditListeners(statusbar);
    }

    private void addSchrankGruppenOpenListeners() {
        // The supplier is a lambda, so each click reads the group selected at that moment rather
        // than at construction time; passing this as the Disableable locks the dialog while a view
        // opens.
        OpenViewFactory openViewFactory = new OpenViewFactory(
                this,
                getGroupInstanceOperations(),
                () -> getSelectedGroupInstance());
        SchrankGruppenOpenButtons.OpenRacks.addActionListener(evt -> openViewFactory.openRacks());
        SchrankGruppenOpenButtons.OpenNetView.addActionListener(evt -> openViewFactory.showGroupInstanceInNetView());
    }

    private void addSchrankGruppenEditListener() {
        // Each button creates a group of a fixed type, RACK here and PATCH on the next line.
        SchrankGruppenEditButtons.NewRackGroup.addActionListener(evt -> addNewGroupInstance(GroupType.RACK));
        SchrankGruppenEditButtons.NewPatchGroup.addActionListener(evtr -> addNewGroupInstance(GroupType.PATCH));
        SchrankGruppenEditButtons.DeleteGroup.addActionListener(evt -> deleteSelectedGroupInstance());
    }

    private void addSchrankEditListeners(Statusbar statusbar) {
        addSchrankSelectionListeners(statusbar);
        // Removes the racks selected in the net object table; whether the button is enabled is
        // decided in getSelectedNetObjectsConsumer.
        SchrankEditButtons.Delete.addActionListener(evt -> removeSelectedNetObjects());
        addSchrankMoveListeners();
    }

    private void addSchrankSelectionListeners(Statusbar statusbar) {
        // Binds the Select toggle's action to scene picking; racks picked there are forwarded to
        // addSelectedNetObjects like those from the Add button.
        createSchrankAuswahlMouseMonitorListener(statusbar);
        // When the dialog is hidden, the Select toggle is switched off so it does not stay
        // pressed.
        addComponentListener(createComponentListener());
        SchrankEditButtons.Add.addActionListener(createAddActionListener());
    }

    private SchrankAuswahlMouseMonitorListener createSchrankAuswahlMouseMonitorListener(Statusbar statusbar) {
        Action selectAction = SchrankEditButtons.Select.getRibbonAbstractButton().getAction();
        // The predicate calls this supplier on every test, using the group shown in the table as
        // the exclusion list, so racks already in that group cannot be picked a second time.
        SchrankAuswahlPredicate predicate = new SchrankAuswahlPredicate(() -> getNetObjectsTable().getGroupInstance());
        return new SchrankAuswahlMouseMonitorListener(
                selectAction,
                getDatabase(),
                predicate,
                statusbar,
                netObjects -> addSelectedNetObjects(netObjects));
    }

    private ComponentListener createComponentListener() {
        return new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent evt) {
                // setze den Auswahl-Button zurück, wenn der Dialog nicht mehr angezeigt wird
                ((RibbonToggleButton) SchrankEditButtons.Select.getRibbonAbstractButton()).setSelected(false);
            }
        };
    }

    private ActionListener createAddActionListener() {
        return evt -> {
            try {
                // The current group is passed along with the database; if the query fails with an
                // SQLException it is logged and nothing is added.
                List<NetObject> netObjects = SchrankAuswahl.getInstance().getNetObjects(getDatabase(), getNetObjectsTable().getGroupInstance());
                // füge die Schränke in die Schrankgruppe ein
                addSelectedNetObjects(netObjects);
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        };
    }

    private void addSchrankMoveListeners() {
        // moveRFolge gets -1 for Up and 1 for Down; the button enabling below keeps Up off at the
        // first position and Down off at the last.
        SchrankEditButtons.Up.addActionListener(evt -> moveRFolge(-1));
        SchrankEditButtons.Down.addActionListener(evt -> moveRFolge(1));
    }




    /**
     * Gibt den Namen des Dialogs/Fensters zurück.
     *
     * @return der Dialogname.
     */
    @Override
    protected String getGroupInstanceDialogTitle() {
        // ResourceBundle.getString throws MissingResourceException if this key is absent from the
        // schraenke bundle.
        return SchrankGruppenResourceUtil.getString("7c0fa45d-d512-48cb-b79c-dff94244971e");
    }

    /**
     * Erzeugt einen neue Instanze der internen {@link SchrankGruppenRibbonTask}-Aktionen.
     *
     * @param patternConsumer ein {@link Consumer} für {@link Pattern}.
     * @param groupTypesConsumer ein {@link Consumer} für {@link GroupType}.
     * @return das {@link SchrankGruppenRibbonTask}-Objekt.
     */
    @Override
    protected GroupRibbonTask createGruppenRibbonTask(Consumer<Pattern> patternConsumer, Consumer<GroupType[]> groupTypesConsumer) {
        // Chains the button update after the base consumer, so changing the type filter also
        // updates the New buttons; for example a filter of only PATCH disables NewRackGroup and
        // enables NewPatchGroup when write access exists.
        groupTypesConsumer = groupTypesConsumer.andThen(this::enableSchrankGruppenEditButtons);
        return new SchrankGruppenRibbonTask(patternConsumer, groupTypesConsumer);
    }

    /**
     * Gibt einen {@link Consumer} für Änderungen der ausgewählten {@link GroupInstance} zurück.
     *
     * @return der {@link Consumer}.
     */
    @Override
    protected Consumer<GroupInstance> getSelectedGroupInstanceConsumer() {


        // The base consumer runs first, then the button states are derived for the newly selected
        // group.
        return super.getSelectedGroupInstanceConsumer()
                .andThen(groupInstance -> {
                    // A group counts as editable only with write access, an editable group and a
                    // group not marked Deleted in the group table; the && chain stops at the first
                    // false term.
                    boolean isEditable = hasWriteAccess() && isEditable(groupInstance) && getGroupInstanceTable().getDataState(groupInstance) != DataState.Deleted;
                    SchrankGruppenEditButtons.DeleteGroup.setEnabled(isEditable);
                    SchrankEditButtons.Select.setEnabled(isEditable);
                    SchrankEditButtons.Add.setEnabled(isEditable);
                    // Open buttons need a selected group with at least one member; an empty group
                    // leaves them disabled regardless of write access.
                    Arrays.stream(SchrankGruppenOpenButtons.values()).forEach(openButton -> openButton.setEnabled(Objects.nonNull(groupInstance) && groupInstance.size() > 0));
                });
    }

    /**
     * Erzeugt ein {@link NetObjectsTable}, welches zur Anzeige der {@link NetObject NetObjects} in der ausgewählten
     * {@link GroupInstance} verwendet wird.
     *
     * @return das {@link NetObjectsTable}-Objekt.
     */
    @Override
    protected NetObjectsTable createNetObjectsTable() {
        SchrankTableModel schrankTableModel = new SchrankTableModel(getDatabase());
        return new SchrankTable(schrankTableModel);
    }

    /**
     * Gibt einen {@link Consumer} für Änderungen der ausgewählten {@link NetObject NetObjects} zurück.
     *
     * @return der {@link Consumer}.
     */
    @Override
    protected Consumer<List<NetObject>> getSelectedNetObjectsConsumer() {
        return netObjects -> {
            boolean isEditable = hasWriteAccess() && isEditable(getSelectedGroupInstance()) && getGroupInstanceTable().getDataState(getSelectedGroupInstance()) != DataState.Deleted;
            // Delete needs at least one selected rack not already marked Deleted; an empty
            // selection makes anyMatch false and disables it.
            SchrankEditButtons.Delete.setEnabled(isEditable && netObjects.stream().anyMatch(netObject -> getNetObjectsTable().getDataState(netObject) != DataState.Deleted));
            // Up needs exactly one selected rack that is not first; in a group of three, a rack at
            // index 0 disables Up while Down stays enabled because 0 < 2.
            SchrankEditButtons.Up.setEnabled(isEditable && netObjects.size() == 1 && getSelectedGroupInstance().indexOf(netObjects.get(0)) > 0 && getNetObjectsTable().getDataState(netObjects.get(0)) != DataState.Deleted);
            // Down needs the single selected rack before the last index; at index 2 of three, 2 <
            // 2 fails and Down is disabled.
            SchrankEditButtons.Down.setEnabled(isEditable && netObjects.size() == 1 && getSelectedGroupInstance().indexOf(netObjects.get(0)) < getSelectedGroupInstance().size() - 1 && getNetObjectsTable().getDataState(netObjects.get(0)) != DataState.Deleted);
        };
    }

    /**
     * Wählt (abhängig von den angegebenen {@link GroupType GroupTypes}) {@link GroupInstance GroupInstances}
     * aus, fügt diese den Instanzen der Datenbank hinzu und gibt eine Liste mit diesen zurück.
     * Im Fehlerfall wird eine leere Liste zurückgegeben.
     *
     * @param groupTypes die {@link GroupType GroupTypes}.
     * @return die Liste mit allen ausgewählten {@link GroupInstance GroupInstances}.
     */
    @Override
    protected List<GroupInstance> selectGroupInstances(GroupType[] groupTypes) {
        try {
            // The base class does the actual selection; this override adds the results to the
            // database and updates the New buttons.
            List<GroupInstance> groupInstances = super.selectGroupInstances(groupTypes);
            // An empty result skips the database call entirely.
            if (groupInstances.size() > 0) {
                GroupInstanceMethods groupInstanceMethods = GroupInstanceMethods.getInstance(getDatabase());
                groupInstanceMethods.addInstances(groupInstances);
            }
            // aktiviere Buttons abhängig vom groupTypes-Array
            enableSchrankGruppenEditButtons(groupTypes);
            return groupInstances;
        } catch (SQLException ex) {
            // On an SQLException the error is logged, the New buttons are left unchanged and an
            // empty list is returned instead of the selected groups.
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return Collections.emptyList();
    }

    private void enableSchrankGruppenEditButtons(GroupType[] groupTypes) {
            // Each New button is enabled only if its type appears in groupTypes and write access
            // exists; an empty array disables both.
            SchrankGruppenEditButtons.NewRackGroup.setEnabled(hasWriteAccess() && Arrays.stream(groupTypes).anyMatch(groupType -> groupType == GroupType.RACK));
            SchrankGruppenEditButtons.NewPatchGroup.setEnabled(hasWriteAccess() && Arrays.stream(groupTypes).anyMatch(groupType -> groupType == GroupType.PATCH));
    }

}
