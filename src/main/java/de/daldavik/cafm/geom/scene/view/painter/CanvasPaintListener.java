package de.daldavik.cafm.geom.scene.view.painter;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collection;

/**
 * Paints on the canvas of a scene view at the stages given by its canvas types.
 *
 * @param <T> type of the canvas stages of the view
 */
public interface CanvasPaintListener<T> {

    /**
     * The stages this listener paints at; paint2D gets one of them as canvasType.
     */
    Collection<T> getCanvasTypes();

    void paint2D(JSceneViewPanel<?, ?> jSceneViewPanel, T canvasType, Graphics2D graphics2D);

    /**
     * @return the color of selection frames
     */
    default Color getSelectionColor() {
        // A new Color is made on each call. Override it to change the frame color for one
        // listener.
        return new Color(0, 120, 215);
    }
}
