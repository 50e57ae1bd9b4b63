/*
 * Keeps one monitor, created eagerly, for the whole application, so every caller of getInstance
 * shares it and its list of running mouse monitors.
 */
package de.daldavik.cafm.geom.app.view.monitor;

/**
 * Gives the application's AWT event monitor.
 */
public final class AWTEventMonitorFactory {

    private static final AWTEventMonitorFactory INSTANCE = new AWTEventMonitorFactory();

    private final AWTEventMonitorImpl awtEventMonitor = new AWTEventMonitorImpl();

    private AWTEventMonitorFactory() {
    }

    public static AWTEventMonitorFactory getInstance() {
        return INSTANCE;
    }

    public AWTEventMonitor getAWTEventMonitor() {
        return awtEventMonitor;
    }

    /**
     * @return true while a mouse monitor runs
     */
    public static boolean isSceneViewMouseMonitorListenerActive() {
        // A mouse monitor runs while the implementation's listener list is non-empty; reads the
        // static INSTANCE directly.
        return !INSTANCE.awtEventMonitor.getMouseMonitorListenerWrapper().isEmpty();
    }
}
