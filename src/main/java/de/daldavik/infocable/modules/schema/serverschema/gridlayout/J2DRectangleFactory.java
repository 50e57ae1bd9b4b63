package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import java.awt.geom.Rectangle2D;

/**
 * Creates the cells of the grid a server scheme's lines are routed on.
 */
public class J2DRectangleFactory {

    /**
     * Only the static factory method is used; no instance is created.
     */
    private J2DRectangleFactory() {
    }

    /**
     * A free cell with its upper left corner at (x, y); no flag is set.
     */
    public static J2DRectangleServerSchema createGridRectangleNode(double x, double y, double width, double height) {
        // The cell spans x to x + width and y to y + height.
        return new J2DRectangleServerSchema(new Rectangle2D.Double(x, y, width, height));
    }
}
