/*
 * Checks how a rule attribute with "." as separator cuts a value: for "A.B.C" the FMT_ABSTRENN1
 * attribute gives "B.C", what follows the first dot, and FMT_BISTRENN2 gives "A.B", what precedes
 * the second dot.
 */
package de.daldavik.infocable.model.instance.text.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * How a text rule attribute cuts the value it shows.
 */
class RuleAttributeRulesTest {

    @Test
    void aDotAsSeparatorSplitsTheValueOnlyAtItsDots() {
        RuleAttribute from = new RuleAttribute(1, 0, TextRegelAttribConstants.ATT_UNDEFINED,
                TextRegelAttribConstants.FMT_ABSTRENN1, 0, 0, ".", null, false);
        RuleAttribute upTo = new RuleAttribute(2, 1, TextRegelAttribConstants.ATT_UNDEFINED,
                TextRegelAttribConstants.FMT_BISTRENN2, 0, 0, ".", null, false);
        assertEquals("B.C", from.format("A.B.C"));
        assertEquals("A.B", upTo.format("A.B.C"));
    }
}
