/*
 * Picks the start point of a port's connecting line on the rectangle that a
 * RectangleAroundPortCalculator builds around the port node. For HORIZONTAL components the start
 * lies on the rectangle's vertical centre line, at the horizontal edge chosen by comparing the
 * target's y with the centre y. For VERTICAL components it lies on the horizontal centre line, at
 * the vertical edge chosen by comparing the target's x with the centre x. The rectangle calculator
 * is injected by setter and must be set before calculateSource is called.
 */
package de.daldavik.infocable.modules.patchassitent.linecalculator;

import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.markers.RectangleAroundPortCalculator;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LineSourceCalculator implements SourceCalculatorPatchAssistent {
    private final PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType;
    /**
     * Not set by the constructor; it stays null until setRectangleCalculator runs, yet
     * calculateSource dereferences it unconditionally.
     */
    private RectangleAroundPortCalculator rectangleCalculator;

    public LineSourceCalculator(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        this.patchAssistentComponentType = patchAssistentComponentType;
    }

    @Override
    public Point2D.Double calculateSource(J2DServerPortNode node, Point2D.Double target) {
        Point2D.Double sourcePoint = null;
        Rectangle2D rectangleAroundPort = rectangleCalculator.calculateRectangle(node);
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                final Point2D.Double[] verticalCuttingPoints = {
                        new Point2D.Double(rectangleAroundPort.getCenterX(), rectangleAroundPort.getY()),
                        new Point2D.Double(rectangleAroundPort.getCenterX(), rectangleAroundPort.getMaxY())
                };

                // A target exactly on the centre line takes this first branch.
                if (target.getY() >= rectangleAroundPort.getCenterY()) {
                    // Target is above component
                    sourcePoint = calculateUpperPoint(verticalCuttingPoints[0], verticalCuttingPoints[1]);
                } else {
                    // Target is below component
                    sourcePoint = calculateLowerPoint(verticalCuttingPoints[0], verticalCuttingPoints[1]);
                }
                break;
            case VERTICAL:
                final Point2D.Double[] horizontalCuttingPoints = {
                        new Point2D.Double(rectangleAroundPort.getX(), rectangleAroundPort.getCenterY()),
                        new Point2D.Double(rectangleAroundPort.getMaxX(), rectangleAroundPort.getCenterY())
                };
                if (target.getX() >= rectangleAroundPort.getCenterX()) {
                    // Target right of component
                    sourcePoint = calculateRightPoint(horizontalCuttingPoints[0], horizontalCuttingPoints[1]);
                } else {
                    // Target left of component
                    sourcePoint = calculateLeftPoint(horizontalCuttingPoints[0], horizontalCuttingPoints[1]);
                }
                break;
            default:
                break;
        }
        return sourcePoint;
    }

    /**
     * Returns the point with the larger y; on a tie the first argument wins, as in
     * calculateRightPoint.
     */
    private Point2D.Double calculateUpperPoint(Point2D.Double point1, Point2D.Double point2) {
        if (point1.getY() >= point2.getY()) {
            return point1;
        } else {
            return point2;
        }
    }

    private Point2D.Double calculateRightPoint(Point2D.Double point1, Point2D.Double point2) {
        if (point1.getX() >= point2.getX()) {
            return point1;
        } else {
            return point2;
        }
    }

    /**
     * Returns the point with the strictly smaller y; on a tie the second argument wins, as in
     * calculateLeftPoint.
     */
    private Point2D.Double calculateLowerPoint(Point2D.Double point1, Point2D.Double point2) {
        if (point1.getY() < point2.getY()) {
            return point1;
        } else {
            return point2;
        }
    }

    private Point2D.Double calculateLeftPoint(Point2D.Double point1, Point2D.Double point2) {
        if (point1.getX() < point2.getX()) {
            return point1;
        } else {
            return point2;
        }
    }

    public void setRectangleCalculator(RectangleAroundPortCalculator rectangleCalculator) {
        this.rectangleCalculator = rectangleCalculator;
    }
}
