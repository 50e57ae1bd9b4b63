/*
 * Groups label rules into an ordered set, a Regel holding LabelRuleSetRule entries that each wrap
 * a TextRegel with its order value; setRules replaces the list by reference and fires a RULES
 * change.
 */
package de.daldavik.infocable.model.text;

import java.util.ArrayList;
import java.util.List;

public class TextRegelSet extends Regel {

    public static final String RULES = TextRegelSet.class.getSimpleName() + "#RULES";

    private List<LabelRuleSetRule> rulesInSet = new ArrayList<>(2);

    public TextRegelSet(final long id, final String name, final String description) {
        super(id, name, description);
    }

    public List<LabelRuleSetRule> getRules() {
        // Sorts the stored list in place by ascending reihenfolge each time and returns it, so
        // entries left at the default -1 come before any set to 0 or more.
        rulesInSet.sort((a1, a2) -> Long.compare(a1.getReihenfolge(), a2.getReihenfolge()));
        return rulesInSet;
    }

    public void setRules(final List<LabelRuleSetRule> rules) {
        final List<LabelRuleSetRule> oldValue = rulesInSet;
        rulesInSet = rules;
        firePropertyChange(RULES, oldValue, rules);
    }

}
