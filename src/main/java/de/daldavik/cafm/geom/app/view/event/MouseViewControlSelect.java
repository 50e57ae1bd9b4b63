package de.daldavik.cafm.geom.app.view.event;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorFactory;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorImpl;
import de.daldavik.cafm.geom.app.view.selection.SelectionMouseMonitorListener;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Selects the objects of the view with the left mouse button while no mouse monitor runs, as a
 * mouse monitor selects: a click the object picked first (with Ctrl in addition to the
 * selection), a drag the objects in the fence.
 */
public class MouseViewControlSelect extends JSceneViewPanelAwtEventListener {

    private final SelectionMouseMonitorListener selection = new SelectionMouseMonitorListener(null, null) {
    };

    private Point pressPoint;

    public MouseViewControlSelect(JSceneViewPanel<?, ?> jSceneViewPanel) {
        super(jSceneViewPanel, AwtEventControl.MouseControl);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only a left press is remembered; any other press clears it, so its release is ignored.
        pressPoint = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Point start = pressPoint;
        // Cleared before any return, so a release without a fresh press does nothing.
        pressPoint = null;
        // The event is left to a running mouse monitor, or to a control that already consumed it.
        if (start == null || e.isConsumed() || AWTEventMonitorFactory.isSceneViewMouseMonitorListenerActive()) {
            return;
        }
        JSceneViewPanel<?, ?> view = getJComponent();
        // A move shorter than DRAG_THRESHOLD view pixels counts as a click.
        if (start.distance(e.getPoint()) < AWTEventMonitorImpl.DRAG_THRESHOLD) {
            selection.mouseClickAccept(view, view.cnvViewToWorld(e.getPoint()), e.getModifiersEx());
        } else {
            Point3d p1 = view.cnvViewToWorld(start);
            Point3d p2 = view.cnvViewToWorld(e.getPoint());
            Rectangle2D fence = new Rectangle2D.Double();
            // The rectangle is normalised from the diagonal, so a drag in any direction works. For
            // example, (5, 8) to (1, 2) gives x 1, y 2, width 4, height 6.
            fence.setFrameFromDiagonal(p1.x, p1.y, p2.x, p2.y);
            selection.mouseReleased(view, fence, e.getModifiersEx());
        }
    }
}
