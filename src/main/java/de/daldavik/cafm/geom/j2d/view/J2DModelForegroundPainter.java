package de.daldavik.cafm.geom.j2d.view;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;
import de.daldavik.cafm.geom.scene.view.painter.AbstractCanvasPaintListener;

import java.awt.Graphics2D;

/**
 * Paints groups of nodes over the model, each group with its own attributes (e.g. marked nodes).
 */
public abstract class J2DModelForegroundPainter extends AbstractCanvasPaintListener<J2DCanvasType> {

    protected J2DModelForegroundPainter() {
        super(J2DCanvasType.MODEL_FOREGROUND);
    }

    /**
     * @return the groups of nodes to paint on the view
     */
    public abstract J2DAttributableStream[] getNodes(J2DView view);

    @Override
    public void paint2D(JSceneViewPanel<?, ?> jSceneViewPanel, J2DCanvasType canvasType, Graphics2D graphics2D) {
        super.paint2D(jSceneViewPanel, canvasType, graphics2D);
        // Panels that are not a J2DView get only the superclass painting.
        if (jSceneViewPanel instanceof J2DView) {
            J2DAttributableStream[] streams = getNodes((J2DView) jSceneViewPanel);
            if (streams != null) {
                // Groups are painted in array order, so later groups cover earlier ones. A null
                // array is skipped, but a null element throws a NullPointerException.
                for (J2DAttributableStream stream : streams) {
                    // The graphics is in world coordinates here. paintWithAttributes works on a
                    // copy per node, so one group's attributes do not reach the next.
                    stream.getJ2DNodes().forEach(
                            node -> J2DUtil.paintWithAttributes(graphics2D, node, stream.getAttributes()));
                }
            }
        }
    }
}
