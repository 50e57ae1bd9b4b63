package de.daldavik.cafm.geom.app.view.observer;

import java.util.EventListener;

/**
 * Listener of the changes of all scene view panels.
 */
@FunctionalInterface
public interface JSceneViewPanelListener extends EventListener {

    /**
     * Called for every change of every panel.
     */
    void viewPanelChanged(ViewPanelEvent viewPanelEvent);
}
