package de.daldavik.cafm.physics;

import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.cafm.physics.units.PhysicalUnit;

/**
 * The physical quantities a sensor can measure. The ordinal is stored in the database, so new
 * quantities are only ever added at the end.
 */
public enum UnitType {
    /**
     * The constant order fixes the stored ordinals. Moving or inserting a constant changes the
     * meaning of values already stored.
     */
    TEMPERATURE("\u00b0C"),
    HUMIDITY("%"),
    VOLTAGE("V"),
    CURRENT("A"),
    POWER("W"),
    ENERGY("Wh"),
    FREQUENCY("Hz"),
    PRESSURE("Pa"),
    LENGTH("m");

    /**
     * The measure of a quantity: its symbol and the kind of units it is given in, represented by
     * the base unit of that kind.
     */
    public static final class Magnitude {

        private final String symbol;
        private final PhysicalUnit physicalUnit;

        Magnitude(String symbol, PhysicalUnit physicalUnit) {
            this.symbol = symbol;
            this.physicalUnit = physicalUnit;
        }

        public String getSymbol() {
            return symbol;
        }

        public PhysicalUnit getPhysicalUnit() {
            return physicalUnit;
        }
    }

    private final Magnitude magnitude;

    UnitType(String symbol) {
        // Every quantity is given in metric prefixes, and BASE stands for that kind.
        this.magnitude = new Magnitude(symbol, Metric.BASE);
    }

    public Magnitude getMagnitude() {
        return magnitude;
    }

    /**
     * The quantity with the ordinal, or null for an ordinal out of range.
     */
    public static UnitType getUnitTypeByOrdinal(int ordinal) {
        // values() returns a fresh copy of the array on each call.
        UnitType[] values = values();
        // A negative or too-large ordinal gives null instead of throwing, so callers must handle
        // null.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
