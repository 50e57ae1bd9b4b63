/*
 * Shifts a point by the origin of the input's view bounds into a new point; (10, 20) with the view
 * at (100, 50) gives (110, 70).
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.awt.geom.Point2D;

public class SchemeUtil {

    public static Point2D.Double correctPointToView(Point2D.Double point, ComponentInput input) {
        double x = point.getX() + input.getBoundsOfView().getX();
        double y = point.getY() + input.getBoundsOfView().getY();

        return new Point2D.Double(x, y);
    }
}
