/*
 * Orders names by their text and trailing number, with nulls sorting first. When both names end in
 * digits, they compare by case-insensitive prefix, then by digit count, then by numeric value. All
 * other pairs fall back to case-insensitive order of the whole strings.
 */
package de.daldavik.infocable.database.methods.naming;

import de.daldavik.core.util.string.StringHelper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringEndingNumberComparator implements Comparator<String> {

    private static final Pattern ENDING_NUMBER = StringHelper.compileRegex("[0-9]{1,}$");

    private StringEndingNumberComparator() { }

    public static StringEndingNumberComparator getInstance() {
        return StringEndingNumberComparatorHolder.INSTANCE;
    }

    /**
     * The holder class creates the single instance on the first call to getInstance, and class
     * initialisation guarantees only one is made.
     */
    private static class StringEndingNumberComparatorHolder {
        private static final StringEndingNumberComparator INSTANCE = new StringEndingNumberComparator();
    }

    @Override
    public int compare(String s1, String s2) {
        if (Objects.equals(s1, s2)) {
            return 0;
        } else if (s1 == null) {
            return -1;
        } else if (s2 == null) {
            return 1;
        } else {
            return Optional.ofNullable(compareEndingNumberStrings(s1, s2)).orElseGet(() -> Objects.compare(s1, s2,
                    String.CASE_INSENSITIVE_ORDER));
        }
    }

    private Integer compareEndingNumberStrings(String s1, String s2) {
        Integer rc = null;

        // A name without trailing digits yields a one-element array, which sends the pair to the
        // fallback order.
        String[] s11 = seperateLeadingStringAndEndingNumber(s1);
        String[] s22 = seperateLeadingStringAndEndingNumber(s2);

        // only names which both end with a number are compared here
        if (s11.length == 2 && s22.length == 2) {

            try {
                rc = Objects.compare(s11[0], s22[0], String.CASE_INSENSITIVE_ORDER);
                if (rc == 0) {
                    // Shorter digit runs sort first, so "A9" precedes "A10" and "a2" precedes
                    // "A02" before any value is parsed.
                    rc = Integer.compare(s11[1].length(), s22[1].length());
                    if (rc == 0) {
                        // Runs of equal length are parsed with the default-locale number format
                        // and compared as ints, so "05" against "10" gives 5 before 10. A result
                        // of 0, as for "a1" and "A1", is returned as 0 without the fallback.
                        Number n1 = NumberFormat.getInstance().parse(s11[1]);
                        Number n2 = NumberFormat.getInstance().parse(s22[1]);
                        rc = Integer.compare(n1.intValue(), n2.intValue());
                    }
                }

            } catch (ParseException e) {
                // keep the result compared so far
            }
        }

        return rc;
    }

    public static String[] seperateLeadingStringAndEndingNumber(String sz) {
        final Matcher matcher = ENDING_NUMBER.matcher(sz);

        if (matcher.find()) {
            return new String[] {sz.substring(0, matcher.start()), sz.substring(matcher.start(), sz.length())};
        } else {
            return new String[] {sz};
        }
    }
}
