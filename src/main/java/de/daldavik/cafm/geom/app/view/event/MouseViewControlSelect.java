package de.daldavik.cafm.geom.app.view.event;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorFactory;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorImpl;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Selects the objects of the view with the left mouse button while no mouse monitor runs: a click
 * selects the object picked first (with Ctrl in addition to the selection; a click on nothing
 * clears it), in the selection mode {@link SceneSelectionMode#FENCE} a drag the objects in the
 * fence.
 */
public class MouseViewControlSelect extends JSceneViewPanelAwtEventListener {

    private Point pressPoint;

    public MouseViewControlSelect(JSceneViewPanel<?, ?> jSceneViewPanel) {
        super(jSceneViewPanel, AwtEventControl.MouseControl);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        pressPoint = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Point start = pressPoint;
        pressPoint = null;
        if (start == null || e.isConsumed() || AWTEventMonitorFactory.isSceneViewMouseMonitorListenerActive()) {
            return;
        }
        JSceneViewPanel<?, ?> view = getJComponent();
        SceneSelectionModel selectionModel = view.getSceneSelectionModel();
        List<SceneObject> picked;
        if (start.distance(e.getPoint()) < AWTEventMonitorImpl.DRAG_THRESHOLD) {
            picked = view.pickSceneObjectsAtPoint(view.cnvViewToWorld(e.getPoint())).stream()
                    .filter(MouseViewControlSelect::isPickable).limit(1).collect(Collectors.toList());
        } else if (selectionModel.getSelectionMode() == SceneSelectionMode.FENCE) {
            Point3d p1 = view.cnvViewToWorld(start);
            Point3d p2 = view.cnvViewToWorld(e.getPoint());
            Rectangle2D fence = new Rectangle2D.Double();
            fence.setFrameFromDiagonal(p1.x, p1.y, p2.x, p2.y);
            picked = view.pickSceneObjectsInFence(fence).stream()
                    .filter(MouseViewControlSelect::isPickable).collect(Collectors.toList());
        } else {
            return;
        }
        if (picked.isEmpty() && !e.isControlDown()) {
            selectionModel.clearSelectedObjects();
        } else {
            selectionModel.addToSelectedObjects(picked.toArray(new SceneObject[0]), e.isControlDown());
        }
    }

    private static boolean isPickable(SceneObject sceneObject) {
        return !(sceneObject instanceof Pickable) || ((Pickable) sceneObject).isPickable();
    }
}
