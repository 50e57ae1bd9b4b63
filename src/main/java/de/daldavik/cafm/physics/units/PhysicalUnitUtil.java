package de.daldavik.cafm.physics.units;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the units of a kind.
 */
public final class PhysicalUnitUtil {

    private static final Map<Class<?>, List<? extends PhysicalUnit>> UNITS = new ConcurrentHashMap<>();

    private PhysicalUnitUtil() {
    }

    /**
     * Called by every kind of unit when it is loaded.
     */
    static <T extends PhysicalUnit> void register(Class<T> type, List<T> units) {
        // A second registration for the same class replaces the first. ConcurrentHashMap rejects a
        // null class or list with a NullPointerException.
        UNITS.put(type, units);
    }

    /**
     * The units of the kind, ordered by ordinal; empty for an unknown kind.
     */
    @SuppressWarnings("unchecked")
    public static <T extends PhysicalUnit> List<T> getUnits(Class<T> type) {
        try {
            // Loading the class makes it register its units.
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            return Collections.emptyList();
        }
        List<? extends PhysicalUnit> units = UNITS.get(type);
        // The cast holds because register's signature pairs each class with a list of its own
        // type.
        return units == null ? Collections.emptyList() : (List<T>) units;
    }
}
