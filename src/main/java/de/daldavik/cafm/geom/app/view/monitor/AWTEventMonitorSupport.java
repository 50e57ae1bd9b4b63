package de.daldavik.cafm.geom.app.view.monitor;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;

import java.awt.Point;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Converts mouse positions of scene views to world coordinates, snapped when the running monitor
 * snaps.
 */
public class AWTEventMonitorSupport {

    private final AWTEventMonitor awtEventMonitor;

    public AWTEventMonitorSupport(AWTEventMonitor awtEventMonitor) {
        this.awtEventMonitor = Objects.requireNonNull(awtEventMonitor);
    }

    /**
     * @return the world point of a canvas point, snapped by the chosen snap point when the running
     *         monitor selects snapped points
     */
    public Point3d snapModelCoordinates(JSceneViewPanel<?, ?> jSceneViewPanel, Point canvasPoint) {
        Point3d world = jSceneViewPanel.cnvViewToWorld(canvasPoint);
        // Snaps only while the monitor started last selects Snap; otherwise the plain world point
        // is returned.
        if (awtEventMonitor.getSceneViewSelectionType() == SceneViewSelectionType.Snap) {
            Point3d snapped = SceneViewConstants.getSnapPoint()
                    .map(snapPoint -> snapPoint.snapKeyPoint(jSceneViewPanel, world)).orElse(null);
            // Without a chosen snap point, or when it returns null, the unsnapped point is used.
            if (snapped != null) {
                return snapped;
            }
        }
        return world;
    }

    /**
     * @return the world point under the mouse, or null if the mouse is not over the view
     */
    public Point3d snapModelCoordinatesAtMousePosition(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // getMousePosition is null while the mouse is outside the canvas.
        Point mouse = jSceneViewPanel.getCanvas().getMousePosition();
        return mouse == null ? null : snapModelCoordinates(jSceneViewPanel, mouse);
    }
}
