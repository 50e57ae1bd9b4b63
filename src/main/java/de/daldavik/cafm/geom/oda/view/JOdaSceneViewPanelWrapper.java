package de.daldavik.cafm.geom.oda.view;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsView;
import com.opendesign.core.OdGsViewImpl;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.opengGL.ui.OpenGLJPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;

/**
 * Gives an object that belongs to an ODA view the view's database, root, canvas and main view.
 */
public interface JOdaSceneViewPanelWrapper {

    /**
     * @return the view this object belongs to
     */
    JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel();

    /**
     * While no view is set, this and every other delegate below returns null, so callers must
     * check the result.
     */
    default OdDbDatabase getOdDbDatabase() {
        JOdaSceneViewPanel<?, ?> view = getJOdaSceneViewPanel();
        return Objects.isNull(view) ? null : view.getOdDbDatabase();
    }

    default OdaSceneRoot getOdaSceneRoot() {
        JOdaSceneViewPanel<?, ?> view = getJOdaSceneViewPanel();
        return Objects.isNull(view) ? null : view.getOdaSceneRoot();
    }

    default SceneType getSceneType() {
        JOdaSceneViewPanel<?, ?> view = getJOdaSceneViewPanel();
        return Objects.isNull(view) ? null : view.getSceneType();
    }

    default OpenGLJPanel getCanvas() {
        JOdaSceneViewPanel<?, ?> view = getJOdaSceneViewPanel();
        return Objects.isNull(view) ? null : view.getCanvas();
    }

    default OdGsView getMainOdGsView() {
        JOdaSceneViewPanel<?, ?> view = getJOdaSceneViewPanel();
        return Objects.isNull(view) ? null : view.getMainOdGsView();
    }

    default OdGsViewImpl getMainOdGsViewImpl() {
        JOdaSceneViewPanel<?, ?> view = getJOdaSceneViewPanel();
        return Objects.isNull(view) ? null : view.getMainOdGsViewImpl();
    }

    /**
     * Zooms the main view of the view to everything it shows. The caller holds the database lock
     * (e.g. before a display) and repaints.
     */
    default void zoomExtents() {
        OdGsView odGsView = getMainOdGsView();
        if (Objects.nonNull(odGsView)) {
            odGsView.zoomExtents();
        }
    }

    /**
     * @return the world point (z = 0 plane of the view) under the mouse, or null without view
     */
    default OdGePoint3d cnvMouseEventToWorld(OdGsView odGsView, MouseEvent mouseEvent) {
        // A missing view or event gives null rather than an exception.
        if (Objects.isNull(odGsView) || Objects.isNull(mouseEvent)) {
            return null;
        }
        // A device point is taken back to world coordinates through the inverse of the
        // world-to-device matrix; the device z is 0.
        return new OdGePoint3d(mouseEvent.getX(), mouseEvent.getY(), 0.0)
                .transformBy(odGsView.worldToDeviceMatrix().inverse());
    }

    /**
     * Converts a device (pixel) point into world coordinates on the view's target plane.
     */
    default OdGePoint3d cnvViewToWorld(OdGsViewImpl odGsViewImpl, Point viewPoint) {
        if (Objects.isNull(odGsViewImpl) || Objects.isNull(viewPoint)) {
            return null;
        }
        // Same mapping as for a mouse event, for a point the caller already has.
        return new OdGePoint3d(viewPoint.getX(), viewPoint.getY(), 0.0)
                .transformBy(odGsViewImpl.worldToDeviceMatrix().inverse());
    }

    /**
     * Compares two handles by value; null handles come first.
     */
    default int compare(OdDbHandle odDbHandle1, OdDbHandle odDbHandle2) {
        // Equal references, including two nulls, are equal before any null check runs.
        if (odDbHandle1 == odDbHandle2) {
            return 0;
        }
        if (Objects.isNull(odDbHandle1)) {
            return -1;
        }
        if (Objects.isNull(odDbHandle2)) {
            return 1;
        }
        // Handles are unsigned 64-bit values: with a signed compare, a handle above Long.MAX_VALUE
        // would sort before 1; unsigned it sorts after.
        return Long.compareUnsigned(odDbHandle1.ToUInt64(), odDbHandle2.ToUInt64());
    }
}
