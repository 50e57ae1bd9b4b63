/*
 * Immutable cell index with value equality, so separately created coordinates compare equal and
 * work as hash keys, which GridComponent relies on.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import java.util.Objects;

/**
 * Position of a cell in a grid: i is the row, j the column.
 */
public class Coordinate {

    private final int i;
    private final int j;

    public Coordinate(int i, int j) {
        this.i = i;
        this.j = j;
    }

    public int getI() {
        return i;
    }

    public int getJ() {
        return j;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Coordinate)) {
            return false;
        }
        Coordinate other = (Coordinate) obj;
        return i == other.i && j == other.j;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal coordinates hash alike; the order counts,
        // so (1, 2) and (2, 1) differ.
        return Objects.hash(i, j);
    }

    @Override
    public String toString() {
        return "(" + i + ", " + j + ")";
    }
}
