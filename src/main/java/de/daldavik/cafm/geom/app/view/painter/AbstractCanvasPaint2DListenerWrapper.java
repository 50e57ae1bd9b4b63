package de.daldavik.cafm.geom.app.view.painter;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;
import de.daldavik.cafm.geom.scene.view.painter.AbstractCanvasPaintListener;

import java.awt.Component;
import java.awt.Graphics2D;

/**
 * A paint listener that is added to and removed from the canvas of Java2D views and paints on
 * one stage of them.
 */
public abstract class AbstractCanvasPaint2DListenerWrapper extends AbstractCanvasPaintListener<J2DCanvasType> {

    /**
     * The canvas type chooses the stage this listener paints on.
     */
    protected AbstractCanvasPaint2DListenerWrapper(J2DCanvasType canvasType) {
        super(canvasType);
    }

    /**
     * Paints on the canvas of the view.
     */
    protected abstract void paintOnCanvas2D(JSceneViewPanel<?, ?> jSceneViewPanel, J2DCanvasType canvasType,
            Graphics2D graphics2D);

    @Override
    public void paint2D(JSceneViewPanel<?, ?> jSceneViewPanel, J2DCanvasType canvasType, Graphics2D graphics2D) {
        // The superclass paint runs first, then the subclass paints over it.
        super.paint2D(jSceneViewPanel, canvasType, graphics2D);
        paintOnCanvas2D(jSceneViewPanel, canvasType, graphics2D);
    }

    /**
     * Starts painting on the canvas if it is a Java2D view.
     */
    public void addCanvasPaintListener(Component canvas) {
        // Canvases that are not Java2D views are ignored. The repaint shows the change at once.
        if (canvas instanceof J2DView) {
            ((J2DView) canvas).addPaintListener(this);
            canvas.repaint();
        }
    }

    public void removeCanvasPaintListener(Component canvas) {
        if (canvas instanceof J2DView) {
            ((J2DView) canvas).removePaintListener(this);
            canvas.repaint();
        }
    }
}
