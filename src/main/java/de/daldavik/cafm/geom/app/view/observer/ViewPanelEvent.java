/*
 * Carries the panel that changed, as the event source, and what happened to it.
 */
package de.daldavik.cafm.geom.app.view.observer;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;

import java.util.EventObject;
import java.util.Objects;

/**
 * A change of a scene view panel.
 */
public class ViewPanelEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ViewPanelEventType viewPanelEventType;

    public ViewPanelEvent(JSceneViewPanel<?, ?> sourcePanel, ViewPanelEventType viewPanelEventType) {
        super(sourcePanel);
        // The type is required; EventObject rejects a null source panel with
        // IllegalArgumentException.
        this.viewPanelEventType = Objects.requireNonNull(viewPanelEventType);
    }

    public JSceneViewPanel<?, ?> getSourcePanel() {
        // The cast holds because the only constructor takes a panel.
        return (JSceneViewPanel<?, ?>) getSource();
    }

    public ViewPanelEventType getViewPanelEventType() {
        return viewPanelEventType;
    }
}
