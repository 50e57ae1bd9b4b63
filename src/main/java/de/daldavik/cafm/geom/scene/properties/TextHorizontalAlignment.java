package de.daldavik.cafm.geom.scene.properties;

import com.opendesign.td.TextHorzMode;

/**
 * Horizontal alignment of a text at its location.
 */
public enum TextHorizontalAlignment {

    LEFT(TextHorzMode.kTextLeft),
    CENTER(TextHorzMode.kTextCenter),
    RIGHT(TextHorzMode.kTextRight);

    private final TextHorzMode textHorzMode;

    TextHorizontalAlignment(TextHorzMode textHorzMode) {
        this.textHorzMode = textHorzMode;
    }

    /**
     * @return the horizontal mode of CAD texts
     */
    public TextHorzMode getTextHorzMode() {
        return textHorzMode;
    }

    /**
     * @return the part of the text width that lies left of the location, 0 to 1
     */
    public double getFraction() {
        // Depends on declaration order: LEFT 0, CENTER 0.5, RIGHT 1. Reordering the constants
        // changes the result.
        return ordinal() * 0.5;
    }
}
