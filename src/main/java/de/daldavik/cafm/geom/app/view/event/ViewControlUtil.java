/*
 * Finds the controls of a Java2D view by class among its AWT event listeners, then either shows or
 * hides each match or removes each match from the view. A view may hold several controls of one
 * class, and every match is affected. Because isInstance is used, subclasses of the given class
 * match too.
 */
package de.daldavik.cafm.geom.app.view.event;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.event.J2DViewPaintControl;
import de.daldavik.cafm.geom.j2d.view.event.ViewControlMousePosition;
import de.daldavik.cafm.geom.j2d.view.event.ViewControlOrigin;
import de.daldavik.cafm.geom.j2d.view.event.ViewControlRuler;

import java.util.Arrays;

/**
 * Shows, hides and removes the standard controls of a Java2D view: origin, ruler and mouse
 * position.
 */
public final class ViewControlUtil {

    private ViewControlUtil() {
    }

    public static void setOriginVisible(J2DView j2DView, boolean visible) {
        setVisible(j2DView, ViewControlOrigin.class, visible);
    }

    public static void setRulerVisible(J2DView j2DView, boolean visible) {
        setVisible(j2DView, ViewControlRuler.class, visible);
    }

    public static void removeOrigin(J2DView j2DView) {
        remove(j2DView, ViewControlOrigin.class);
    }

    public static void removeRuler(J2DView j2DView) {
        remove(j2DView, ViewControlRuler.class);
    }

    public static void removeMousePosition(J2DView j2DView) {
        remove(j2DView, ViewControlMousePosition.class);
    }

    /**
     * The bound allows only paint controls, since only they can be shown or hidden; this is also
     * what makes the cast inside the stream sound.
     */
    private static void setVisible(J2DView j2DView, Class<? extends J2DViewPaintControl> controlClass, boolean visible) {
        Arrays.stream(j2DView.getAwtEventListeners()).filter(controlClass::isInstance)
                .forEach(control -> ((J2DViewPaintControl) control).setVisible(visible));
    }

    /**
     * Each match is removed through the view itself rather than from the listener array, so the
     * view's own removal handling runs for it.
     */
    private static void remove(J2DView j2DView, Class<? extends AwtEventListener> controlClass) {
        Arrays.stream(j2DView.getAwtEventListeners()).filter(controlClass::isInstance)
                .forEach(j2DView::removeAwtEventListener);
    }
}
