package de.daldavik.cafm.geom.oda.view.event;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;
import de.daldavik.cafm.geom.oda.opengGL.ui.OpenGLJPanel;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.picking.OdaPicking;
import de.daldavik.cafm.geom.scene.entity.SceneType;

import java.util.Objects;

/**
 * A listener of the canvas of an ODA view, for key events or for mouse events. It installs
 * itself on the canvas while it is enabled; subclasses override the callbacks they need.
 */
public abstract class OdaAwtEventListener implements AwtEventListener {

    private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;

    private final AwtEventControl awtEventControl;

    /**
     * A new listener starts enabled and is not yet installed, so setEnabled(true) does nothing on
     * it; installListeners must be called once.
     */
    private boolean enabled = true;

    /**
     * Guards against adding the listener twice, which would deliver every event twice.
     */
    private boolean installed;

    protected OdaAwtEventListener(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, AwtEventControl awtEventControl) {
        this.jOdaSceneViewPanel = Objects.requireNonNull(jOdaSceneViewPanel);
        this.awtEventControl = Objects.requireNonNull(awtEventControl);
    }

    public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
        return jOdaSceneViewPanel;
    }

    @Override
    public JOdaSceneViewPanel<?, ?> getJComponent() {
        return jOdaSceneViewPanel;
    }

    public OpenGLJPanel getCanvas() {
        return jOdaSceneViewPanel.getCanvas();
    }

    public OdDbDatabase getOdDbDatabase() {
        return jOdaSceneViewPanel.getOdDbDatabase();
    }

    public OdaPicking getOdaPicking() {
        return jOdaSceneViewPanel.getOdaPicking();
    }

    public SceneType getSceneType() {
        return jOdaSceneViewPanel.getSceneType();
    }

    public AwtEventControl getAwtEventControl() {
        return awtEventControl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Installs ({@code true}) or removes ({@code false}) the listener on the canvas.
     */
    public void setEnabled(boolean enabled) {
        // Only a change of state acts; repeated calls with the same value do nothing.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                installListeners();
            } else {
                deInstallListeners();
            }
        }
    }

    /**
     * Adds this listener to the canvas: for key events also to the view, which may hold the
     * focus; for mouse events as mouse, motion and wheel listener.
     */
    public void installListeners() {
        // A disabled listener never installs itself, and a second install is ignored.
        if (enabled && !installed) {
            installed = true;
            OpenGLJPanel canvas = getCanvas();
            // Key events are taken from the view as well, since the view and not the canvas may
            // hold the focus.
            if (awtEventControl == AwtEventControl.KeyControl) {
                canvas.addKeyListener(this);
                jOdaSceneViewPanel.addKeyListener(this);
            } else {
                canvas.addMouseListener(this);
                canvas.addMouseMotionListener(this);
                canvas.addMouseWheelListener(this);
            }
        }
    }

    /**
     * Removes this listener from the canvas.
     */
    public void deInstallListeners() {
        // Every kind is removed whatever the control type; AWT ignores removing a listener that
        // was never added.
        if (installed) {
            installed = false;
            OpenGLJPanel canvas = getCanvas();
            canvas.removeKeyListener(this);
            jOdaSceneViewPanel.removeKeyListener(this);
            canvas.removeMouseListener(this);
            canvas.removeMouseMotionListener(this);
            canvas.removeMouseWheelListener(this);
        }
    }
}
