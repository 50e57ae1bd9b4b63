/*
 * Base mouse monitor for transforming drawing references in net views. While monitoring runs it
 * shows the subclass's transform dialog, switches snapping to key snap points that include
 * references, and keeps DXFReferenceNode objects from being picked. When monitoring stops it hides
 * the dialog, reselects a snap point class and clears the status bar. Subclasses supply the dialog
 * and can convert picked model points to meters.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPoint;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.ui.SnapPointTitledPane;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.core.app.Application;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.TransformType;
import de.daldavik.infocable.geom.app.selection.IfcaSelectionMouseMonitorListener;
import de.daldavik.infocable.geom.app.view.controller.snappoints.KeySnapPoint;
import de.daldavik.infocable.geom.app.view.controller.snappoints.options.KeySnapOptions;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

abstract class AbstractTransformReferenceMouseMonitorListener extends IfcaSelectionMouseMonitorListener {

    private final TransformType transformType;
    /**
     * Set at monitoring start to the value returned by SnapPointTitledPane.setSelected; null until
     * the first start.
     */
    private SnapPoint snapPoint = null;

    AbstractTransformReferenceMouseMonitorListener(AbstractTransformAction action) {
        super(action, SceneViewSelectionType.Snap);
        this.transformType = action.transformType;
    }

    public TransformType getTransformType() {
        return transformType;
    }

    /**
     * Always installs this class's own predicate, so a caller cannot remove the DXFReferenceNode
     * exclusion.
     */
    @Override
    public void setPredicate(Predicate<SceneObject> predicate) {
        // the given predicate is ignored, the own scene object predicate is used instead
        super.setPredicate(predicateSceneObject());
    }

    @Override
    protected void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> sceneGraphViewPanels) {
        super.viewMonitoringStarted(sceneGraphViewPanels);
        this.visibleTransformDialog(true);
        this.initSnapPoint();
    }

    @Override
    protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> sceneGraphViewPanels) {
        super.viewMonitoringStopped(sceneGraphViewPanels);
        this.visibleTransformDialog(false);
        // Reselects the class of the snap point stored at start; skipped if monitoring never
        // started.
        if (Objects.nonNull(this.snapPoint)) {
            SnapPointTitledPane.getInstance().setSelected(this.snapPoint.getClass());
        }
        // An empty text with a null icon replaces whatever a subclass showed while monitoring.
        this.setStatus("");
    }

    @Override
    public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneGraphViewPanel) {
        // counts only for net-views
        return (jSceneGraphViewPanel.getSceneType() == SceneType.Net);
    }

    @Override
    protected boolean shouldPickObject(JSceneViewPanel<?, ?> jSceneViewPanel, SceneObject sceneObject) {
        // DXFReferenceNode objects are not picked
        return this.predicateSceneObject().test(sceneObject);
    }

    protected Point3d modelToMeter(JSceneViewPanel<?, ?> jSceneGraphViewPanel, Point3d pointModel) {
        // convert model to meter
        // first convert model to mm, second convert mm to m
        Point3d pointM = jSceneGraphViewPanel.cnvWorldToMillimeter(pointModel);
        // The factor converts millimetres to base metres, so a point at 2500 mm is scaled in place
        // to 2.5 m.
        pointM.scale(Metric.MILLI.convertTo(1d, Metric.BASE));
        return pointM;
    }

    /*
     * Accepts every SceneObject except DXFReferenceNode.
     */
    private Predicate<SceneObject> predicateSceneObject() {
        // A new predicate on each call; setPredicate and shouldPickObject both use it, so picking
        // and selection follow the same rule.
        return (SceneObject sceneObject) -> !(sceneObject instanceof DXFReferenceNode);
    }

    private void initSnapPoint() {
        this.snapPoint = SnapPointTitledPane.getInstance().setSelected(KeySnapPoint.class);
        // Set on the shared KeySnapOptions instance and not reset when monitoring stops.
        KeySnapOptions.getInstance().setIncludeReferences(true);
    }

    protected void setStatus(String status) {
        Optional<Statusbar> statusbar = Application.getInstance().getStatusBar();
        // Without a status bar the text is dropped without notice.
        if (statusbar.isPresent()) {
            statusbar.get().setStatusTextAndIcon(status, null);
        }
    }

    protected abstract void visibleTransformDialog(boolean visible);
}
