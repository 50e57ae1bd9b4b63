/*
 * Increments the number at the end of a name while keeping its leading zeros and digit count where
 * it can. The name is split into the text before its trailing digit run and that run. Only the
 * part from the first nonzero digit on is increased as a big decimal, and the pieces are then
 * rejoined.
 */
package de.daldavik.infocable.database.methods.naming;

import de.daldavik.core.util.string.StringHelper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IncrementStringEndingNumberUtil {
    private static final Pattern ENDING_NUMBER = StringHelper.compileRegex("[0-9]{1,}$");
    private static final Pattern ABOVE_ZERO = StringHelper.compileRegex("[1-9]{1}");
    private static final BigDecimal INCREMENT = new BigDecimal("1");

    private IncrementStringEndingNumberUtil() { }

    /**
     * Applies increment n times in a row, so n of zero or less returns the name unchanged; for
     * example "A8" with n 3 gives "A11".
     */
    public static String incrementN(String name, int n) {
        for(int i = 0; i < n; i++) {
            name = increment(name);
        }
        return name;
    }

    public static String increment(String name) {

        // Null and empty names come back as given; a name without trailing digits also comes back
        // unchanged, because the empty number part increments to the empty string.
        if (Optional.ofNullable(name).map(sz -> !sz.isEmpty()).orElse(false)) {
            String[] seperated = seperateLeadingStringAndEndingNumber(name);

            return seperated[0] + incrementEndingNumber(seperated[1]);

        } else {
            return name;
        }
    }

    public static String[] seperateLeadingStringAndEndingNumber(String sz) {
        final Matcher matcher = ENDING_NUMBER.matcher(sz);

        if (matcher.find()) {
            return new String[] {sz.substring(0, matcher.start()), sz.substring(matcher.start(), sz.length())};
        } else {
            return new String[] {sz, ""};
        }
    }

    /**
     * Example "A09": the first nonzero digit is at 1 and "9" becomes "10", which would lengthen
     * the run, so index drops to 0 and the run becomes "10"; "99" becomes "100".
     */
    private static String incrementEndingNumber(String numberString) {

        int index = findFirstDigitAboveZero(numberString);

        if (index >= 0) {

            String increment = incrementNumberString(numberString.substring(index));

            // a carry consumes one leading zero, keeping the overall length
            if (index > 0 && index + increment.length() > numberString.length()) {
                index--;
            }

            return numberString.substring(0, index) + increment;
        } else {
            return "";
        }
    }

    private static String incrementNumberString(String numberString) {
        BigDecimal bigDecimal = new BigDecimal(numberString, MathContext.UNLIMITED);
        bigDecimal = bigDecimal.add(INCREMENT);
        return bigDecimal.toString();
    }

    private static int findFirstDigitAboveZero(String numberString) {

        Matcher matcher = ABOVE_ZERO.matcher(numberString);

        if (matcher.find()) {
            return matcher.start();
        }

        // An all-zero run points at its last digit, so "00" becomes "01"; an empty run gives -1,
        // which the caller turns into an empty string.
        return numberString.length() -1;
    }
}
