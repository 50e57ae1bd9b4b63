/*
 * Base for mouse monitors that register themselves as selection listeners on scene views and map
 * picked objects to the objects that selection should work on. In the default per-view mode, the
 * listener is added when the mouse enters a view and removed when it leaves. In observer mode, it
 * is added to every accepted open view when monitoring starts, follows views created or disposed
 * through a scene entity listener, and is removed again when monitoring stops. Helper methods wrap
 * the view's selection model for clearing, adding, removing and testing selected objects.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.app.view.selection.SelectionMouseMonitorListener;
import de.daldavik.cafm.geom.oda.model.object.primitive.OdaReferenceSymbol;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneEntityListener;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphHierarchy;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModelListener;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.util.IfcaPredicate;
import de.daldavik.infocable.geom.util.SceneObjectWizard;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.vecmath.Point3d;

/**
 * Abstrakte Basis für ein Plugin zur Auswahl der IFCA-Instanzen.
 */
public abstract class IfcaSelectionMouseMonitorListener extends SelectionMouseMonitorListener implements SceneSelectionModelListener, IfcaPredicate {

    /**
     * Created lazily and then kept, so the same instance is both added to and removed from the
     * SceneViewObserver.
     */
    private SceneEntityListener sceneEntityListener;

    public IfcaSelectionMouseMonitorListener(Action action, SceneViewSelectionType sceneViewSelectionType) {
        super(action, sceneViewSelectionType);
    }

    public void mouseMonitorStarted() {
        // Passes every open JSceneViewPanel across all scene types; acceptSceneView filters them
        // later, and only in observer mode.
        viewMonitoringStarted(getOpenIfcaViews());
    }

    @Override
    public void mouseMonitorStopped() {
        super.mouseMonitorStopped();
        // The inherited stop handling runs before this class detaches its listeners.
        viewMonitoringStopped(getOpenIfcaViews());
    }

    private Collection<JSceneViewPanel<?, ?>> getOpenIfcaViews() {
        return (Collection) SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.values())
                .map(JSceneViewPanel.class::cast)
                .collect(Collectors.toList());
    }

    @Override
    public void mouseClickReject(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d modelCoordinates, int modifiersEx) {
        super.mouseClickReject(jSceneViewPanel, modelCoordinates, modifiersEx);
    }

    @Override
    public void mouseEntered(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates, int modifiersEx) {
        super.mouseEntered(jSceneViewPanel, worldCoordinates, modifiersEx);
        // The middle-button popup is enabled only while the mouse is inside the view; mouseExited
        // turns it off again.
        jSceneViewPanel.getPopupSupport().setMiddleMouseButtonPopupEnabled(true);
        if (getIfcaSelectionMouseMonitorType() == IfcaSelectionMouseMonitorType.SceneViewSelectionListener) {
            jSceneViewPanel.getSceneSelectionModel().addSelectionModelListener(this);
        }
    }

    @Override
    public void mouseExited(JSceneViewPanel<?, ?> jSceneViewPanel) {
        super.mouseExited(jSceneViewPanel);
        jSceneViewPanel.getPopupSupport().setMiddleMouseButtonPopupEnabled(false);
        if (getIfcaSelectionMouseMonitorType() == IfcaSelectionMouseMonitorType.SceneViewSelectionListener) {
            // Tolerates a view whose selection model is already gone when the mouse leaves.
            Optional.ofNullable(jSceneViewPanel.getSceneSelectionModel())
                    .ifPresent(selectionModel -> selectionModel.removeSelectionModelListener(this));
        }
    }

    protected void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> jSceneViewPanels) {
        // Observer mode only; in per-view mode, registration happens in mouseEntered and
        // mouseExited instead.
        if (getIfcaSelectionMouseMonitorType() == IfcaSelectionMouseMonitorType.SceneViewSelectionObserver) {
            jSceneViewPanels.stream()
                    .filter(this::acceptSceneView)
                    .forEach(jIfcaViewPanel -> jIfcaViewPanel.getSceneSelectionModel().addSelectionModelListener(this));
            // Views opened later are registered through the scene entity listener.
            SceneViewObserver.getInstance().addSceneEntityListener(getSceneEntityListener());
        }
    }

    protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> jSceneViewPanels) {
        if (getIfcaSelectionMouseMonitorType() == IfcaSelectionMouseMonitorType.SceneViewSelectionObserver) {
            // Stops following created and disposed views first, then detaches from each accepted
            // open view.
            SceneViewObserver.getInstance().removeSceneEntityListener(getSceneEntityListener());
            jSceneViewPanels.stream()
                    .filter(this::acceptSceneView)
                    .forEach(ifcaViewPanel -> ifcaViewPanel.getSceneSelectionModel().removeSelectionModelListener(this));
        }
    }

    /**
     * Per-view mode by default; subclasses return SceneViewSelectionObserver to listen on all
     * accepted views while monitoring runs.
     */
    protected IfcaSelectionMouseMonitorType getIfcaSelectionMouseMonitorType() {
        return IfcaSelectionMouseMonitorType.SceneViewSelectionListener;
    }

    private SceneEntityListener getSceneEntityListener() {
        if (Objects.isNull(sceneEntityListener)) {
            // Captures this object, because inside the anonymous class this would refer to the
            // entity listener rather than the selection model listener.
            final SceneSelectionModelListener selectionModelListener = this;
            sceneEntityListener = new SceneEntityListener() {
                public void instantiated(SceneEntity sceneEntity) {
                    // Only accepted JSceneViewPanel entities gain or lose this selection listener;
                    // other scene entities are ignored.
                    if (sceneEntity instanceof JSceneViewPanel) {
                        if (acceptSceneView((JSceneViewPanel) sceneEntity)) {
                            ((JSceneViewPanel) sceneEntity).getSceneSelectionModel().addSelectionModelListener(selectionModelListener);
                        }
                    }
                }

                @Override
                public void disposed(SceneEntity sceneEntity) {
                    if (sceneEntity instanceof JSceneViewPanel) {
                        if (acceptSceneView((JSceneViewPanel) sceneEntity)) {
                            ((JSceneViewPanel) sceneEntity).getSceneSelectionModel().removeSelectionModelListener(selectionModelListener);
                        }
                    }
                }
            };
        }
        return sceneEntityListener;
    }

    protected void clearSelection(JSceneViewPanel<?, ?> jSceneViewIfcaPanel) {
        jSceneViewIfcaPanel.getSceneSelectionModel().clearSelectedObjects();
    }

    protected void removeFromSelectedObjects(JSceneViewPanel<?, ?> jSceneViewIfcaPanel, SceneObject... sceneObjects) {
        jSceneViewIfcaPanel.getSceneSelectionModel().removeFromSelectedObjects(sceneObjects, false);
    }

    protected void addToSelectedObjects(JSceneViewPanel<?, ?> jSceneViewIfcaPanel, SceneObject... sceneObjects) {
        jSceneViewIfcaPanel.getSceneSelectionModel().addToSelectedObjects(sceneObjects, false);
    }

    protected boolean isSelected(JSceneViewPanel<?, ?> jSceneViewIfcaPanel, SceneObject j2DObject) {
        return jSceneViewIfcaPanel.getSceneSelectionModel().isSelected(j2DObject);
    }

    /**
     * In rack views, a pin whose scene graph parent has a port instance is replaced by that
     * parent. In ODA views, the nearest ancestor that is an InstanceSupplier or OdaReferenceSymbol
     * is used, starting with the object itself. If no such object is found, or for any other view,
     * the picked object is returned unchanged.
     */
    protected SceneObject getProxyObject(JSceneViewPanel<?, ?> ifcaSceneViewPanel, SceneObject j2DObject) {
        if (ifcaSceneViewPanel.getSceneType() == SceneType.Rack) {
            return Optional.ofNullable(getPinPortInstance(j2DObject)).orElse(j2DObject);
        }
        if (ifcaSceneViewPanel instanceof JOdaSceneViewPanel) {
            return Optional.ofNullable(getInstanceSupplier(j2DObject)).orElse(j2DObject);
        }
        return j2DObject;
    }

    /**
     * Yields the parent only for a pin inside the scene graph whose direct parent carries a port
     * instance; every other case gives null, so getProxyObject keeps the picked object.
     */
    private SceneObject getPinPortInstance(SceneObject sceneObject) {
        if (Objects.nonNull(SceneObjectWizard.getPin(sceneObject))
                && (sceneObject instanceof SceneGraphHierarchy)) {
            // hard casting
            SceneObject parentSceneObject = ((SceneGraphHierarchy) sceneObject).getSceneGraphParent();
            if (Objects.nonNull(parentSceneObject)
                    && Objects.nonNull(SceneObjectWizard.getPortInstance(parentSceneObject))) {
                return parentSceneObject;
            }
        }
        return null;
    }

    /**
     * Walks up the parent chain. For example, a primitive whose parent is an OdaReferenceSymbol
     * yields that symbol; a chain that ends in an object outside SceneGraphHierarchy, or in a null
     * parent, gives null.
     */
    private SceneObject getInstanceSupplier(SceneObject j2DObject) {
        while (Objects.nonNull(j2DObject)) {
            if ((j2DObject instanceof InstanceSupplier)
                    || (j2DObject instanceof OdaReferenceSymbol)) {
                return j2DObject;
            }
            // hard casting 
            if (j2DObject instanceof SceneGraphHierarchy) {
                j2DObject = ((SceneGraphHierarchy) j2DObject).getSceneGraphParent();
            } else {
                // no parent to walk up to
                return null;
            }
        }
        // Reached only after the parent chain ended in null, so the result is null.
        return j2DObject;
    }

}
