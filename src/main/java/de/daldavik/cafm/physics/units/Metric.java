package de.daldavik.cafm.physics.units;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The decimal prefixes of the metric system, as units of a quantity: a value given in one prefix
 * is converted to another by the difference of their powers of ten.
 */
public final class Metric extends PhysicalUnit {

    /**
     * Each ordinal must equal the constant's place in UNITS, as PhysicalUnit requires.
     */
    public static final Metric NANO = new Metric(0, "n", -9);
    public static final Metric MIKRO = new Metric(1, "\u00b5", -6);
    public static final Metric MILLI = new Metric(2, "m", -3);
    public static final Metric ZENTI = new Metric(3, "c", -2);
    public static final Metric BASE = new Metric(4, "", 0);
    public static final Metric KILO = new Metric(5, "k", 3);
    public static final Metric MEGA = new Metric(6, "M", 6);

    /**
     * This must come after the constants. Java initialises statics in text order, so placed
     * earlier the list would hold nulls.
     */
    private static final List<Metric> UNITS = Collections.unmodifiableList(
            Arrays.asList(NANO, MIKRO, MILLI, ZENTI, BASE, KILO, MEGA));

    static {
        // Runs the first time Metric is initialised. PhysicalUnitUtil.getUnits forces that
        // initialisation.
        PhysicalUnitUtil.register(Metric.class, UNITS);
    }

    private final String prefix;
    private final int exponent;

    private Metric(long ordinal, String prefix, int exponent) {
        super(ordinal);
        this.prefix = prefix;
        this.exponent = exponent;
    }

    /**
     * All prefixes, ordered by ordinal.
     */
    public static List<Metric> units() {
        return UNITS;
    }

    /**
     * The symbol written before the unit, e.g. "k" for kilo; empty for the base.
     */
    public String getPrefix() {
        return prefix;
    }

    public int getExponent() {
        return exponent;
    }

    /**
     * Converts a value given in this prefix to the target prefix, e.g. 1500 milli to base gives
     * 1.5.
     */
    public double convertTo(double value, Metric target) {
        int diff = exponent - target.exponent;
        // A negative difference divides by the exact power of ten instead of multiplying by an
        // inexact fraction. For example, 1500 milli to base has diff -3 - 0 = -3, giving 1500 /
        // 1000 = 1.5.
        return diff >= 0 ? value * Math.pow(10, diff) : value / Math.pow(10, -diff);
    }

    @Override
    public String toString() {
        return prefix;
    }
}
