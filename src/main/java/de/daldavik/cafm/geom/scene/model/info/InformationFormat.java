/*
 * Formats numbers for information texts with at most three decimals, trailing zeros dropped and a
 * German decimal comma, using one DecimalFormat per thread.
 */
package de.daldavik.cafm.geom.scene.model.info;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The number format of the information texts.
 */
final class InformationFormat {

    private static final ThreadLocal<DecimalFormat> FORMAT = ThreadLocal.withInitial(
            () -> new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.GERMANY)));

    private InformationFormat() {
    }

    static String format(double value) {
        // Example: 2.5 gives "2,5", 2.0 gives "2" and 3.14159 gives "3,142".
        return FORMAT.get().format(value);
    }
}
