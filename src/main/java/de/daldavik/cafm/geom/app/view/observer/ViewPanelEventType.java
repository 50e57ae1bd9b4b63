package de.daldavik.cafm.geom.app.view.observer;

/**
 * What happened to a scene view panel.
 */
public enum ViewPanelEventType {
    /**
     * Shown, Hidden and Disposed all count as visibility changes in PREDICATE_VISIBILITY.
     */
    Shown,
    Hidden,
    Disposed
}
