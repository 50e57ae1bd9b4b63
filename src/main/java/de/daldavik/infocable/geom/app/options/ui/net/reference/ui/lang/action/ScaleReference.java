/*
 * Adds interactive scaling of a reference. Clicks in the scene view are passed to a lazily created
 * scale dialog. When the dialog is ready, its origin is converted to meters and passed, together
 * with the scale factor, to the caller's consumer, and the dialog is then reset for the next
 * scaling. One listener instance per action receives the dialog's status messages.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.ScaleDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.TransformType;

import java.awt.Component;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.vecmath.Point3d;

public class ScaleReference extends AbstractTransformAction {

    private static final long serialVersionUID = 5601021169960991176L;

    private final BiConsumer<Point3d, Double> transformConsumer;
    private final Component parent;

    public ScaleReference(final Component parent, final BiConsumer<Point3d, Double> transformConsumer) {
        // TransformType.Scale selects the transform this action represents in the base class.
        super(TransformType.Scale);

        this.parent = parent;

        this.transformConsumer = transformConsumer;
    }

    @Override
    protected AbstractTransformReferenceMouseMonitorListener createTransformMouseMonitorListener() {
        return getAbstractTransformMouseMonitorListener();
    }

    /**
     * Creates the listener lazily and keeps it in the inherited field, so the action and the
     * dialog's status callback share one listener.
     */
    private AbstractTransformReferenceMouseMonitorListener getAbstractTransformMouseMonitorListener() {
        if (Objects.isNull(transformMouseMonitorListener)) {
            transformMouseMonitorListener = new ScaleMouseMonitorListener();
        }
        return transformMouseMonitorListener;
    }

    private class ScaleMouseMonitorListener extends AbstractTransformReferenceMouseMonitorListener {

        private ScaleDialog scaleDialog;

        private ScaleMouseMonitorListener() {
            super(ScaleReference.this);
        }

        @Override
        public void mouseClickAccept(final JSceneViewPanel<?, ?> jSceneGraphViewPanel, final Point3d viewModelCoordinates, int modifiers) {

            // Each clicked point is passed to the dialog; scaling happens only once the dialog
            // reports that it is ready.
            getTransformDialog().setPoint(viewModelCoordinates);

            if (getTransformDialog().isReady()) {
                // A copy of the origin is taken, so initTransform below cannot change the point
                // already handed to the consumer.
                final Point3d origin = new Point3d(getTransformDialog().getOrigin());
                final double scale = getTransformDialog().getScale();


                // The origin is converted to meters using the panel it was clicked in; the scale
                // factor is passed on as it is.
                final Point3d originM = modelToMeter(jSceneGraphViewPanel, origin);

                transformConsumer.accept(originM, scale);

                // Resets the dialog so the following clicks define a new scaling.
                getTransformDialog().initTransform();
            }
        }

        @Override
        protected void visibleTransformDialog(boolean b) {
            getTransformDialog().setVisible(b);
        }


        /**
         * Built on first use and then reused. The dialog reports its status through the action's
         * single listener.
         */
        private ScaleDialog getTransformDialog() {
            if (Objects.isNull(scaleDialog)) {
                scaleDialog = new ScaleDialog(
                        parent,
                        s -> getAbstractTransformMouseMonitorListener().setStatus(s));
            }
            return scaleDialog;
        }
    }
}
