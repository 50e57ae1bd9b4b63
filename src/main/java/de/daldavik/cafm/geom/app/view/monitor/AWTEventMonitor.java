package de.daldavik.cafm.geom.app.view.monitor;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;

import java.awt.AWTEvent;
import java.util.Optional;

/**
 * Watches the mouse over the scene views of the application.
 */
public abstract class AWTEventMonitor {

    /**
     * Each monitor owns exactly one support. The support calls back into this monitor for the
     * selection type while it converts points.
     */
    private final AWTEventMonitorSupport awtEventMonitorSupport = new AWTEventMonitorSupport(this);

    /**
     * @return the scene view the mouse is over
     */
    public abstract Optional<JSceneViewPanel<?, ?>> getActiveSceneGraphViewPanel();

    /**
     * @return the last AWT event seen, or null
     */
    public abstract AWTEvent getCurrentAWTEvent();

    /**
     * @return what the running mouse monitor selects
     */
    public abstract SceneViewSelectionType getSceneViewSelectionType();

    public AWTEventMonitorSupport getAWTEventMonitorSupport() {
        return awtEventMonitorSupport;
    }
}
