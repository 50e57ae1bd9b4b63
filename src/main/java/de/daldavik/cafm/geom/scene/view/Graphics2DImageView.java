package de.daldavik.cafm.geom.scene.view;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A view that paints its model through Java2D, e.g. into an image.
 */
public interface Graphics2DImageView {

    /**
     * @return the transform from world coordinates to the view
     */
    AffineTransform getTransform();

    /**
     * Paints the model with the view transform already applied to the graphics.
     */
    void drawImage(Graphics2D graphics2D);
}
