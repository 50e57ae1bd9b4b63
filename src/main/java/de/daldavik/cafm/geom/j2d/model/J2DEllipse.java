/*
 * A leaf node that keeps its own copy of an ellipse, strokes it with whatever paint and stroke the
 * graphics holds, and reports its bounds through the parent's transform.
 */
package de.daldavik.cafm.geom.j2d.model;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * A leaf drawing the outline of an ellipse in the coordinates of its parent.
 */
public class J2DEllipse extends J2DLeaf {

    private final Ellipse2D ellipse;

    public J2DEllipse(Ellipse2D ellipse) {
        // Copied so later changes to the caller's ellipse cannot move this leaf.
        this.ellipse = (Ellipse2D) Objects.requireNonNull(ellipse).clone();
    }

    public Ellipse2D getEllipse() {
        // Returns a copy, so callers cannot change the stored ellipse.
        return (Ellipse2D) ellipse.clone();
    }

    @Override
    public void paint(Graphics2D g) {
        // An invisible leaf draws nothing.
        if (isVisible()) {
            Graphics2D graphics = (Graphics2D) g.create();
            try {
                graphics.draw(ellipse);
            } finally {
                graphics.dispose();
            }
        }
    }

    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        // The bounds ignore forCulling and do not include the stroke width.
        return getParentAffineTransform().createTransformedShape(ellipse).getBounds2D();
    }
}
