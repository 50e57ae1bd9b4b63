package de.daldavik.cafm.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numeric helpers.
 */
public final class Maths {

    private Maths() {
    }

    /**
     * Rounds half up to the given number of decimal places; a negative number rounds to tens,
     * hundreds and so on, e.g. round(1234.5, -2) gives 1200.
     */
    public static double round(double value, int places) {
        // BigDecimal cannot hold NaN or infinity, so these are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf uses the shortest decimal text of the double, so round(2.675, 2) gives 2.68.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
