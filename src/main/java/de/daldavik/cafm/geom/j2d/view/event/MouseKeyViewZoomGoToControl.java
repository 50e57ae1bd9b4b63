package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.event.KeyEvent;

import javax.vecmath.Point3d;

/**
 * Zooms to {@link #getScale()} and moves the point clicked with Z held down into the middle of
 * the view.
 */
public class MouseKeyViewZoomGoToControl extends AbstractMouseKeyEventHandler {

    public MouseKeyViewZoomGoToControl(J2DView j2DView) {
        super(j2DView, KeyEvent.VK_Z);
    }

    /**
     * @return the zoom to go to; by default twice the current one
     */
    protected double getScale() {
        // E.g. a scale of 0.5 gives 1.0; each click doubles the zoom.
        return getJComponent().getScale() * 2.0;
    }

    @Override
    protected void mouseKeyAction(Point3d worldPoint) {
        // The scale is set first and the point centred second, so the point ends in the middle at
        // the new zoom.
        getJComponent().setScale(getScale());
        getJComponent().center(worldPoint);
    }
}
