package de.daldavik.infocable.database.methods.naming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The numbering rules of the naming by algorithm: which names belong to a type circle, which free
 * numbers a gap search hands out, and how the next instance names are counted on.
 */
class AlgorithmMethodsRulesTest {

    @Test
    void aTypeCircleNumberIsThePrefixFollowedByDigitsOfTheWidth() {
        assertEquals(Long.valueOf(42), AlgorithmMethods.parseTypenkreisNumber("SW042", "SW", 3));
        // Width 0 accepts any number of digits; width 3 asks for exactly three, so "SW42" fails on
        // the next line.
        assertEquals(Long.valueOf(42), AlgorithmMethods.parseTypenkreisNumber("SW42", "SW", 0));
        assertNull(AlgorithmMethods.parseTypenkreisNumber("SW42", "SW", 3));
        assertNull(AlgorithmMethods.parseTypenkreisNumber("SW04A", "SW", 4));
        assertNull(AlgorithmMethods.parseTypenkreisNumber("XW042", "SW", 3));
        // The prefix alone, without digits, is no number.
        assertNull(AlgorithmMethods.parseTypenkreisNumber("SW", "SW", 0));
        assertNull(AlgorithmMethods.parseTypenkreisNumber(null, "SW", 3));
    }

    @Test
    void theGapSearchHandsOutTheFirstGapThatIsWideEnough() {
        TreeSet<Long> used = new TreeSet<>(Arrays.asList(1L, 2L, 4L, 5L, 9L, 10L));
        assertEquals(List.of(3L), AlgorithmMethods.findGapNumbers(used, 1, 1));
        // The gap at 3 is too narrow for 2, so the whole gap 6–8 is handed out. Starting at 7
        // gives only 7 and 8.
        assertEquals(List.of(6L, 7L, 8L), AlgorithmMethods.findGapNumbers(used, 1, 2));
        assertEquals(List.of(7L, 8L), AlgorithmMethods.findGapNumbers(used, 7, 2));
        // behind the highest number the gap is open and as wide as asked for
        assertEquals(List.of(11L, 12L, 13L, 14L), AlgorithmMethods.findGapNumbers(used, 1, 4));
        // Even width 0 hands out one number.
        assertEquals(List.of(1L), AlgorithmMethods.findGapNumbers(new TreeSet<>(), 1, 0));

        TreeSet<Long> none = new TreeSet<>();
        // An open gap asked to be 5000 wide is cut to MAX_GAP_NUMBERS numbers.
        assertEquals(AlgorithmMethods.MAX_GAP_NUMBERS, AlgorithmMethods.findGapNumbers(none, 1, 5000).size());
    }

    @Test
    void theNextInstanceNamesCountOnFromTheHighestNumberedNameAndSkipUsedOnes() {
        // Patch009 is the highest, so counting goes on at 010 and 011 with the three-digit width
        // kept.
        assertEquals(List.of("Patch010", "Patch011"),
                AlgorithmMethods.getNamesPlus1(List.of("Patch008", "Patch009", "Patch002"), 2));
        // Numbers compare as numbers, so K11 is the highest, not K9.
        assertEquals(List.of("K12"), AlgorithmMethods.getNamesPlus1(List.of("K9", "K11", "K10"), 1));
        // Names without a number give no next names.
        assertTrue(AlgorithmMethods.getNamesPlus1(List.of("Verteiler", "Dose"), 1).isEmpty());
    }
}
