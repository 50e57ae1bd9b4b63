/*
 * Builds a greedy orthogonal route on a rectangle grid from source toward target, one cell per
 * step and with no backtracking. computePath keeps asking calculateNextStep for the next cell,
 * which tries a horizontal move first and a vertical one otherwise, each checked by the
 * NeighbourValidator. Each accepted cell is appended, and the RectangleInvalidator is handed the
 * whole path and the same rectangle array the validator reads, so later checks see the line drawn
 * so far. setValdidator and setInvalidator must be called before computePath. On success the inner
 * cells of the path are flagged as horizontal or vertical segments.
 */
package de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Direction;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.GridComponent;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.GridComponentUtil;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.PathBuilder;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.PathComponent;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.PathComponentUtil;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.RectangleInvalidator;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.shortestpath.NeighbourValidator;

import java.util.LinkedList;
import java.util.List;

public class PathBuilderOrthogonalSimple <E extends PathComponent> implements PathBuilder<E> {

    /**
     * Reads occupancy from the rectangle array passed to computePath; each call replaces its
     * rectangles.
     */
    NeighbourValidator<E> valdidator;

    RectangleInvalidator<E> invalidator;

    @Override
    public List<E> computePath(E source, E target, J2DRectangleServerSchema[][] rectangles) throws NoValidPathFound {
        // Binding the grid here makes the checks in calculateNextStep read the same array the
        // invalidator marks below.
        this.valdidator.setRectangles(rectangles);

        List<E> path = new LinkedList<>();
        path.add(source);

        E current = source;
        // Ends on reaching the target, on a null step (no acceptable neighbour), on a step that
        // returns the current cell, or after 300 cells; the last three leave the path unfinished
        // and lead to the exception below.
        while (true){
            if (current == null){
                break;
            }
            if (current.equals(target)){
                break;
            }
            // Obergrenze für die Pfadlänge
            if (path.size() >= 300){
                break;
            }
            E nextStep = calculateNextStep(current, target);
            if (nextStep != null){
                path.add(nextStep);
                // The invalidator gets the full path after the append, so the new cell is marked
                // before the next neighbour is checked.
                invalidator.invalidateRectangles(path, rectangles);
            }
            if (current.equals(nextStep))
                break;
            // A null nextStep ends the loop at the next null check.
            current = nextStep;
        }

        // A source equal to the target gives a one-cell path that passes; otherwise the last cell
        // must be the target.
        if(!path.get(path.size() - 1).equals(target)){
            // es wurde kein Pfad gefunden!
            throw new NoValidPathFound(null);
        }
        setOrientationOfComponents(path);
        return path;
    }

    /**
     * Only cells between the first and the last are flagged: for four cells, indices 1 and 2 get
     * the direction from their predecessor; with two cells the sublist is empty and nothing is
     * flagged.
     */
    private void setOrientationOfComponents(List<E> path) {

        if (path.size() > 1){
            E helpComponent = path.get(0);
            for (E component : path.subList(1, path.size() - 1)){
                setOrientationOfComponent(helpComponent, component);
                helpComponent = component;
            }
        }
    }

    private void setOrientationOfComponent(E predeccessor, E component) {
        Direction currentDirection = PathComponentUtil.computeDirection(predeccessor, component);
        if (Direction.isHorizontal(currentDirection))
            component.setHasHorizontalLine(true);
        if (Direction.isVertical(currentDirection))
            component.setHasVerticalLine(true);
    }

    /**
     * Tries a horizontal move first, which must also avoid port areas; if that is rejected or not
     * chosen, the vertical neighbour is returned when the validator accepts it, else null.
     * Example: current (i=2, j=1) and target (i=5, j=4) have different columns, so RIGHT is tried
     * because 1 < 4; if it is rejected, UP is tried because 2 < 5.
     */
    protected E calculateNextStep(E current, E target) {
        E next = null;
        if (horizontalPossible(current, target)){
            GridComponent nextGrid = calculateHorizonalNeighbour(current, target);
            next = (E)current.create(nextGrid);
            try {
                if (valdidator.isValidNeighbour(current, next) && !valdidator.isOccupiedByPortArea(next))
                    return next;
            } catch (NoValidPathFound e) {
                // A validator exception is only printed, and the method falls through to the
                // vertical attempt.
                e.printStackTrace();
            }
        }
        GridComponent nextGrid = calculateVerticalNeighbour(current, target);
        next = (E)current.create(nextGrid);
        try {
            if (valdidator.isValidNeighbour(current, next))
                return next;
            else
                return null;
        } catch (NoValidPathFound e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True while the columns differ; once they match, true only when the rows match as well, so a
     * cell in the target's column continues vertically.
     */
    private boolean horizontalPossible(E current, E target) {
        int diff = Math.abs(current.getJ() - target.getJ());
        if (diff > 0) {
            return true;
        }
         diff = Math.abs(current.getI() - target.getI());
        if (diff == 0) {
            return true;
        }
        return false;
    }

    /**
     * Equal columns choose LEFT.
     */
    protected GridComponent calculateHorizonalNeighbour(E current, E target) {
        if (current.getJ() < target.getJ()) {
            return GridComponentUtil.computeNeighbour(current.getGridComponent(), Direction.RIGHT);
        }
        return GridComponentUtil.computeNeighbour(current.getGridComponent(), Direction.LEFT);
    }

    /**
     * A row index lower than the target's chooses UP; any other case, including equal rows,
     * chooses DOWN.
     */
    protected GridComponent calculateVerticalNeighbour(E current, E target) {
        if (current.getI() < target.getI()) {
            return GridComponentUtil.computeNeighbour(current.getGridComponent(), Direction.UP);
        }
        return GridComponentUtil.computeNeighbour(current.getGridComponent(), Direction.DOWN);
    }

    @Override
    public void setValdidator(NeighbourValidator<E> valdidator) {
        this.valdidator = valdidator;
    }

    @Override
    public void setInvalidator(RectangleInvalidator<E> invalidator) {
        this.invalidator = invalidator;
    }

    public RectangleInvalidator<E> getInvalidator() {
        return invalidator;
    }
}
