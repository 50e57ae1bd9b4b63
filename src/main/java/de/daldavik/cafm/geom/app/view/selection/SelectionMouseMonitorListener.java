/*
 * Lets the user pick scene objects with the mouse in scene views while a monitor is on, and turns
 * picks into highlight and selection changes on the view's selection model. Starting or stopping
 * can come from code or from toggling the monitor action; both paths meet in startMouseMonitor and
 * stopMouseMonitor, which register this listener with the shared AWT event monitor and keep the
 * action's selected state in step. Every pick goes through shouldPickObject, so the Pickable flag
 * and the predicate filter hover, click and fence alike. Subclasses may narrow the views with
 * acceptSceneView.
 */
package de.daldavik.cafm.geom.app.view.selection;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorFactory;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorImpl;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.app.view.monitor.listener.ActionControlledMouseMonitorListener;
import de.daldavik.cafm.geom.app.view.monitor.tentativ.TentativSupport;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModelListener;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeListener;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.vecmath.Point3d;

/**
 * A mouse monitor selecting scene objects in the open scene views. It runs while its action is
 * switched on (or from {@link #startMouseMonitor()} to {@link #stopMouseMonitor()}). Over an
 * accepted view a left click selects the first object picked, a left drag selects the objects in
 * the fence, a right click rejects, Alt+left click sets a tentative point; moving the mouse
 * highlights the object that would be picked.
 */
public abstract class SelectionMouseMonitorListener implements SceneSelectionModelListener {

    private final Action monitorAction;
    private final SceneViewSelectionType sceneViewSelectionType;
    /**
     * Accepts everything until setPredicate supplies a filter; null passed there restores this
     * accept-all default.
     */
    private Predicate<SceneObject> predicate = sceneObject -> true;
    private final PropertyChangeListener actionListener;
    /**
     * Volatile so a reader on another thread sees the current value; it also guards start and stop
     * against running twice.
     */
    private volatile boolean monitoring;

    protected SelectionMouseMonitorListener(Action monitorAction, SceneViewSelectionType sceneViewSelectionType) {
        this.monitorAction = monitorAction;
        // A null selection type falls back to Primitive, so the getter never returns null.
        this.sceneViewSelectionType = sceneViewSelectionType == null ? SceneViewSelectionType.Primitive
                : sceneViewSelectionType;
        // Toggling the action's SELECTED_KEY starts or stops the monitor; other property changes
        // are ignored.
        this.actionListener = evt -> {
            if (Action.SELECTED_KEY.equals(evt.getPropertyName())) {
                if (Boolean.TRUE.equals(evt.getNewValue())) {
                    startMouseMonitor();
                } else {
                    stopMouseMonitor();
                }
            }
        };
        // Without an action the monitor can only be driven by calling start and stop directly.
        if (monitorAction != null) {
            monitorAction.addPropertyChangeListener(actionListener);
        }
    }

    public Action getMonitorAction() {
        return monitorAction;
    }

    public SceneViewSelectionType getSceneViewSelectionType() {
        return sceneViewSelectionType;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    /**
     * Starts the monitor; {@link #mouseMonitorStarted()} follows.
     */
    public void startMouseMonitor() {
        if (!monitoring) {
            // The flag is set before the action is selected because setSelected fires the action
            // listener, which calls startMouseMonitor again; the flag makes that nested call
            // return at once.
            monitoring = true;
            getAWTEventMonitor().addMouseMonitorListener(this);
            ActionControlledMouseMonitorListener.setSelected(monitorAction, true);
            mouseMonitorStarted();
        }
    }

    /**
     * Stops the monitor; {@link #mouseMonitorStopped()} follows and the action is switched off.
     */
    public void stopMouseMonitor() {
        if (monitoring) {
            // Cleared first for the same reason as in startMouseMonitor: deselecting the action
            // re-enters stopMouseMonitor, which must then do nothing.
            monitoring = false;
            getAWTEventMonitor().removeMouseMonitorListener(this);
            ActionControlledMouseMonitorListener.setSelected(monitorAction, false);
            mouseMonitorStopped();
        }
    }

    private static AWTEventMonitorImpl getAWTEventMonitor() {
        // Requires the factory's monitor to be an AWTEventMonitorImpl; any other implementation
        // makes the cast throw ClassCastException.
        return (AWTEventMonitorImpl) AWTEventMonitorFactory.getInstance().getAWTEventMonitor();
    }

    public void mouseMonitorStarted() {
        // Gives an accepted active view the crosshair at once, without waiting for the mouse to
        // enter it; there is no point yet, so null coordinates and no modifiers are passed.
        getAWTEventMonitor().getActiveSceneGraphViewPanel()
                .filter(this::acceptSceneView)
                .ifPresent(panel -> mouseEntered(panel, null, 0));
    }

    public void mouseMonitorStopped() {
        // Resets the cursor and drops the hover highlight in the active view, so nothing stays
        // marked after the monitor ends.
        getAWTEventMonitor().getActiveSceneGraphViewPanel()
                .filter(this::acceptSceneView)
                .ifPresent(this::mouseExited);
    }

    /**
     * @return true if the monitor works in the view; by default in every view
     */
    public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneViewPanel) {
        return true;
    }

    public void setPredicate(Predicate<SceneObject> predicate) {
        this.predicate = predicate == null ? sceneObject -> true : predicate;
    }

    /**
     * @return the predicate objects must pass to be picked
     */
    public Predicate<SceneObject> predicatePreSelection() {
        return predicate;
    }

    /**
     * @return true if the object may be picked: it is pickable and passes the predicate
     */
    protected boolean shouldPickObject(JSceneViewPanel<?, ?> jSceneViewPanel, SceneObject sceneObject) {
        // An object that is not Pickable counts as pickable; only a Pickable one can refuse
        // through isPickable.
        return sceneObject != null
                && (!(sceneObject instanceof Pickable) || ((Pickable) sceneObject).isPickable())
                && predicate.test(sceneObject);
    }

    protected List<SceneObject> pickObjectsAtPoint(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates) {
        if (worldCoordinates == null) {
            // No world point means nothing can be hit, so hovering with null coordinates clears
            // the highlight and a click selects nothing.
            return List.of();
        }
        return jSceneViewPanel.pickSceneObjectsAtPoint(worldCoordinates).stream()
                .filter(sceneObject -> shouldPickObject(jSceneViewPanel, sceneObject))
                .collect(Collectors.toList());
    }

    protected List<SceneObject> pickObjectsInFence(JSceneViewPanel<?, ?> jSceneViewPanel, Rectangle2D fence) {
        return jSceneViewPanel.pickSceneObjectsInFence(fence).stream()
                .filter(sceneObject -> shouldPickObject(jSceneViewPanel, sceneObject))
                .collect(Collectors.toList());
    }

    public void mouseEntered(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates, int modifiersEx) {
        jSceneViewPanel.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    public void mouseExited(JSceneViewPanel<?, ?> jSceneViewPanel) {
        jSceneViewPanel.getCanvas().setCursor(Cursor.getDefaultCursor());
        jSceneViewPanel.getSceneSelectionModel().clearHighlightedObjects();
    }

    /**
     * Highlights the object that a click would pick.
     */
    public void mouseMoved(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates, int modifiersEx) {
        List<SceneObject> picked = pickObjectsAtPoint(jSceneViewPanel, worldCoordinates);
        // Only the first object in the panel's pick order is used, the same one a click would
        // select.
        SceneObject first = picked.isEmpty() ? null : picked.get(0);
        var selectionModel = jSceneViewPanel.getSceneSelectionModel();
        if (first == null) {
            selectionModel.clearHighlightedObjects();
        } else if (!(selectionModel.getHighlightedObjects().size() == 1 && selectionModel.isHighlighted(first))) {
            selectionModel.clearHighlightedObjects();
            selectionModel.addToHighlightedObjects(new SceneObject[]{first}, false);
        }
    }

    /**
     * Selects the first object picked at the point.
     */
    public void mouseClickAccept(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates, int modifiersEx) {
        List<SceneObject> picked = pickObjectsAtPoint(jSceneViewPanel, worldCoordinates);
        if (!picked.isEmpty()) {
            // The second argument is true only while Ctrl is held; an empty pick leaves the
            // selection as it was.
            jSceneViewPanel.getSceneSelectionModel().addToSelectedObjects(new SceneObject[]{picked.get(0)},
                    isCtrlDown(modifiersEx));
        }
    }

    /**
     * Clears the selection of the view.
     */
    public void mouseClickReject(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates, int modifiersEx) {
        // The point and modifiers are ignored: a reject always clears the whole selection of the
        // view.
        jSceneViewPanel.getSceneSelectionModel().clearSelectedObjects();
    }

    /**
     * Selects the objects in the fence dragged.
     */
    public void mouseReleased(JSceneViewPanel<?, ?> jSceneViewPanel, Rectangle2D fence, int modifiersEx) {
        // A fence that holds no pickable object leaves the selection unchanged rather than
        // clearing it.
        List<SceneObject> picked = pickObjectsInFence(jSceneViewPanel, fence);
        if (!picked.isEmpty()) {
            jSceneViewPanel.getSceneSelectionModel().addToSelectedObjects(picked.toArray(new SceneObject[0]),
                    isCtrlDown(modifiersEx));
        }
    }

    /**
     * Marks the point as the tentative point of the view.
     */
    public void setTentativPoint(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates, int modifiersEx) {
        // Only views that implement TentativSupport and currently hold a tentative get the point;
        // in any other view the call does nothing.
        if (jSceneViewPanel instanceof TentativSupport && ((TentativSupport) jSceneViewPanel).getTentativ() != null) {
            ((TentativSupport) jSceneViewPanel).getTentativ().set(worldCoordinates, true);
            // Repaints so the new tentative point shows at once.
            jSceneViewPanel.revalidateRepaint();
        }
    }

    private static boolean isCtrlDown(int modifiersEx) {
        // Tests the extended modifier mask; for example CTRL_DOWN_MASK | BUTTON1_DOWN_MASK gives
        // true, BUTTON1_DOWN_MASK alone gives false.
        return (modifiersEx & InputEvent.CTRL_DOWN_MASK) != 0;
    }

    @Override
    public String toString() {
        // Adds the action's NAME in brackets when an action exists, otherwise just the simple
        // class name.
        return getClass().getSimpleName() + (Objects.nonNull(monitorAction) ? "[" + monitorAction.getValue(Action.NAME) + "]" : "");
    }
}
