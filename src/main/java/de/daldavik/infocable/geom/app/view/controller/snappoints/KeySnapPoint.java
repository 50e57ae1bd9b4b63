/*
 * Snaps the cursor to a key point of the object picked under it, with divide count, tolerance and
 * reference inclusion read from KeySnapOptions. snapKeyPoint picks through the inherited
 * snapSceneObjects, filtered by predicateSceneObject, and takes the first result.
 * getModelCoordinate then chooses the point: picked Tkn net objects and rack nodes use the
 * intersection point, and other elements are divided by the ODA front, ODA or 2D helper according
 * to the panel. The lock holds only when something was picked and the chosen point lies within the
 * world pick tolerance of the intersection point. The paintable is rebuilt on every call, and the
 * result is the snapped coordinate or null.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPoint;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.view.controller.snappoints.options.KeySnapOptions;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.vecmath.Point3d;

/**
 * KeyPoint Punkt Allplan.
 */
public class KeySnapPoint extends AbstractSnapPoint {

    /**
     * Built from the shared KeySnapOptions pane on first request and cached.
     */
    private JComponent optionPanel;

    /**
     * option panel.
     *
     * @return optionPanel
     *
     */
    @Override
    public JComponent getOptionPanel() {

        if(Objects.isNull(this.optionPanel)) {
            this.optionPanel = KeySnapOptions.getInstance().getPane();
        }
        return this.optionPanel;
    }

    /**
     * Get Name of snap point.
     *
     * @return Name aus den KeySnapOptions
     *
     */
    @Override
    public String getName() {
        return KeySnapOptions.getInstance().getName();
    }


    public Icon getIcon() {
        return KeySnapOptions.getInstance().getIcon();
    }

    /**
     *
     * @return key
     *
     */
    @Override
    public SnapPointType getSnapPointType() {
        return SnapPointType.Key;
    }


    /**
     * Perform Pick at cursor.
     * @param jSceneViewPanel see {@link JSceneViewPanel}
     * @param cursorWorldPoint3d cursor position in world coordinates
     * @return snapped model coordinate of mouse click to current SnapPoint. Otherwise null.
     */
    @Override
    public Point3d snapKeyPoint(JSceneViewPanel<?,?> jSceneViewPanel, Point3d cursorWorldPoint3d) {

        List<PickedSceneObject> pickedSceneObjects = this.snapSceneObjects(jSceneViewPanel, cursorWorldPoint3d);
        Point3d snappedModelCoordinate = null;

        // Provisional lock: any pick result locks, and the distance check below can release it.
        this.setLocked(!pickedSceneObjects.isEmpty());

        // With no pick, the previously stored coordinate is kept but stays hidden, because the
        // point is unlocked.
        if(!pickedSceneObjects.isEmpty()) {

            // Only the first pick result is used.
            snappedModelCoordinate = this.getModelCoordinate(jSceneViewPanel, pickedSceneObjects.get(0));
            this.setSnappedModelCoordinate(snappedModelCoordinate);

            // der gesnappte Punkt darf nicht weiter entfernt sein als die Pick-Toleranz erlaubt
            try {
                // Tkn and rack node points are the intersection point itself, giving distance 0;
                // divided points are rejected once they reach the world pick tolerance.
                if(pickedSceneObjects.get(0).getGeometryIntersectionPoint3d().distance(snappedModelCoordinate) >= SceneViewConstants.getWorldPickTolerance(jSceneViewPanel)) {
                    // es wurde weiter gesucht als die Pick - Toleranz erlaubt
                    this.setLocked(false);
                }

            } catch (RuntimeException re) {
                // Any runtime failure while measuring, such as a null point, also leaves the point
                // unlocked.
                this.setLocked(false);
            }
        }

        // Built even without a hit; createSnapPointPaintable shows the picked objects only when
        // locked.
        this.setSnapPointPaintable(this.createSnapPointPaintable(jSceneViewPanel, pickedSceneObjects, snappedModelCoordinate));

        // Returns null whenever the checks above left the point unlocked.
        return this.getSnappedWorldCoordinate();
    }

    /**
     * Ermittelt die Position des Snapped Point für das gepickte Element.
     * @param jSceneViewPanel see {@link JSceneViewPanel}
     * @param pickedSceneObject das beste pick Result
     * @return Position des Snapped Point die zum Wählen angeboten wird
     */
    @Override
    Point3d getModelCoordinate(JSceneViewPanel<?,?> jSceneViewPanel, PickedSceneObject pickedSceneObject) {

        // A net object counts as a terminal point only if the net object behind the scene object
        // is a Tkn.
        if(pickedSceneObject.getSceneType() == SceneType.Net &&
                SceneObjectWizard.getNetObject(pickedSceneObject.getSceneObject()) instanceof Tkn) {

            // Klemmstelle
            return pickedSceneObject.getGeometryIntersectionPoint3d();

        } else if(pickedSceneObject.getSceneType() == SceneType.Rack &&
                (pickedSceneObject.isNodeg() || pickedSceneObject.isNodeo())) {

            // Klemmstelle G
            return pickedSceneObject.getGeometryIntersectionPoint3d();

        } else {
            // Zeichnungselement
            return this.divideGeometry(jSceneViewPanel, pickedSceneObject);
        }
    }

    /**
     * Panels that are neither ODA nor 2D fall back to the plain intersection point.
     */
    private Point3d divideGeometry(JSceneViewPanel<?,?> jSceneViewPanel, PickedSceneObject pickedSceneObject) {

        if(jSceneViewPanel instanceof JOdaSceneViewPanel) {

            return this.snapPointOda((JOdaSceneViewPanel<?,?>) jSceneViewPanel, pickedSceneObject);

        } else if(jSceneViewPanel instanceof J2DView) {

            return this.snapPoint2D((J2DView)jSceneViewPanel, pickedSceneObject);

        } else {

            return pickedSceneObject.getGeometryIntersectionPoint3d();
        }
    }

    private Point3d snapPointOda(JOdaSceneViewPanel<?,?> jOdaSceneViewPanel, PickedSceneObject pickedSceneObject) {

        Point3d worldPoint3d = pickedSceneObject.getGeometryIntersectionPoint3d();
        OdDbDatabase odaDatabase = jOdaSceneViewPanel.getOdDbDatabase();

        // The panel's scene type decides, not the picked object's: Rack and Schacht views use the
        // front helper, which needs no database.
        if(Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(sceneType -> sceneType == jOdaSceneViewPanel.getSceneType())) {
            return OdaFrontKeySnapPointUtil.divideGeometry(pickedSceneObject, worldPoint3d, KeySnapOptions.getInstance().getDivide());

        } else {
            return OdaKeySnapPointUtil.divideGeometry(odaDatabase, pickedSceneObject, worldPoint3d, KeySnapOptions.getInstance().getDivide());
        }
    }

    private Point3d snapPoint2D(J2DView j2DView, PickedSceneObject pickedSceneObject) {

        J2DNode j2DNode = (J2DNode)pickedSceneObject.getSceneObject();
        Point3d worldPoint3d = pickedSceneObject.getGeometryIntersectionPoint3d();
        // The option's tolerance times 100 gives model units, matching the 2D grid scaling; a
        // tolerance of 5 gives a fence 1000 units wide centred on the intersection point.
        double size = this.getPickTolerancePx((JSceneViewPanel<?, ?>) j2DView)  * 100;

        Rectangle2D fence = new Rectangle2D.Double(worldPoint3d.getX() - size, worldPoint3d.getY() - size, size *2, size * 2);

        return KeySnapPointUtil2D.divideGeometry(j2DNode, worldPoint3d, fence, KeySnapOptions.getInstance().getDivide());
    }

    /**
     * Ignores the panel and truncates the option value, so 7.9 becomes 7.
     */
    @Override
    public int getPickTolerancePx(JSceneViewPanel<?, ?> jSceneViewPanel) {
        return (int) KeySnapOptions.getInstance().getTolerance();
    }

    @Override
    Predicate<SceneObject> predicateSceneObject() {

        // The same option also drives the static includeReferences check.
        if(KeySnapOptions.getInstance().isIncludeReferences()) {
            // Referenzen werden nicht ausgeklammert
            return (so) -> true;
        } else {
            // Referenzen werden ausgeklammert
            return SceneObjectWizard.predicateSceneObject(ob -> !(ob instanceof DrawingReference));
        }
    }

    /**
     * Prüft, ob der aktuelle SnapPoint vom Typ Key ist und Referenzen einbezogen werden.
     *
     * @return true, wenn der aktuelle SnapPoint vom Typ Key ist und Referenzen einbezogen werden
     */
    public static boolean includeReferences() {

        // Reads the globally active snap point, not this instance; an empty Optional yields false.
        Optional<SnapPoint> snapPointOptional = SceneViewConstants.getSnapPoint();

        return snapPointOptional.filter(snapPoint -> snapPoint.getSnapPointType() == SnapPointType.Key
                                                        && KeySnapOptions.getInstance().isIncludeReferences())
                                                        .isPresent();
    }
}
