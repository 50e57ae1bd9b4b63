package de.daldavik.infocable.geom.app.view.controller.snappoints;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPoint;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.infocable.geom.app.view.picking.PickAtPoint;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

/**
 * Base class for Snap Points.
 */
abstract class AbstractSnapPoint implements SnapPoint {

    /** Paint overLay */
    private SnapPointPaintable snapPointPaintable;

    /** true when Point was snapped. */
    private boolean locked;

    /** Gesnappte model Koordinate. */
    private Point3d snappedModelCoordinate;

    /**
     * Get snapped model coordinate.
     * @return snapped model coordinate of mouse click when locked. Otherwise null.
     */
    @Override
    public Point3d getSnappedWorldCoordinate() {

        // While unlocked this returns null, even if a coordinate was stored earlier.
        return this.isLocked()
                ? this.snappedModelCoordinate
                : null;
    }

    /**
     * @param snappedModelCoordinate the snapped model coordinate to set
     */
    void setSnappedModelCoordinate(Point3d snappedModelCoordinate) {
        this.snappedModelCoordinate = snappedModelCoordinate;
    }

    /**
     * Is Location locked?
     *
     * @return true when locked.
     */
    @Override
    public boolean isLocked() {
        return this.locked;
    }

    /**
     * @param locked the locked to set
     */
    void setLocked(boolean locked) {
        this.locked = locked;
    }

    Point3d getModelCoordinate(JSceneViewPanel<?,?> jSceneViewPanel, PickedSceneObject pickedSceneObject) {
        // If there is no geometry intersection, fall back to the picked world point.
        return Optional.ofNullable(pickedSceneObject.getGeometryIntersectionPoint3d()).orElseGet(() -> pickedSceneObject.getWorldPoint3d());
    }

    /**
     * Perform Pick under cursor.
     * @param jSceneViewPanel see {@link JSceneViewPanel}
     * @param cursorWorldPoint3d cursor position in world coordinates
     * @return list of picked sceneObjects at click.
     */
    @Override
    public List<PickedSceneObject> snapSceneObjects(JSceneViewPanel<?,?> jSceneViewPanel, Point3d cursorWorldPoint3d) {

        SceneObject sceneRoot = jSceneViewPanel.getSceneRoot();

        // A null scene root is passed on as an empty Optional. The subclass predicate filters
        // which scene objects may be picked.
        return PickAtPoint.pickSceneObjects(jSceneViewPanel, null, cursorWorldPoint3d, Optional.ofNullable(sceneRoot), this.predicateSceneObject());
    }

    Predicate<SceneObject> predicateSceneObject() {
        // The default accepts every scene object; subclasses narrow this.
        return (so) -> true;
    }

    /**
     * Set current snapPointPaintable.
     * @param snapPointPaintable current snapPointPaintable.
     */
    void setSnapPointPaintable(SnapPointPaintable snapPointPaintable) {
        this.snapPointPaintable = snapPointPaintable;
    }

    /**
     * Create SnapPointPaintable.
     * @param jSceneViewPanel jsceneViewPanel
     * @param pickedSceneObjects pickedSceneObjects
     * @param snappedModelCoordinate snapped model coordinate
     * @return new snapPointPaintable
     */
    SnapPointPaintable createSnapPointPaintable(JSceneViewPanel<?,?> jSceneViewPanel, List<PickedSceneObject> pickedSceneObjects, Point3d snappedModelCoordinate) {

        Point snappedViewPoint = null;
        int pixelTolerance = SceneViewConstants.getPixelPickTolerance(jSceneViewPanel);


        // Without a snapped coordinate the painted view point stays null.
        if(Objects.nonNull(snappedModelCoordinate)) {
            snappedViewPoint = this.modelToView(jSceneViewPanel, snappedModelCoordinate);
        }

        // The picked objects are only handed to the paintable while locked; unlocked, an empty
        // list is shown.
        return this.isLocked()
                ? new SnapPointPaintable(getMousePosition(jSceneViewPanel), snappedViewPoint, pickedSceneObjects, pixelTolerance)
                : new SnapPointPaintable(getMousePosition(jSceneViewPanel), snappedViewPoint, Collections.emptyList(), pixelTolerance);
    }

    Point modelToView(JSceneViewPanel<?,?> jSceneViewPanel, Point3d snappedModelCoordinate) {

        // For J2DView the model coordinate is used directly as the point, without conversion to
        // pixels. This matches getMousePosition, which maps 2D cursor positions into world space.
        if (jSceneViewPanel instanceof J2DView) {
            return Convert2D3d.getPoint(snappedModelCoordinate);
        } else {
            Point pickedPoint = new Point();
            pickedPoint.setLocation(jSceneViewPanel.cnvWorldToView(snappedModelCoordinate));
            return pickedPoint;
        }
    }

    Point getMousePosition(JSceneViewPanel<?,?> jSceneViewPanel) {

        // This is null when the cursor is outside the canvas, and null is returned as is.
        Point mousePosition = jSceneViewPanel.getCanvas().getMousePosition();

        // In 2D the cursor is converted to world coordinates so that it shares a space with the
        // snapped point.
        if (jSceneViewPanel instanceof J2DView && Objects.nonNull(mousePosition)) {
            Point3d worldCoordinate = ((J2DView)jSceneViewPanel).cnvViewToWorld(mousePosition);
            mousePosition = Convert2D3d.getPoint(worldCoordinate);
        }

        return mousePosition;
    }

    /**
     * Paint SnapPoint
     * @param graphics2D graphics to paint on
     */
    public void paint(Graphics2D graphics2D) {

        if(Objects.nonNull(this.snapPointPaintable)) {
            this.snapPointPaintable.paint(graphics2D);
        }
    }
}
