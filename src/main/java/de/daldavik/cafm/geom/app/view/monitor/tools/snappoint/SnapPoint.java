package de.daldavik.cafm.geom.app.view.monitor.tools.snappoint;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;

import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.vecmath.Point3d;

/**
 * A way of snapping the mouse position to a point of the scene.
 */
public interface SnapPoint {

    /**
     * Tells which of the snapping kinds this implementation performs.
     */
    SnapPointType getSnapPointType();

    String getName();

    Icon getIcon();

    /**
     * @return the distance in pixels within which the snap point snaps
     */
    default int getPickTolerancePx(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // The shared default tolerance, unless an implementation overrides it.
        return SceneViewConstants.DEFAULT_PIXEL_PICK_TOLERANCE;
    }

    /**
     * @return the snapped point for the world point of the mouse
     */
    Point3d snapKeyPoint(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldPoint3d);

    /**
     * @return the point snapped last, or null
     */
    Point3d getSnappedWorldCoordinate();

    /**
     * @return true while a snapped point is held
     */
    default boolean isLocked() {
        // Locked follows the last snapped point: clearing it unlocks.
        return getSnappedWorldCoordinate() != null;
    }

    /**
     * @return the objects the snap point snaps to near the point; a snap point that does not snap
     *         to objects has none
     */
    default List<PickedSceneObject> snapSceneObjects(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d cursorWorldPoint3d) {
        // The shared empty list cannot be changed; adding to it throws.
        return PickedSceneObject.EMPTY_LIST;
    }

    /**
     * Paints the marker of the snapped point; a snap point without marker paints nothing.
     */
    default void paint(Graphics2D graphics2D) {
    }

    /**
     * @return a listener for the canvas while the snap point is chosen, or null
     */
    default MouseListener getMouseListener() {
        return null;
    }

    /**
     * @return the panel editing the options of the snap point, or null without options
     */
    default JComponent getOptionPanel() {
        return null;
    }
}
