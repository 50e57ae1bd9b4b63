/*
 * Connects a group dialog with a ribbon toggle action and with net-object popup menus. Subclasses
 * supply the action and the dialog through two factory methods, and each is created lazily on
 * first use and then reused. The action's selected state drives the dialog's visibility. Hiding
 * the dialog or disconnecting the database deselects the action, keeping the two in step. The
 * popup menu function is built on first request from the dialog's group types and a callback that
 * selects a chosen group in the dialog's table and shows the dialog.
 */
package de.daldavik.infocable.modules.gruppen.core;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.popup.PopupSupporting;
import de.daldavik.core.ui.popup.support.PopupSupport;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.gruppen.core.ui.GroupInstanceDialog;
import de.daldavik.infocable.modules.gruppen.core.ui.popup.GruppenPopupMenuFunction;
import de.daldavik.infocable.modules.gruppen.core.ui.table.group.GroupInstanceTable;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunction;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunctionCollector;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public abstract class AbstractGroups extends NetObjectPopupMenuFunctionCollector implements IfcaDatabaseCompound, PopupSupporting,
        NetObjectPopupMenuFunction {

    private final Window ownerWindow;

    private final IfcaDatabase ifcaDatabase;

    private RibbonAction gruppenAction;

    private GroupInstanceDialog groupInstanceDialog;

    private GruppenPopupMenuFunction gruppenPopupMenuFunction;

    public AbstractGroups(Window ownerWindow, IfcaDatabase ifcaDatabase) {
        this.ownerWindow = ownerWindow;
        this.ifcaDatabase = ifcaDatabase;

        // Registered in the constructor, so disconnects are followed from creation on; the
        // listener fetches the action through its lazy getter, creating it if needed.
        this.ifcaDatabase.addDatabaseListener(createDatabaseListener());
    }

    protected Window getOwnerWindow() {
        return ownerWindow;
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

    /**
     * Beim Trennen der Datenbank wird die Gruppen-Aktion abgewählt.
     */
    private DatabaseListener createDatabaseListener() {
        return new DatabaseListener() {
            @Override
            public void databaseDisconnect(Database database) {
                getGruppenRibbonAction().setSelected(false);
            }
        };
    }

    /**
     * Die Aktion wird beim ersten Zugriff erzeugt; ihr Auswahlzustand steuert die Sichtbarkeit des Dialogs.
     */
    public RibbonAction getGruppenRibbonAction() {
        // The item listener is attached only when the action is first created, so repeated calls
        // never add it twice.
        if (Objects.isNull(gruppenAction)) {
            gruppenAction = createGruppenAction();
            gruppenAction.addItemListener((ItemEvent evt) -> {
                // A SELECTED change shows the dialog and any other change hides it; the first
                // toggle also creates the dialog.
                getGroupInstanceDialog().setVisible(evt.getStateChange() == ItemEvent.SELECTED);
            });
        }

        return gruppenAction;
    }

    protected abstract RibbonAction createGruppenAction();

    @Override
    public PopupSupport getPopupSupport() {
        // Delegates to the dialog, so asking for popup support creates the dialog if it does not
        // exist yet.
        return getGroupInstanceDialog().getPopupSupport();
    }

    @Override
    public List<Component> createPopupMenuComponents(Component mouseEventComponent,
            Point mouseEventPoint, NetObject[] netObjects, Object... additionalInfo) {

        // Built once and cached, so the group types are taken from the dialog only on the first
        // popup request.
        if (Objects.isNull(gruppenPopupMenuFunction)) {
            GroupType[] groupTypes = getGroupInstanceDialog().getGroupTypes();
            gruppenPopupMenuFunction = new GruppenPopupMenuFunction(selectGroupInstance(), groupTypes);
        }

        return gruppenPopupMenuFunction.createPopupMenuComponents(mouseEventComponent, mouseEventPoint, netObjects, additionalInfo);
    }

    /**
     * Wählt die Gruppe in der Tabelle des Dialogs aus und zeigt den Dialog an.
     */
    private Consumer<GroupInstance> selectGroupInstance() {
        return (GroupInstance gi) -> {
            GroupInstanceTable gruppenTable = getGroupInstanceDialog().getGroupInstanceTable();

            // A negative index means the group is not in the table's model; then nothing is
            // selected and the dialog is not shown.
            int modelIndex = gruppenTable.getModel().indexOf(gi);

            if (modelIndex >= 0) {
                // The model index must be converted because sorting or filtering can place the row
                // at a different view position. addSelectionInterval adds the row to any existing
                // selection rather than replacing it.
                int viewIndex = gruppenTable.convertRowIndexToView(modelIndex);
                gruppenTable.getSelectionModel().addSelectionInterval(viewIndex, viewIndex);
                // Selecting the action shows the dialog through the action's item listener.
                getGruppenRibbonAction().setSelected(true);
            }
        };
    }

    private GroupInstanceDialog getGroupInstanceDialog() {
        // On first creation the hide listener is attached, and this object registers as a popup
        // function of the dialog's own popup support. Popups inside the dialog therefore offer
        // these group functions too. Both steps run only once.
        if (Objects.isNull(groupInstanceDialog)) {
            groupInstanceDialog = createGroupInstanceDialog();
            groupInstanceDialog.addComponentListener(createComponentListener());
            groupInstanceDialog.getPopupSupport().addPopupMenuFunction(this);
        }

        return groupInstanceDialog;
    }

    protected abstract GroupInstanceDialog createGroupInstanceDialog();

    /**
     * Beim Ausblenden des Dialogs wird die Gruppen-Aktion abgewählt.
     */
    private ComponentListener createComponentListener() {
        return new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent evt) {
                // Closing or hiding the dialog by any means deselects the action, so the ribbon
                // toggle matches the dialog's visibility.
                getGruppenRibbonAction().setSelected(false);
            }
        };
    }
}
