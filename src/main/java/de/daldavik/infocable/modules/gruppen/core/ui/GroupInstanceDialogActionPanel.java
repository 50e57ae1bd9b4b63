/*
 * Adds a save action, created disabled, to the close action that SingleActionPanel provides; the
 * dialog enables it on data changes and listens to it to write to the database.
 */
package de.daldavik.infocable.modules.gruppen.core.ui;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;

import java.util.Collection;
import java.util.Objects;

class GroupInstanceDialogActionPanel extends SingleActionPanel {

    /**
     * Die Standard-Versions-UID.
     */
    private static final long serialVersionUID = -8653042172187559763L;

    private RibbonAction saveRibbonAction;

    GroupInstanceDialogActionPanel() {
        super(ActionType.CLOSE);
    }

    @Override
    protected Collection<RibbonAction> createRibbonActions() {
        // The save action is appended after the inherited close action.
        Collection<RibbonAction> ribbonActions = super.createRibbonActions();
        ribbonActions.add(getSaveRibbonAction());

        return ribbonActions;
    }

    RibbonAction getSaveRibbonAction() {
        // Created lazily so createRibbonActions and the dialog get the same instance, whichever
        // asks first.
        if (Objects.isNull(saveRibbonAction)) {
            saveRibbonAction = ActionType.SAVE.createRibbonAction(getImgSize());
            saveRibbonAction.setEnabled(false);
        }

        return saveRibbonAction;
    }

}
