/*
 * Pairs a finished display text with the colour to draw it in.
 */
package de.daldavik.infocable.model.instance.text.rule;

import java.awt.Color;

public interface FormattedText {

    String getFormattedText();

    Color getTextColor();

}
