package de.daldavik.cafm.geom.scene.properties;

import com.opendesign.td.TextVertMode;

/**
 * Vertical alignment of a text at its location: the line of the text that lies on the location.
 */
public enum TextVerticalAlignment {

    /** the top of the ascent */
    ASCEND(TextVertMode.kTextTop),
    /** the middle of the ascent */
    CENTER(TextVertMode.kTextVertMid),
    /** the base line */
    BASELINE(TextVertMode.kTextBase),
    /** the bottom of the descent */
    DESCEND(TextVertMode.kTextBottom);

    /**
     * The mode CAD texts use for this alignment.
     */
    private final TextVertMode textVertMode;

    TextVerticalAlignment(TextVertMode textVertMode) {
        this.textVertMode = textVertMode;
    }

    /**
     * @return the vertical mode of CAD texts
     */
    public TextVertMode getTextVertMode() {
        return textVertMode;
    }
}
