package de.daldavik.infocable.modules.schema.serverschema.pathbuilder;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Direction;

/**
 * Neighbours of grid components. The directions follow the grid index: UP is the next row (i + 1),
 * DOWN the previous one (i - 1), RIGHT the next column (j + 1), LEFT the previous one (j - 1).
 */
public class GridComponentUtil {

    private GridComponentUtil() {
    }

    /**
     * The neighbour may lie outside the grid; the validators check the bounds. NONE gives a
     * component on the same cell.
     */
    public static GridComponent computeNeighbour(GridComponent gridComponent, Direction direction) {
        Coordinate coordinate = gridComponent.getCoordinate();
        // For example, (2, 3) with UP gives (3, 3) and with LEFT gives (2, 2). At row 0, DOWN
        // gives row -1.
        int i = coordinate.getI();
        int j = coordinate.getJ();
        switch (direction) {
            case UP:
                i++;
                break;
            case DOWN:
                i--;
                break;
            case RIGHT:
                j++;
                break;
            case LEFT:
                j--;
                break;
            // NONE keeps both i and j.
            default:
                break;
        }
        // The given component is never changed; a new one is returned.
        return new GridComponent(new Coordinate(i, j));
    }
}
