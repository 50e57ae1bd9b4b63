/*
 * Finds the free grid cell where the first leg of a port's line ends, next to the port's text box.
 * The entry point chooses a search along a row or along a column. It builds a start point from the
 * text box's line target and a given nearest coordinate, and converts it to an i/j grid coordinate
 * using the scheme component's location. It then walks the shared rectangle grid, first toward the
 * side the start lies on and then the other way, until it reaches a cell that no line area or text
 * area occupies. setRectangles and setComponent must both be called before any computation.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.CoordinateUtil;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.LineComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;

public class TargetCalculatorHorizontalShortest {

    /**
     * Layout cells indexed [i][j]; treated as rectangular, since the column bound is read from row
     * 0 only.
     */
    private J2DRectangleServerSchema[][] rectangles;
    private ServerSchemeComponent component;

    public TargetCalculatorHorizontalShortest() {

    }

    /**
     * 1.Schritt: Ziel des TextKastens festlegen
     */
    public LineComponent computeTargetForFirstPartOfPath(
            J2DServerPortNode node, 
            double nearestY, 
            boolean isAboveOrBelow) {

        // True searches along j (horizontal); false searches along i, and nearestY is then used as
        // the x of the start point.
        if (isAboveOrBelow) {
            return computeTargetForFirstPartOfPathHorizontal(node, nearestY);
        }
        return computeTargetForFirstPartOfPathVertical(node, nearestY);
    }

    public LineComponent computeTargetForFirstPartOfPathVertical(J2DServerPortNode node, double nearestX) {
        // The y of the text box's line target stays fixed, so only the row index i changes during
        // the search.
        double y = node.getTextArea().getTargetOfLine().getY();
        double x = nearestX;
        Point2D point;
        Coordinate start = null;
        Coordinate target;

        // A start at or left of the box's left edge (within 0.001) moves 0.001 further left before
        // conversion, tries lower i first, and falls back to higher i when that returns null.
        if (targetCoordinateOnTextAreaIsLeft(node, x)) {
            point = new Point2D.Double(x, y);
            point = new Point2D.Double(point.getX() - 0.001, point.getY());
            start = CoordinateUtil.calculateCoordinateFromPoint(point, component.getLocationOfServerScheme());

            target = findTargetOnLeftVertical(start);
            if (target == null) {
                target = findTargetOnRightVertical(start);
            }
        } else {
            point = new Point2D.Double(x, y);
            // On this side the point is rebuilt unchanged, whereas the horizontal case adds 0.001.
            point = new Point2D.Double(point.getX(), point.getY());
            start = CoordinateUtil.calculateCoordinateFromPoint(point, component.getLocationOfServerScheme());

            target = findTargetOnRightVertical(start);
            if (target == null) {
                target = findTargetOnLeftVertical(start);
            }
        }
        return new LineComponent(target);
    }

    public LineComponent computeTargetForFirstPartOfPathHorizontal(J2DServerPortNode node, double nearestY) {
        // Mirror of the vertical case: x comes from the line target, y from nearestY, and the walk
        // changes j.
        double x = node.getTextArea().getTargetOfLine().getX();
        double y = nearestY;
        Point2D point;
        Coordinate start = null;
        Coordinate target;

        if (targetCoordinateOnTextAreaIsLeft(node, x)) {
            point = new Point2D.Double(x, y);
            point = new Point2D.Double(point.getX() - 0.001, point.getY());
            start = CoordinateUtil.calculateCoordinateFromPoint(point, component.getLocationOfServerScheme());

            target = findTargetOnLeftHorizontal(start);
            if (target == null) {
                target = findTargetOnRightHorizontal(start);
            }
        } else {
            point = new Point2D.Double(x, y);
            // Shifting right by 0.001 here and left by 0.001 above puts the two starts on opposite
            // sides of the measured x.
            point = new Point2D.Double(point.getX() + 0.001, point.getY());
            start = CoordinateUtil.calculateCoordinateFromPoint(point, component.getLocationOfServerScheme());

            target = findTargetOnRightHorizontal(start);
            if (target == null) {
                target = findTargetOnLeftHorizontal(start);
            }
        }
        return new LineComponent(target);
    }

    private Coordinate findTargetOnLeftVertical(Coordinate start) {
        Coordinate target;
        int stepHorizontal = -1;

        target = findTargetVertical(start, stepHorizontal);
        return target;
    }

    private Coordinate findTargetOnRightVertical(Coordinate start) {
        Coordinate target;
        int stepVertical = 1;

        target = findTargetVertical(start, stepVertical);
        return target;
    }

    private Coordinate findTargetOnLeftHorizontal(Coordinate start) {
        Coordinate target;
        int stepVertical = -1;

        target = findTargetHorizontal(start, stepVertical);
        return target;
    }

    /**
     * Same walk as findTargetOnRightHorizontal, toward higher j.
     */
    private Coordinate findTargetHorizontal(Coordinate start) {
        Coordinate target;
        int stepHorizontal = 1;

        target = findTargetHorizontal(start, stepHorizontal);
        return target;
    }

    /**
     * Returns the start itself if that cell is already free. Otherwise j moves by stepHorizontal
     * each round, and leaving the grid returns null. With step -1 the loop also stops when the
     * next step would go below 0, and it returns column 0 unchecked. Example: start j=2, no free
     * cells: j=1 is tested, then j=0 is reached and returned.
     */
    private Coordinate findTargetHorizontal(Coordinate start, int stepHorizontal) {
        Coordinate target;
        target = new Coordinate(start.getI(), start.getJ());

        while (!this.isValidRectangle(target)) {

            target = new Coordinate(target.getI(), target.getJ() + stepHorizontal);

            if (!coordinateIsInRectangle(target)) {
                return null;
            }

            if (target.getJ() + stepHorizontal < 0) {
                break;
            }
        }
        return target;
    }

    private Coordinate findTargetOnRightHorizontal(Coordinate start) {
        Coordinate target;
        int stepHorizontal = 1;

        target = findTargetHorizontal(start, stepHorizontal);
        return target;
    }

    /**
     * Same walk on i; with step +1 it returns null once i passes the last row, and the caller then
     * tries the other direction.
     */
    private Coordinate findTargetVertical(Coordinate start, int stepVertical) {
        Coordinate target;
        target = new Coordinate(start.getI(), start.getJ());

        while (!this.isValidRectangle(target)) {

            target = new Coordinate(target.getI() + stepVertical, target.getJ());

            if (!coordinateIsInRectangle(target)) {
                return null;
            }

            if (target.getI() + stepVertical < 0) {
                break;
            }
        }
        return target;
    }

    /**
     * Tolerance of 0.001: with the box's left edge at 10.0, x=10.0005 counts as left and x=10.002
     * does not.
     */
    private boolean targetCoordinateOnTextAreaIsLeft(J2DServerPortNode node, double x) {
        if (x <= node.getTextAreaLocation().getX() + 0.001) {
            return true;
        }
        return false;
    }

    private boolean isValidRectangle(Coordinate coordinate) {
        // The bounds check comes first, so the array access below cannot go out of range.
        if (!coordinateIsInRectangle(coordinate)) {
            return false;
        }

        J2DRectangleServerSchema rectangle = rectangles[coordinate.getI()][coordinate.getJ()];

        if (rectangle.occupiedByLineAreaHorizontal()
                || rectangle.occupiedByLineAreaVertical()
                || rectangle.isOccupiedByTextArea()
                || rectangle.isNotUseableByVertical()) {
            return false;
        }

        return true;
    }

    private boolean coordinateIsInRectangle(Coordinate coordinate) {
        // For an empty grid the row test fails before rectangles[0] is read.
        if (coordinate.getI() < 0 || coordinate.getJ() < 0) {
            return false;
        }

        if (coordinate.getI() >= rectangles.length) {
            return false;
        }
        if (coordinate.getJ() >= rectangles[0].length) {
            return false;
        }

        return true;
    }

    public void setRectangles(J2DRectangleServerSchema[][] rectangles) {
        // The array is stored, not copied, so occupancy changes made elsewhere are seen by later
        // searches.
        this.rectangles = rectangles;
    }

    public void setComponent(ServerSchemeComponent component) {
        this.component = component;
    }

}
