package de.daldavik.cafm.physics.units;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * A unit of measurement. The units of one kind are numbered by their ordinal, which is also their
 * place in the list of that kind (see {@link PhysicalUnitUtil#getUnits(Class)}).
 */
public abstract class PhysicalUnit {

    private final long ordinal;

    protected PhysicalUnit(long ordinal) {
        this.ordinal = ordinal;
    }

    public long getOrdinal() {
        return ordinal;
    }

    /**
     * The first of the units that the test accepts, or null.
     */
    public static <T extends PhysicalUnit> T getPhysicalUnit(Predicate<? super T> test, Collection<T> units) {
        // The collection's order decides which match wins. An empty collection gives null.
        for (T unit : units) {
            if (test.test(unit)) {
                return unit;
            }
        }
        return null;
    }
}
