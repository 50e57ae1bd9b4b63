package de.daldavik.infocable.modules.schema.serverschema.pathbuilder;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;

import java.util.Objects;

/**
 * A cell of the grid of rectangles a path is built on. Two grid components are equal when they
 * lie on the same coordinate.
 */
public class GridComponent {

    private final Coordinate coordinate;

    public GridComponent(Coordinate coordinate) {
        // Null is rejected here, so equals and hashCode can use the coordinate without a check.
        this.coordinate = Objects.requireNonNull(coordinate);
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because instanceof is used, a subclass instance on the same coordinate is equal too.
        if (!(obj instanceof GridComponent)) {
            return false;
        }
        return coordinate.equals(((GridComponent) obj).coordinate);
    }

    @Override
    public int hashCode() {
        // Same hash as the coordinate, matching equals.
        return coordinate.hashCode();
    }

    @Override
    public String toString() {
        return "GridComponent" + coordinate;
    }
}
