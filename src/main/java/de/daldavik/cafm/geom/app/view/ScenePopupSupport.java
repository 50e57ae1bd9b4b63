/*
 * Decides whether the popup menu of a scene view's canvas may open, and gives it the view's
 * selected objects as its data.
 */
package de.daldavik.cafm.geom.app.view;

import de.daldavik.core.ui.popup.support.AbstractPopupSupport;

import java.awt.Point;

/**
 * Popup support of a scene view that offers the selected objects of the view.
 */
class ScenePopupSupport extends AbstractPopupSupport {

    private final JSceneViewPanel<?, ?> jSceneViewPanel;

    ScenePopupSupport(JSceneViewPanel<?, ?> jSceneViewPanel) {
        super(jSceneViewPanel.getCanvas());
        this.jSceneViewPanel = jSceneViewPanel;
    }

    @Override
    public boolean allowInteraction() {
        return jSceneViewPanel.isEnabled() && !jSceneViewPanel.isDisposed();
    }

    @Override
    public boolean canShowPopup(Point mouseEventPoint) {
        // The mouse point is not used, so the menu opens anywhere on the canvas once interaction
        // is allowed and at least one object is selected.
        return allowInteraction() && jSceneViewPanel.getSceneSelectionModel().numSelected() > 0;
    }

    @Override
    public Object[] getPopupData(Point mouseEventPoint) {
        return jSceneViewPanel.getSceneSelectionModel().getSelectedObjects().toArray();
    }
}
