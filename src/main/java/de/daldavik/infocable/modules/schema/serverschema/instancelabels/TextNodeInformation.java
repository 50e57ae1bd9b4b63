package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.infocable.model.instance.text.style.TextStyle;

/**
 * The text of a label and the style it is written in.
 */
public class TextNodeInformation {

    /**
     * The fields are final and have no setters, so the text and the style stay fixed for the
     * object's life.
     */
    private final String text;
    private final TextStyle textStyle;

    public TextNodeInformation(String text, TextStyle textStyle) {
        // Both values are stored as given; null is not rejected here.
        this.text = text;
        this.textStyle = textStyle;
    }

    public String getText() {
        return text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }
}
