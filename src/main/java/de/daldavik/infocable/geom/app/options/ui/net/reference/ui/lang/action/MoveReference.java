package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.MovePoint;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.TransformType;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

import javax.vecmath.Point3d;

/**
 * The <code>MoveReference</code> class extends the {@link AbstractTransformAction} to provide functionality 
 * for moving a reference (such as a DXF drawing) within a scene graph view panel. The class tracks the movement of 
 * a reference from a starting point to an end point, and notifies a consumer of the move transformation.
 * 
 */
public class MoveReference extends AbstractTransformAction {

    private static final long serialVersionUID = 6654545867086248718L;

    /**
     * Called once per completed pair of clicks with the offset converted to meters.
     */
    private final Consumer<Point3d> transformConsumer;

    private MovePoint movePoint;

    private Point3d first;

    private Point3d second;

    /**
     * Constructs a <code>MoveReference</code> with the given transformation consumer.
     *
     * @param transformConsumer A consumer that accepts a {@link Point3d} representing the move transformation.
     */
    public MoveReference(Consumer<Point3d> transformConsumer) {
        super(TransformType.Move);
        this.transformConsumer = transformConsumer;
    }

    /**
     * Creates or returns the existing mouse monitor listener for detecting mouse clicks and tracking the move transformation.
     *
     * @return The move reference mouse monitor listener.
     */
    @Override
    protected AbstractTransformReferenceMouseMonitorListener createTransformMouseMonitorListener() {
        // The listener is created once and reused, so its click state lives on the outer action
        // fields.
        if (Objects.isNull(transformMouseMonitorListener)) {
            transformMouseMonitorListener = new MoveReferenceMouseMonitorListener();
        }
        return transformMouseMonitorListener;
    }

    /**
     * A mouse monitor listener that tracks mouse clicks to capture the start and end points for the move transformation.
     */
    private class MoveReferenceMouseMonitorListener extends AbstractTransformReferenceMouseMonitorListener {

        private MoveReferenceMouseMonitorListener() {
            super(MoveReference.this);
        }

        /**
         * Called when monitoring of view events starts. Sets the initial move point state.
         *
         * @param sceneGraphViewPanels The collection of scene graph view panels being monitored.
         */
        @Override
        protected void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> sceneGraphViewPanels) {
            super.viewMonitoringStarted(sceneGraphViewPanels);
            // Every new monitoring session starts by waiting for the first point.
            movePoint = MovePoint.First;
            setStatus(movePoint.getStatus());
        }

        /**
         * Called when monitoring of view events stops. Resets the first and second points of the move transformation.
         *
         * @param sceneGraphViewPanels The collection of scene graph view panels being monitored.
         */
        @Override
        protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> sceneGraphViewPanels) {
            super.viewMonitoringStopped(sceneGraphViewPanels);
            // Clearing the points means a stop between clicks discards a half-finished move.
            first = null;
            second = null;
        }

        /**
         * Handles mouse clicks to record the first and second points of the move transformation.
         * 
         * @param jSceneGraphViewPanel The view panel where the mouse click occurred.
         * @param viewModelCoordinates The coordinates of the click in the view's model space.
         * @param modifiers The modifiers associated with the click (e.g., shift, ctrl).
         */
        @Override
        public void mouseClickAccept(JSceneViewPanel<?, ?> jSceneGraphViewPanel, Point3d viewModelCoordinates, int modifiers) {
            // Two clicks make one move; after the second click the state returns to First so the
            // next pair starts a new move.
            switch (movePoint) {
                case First:
                    first = new Point3d(viewModelCoordinates);
                    movePoint = MovePoint.Second;
                    setStatus(movePoint.getStatus());
                    break;
                case Second:
                    second = new Point3d(viewModelCoordinates);

                    // Offset is second minus first: clicks at (2,3,0) and (5,7,0) give (3,4,0) in
                    // model units.
                    Point3d distance = new Point3d(second);
                    distance.sub(first);

                    // The offset is converted with the clicked panel, because model units may
                    // differ from meters.
                    Point3d distanceM = modelToMeter(jSceneGraphViewPanel, distance);
                    transformConsumer.accept(distanceM);

                    movePoint = MovePoint.First;
                    setStatus(movePoint.getStatus());
                    break;
                default:
                    break;
            }
        }

        /**
         * Does nothing; moving has no transformation dialog.
         *
         * @param visiable Whether the dialog should be visible.
         */
        @Override
        protected void visibleTransformDialog(boolean visiable) {
        }
    }
}
