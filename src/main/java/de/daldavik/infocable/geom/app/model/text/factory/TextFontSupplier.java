package de.daldavik.infocable.geom.app.model.text.factory;

import de.daldavik.infocable.geom.app.db.text.factory.TextFontNameFactory;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

/**
 * Shared font helpers mixed into the text factories through default methods.
 */
public interface TextFontSupplier {

    /**
     * Constant for to be replaced by any custom default font name.
     */
    String JAVA_DEFAULT_FONT_NAME = "Arial";

    /**
     * Creates a default font for text entities when no other font is explicitly specified.
     * @param fontSize the font size
     */
    default Font getDefaultFont(int fontSize) {
        // The default font is plain Arial at the given size, then given extra light weight through
        // its attributes.
        Font defaultAwtFont = new Font(JAVA_DEFAULT_FONT_NAME,Font.PLAIN,fontSize);
        // The raw Map cast is needed because the attribute map's value type is a wildcard.
        Map<TextAttribute, ?> textAttributes = defaultAwtFont.getAttributes();
        ((Map)textAttributes).put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_EXTRA_LIGHT);
        // deriveFont builds a new font; the font created above is left unchanged.
        return defaultAwtFont.deriveFont(textAttributes);
    }

    /**
     * Offers answers on how to match Java font names to those used in the MicroStation program or the like
     * For better differentiation.
     */
    default String getJavaFontName(String dgnFontName) {
        return TextFontNameFactory.getInstance().getJavaFontName(dgnFontName);
    };

    /**
     * Returns the font produced by TextFontNameFactory; the caller must use the return value.
     */
    default Font setFontWeight(Font font, float txtWeight) {
        return TextFontNameFactory.setJavaFontWeight(font, txtWeight);
    }
}
