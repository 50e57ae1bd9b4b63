package de.daldavik.infocable.geom.app.model.text.factory;

import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.model.instance.text.rule.FormattedText;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;
import java.util.Optional;

/**
 * Definition of how to instantiate an AWT font relating to the specific {@link de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject}.
 */
interface RuleTextFactory extends TextFontSupplier {

    /**
     * Creates the font of a rule text from its text style.
     */
    default Font createRuleTextFont(final RuleTextDbObject ruleTextElement,
                                    final int fontSize) {
        // The text style must not be null here, since it is dereferenced without a check.
        final TextStyle textStyle = ruleTextElement.getTextStyle();
        // Font.getFont reads a system property with this name; when no font comes back, the name
        // is mapped to a Java font name instead.
        final Font font = Font.getFont(textStyle.getFontName());
        if (Objects.nonNull(font)) {
            return new Font(font.getName(),
                            textStyle.getFontStyle(),
                            fontSize);
        } else {
            // Fall back to the Java font name mapped from the style's font name
            return new Font(getJavaFontName(textStyle.getFontName()),
                            textStyle.getFontStyle(),
                            fontSize);
        }
    }

    /**
     * A formatted rule attribute's own colour takes precedence; when it is null, the text style
     * colour is used.
     */
    static Color getRuleTextColor(final RuleTextDbObject ruleTextElement) {
        final RuleAttribute ruleAttribute = ruleTextElement.getRuleAttribute();
        if (ruleAttribute instanceof FormattedText) {
            return Optional.ofNullable(((FormattedText) ruleAttribute).getTextColor())
                    .orElseGet(()-> ruleTextElement.getTextStyle().getColor());
        } else {
            return ruleTextElement.getTextStyle().getColor();
        }

    }

}
