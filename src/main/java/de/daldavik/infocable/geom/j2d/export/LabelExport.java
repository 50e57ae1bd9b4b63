/*
 * Reads the current drawing color when an export substitutes a label: white and yellow are set to
 * black, every other color is kept, and the node itself is not inspected.
 */
package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.Export;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Replaces white and yellow label colors by black for export.
 */
public class LabelExport implements Export.GraphicsSubstitution {


    
    @Override
    public void substitute(Graphics2DPaintable node, Graphics2D graphics) {
        Color c = graphics.getColor();
        if (c.equals(Color.WHITE)) {
            graphics.setColor(Color.BLACK);
        } else 
        if (c.equals(Color.YELLOW)) {
            graphics.setColor(Color.BLACK);
        }
    }
}
