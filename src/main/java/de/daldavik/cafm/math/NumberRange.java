package de.daldavik.cafm.math;

/**
 * A range of numbers from a minimum to a maximum.
 *
 * @param <T> the number type
 */
public class NumberRange<T extends Number> {

    private final T min;
    private final T max;
    private final boolean adjustable;

    /**
     * @param min        lower bound
     * @param max        upper bound
     * @param adjustable whether a value may be chosen within the range
     */
    public NumberRange(T min, T max, boolean adjustable) {
        // Neither bound is checked, not for null and not for min <= max.
        this.min = min;
        this.max = max;
        this.adjustable = adjustable;
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    public boolean isAdjustable() {
        return adjustable;
    }

    @Override
    public String toString() {
        // Prints like [0, 10]; a null bound prints as null.
        return "[" + min + ", " + max + "]";
    }
}
