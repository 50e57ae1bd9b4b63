package de.daldavik.cafm.geom.j2d.model.properties;

import java.awt.Graphics2D;

/**
 * Something that paints itself on a Java2D graphics.
 */
public interface Graphics2DPaintable {

    /**
     * Paints in the current coordinates of g.
     */
    void paint(Graphics2D g);
}
