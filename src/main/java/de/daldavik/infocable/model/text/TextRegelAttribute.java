/*
 * Describes one content piece of a label rule: which attribute it shows, how that is formatted,
 * and an optional text style, separator and free text, all plain mutable fields with no validation
 * or change events.
 */
package de.daldavik.infocable.model.text;

import de.daldavik.infocable.model.instance.text.style.TextStyle;

/**
 * Attribute in label rule.
 */
public class TextRegelAttribute {


    private TextStyle textStyle;
    private TextRegelAttributeType attributeType;
    private TextRegelFormatting formatting;
    private String separator;
    private String freeText;

    /**
     * Only type and formatting are set here; style, separator and free text stay null until their
     * setters are called.
     */
    public TextRegelAttribute(TextRegelAttributeType type, TextRegelFormatting format) {
        this.attributeType = type;
        this.formatting = format;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TextStyle style) {
        this.textStyle = style;
    }

    public TextRegelAttributeType getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(TextRegelAttributeType attributeType) {
        this.attributeType = attributeType;
    }

    public TextRegelFormatting getFormatting() {
        return formatting;
    }

    public void setFormatting(TextRegelFormatting formatting) {
        this.formatting = formatting;
    }
    
    public String getFreeText() {
        return freeText;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
