/*
 * Drives mouse picking for device connections in net scene views. When monitoring starts, each net
 * panel's current selection mode is stored under a client property and its selection is cleared.
 * mouseEntered then forces single selection, and monitoring stop puts the stored mode back, so
 * start must run before stop for the restore to happen. Accepted clicks hand the picked objects to
 * the shared DeviceConnect, and rejected clicks on side 1 are routed back to it instead of the
 * inherited handling.
 */
package de.daldavik.infocable.modules.connections.device_connect;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModelListener;
import de.daldavik.infocable.geom.app.selection.IfcaSelectionMouseMonitorListener;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.vecmath.Point3d;

public class DeviceConnectMouseMonitorListener
        extends IfcaSelectionMouseMonitorListener
        implements SceneSelectionModelListener {
    
    /**
     * Target for status text updates, selection-side queries and picked objects; it is supplied by
     * the code that builds this listener and is never replaced.
     */
    private final DeviceConnect deviceConnect;
    
    public DeviceConnectMouseMonitorListener(DeviceConnect deviceConnect, 
            Action action, 
            Predicate<SceneObject> predicateDeviceConnect) {
        super(action, SceneViewSelectionType.Primitive);
        this.deviceConnect = deviceConnect;
        // Installs the caller's object filter through the inherited setter, on top of the
        // primitive selection type passed to the superclass.
        setPredicate(predicateDeviceConnect);
    }
    
    @Override
    public void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> sceneViewPanels) {
        super.viewMonitoringStarted(sceneViewPanels);
        sceneViewPanels.stream()
                .filter(v -> v.getSceneType() == SceneType.Net)
                .peek(v -> v.putClientProperty("DeviceConnect.OldSelectionMode", v.getSceneSelectionModel().getSelectionMode()))
                .map(v -> v.getSceneSelectionModel())
                .forEach(m -> m.clearSelectedObjects());
    }
    
    @Override
    protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> sceneViewPanels) {
        sceneViewPanels.stream().filter(v -> v.getSceneType() == SceneType.Net)
                .forEach(v -> {
                    final SceneSelectionMode sceneSelectionMode;
                    // Reads back the mode saved at start under the same key; it is null if start
                    // never ran for this panel, and then the current mode is left as it is.
                    sceneSelectionMode = (SceneSelectionMode) v.getClientProperty("DeviceConnect.OldSelectionMode");
                    // Removing the property keeps a later stop from restoring an outdated mode.
                    v.putClientProperty("DeviceConnect.OldSelectionMode", null);
                    if (sceneSelectionMode != null) {
                        v.getSceneSelectionModel().setSelectionMode(sceneSelectionMode);
                    }
                    v.getSceneSelectionModel().clearSelectedObjects();
                });
        // Superclass cleanup runs last, after the panel state this class changed has been
        // restored.
        super.viewMonitoringStopped(sceneViewPanels);
    }
    
    @Override
    public void mouseEntered(final JSceneViewPanel<?, ?> panel, final Point3d modelCoordinates, final int modifier) {
        super.mouseEntered(panel, modelCoordinates, modifier);
        deviceConnect.setStatusText();
        // While the pointer is over the panel, at most one object can be selected at a time.
        panel.getSceneSelectionModel().setSelectionMode(SceneSelectionMode.SINGLE);
    }
    
    @Override
    public boolean acceptSceneView(JSceneViewPanel<?, ?> sceneViewPanel) {
        // Only net scenes are monitored; all other scene types are refused.
        return sceneViewPanel.getSceneType() == SceneType.Net;
    }
    
    @Override
    protected boolean shouldPickObject(JSceneViewPanel<?, ?> viewPanel, SceneObject sceneObject) {
        boolean rc = super.shouldPickObject(viewPanel, sceneObject);
        if (rc) {
            // Evaluated only when the inherited check passes, so both checks must accept the
            // object.
            rc = predicatePreSelection().test(sceneObject);
        }
        return rc;
    }
    
    @Override
    public void mouseClickReject(JSceneViewPanel<?, ?> sceneViewPanel, Point3d modelCoordinates, int modifiers) {
        // On side 1 the side is set again on DeviceConnect instead of running the inherited reject
        // handling; any other side falls through to the superclass.
        if (deviceConnect.getSelectionSide() == 1) {
            deviceConnect.setSelectionSide(1);
        } else {
            super.mouseClickReject(sceneViewPanel, modelCoordinates, modifiers);
        }
    }
    
    @Override
    public void mouseClickAccept(JSceneViewPanel<?, ?> sceneViewPanel, 
            Point3d modelCoordinates,
            int modifiers) {
        List<SceneObject> pickedSceneObjects = pickObjectsAtPoint(sceneViewPanel, modelCoordinates);
        // A click that hits nothing is ignored, so handleSelection only ever receives a non-empty
        // list.
        if (!pickedSceneObjects.isEmpty()) {
            deviceConnect.handleSelection(pickedSceneObjects);
        }
    }
    
}
