package de.daldavik.cafm.geom.j2d.model;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * Line attributes with a width in screen pixels, which stays the same at every zoom.
 */
public class J2DLineAttributes {

    /** The dash patterns of the line styles, in pixels; style 0 is solid. */
    private static final float[][] DASHES = {null, {6f, 4f}, {2f, 3f}, {8f, 3f, 2f, 3f}, {12f, 6f},
        {8f, 3f, 2f, 3f, 2f, 3f}, {1f, 4f}, {10f, 3f, 1f, 3f}};

    private final float width;
    private final int style;

    public J2DLineAttributes() {
        this(1, 0);
    }

    /**
     * @param width the width in pixels
     * @param style the line style, 0 for a solid line
     */
    public J2DLineAttributes(int width, int style) {
        this.width = width;
        this.style = style;
    }

    public float getWidth() {
        return width;
    }

    public int getStyle() {
        return style;
    }

    /**
     * @param scale the zoom of the view (pixels per world unit)
     * @return a stroke in world units that is {@link #getWidth()} pixels wide at that zoom
     */
    public Stroke getStroke(double scale) {
        // A zero or negative zoom counts as 1, so the divisions below never divide by zero.
        double s = scale > 0 ? scale : 1.0;
        // floorMod wraps any style into the table, negative ones too: with 8 entries, style 9
        // gives entry 1 and style -1 gives entry 7.
        float[] pattern = DASHES[Math.floorMod(style, DASHES.length)];
        if (pattern == null) {
            // Dividing by the zoom keeps the width fixed in pixels: 2 pixels at zoom 4 is 0.5
            // world units.
            return new BasicStroke((float) (width / s), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        }
        // The pattern is scaled into a new array so the shared table keeps its pixel values; at
        // zoom 2, {6, 4} becomes {3, 2} world units.
        float[] dash = new float[pattern.length];
        for (int i = 0; i < dash.length; i++) {
            dash[i] = (float) (pattern[i] / s);
        }
        return new BasicStroke((float) (width / s), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
    }
}
