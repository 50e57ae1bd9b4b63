package de.daldavik.infocable.model.verticalaccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Staircase of a vertical access with its stairs; stairs are loaded once.
 */
public class Staircase implements VerticalAccessObject {

    private final VerticalAccess verticalAccess;
    /**
     * Null means not loaded; once created it holds at least one stair.
     */
    private List<Stair> stairs = null;

    public Staircase(VerticalAccess verticalAccess) {
        this.verticalAccess = verticalAccess;
    }

    @Override
    public VerticalAccess getVerticalAccess() {
        return verticalAccess;
    }

    public boolean haveStairsBeenAdded() {
        return Objects.nonNull(stairs);
    }

    public void addStair(Stair stair) {
        if (stairs == null) {
            stairs = new ArrayList<>(2);
        }
        // Stair keeps Object.equals, so only the same stair object is skipped.
        if (!stairs.contains(stair)) {
            stairs.add(stair);
        }
    }

    public Stream<Stair> streamStairs() {
        // Streams the list itself; adding a stair while the stream runs can throw
        // ConcurrentModificationException.
        return stairs == null ? Stream.empty() : stairs.stream();
    }

    /**
     * The stairs that lead up from the landing, i.e. whose lower landing it is.
     */
    public Stream<Stair> streamUpStairs(Landing landing) {
        // Matches landings by id and ignores the stair's direction, so stairs usable only
        // downwards are included too.
        return streamStairs().filter(s -> Objects.equals(s.getLowerLanding(), landing));
    }

    /**
     * The stairs that lead down from the landing, i.e. whose upper landing it is.
     */
    public Stream<Stair> streamDownStairs(Landing landing) {
        // Ignores direction as well: stairs usable only upwards are included.
        return streamStairs().filter(s -> Objects.equals(s.getUpperLanding(), landing));
    }

    @Override
    public String toString() {
        return "Staircase [" + verticalAccess + "]";
    }
}
