package de.daldavik.cafm.geom.oda.opengGL.ui;

import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.painter.CanvasPaintListener;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The OpenGL canvas of an ODA view. The event handler draws the database; paint listeners draw
 * over it (e.g. a selection frame). Without an OpenGL context (e.g. before the panel is shown)
 * a display still runs the event handler, so the view and its queued updates stay current.
 */
public class OpenGLJPanel extends GLJPanel {

    private static final long serialVersionUID = -2451726364617707316L;

    /**
     * Transient fields are not serialized and are null in a deserialized panel.
     */
    private final transient JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;

    private final transient OpenGLEventHandler openGLEventHandler;

    private final transient List<CanvasPaintListener<OdaCanvasType>> paintListeners = new CopyOnWriteArrayList<>();

    public OpenGLJPanel(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OpenGLEventHandler openGLEventHandler) {
        // GLProfile.getDefault throws GLException without an OpenGL profile, so construction then
        // fails.
        super(new GLCapabilities(GLProfile.getDefault()));
        this.jOdaSceneViewPanel = Objects.requireNonNull(jOdaSceneViewPanel);
        this.openGLEventHandler = Objects.requireNonNull(openGLEventHandler);
        // Registered once here; the handler draws the database on every display.
        addGLEventListener(openGLEventHandler);
    }

    public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
        return jOdaSceneViewPanel;
    }

    public OdDbDatabase getOdDbDatabase() {
        return jOdaSceneViewPanel.getOdDbDatabase();
    }

    public SceneType getSceneType() {
        return jOdaSceneViewPanel.getSceneType();
    }

    public OpenGLEventHandler getOpenGLEventHandler() {
        return openGLEventHandler;
    }

    public void addPaintListener(CanvasPaintListener<OdaCanvasType> paintListener) {
        if (!paintListeners.contains(paintListener)) {
            paintListeners.add(paintListener);
        }
    }

    public void removePaintListener(CanvasPaintListener<OdaCanvasType> paintListener) {
        paintListeners.remove(paintListener);
    }

    @Override
    public void display() {
        // A realized panel has an OpenGL drawable and displays through JOGL.
        if (isRealized()) {
            super.display();
        } else {
            // Without a drawable the handler is called directly on the caller's thread; it does
            // not use the drawable argument.
            openGLEventHandler.display(this);
        }
    }

    /**
     * @return true while an animator draws the panel continuously
     */
    public boolean isAnimating() {
        GLAnimatorControl animator = getAnimator();
        return Objects.nonNull(animator) && animator.isAnimating();
    }

    /**
     * Stops the animator of the panel, if there is one.
     */
    public void stopAnimating() {
        GLAnimatorControl animator = getAnimator();
        if (Objects.nonNull(animator) && animator.isAnimating()) {
            animator.stop();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        try {
            // A GLException is caught so that the overlays below are still painted.
            super.paintComponent(g);
        } catch (GLException ex) {
            // Without OpenGL only the overlays are drawn.
        } finally {
            // In finally, so the listeners paint even when OpenGL fails; any other exception
            // propagates after they have painted.
            for (CanvasPaintListener<OdaCanvasType> paintListener : paintListeners) {
                if (paintListener.getCanvasTypes().contains(OdaCanvasType.GLJPanel)) {
                    // Each listener gets its own copy, so transforms or clips it sets do not reach
                    // the next listener or Swing; the copy is disposed even if the listener
                    // throws.
                    Graphics2D graphics2D = (Graphics2D) g.create();
                    try {
                        paintListener.paint2D(jOdaSceneViewPanel, OdaCanvasType.GLJPanel, graphics2D);
                    } finally {
                        graphics2D.dispose();
                    }
                }
            }
        }
    }
}
