/*
 * Computes a circle that encloses a port node. The radius is half the larger side of the node's
 * bounds, scaled by 1.5, and the circle is centred on the node's middle point. Instances come from
 * CircleAroundPortCalculatorFactory.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class CircleAroundPortCalculator {

    protected CircleAroundPortCalculator(){}

    /**
     * The caller must pass a node whose getBounds2D(false) returns a Rectangle2D.Double, or the
     * cast throws ClassCastException. For example, bounds of 20 by 10 give a radius of 10, scaled
     * to 15, so the result is a 30 by 30 box whose top-left corner is at (middleX - 15, middleY -
     * 15).
     */
    public Ellipse2D calculateCircle(J2DServerPortNode portNode) {

        final Point2D middlePoint = portNode.getMiddlePoint();

        double radius = calculateRadius((Rectangle2D.Double)portNode.getBounds2D(false));
        radius = radius * 1.5;
        Ellipse2D circle = new Ellipse2D.Double(
                middlePoint.getX() - radius,
                middlePoint.getY() - radius,
                radius * 2,
                radius * 2);
        return circle;
    }

    /**
     * Using the larger side means the circle covers both the width and the height of the port.
     */
    private double calculateRadius(Rectangle2D.Double bounds) {
        if (bounds.getWidth() >= bounds.getHeight())
            return bounds.getWidth() / 2;
        else
            return bounds.getHeight() / 2;
    }
}
