/*
 * Turns the main view about its own line of sight while the mouse circles the canvas center. A
 * shifted middle press stores the press point in last. Each drag takes the angle change from last
 * to the new point, rotates the up vector under the database write lock, stores the new point and
 * redisplays. Any release clears last, so later drags do nothing until the next shifted middle
 * press.
 */
package de.daldavik.cafm.geom.oda.view.event.transform;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGsView;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Rotates an ODA view about its viewing direction by dragging with the middle mouse button while
 * the shift key is held: the angle follows the mouse around the center of the canvas.
 */
public class OdaRotateByMouse extends OdaAwtEventListener {

    /**
     * Previous mouse point of an active rotation; null when none is running, which makes
     * mouseDragged ignore drags started any other way.
     */
    private Point last;

    public OdaRotateByMouse(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        super(jOdaSceneViewPanel, AwtEventControl.MouseControl);
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        // A middle press without shift is left to OdaViewMouseTranslation, so one drag never both
        // pans and rotates.
        if (SwingUtilities.isMiddleMouseButton(evt) && evt.isShiftDown()) {
            last = evt.getPoint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (Objects.isNull(last)) {
            return;
        }
        OdGsView view = getJOdaSceneViewPanel().getMainOdGsView();
        if (Objects.nonNull(view)) {
            // Angles are measured around the canvas center in pixels, e.g. (400, 300) on an 800 by
            // 600 canvas.
            double cx = getCanvas().getWidth() / 2.0;
            double cy = getCanvas().getHeight() / 2.0;
            // Device y points down, so the screen angle is measured with y negated.
            double before = Math.atan2(cy - last.y, last.x - cx);
            // Example: last at (500, 300) and the mouse at (400, 200) give before = atan2(0, 100)
            // = 0 and after = atan2(100, 0) = π/2, so the rotation angle is -π/2.
            double after = Math.atan2(cy - evt.getY(), evt.getX() - cx);
            try (AutoCloseable lock = OdaLock.writeLock(getOdDbDatabase());
                    OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                // The axis runs from the target toward the position, so position and target stay
                // where they are and only the roll changes.
                OdGeVector3d direction = view.position().subtract(view.target());
                OdGeMatrix3d rotation = new OdGeMatrix3d().setToRotation(before - after, direction);
                OdGeVector3d up = view.upVector().transformBy(rotation);
                // Position, target and field size are passed back unchanged, so center and zoom
                // are kept.
                view.setView(view.position(), view.target(), up, view.fieldWidth(), view.fieldHeight());
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
            // Advanced even when the update threw, so the next drag event turns only by its own
            // increment.
            last = evt.getPoint();
            getCanvas().display();
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        // Any button's release ends the rotation.
        last = null;
    }
}
