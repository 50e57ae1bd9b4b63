package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.event.KeyEvent;

import javax.vecmath.Point3d;

/**
 * Moves the point clicked with G held down into the middle of the view.
 */
public class MouseKeyViewGoToControl extends AbstractMouseKeyEventHandler {

    public MouseKeyViewGoToControl(J2DView j2DView) {
        super(j2DView, KeyEvent.VK_G);
    }

    @Override
    protected void mouseKeyAction(Point3d worldPoint) {
        goTo(worldPoint);
    }

    /**
     * Separate from mouseKeyAction so a subclass can replace only the move.
     */
    protected void goTo(Point3d worldPoint) {
        getJComponent().center(worldPoint);
    }
}
