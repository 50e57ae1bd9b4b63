/*
 * Close panel for the selection dialog, made of the base panel's close action plus an OK action,
 * both drawn with small images.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;

import java.util.Collection;
import java.util.Objects;

class SchrankAuswahlDialogClosePanel extends SingleActionPanel {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    private static final long serialVersionUID = 6729714157041058522L;
    private RibbonAction cmdOk;
    //</editor-fold>

    SchrankAuswahlDialogClosePanel() {
        super(ActionType.CLOSE);
    }

    @Override
    protected Collection<RibbonAction> createRibbonActions() {
        // Adds OK after the base actions, using the same OK object the dialog attaches its
        // listener to through getCmdOk.
        Collection<RibbonAction> actions = super.createRibbonActions();
        actions.add(this.getCmdOk());
        return actions;
    }

    RibbonAction getCmdOk() {
        // Created once, so the action shown in the panel and the one handed to the dialog are the
        // same object.
        if (Objects.isNull(this.cmdOk)) {
            this.cmdOk = ActionType.OK.createRibbonAction(this.getImgSize());
        }
        return this.cmdOk;
    }

    @Override
    protected ImgSize getImgSize() {
        return ImgSize.SMALL;
    }
}
