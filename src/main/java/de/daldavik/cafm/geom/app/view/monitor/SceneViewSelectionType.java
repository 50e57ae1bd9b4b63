package de.daldavik.cafm.geom.app.view.monitor;

/**
 * What a running mouse monitor selects: nothing, scene objects, or snapped points.
 */
public enum SceneViewSelectionType {
    None,
    Primitive,
    Snap;

    /**
     * @return the selection type of the mouse monitor that started last and still runs
     */
    public static SceneViewSelectionType getSceneViewSelectionType() {
        // Gives None while no monitor runs.
        return AWTEventMonitorFactory.getInstance().getAWTEventMonitor().getSceneViewSelectionType();
    }
}
