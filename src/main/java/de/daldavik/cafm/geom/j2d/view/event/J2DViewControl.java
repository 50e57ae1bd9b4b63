/*
 * Base of the Java2D view controls: it narrows the component to a J2DView and registers this one
 * object as the mouse, motion, wheel, key and focus listener of that view, so a subclass only
 * overrides the event methods it needs. The installed flag makes installing and removing
 * repeatable: a second install adds nothing, and a removal without a prior install does nothing.
 */
package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.app.view.event.JSceneViewPanelAwtEventListener;
import de.daldavik.cafm.geom.j2d.view.J2DView;

/**
 * A control of a Java2D view listening to its mouse and key events while it belongs to the view.
 */
public abstract class J2DViewControl extends JSceneViewPanelAwtEventListener {

    /**
     * Set only after all five registrations and cleared only after all five removals, so it stays
     * in step with what the view actually holds.
     */
    private boolean installed;

    protected J2DViewControl(J2DView j2DView) {
        super(j2DView, null);
    }

    @Override
    public J2DView getJComponent() {
        return (J2DView) super.getJComponent();
    }

    @Override
    public void installListeners() {
        // Guarding here keeps a repeated install from registering this object a second time, which
        // would deliver each event to it once per registration.
        if (!installed) {
            J2DView view = getJComponent();
            view.addMouseListener(this);
            view.addMouseMotionListener(this);
            view.addMouseWheelListener(this);
            view.addKeyListener(this);
            view.addFocusListener(this);
            installed = true;
        }
    }

    @Override
    public void deInstallListeners() {
        if (installed) {
            J2DView view = getJComponent();
            view.removeMouseListener(this);
            view.removeMouseMotionListener(this);
            view.removeMouseWheelListener(this);
            view.removeKeyListener(this);
            view.removeFocusListener(this);
            installed = false;
        }
    }

    @Override
    public boolean isInstalled() {
        return installed;
    }
}
