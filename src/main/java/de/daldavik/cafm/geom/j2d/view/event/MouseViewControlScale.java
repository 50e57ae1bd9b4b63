package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.event.MouseWheelEvent;

/**
 * Zooms the view with the mouse wheel around the mouse position.
 */
public class MouseViewControlScale extends J2DViewControl {

    /** The zoom factor of one wheel notch. */
    public static final double STEP = 1.2;

    public MouseViewControlScale(J2DView j2DView) {
        super(j2DView);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        double rotation = e.getPreciseWheelRotation();
        // Skipped when another listener already consumed the wheel event.
        if (rotation != 0 && !e.isConsumed()) {
            // One notch away from the user (rotation -1) zooms by 1.2, one toward it by 1/1.2;
            // fractional rotations give fractional powers.
            getJComponent().zoom(e.getPoint(), Math.pow(STEP, -rotation));
            e.consume();
        }
    }
}
