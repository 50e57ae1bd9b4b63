package de.daldavik.cafm.geom.j2d.view.painter;

/**
 * The stages at which paint listeners paint on a Java2D view: in view (pixel) coordinates behind
 * and in front of the model, and in world coordinates behind and in front of the model.
 */
public enum J2DCanvasType {
    VIEW_BACKGROUND,
    MODEL_BACKGROUND,
    MODEL_FOREGROUND,
    /**
     * The stage the controls here paint on, above the model in pixel coordinates.
     */
    VIEW_FOREGROUND
}
