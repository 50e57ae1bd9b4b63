/*
 * Pairs one TextRegel with its order value (reihenfolge) and a forcing flag for use inside a
 * TextRegelSet; the order starts at -1 and the flag at false until set.
 */
package de.daldavik.infocable.model.text;

public class LabelRuleSetRule {

    /**
     * The TextRegel.
     */
    private TextRegel textRegel = null;

    /**
     * Reihenfolge.
     */
    private long reihenfolge = -1;

    /**
     * Erzwingung.
     */
    private boolean erzwingung = false;

    /**
     * constructor.
     * @param textRegel textRegel
     */
    public LabelRuleSetRule(final TextRegel textRegel) {
        this.textRegel = textRegel;
    }

    public TextRegel getTextRegel() {
        return textRegel;
    }

    public long getReihenfolge() {
        return reihenfolge;
    }

    public void setReihenfolge(final long reihenfolge) {
        this.reihenfolge = reihenfolge;
    }

    public boolean isErzwingung() {
        return erzwingung;
    }

    public void setErzwingung(final boolean erzwingung) {
        this.erzwingung = erzwingung;
    }

    /**
     * Compares only reihenfolge, ascending, via Long.compare, the same key TextRegelSet.getRules
     * sorts by, so the wrapped TextRegel and the flag play no part and two rules left at -1
     * compare as equal.
     */
    public int compareTo(final LabelRuleSetRule rsr) {
        return Long.compare(reihenfolge, rsr.getReihenfolge());
    }

}
