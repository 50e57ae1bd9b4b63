/*
 * Adds interactive rotation of a reference. One mouse listener is created lazily and passes each
 * clicked model point to a rotate dialog. Once the dialog reports that it is ready, its pivot is
 * converted to meters and handed, with the angle, to the consumer supplied by the caller, and the
 * dialog is reset for the next rotation. The dialog's status messages are routed to the shared
 * listener.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.RotateDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.TransformType;

import java.awt.Component;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.vecmath.Point3d;

public class RotateReference extends AbstractTransformAction {

    private static final long serialVersionUID = -6314643573864093435L;

    private final BiConsumer<Point3d, Double> transformConsumer;
    private final Component parent;

    public RotateReference(final Component parent,
                           final BiConsumer<Point3d, Double> transformConsumer) {
        // TransformType.Rotate tells the base action which transform this action performs.
        super(TransformType.Rotate);

        this.parent = parent;
        this.transformConsumer = transformConsumer;
    }


    @Override
    protected AbstractTransformReferenceMouseMonitorListener createTransformMouseMonitorListener() {
        return getAbstractTransformMouseMonitorListener();
    }

    /**
     * Creates the listener on first use and stores it in the inherited field, so every later call,
     * including the dialog's status callback, gets the same instance.
     */
    private AbstractTransformReferenceMouseMonitorListener getAbstractTransformMouseMonitorListener() {
        if (Objects.isNull(transformMouseMonitorListener)) {
            transformMouseMonitorListener = new RotateMouseMonitorListener();
        }
        return transformMouseMonitorListener;
    }

    private class RotateMouseMonitorListener extends AbstractTransformReferenceMouseMonitorListener {

        private RotateDialog rotateDialog;

        private RotateMouseMonitorListener() {
            super(RotateReference.this);
        }

        @Override
        public void mouseClickAccept(final JSceneViewPanel<?, ?> jSceneGraphViewPanel, final Point3d viewModelCoordinates, int modifiers) {

            // Every click is passed to the dialog; the rotation is applied only once the dialog
            // has collected enough input to report isReady.
            getTransformDialog().setPoint(viewModelCoordinates);

            if (getTransformDialog().isReady()) {
                // The pivot is copied, so resetting the dialog afterwards cannot change the point
                // that was passed to the consumer.
                final Point3d pivot = new Point3d(getTransformDialog().getPivot());
                final double angle = getTransformDialog().getAngle();

                // Only the pivot is converted from view model coordinates to meters; the angle is
                // passed through unchanged.
                final Point3d pivotM = modelToMeter(jSceneGraphViewPanel, pivot);

                transformConsumer.accept(pivotM, angle);

                // Resets the dialog after each applied rotation, so the next click starts a new
                // one.
                getTransformDialog().initTransform();
            }
        }

        @Override
        protected void visibleTransformDialog(boolean b) {
            getTransformDialog().setVisible(b);
        }


        /**
         * The dialog is built on first use with this action's parent as its owner. Its status
         * callback goes through the outer lazy getter and so reaches the listener shared by the
         * whole action.
         */
        private RotateDialog getTransformDialog() {
            if (Objects.isNull(rotateDialog)) {
                rotateDialog = new RotateDialog(
                        parent,
                        s -> getAbstractTransformMouseMonitorListener().setStatus(s));
            }

            return rotateDialog;
        }
    }
}
