/*
 * Zooms the main view by a factor taken from the wheel rotation, then shifts the view so the world
 * point under the mouse is where it was. The work runs under the database write lock and a memory
 * transaction, and the canvas is redrawn afterwards.
 */
package de.daldavik.cafm.geom.oda.view.event.zoom;

import com.opendesign.core.OdGsView;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Zooms an ODA view with the mouse wheel; the point under the mouse stays where it is.
 */
public class OdaMouseWheelZoom extends OdaAwtEventListener {

    /** Zoom factor of one wheel notch. */
    private static final double ZOOM_STEP = 1.2;

    public OdaMouseWheelZoom(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        super(jOdaSceneViewPanel, AwtEventControl.MouseControl);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent evt) {
        OdGsView view = getJOdaSceneViewPanel().getMainOdGsView();
        if (Objects.isNull(view)) {
            return;
        }
        // One notch up (rotation -1) gives 1.2, one notch down gives 1/1.2 ≈ 0.833; fractional
        // rotations give factors in between.
        double factor = Math.pow(ZOOM_STEP, -evt.getPreciseWheelRotation());
        try (AutoCloseable lock = OdaLock.writeLock(getOdDbDatabase());
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            Point2D mouse = evt.getPoint();
            // Must be read before the zoom; comparing it with the point after gives the drift to
            // undo.
            Point3d before = getJOdaSceneViewPanel().cnvViewToWorld(mouse);
            view.zoom(factor);
            Point3d after = getJOdaSceneViewPanel().cnvViewToWorld(mouse);
            // Moving camera and target by before minus after puts the original world point back
            // under the cursor.
            OdaViewShift.shift(view, before.x - after.x, before.y - after.y);
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
        // Runs after the try, so the canvas is redrawn even when the zoom failed and was only
        // logged.
        getCanvas().display();
    }
}
