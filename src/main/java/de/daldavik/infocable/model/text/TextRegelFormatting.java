package de.daldavik.infocable.model.text;

/**
 * Formatting of attributes for content in label rule.
 */
public enum TextRegelFormatting {
    /**
     * Ways to cut an attribute's text, mostly relative to separator positions.
     */
    NONE,
    STRING_SEGMENT,
    LAST_N_CHARS,
    UNTIL_FIRST_SEPARATOR,
    UNTIL_SECOND_SEPARATOR,
    UNTIL_THIRD_SEPARATOR,
    FROM_FIRST_SEPARATOR,
    FROM_SECOND_SEPARATOR,
    FROM_THIRD_SEPARATOR;
}
