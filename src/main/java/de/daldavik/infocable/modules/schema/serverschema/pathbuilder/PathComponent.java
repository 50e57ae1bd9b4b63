package de.daldavik.infocable.modules.schema.serverschema.pathbuilder;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;

/**
 * A step of a path on the grid. It stands on one grid component; two path components are equal
 * when they stand on the same cell, so a newly created step can be compared with the target.
 */
public abstract class PathComponent {

    /**
     * Equality and the hash rest on this field. It is final, so a component never moves to another
     * cell.
     */
    protected final GridComponent gridComponent;

    /** The component a search reached this one from; null while the component is unvisited. */
    private PathComponent predecessor;

    public PathComponent(GridComponent gridComponent) {
        this.gridComponent = gridComponent;
    }

    public PathComponent(Coordinate coordinate) {
        this(new GridComponent(coordinate));
    }

    /**
     * Row i and column j, as in Coordinate.
     */
    public PathComponent(int i, int j) {
        this(new Coordinate(i, j));
    }

    /** Creates a component of the same kind on the given grid component. */
    public abstract PathComponent create(GridComponent gridComponent);

    public abstract void setHasHorizontalLine(boolean hasHorizontalLine);

    public abstract void setHasVerticalLine(boolean hasVerticalLine);

    public GridComponent getGridComponent() {
        return gridComponent;
    }

    public int getI() {
        return gridComponent.getCoordinate().getI();
    }

    public int getJ() {
        return gridComponent.getCoordinate().getJ();
    }

    public PathComponent getPredecessor() {
        return predecessor;
    }

    public void setPredecessor(PathComponent predecessor) {
        // Null marks the component as unvisited again.
        this.predecessor = predecessor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The check uses getClass, not instanceof. Components of different subclasses on the same
        // cell are therefore not equal, and the relation stays symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return gridComponent.equals(((PathComponent) obj).gridComponent);
    }

    @Override
    public int hashCode() {
        // The predecessor plays no part, so setting it during a search does not change the
        // component's place in a hash set.
        return gridComponent.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + gridComponent.getCoordinate();
    }
}
