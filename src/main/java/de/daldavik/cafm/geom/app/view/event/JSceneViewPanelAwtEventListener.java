package de.daldavik.cafm.geom.app.view.event;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;

import java.awt.Component;
import java.util.Objects;

/**
 * A control of a scene view. Once added to its view it listens to the key events
 * ({@link AwtEventControl#KeyControl}) or the mouse events ({@link AwtEventControl#MouseControl})
 * of the canvas; without an event control it only serves the popup menu.
 */
public class JSceneViewPanelAwtEventListener implements AwtEventListener {

    private final JSceneViewPanel<?, ?> jSceneViewPanel;
    private final AwtEventControl awtEventControl;
    private boolean installed;

    public JSceneViewPanelAwtEventListener(JSceneViewPanel<?, ?> jSceneViewPanel, AwtEventControl awtEventControl) {
        // A view is required; a null control is allowed and then installs nothing.
        this.jSceneViewPanel = Objects.requireNonNull(jSceneViewPanel);
        this.awtEventControl = awtEventControl;
    }

    @Override
    public JSceneViewPanel<?, ?> getJComponent() {
        return jSceneViewPanel;
    }

    public AwtEventControl getAwtEventControl() {
        return awtEventControl;
    }

    @Override
    public void addNotify() {
        installListeners();
    }

    @Override
    public void removeNotify() {
        deInstallListeners();
    }

    /**
     * Starts listening to the canvas of the view.
     */
    public void installListeners() {
        // The flag keeps AWT from getting the listener twice, which would deliver every event
        // twice.
        if (!installed && awtEventControl != null) {
            Component canvas = jSceneViewPanel.getCanvas();
            // Any control other than KeyControl gets the mouse listeners.
            if (awtEventControl == AwtEventControl.KeyControl) {
                canvas.addKeyListener(this);
                canvas.addFocusListener(this);
            } else {
                canvas.addMouseListener(this);
                canvas.addMouseMotionListener(this);
                canvas.addMouseWheelListener(this);
            }
            installed = true;
        }
    }

    /**
     * Stops listening to the canvas of the view.
     */
    public void deInstallListeners() {
        if (installed) {
            // All five kinds are removed whatever was added; removing a listener that is not
            // registered does nothing in AWT.
            Component canvas = jSceneViewPanel.getCanvas();
            canvas.removeKeyListener(this);
            canvas.removeFocusListener(this);
            canvas.removeMouseListener(this);
            canvas.removeMouseMotionListener(this);
            canvas.removeMouseWheelListener(this);
            installed = false;
        }
    }

    public boolean isInstalled() {
        return installed;
    }
}
