/*
 * Button bar for the port selection dialog that adds an apply action to the close action of its
 * base panel. The apply action is created lazily, starts disabled, and is enabled by the dialog
 * while ports are selected.
 */
package de.daldavik.infocable.modules.portauswahl;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;

import java.util.Collection;
import java.util.Objects;

import javax.swing.AbstractButton;

class PortAuswahlActionPanel extends SingleActionPanel {

    private static final long serialVersionUID = 1561552291816155519L;

    private RibbonAction applyRibbonAction;

    PortAuswahlActionPanel() {
        super(ActionType.CLOSE);
    }

    void apply() {
        // Clicks the button bound to the apply action, so its listeners run as if the user pressed
        // it; if no such button exists, nothing happens.
        getOptionalButton(getApplyRibbonAction()).ifPresent(AbstractButton::doClick);
    }

    @Override
    protected Collection<RibbonAction> createRibbonActions() {
        Collection<RibbonAction> ribbonActions = super.createRibbonActions();
        // The same lazily created instance is added here and returned to callers, so listeners
        // added through the getter act on the displayed button.
        ribbonActions.add(getApplyRibbonAction());
        return ribbonActions;
    }

    public RibbonAction getApplyRibbonAction() {
        if (Objects.isNull(applyRibbonAction)) {
            applyRibbonAction = ActionType.APPLY.createRibbonAction(getImgSize());
            // Starts disabled so apply can't be chosen before any port row is selected.
            applyRibbonAction.setEnabled(false);
        }
        return applyRibbonAction;
    }

    @Override
    protected ImgSize getImgSize() {
        return ImgSize.LARGE;
    }
}
