/*
 * Pans the view by a middle-button drag without Shift: each drag event adds the pixel movement
 * since the previous event to the view translation. last holds that previous mouse point and is
 * null when no pan is running.
 */
package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Moves the view while it is dragged with the middle mouse button.
 */
public class MouseViewControlTranslate extends J2DViewControl {

    private Point last;

    public MouseViewControlTranslate(J2DView j2DView) {
        super(j2DView);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Every other press clears last, so a drag with another button, or with Shift held for box
        // zoom, does not pan.
        last = SwingUtilities.isMiddleMouseButton(e) && !e.isShiftDown() ? e.getPoint() : null;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (last != null) {
            Point3d translation = getJComponent().getTranslation();
            // Adds the pixel movement straight to the translation: a drag from (10,10) to (15,8)
            // adds 5 to x and -2 to y.
            translation.x += e.getX() - last.x;
            translation.y += e.getY() - last.y;
            getJComponent().setTranslation(translation);
            // Updating last keeps each step incremental instead of measuring from the press point
            // again.
            last = e.getPoint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        last = null;
    }
}
