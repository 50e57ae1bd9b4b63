package de.daldavik.infocable.modules.schema.serverschema.pathbuilder;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Direction;

/**
 * Relations between two path components, with the directions of {@link GridComponentUtil}.
 */
public class PathComponentUtil {

    private PathComponentUtil() {
    }

    /**
     * The direction of the step from {@code from} to {@code to}. A change of the row wins over a
     * change of the column; the same cell gives NONE.
     */
    public static Direction computeDirection(PathComponent from, PathComponent to) {
        // For example, a step from (1, 1) to (2, 3) gives UP, not RIGHT, because rows are checked
        // first. The two components need not be neighbours.
        if (to.getI() > from.getI()) {
            return Direction.UP;
        }
        if (to.getI() < from.getI()) {
            return Direction.DOWN;
        }
        if (to.getJ() > from.getJ()) {
            return Direction.RIGHT;
        }
        if (to.getJ() < from.getJ()) {
            return Direction.LEFT;
        }
        return Direction.NONE;
    }

    /** Whether the two components lie in the same column on adjacent rows. */
    public static boolean isVerticalNeighbour(PathComponent component, PathComponent neighbour) {
        // For example, (2, 4) and (3, 4) are vertical neighbours; (2, 4) and (2, 5) are not, nor
        // are (2, 4) and (4, 4).
        return component.getJ() == neighbour.getJ() && Math.abs(component.getI() - neighbour.getI()) == 1;
    }
}
