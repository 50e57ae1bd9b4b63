/*
 * Draws a supplied Graphics2DPaintable on the model foreground layer of 2D views. validateJ2DView
 * and invalidateJ2DView attach or detach this listener and force a repaint. Each paint pass asks
 * the supplier anew, so the drawing follows whatever the supplier currently returns.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;
import de.daldavik.cafm.geom.scene.view.painter.AbstractCanvasPaintListener;

import java.awt.Component;
import java.awt.Graphics2D;
import java.util.Optional;
import java.util.function.Supplier;

public class J2DViewGraphics2DPainter extends AbstractCanvasPaintListener<J2DCanvasType> {

    private final Supplier<Graphics2DPaintable> paintable2DSupplier;

    public J2DViewGraphics2DPainter(Supplier<Graphics2DPaintable> supplier) {
        super(J2DCanvasType.MODEL_FOREGROUND);
        // A null supplier becomes one that yields null, so paint2D runs only the inherited
        // painting.
        paintable2DSupplier = Optional.ofNullable(supplier).orElse(() -> null);
    }

    public void validateJ2DView(Component c) {
        // Components that are not a J2DView are ignored, here and in invalidateJ2DView.
        if (c instanceof J2DView) {
            ((J2DView) c).addPaintListener(this);
            ((J2DView) c).revalidateRepaint();
        }
    }

    public void invalidateJ2DView(Component c) {
        if (c instanceof J2DView) {
            ((J2DView) c).removePaintListener(this);
            ((J2DView) c).revalidateRepaint();
        }
    }

    @Override
    public void paint2D(JSceneViewPanel<?, ?> jSceneViewPanel, J2DCanvasType j2DCanvasType, Graphics2D g) {
        super.paint2D(jSceneViewPanel, j2DCanvasType, g);
        Optional.ofNullable(paintable2DSupplier.get())
                .ifPresent(paintable -> {
                    // Paints on a copy of the graphics context, so transform, clip or colour
                    // changes made by the paintable do not carry over into g.
                    final Graphics2D g2d2 = (Graphics2D) g.create();
                    paintable.paint(g2d2);
                });
    }

}
