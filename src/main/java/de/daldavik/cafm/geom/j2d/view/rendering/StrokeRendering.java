package de.daldavik.cafm.geom.j2d.view.rendering;

/**
 * Whether lines are drawn with their line types (dashes) or solid.
 */
public enum StrokeRendering {
    /**
     * ON stands for the option value true and OFF for false.
     */
    RENDER_STROKE_ON,
    RENDER_STROKE_OFF
}
