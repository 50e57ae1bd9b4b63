/*
 * Installs itself as a global AWT mouse listener when the first selection mouse monitor is added
 * and removes itself when the last one goes. Each mouse event is traced up the component tree to
 * its enclosing scene view panel. A change of that panel yields exited and entered callbacks;
 * events on a panel become moves, clicks, tentative points or fence selections in world
 * coordinates. Only listeners that are monitoring and accept the panel are called. The most
 * recently added listener sets the selection type, which decides whether AWTEventMonitorSupport
 * snaps the coordinates.
 */
package de.daldavik.cafm.geom.app.view.monitor;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.selection.SelectionMouseMonitorListener;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Watches the mouse events of the application while mouse monitors run and passes those over
 * scene views to the monitors that accept the view.
 */
public class AWTEventMonitorImpl extends AWTEventMonitor implements AWTEventListener {

    /** Mouse moves shorter than this (pixels) between press and release count as clicks. */
    public static final int DRAG_THRESHOLD = 4;

    /**
     * Copy-on-write so that iterating during dispatch does not fail when listeners are added or
     * removed meanwhile, even from inside a callback.
     */
    private final List<SelectionMouseMonitorListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it is written while events are dispatched and may be read from any thread
     * by getCurrentAWTEvent.
     */
    private volatile AWTEvent currentAWTEvent;
    /**
     * The panel the mouse is over, or null; cleared when the last listener is removed.
     */
    private JSceneViewPanel<?, ?> activePanel;
    /**
     * Canvas point of a pending left or right press, used at release to tell a click from a drag;
     * null when no press is pending.
     */
    private Point pressPoint;

    AWTEventMonitorImpl() {
    }

    /**
     * @return the running mouse monitors, in the order they started
     */
    public List<SelectionMouseMonitorListener> getMouseMonitorListenerWrapper() {
        return Collections.unmodifiableList(listeners);
    }

    public synchronized void addMouseMonitorListener(SelectionMouseMonitorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // Only the first listener installs the AWT listener, so all monitors share one
            // registration; headless environments skip it.
            if (listeners.size() == 1 && !java.awt.GraphicsEnvironment.isHeadless()) {
                Toolkit.getDefaultToolkit().addAWTEventListener(this,
                        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }
    }

    public synchronized void removeMouseMonitorListener(SelectionMouseMonitorListener listener) {
        // Only removing the last listener resets the state and unregisters; removing a listener
        // that was never added does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            activePanel = null;
            pressPoint = null;
            if (!java.awt.GraphicsEnvironment.isHeadless()) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            }
        }
    }

    @Override
    public Optional<JSceneViewPanel<?, ?>> getActiveSceneGraphViewPanel() {
        return Optional.ofNullable(activePanel);
    }

    @Override
    public AWTEvent getCurrentAWTEvent() {
        return currentAWTEvent;
    }

    @Override
    public SceneViewSelectionType getSceneViewSelectionType() {
        // The snapshot lets size and get read the same list; with monitors [Primitive, Snap] the
        // last, Snap, wins.
        List<SelectionMouseMonitorListener> running = new ArrayList<>(listeners);
        return running.isEmpty() ? SceneViewSelectionType.None
                : running.get(running.size() - 1).getSceneViewSelectionType();
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        currentAWTEvent = event;
        if (!(event instanceof MouseEvent)) {
            return;
        }
        MouseEvent mouseEvent = (MouseEvent) event;
        JSceneViewPanel<?, ?> panel = findPanel(mouseEvent.getComponent());
        // A MOUSE_EXITED still names the component it left; if its point lies outside the panel,
        // the mouse left the view, so no panel is active. Leaving a child for another part of the
        // same panel keeps it active.
        if (panel != null && mouseEvent.getID() == MouseEvent.MOUSE_EXITED
                && !panel.contains(SwingUtilities.convertPoint(mouseEvent.getComponent(), mouseEvent.getPoint(), panel))) {
            panel = null;
        }
        // Listeners of the old panel get mouseExited before those of the new one get mouseEntered;
        // the pending press is dropped, so a press in one view and release in another gives
        // neither click nor fence.
        if (panel != activePanel) {
            if (activePanel != null) {
                JSceneViewPanel<?, ?> left = activePanel;
                forEachAccepting(left, l -> l.mouseExited(left));
            }
            activePanel = panel;
            pressPoint = null;
            if (panel != null) {
                JSceneViewPanel<?, ?> entered = panel;
                Point3d world = toWorld(entered, mouseEvent);
                forEachAccepting(entered, l -> l.mouseEntered(entered, world, mouseEvent.getModifiersEx()));
            }
        }
        if (panel != null) {
            dispatch(panel, mouseEvent);
        }
    }

    private void dispatch(JSceneViewPanel<?, ?> panel, MouseEvent e) {
        int modifiers = e.getModifiersEx();
        switch (e.getID()) {
            case MouseEvent.MOUSE_MOVED:
                Point3d moved = toWorld(panel, e);
                forEachAccepting(panel, l -> l.mouseMoved(panel, moved, modifiers));
                break;
            case MouseEvent.MOUSE_PRESSED:
                // A middle press clears any pending press, so its release is ignored.
                pressPoint = SwingUtilities.isLeftMouseButton(e) || SwingUtilities.isRightMouseButton(e)
                        ? canvasPoint(panel, e) : null;
                break;
            case MouseEvent.MOUSE_RELEASED:
                if (pressPoint != null) {
                    Point release = canvasPoint(panel, e);
                    Point start = pressPoint;
                    pressPoint = null;
                    // Measured in canvas pixels: press (10,10) and release (12,13) are about 3.6
                    // apart, a click; release (14,10) is 4 apart, a drag.
                    boolean click = start.distance(release) < DRAG_THRESHOLD;
                    if (SwingUtilities.isRightMouseButton(e)) {
                        if (click) {
                            Point3d world = toWorld(panel, e);
                            forEachAccepting(panel, l -> l.mouseClickReject(panel, world, modifiers));
                        }
                    } else if (!click) {
                        // Both fence corners are snapped; setFrameFromDiagonal orders them, so
                        // dragging in any direction gives a non-negative width and height.
                        Point3d p1 = getAWTEventMonitorSupport().snapModelCoordinates(panel, start);
                        Point3d p2 = getAWTEventMonitorSupport().snapModelCoordinates(panel, release);
                        Rectangle2D fence = new Rectangle2D.Double();
                        fence.setFrameFromDiagonal(p1.x, p1.y, p2.x, p2.y);
                        forEachAccepting(panel, l -> l.mouseReleased(panel, fence, modifiers));
                    } else if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
                        // A left click with Alt held sets a tentative point instead of accepting
                        // one.
                        Point3d world = toWorld(panel, e);
                        forEachAccepting(panel, l -> l.setTentativPoint(panel, world, modifiers));
                    } else {
                        // A plain left click accepts the point.
                        Point3d world = toWorld(panel, e);
                        forEachAccepting(panel, l -> l.mouseClickAccept(panel, world, modifiers));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void forEachAccepting(JSceneViewPanel<?, ?> panel, Consumer<SelectionMouseMonitorListener> action) {
        for (SelectionMouseMonitorListener listener : listeners) {
            if (listener.isMonitoring() && listener.acceptSceneView(panel)) {
                action.accept(listener);
            }
        }
    }

    private Point canvasPoint(JSceneViewPanel<?, ?> panel, MouseEvent e) {
        // The event may come from any component inside the panel, so its point is converted to the
        // canvas's own coordinates.
        return SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), panel.getCanvas());
    }

    private Point3d toWorld(JSceneViewPanel<?, ?> panel, MouseEvent e) {
        return getAWTEventMonitorSupport().snapModelCoordinates(panel, canvasPoint(panel, e));
    }

    private static JSceneViewPanel<?, ?> findPanel(Component component) {
        Component c = component;
        // Walks up the parents; a component outside every scene view panel ends at null, and the
        // cast of null returns null.
        while (c != null && !(c instanceof JSceneViewPanel)) {
            c = c.getParent();
        }
        return (JSceneViewPanel<?, ?>) c;
    }
}
