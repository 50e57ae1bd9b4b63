package de.daldavik.infocable.modules.algorithm.util;

/**
 * Parsing helper that falls back to a default instead of throwing.
 */
public class AlgorithmUtil {

    /**
     * Ermittelt ein int-Wert aus einem String.
     *
     * @param txt Der umzuwandelnde String.
     * @param defaultValue Wert, der geliefert wird, wenn der String nicht
     * ermittelt werden kann.
     * @return Der ermittelte int-Wert oder defaultValue.
     */
    public static int getIntValue(String txt, int defaultValue) {
        // Null, empty or out-of-range text such as "2147483648" leaves the default, because
        // parseInt throws NumberFormatException for all of them.
        int value = defaultValue;
        try {
            value = Integer.parseInt(txt);
        } catch (NumberFormatException exe) {
        }
        return value;
    }
}
