package de.daldavik.cafm.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.util.J2DUtil;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

/**
 * A substitution for one kind of node.
 */
public abstract class NodeExport implements Export.GraphicsSubstitution {

    /** The width of default strokes on the export, in pixels. */
    public static final float DEFAULT_STROKE_PIXELS = 0.5f;

    protected NodeExport() {
    }

    /**
     * Sets a thin stroke of {@link #DEFAULT_STROKE_PIXELS} at the zoom of the export.
     */
    protected void setDefaultStroke(Graphics2D graphics) {
        // Divided by the zoom so the stroke is 0.5 pixels after scaling; at zoom 2 it is 0.25
        // world units.
        graphics.setStroke(new BasicStroke((float) (DEFAULT_STROKE_PIXELS / J2DUtil.getZoom(graphics))));
    }
}
