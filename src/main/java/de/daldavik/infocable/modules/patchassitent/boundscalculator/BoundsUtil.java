package de.daldavik.infocable.modules.patchassitent.boundscalculator;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Hilfsmethoden, um Bounds als <code>Dimension</code> (Breite / Höhe)
 * bzw. nur die X / Y Werte als Punkt zu bekommen.
 */
public class BoundsUtil {

    /**
     * The casts truncate toward zero, so a width of 979.9 becomes 979; fractions are dropped, not
     * rounded.
     */
    public static Dimension castToDimension(Rectangle2D.Double bounds){
        int width = (int) bounds.getWidth();
        int height = (int) bounds.getHeight();

        return new Dimension(width,height);
    }

    /**
     * Returns a new point, so changing it does not move the rectangle.
     */
    public static Point2D.Double getLocation(Rectangle2D.Double bounds){
        return new Point2D.Double(bounds.getX(), bounds.getY());
    }


}
