/*
 * Holds a title text with the color and font style used to show it, and provides three preset
 * variants for plain text, header and error. Subclasses supply only the text; color and style fall
 * back to light gray and plain unless overridden.
 */
package de.daldavik.infocable.modules.symbol.awt.events;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;
import java.util.Optional;

/**
 * 
 * A text with color and font style to be displayed as title of a symbol view.
 * 
 */
public abstract class AbstractSymbolViewTitle {

    /**
     * May return null: createText passes its argument through unchanged.
     */
    public abstract String getText();

    public Color getColor() {
        return Color.LIGHT_GRAY;
    }

    public int getFontStyle() {
        return Font.PLAIN;
    }

    /**
     * Font style is an int and is boxed, so its "null" fallback never applies.
     */
    @Override public String toString() {
        return getClass().getSimpleName() + //
                " [text=" + Objects.toString(getText(), "null") + //
                ", color=" + Objects.toString(getColor(), "null") + //
                ", font style=" + Objects.toString(getFontStyle(), "null") + "]";
    }

    /**
     * Keeps a null text as null, unlike createHeader and createError.
     */
    public static AbstractSymbolViewTitle createText(String text) {
        return new AbstractSymbolViewTitle() {

            @Override public String getText() {
                return text;
            }
        };
    }

    /**
     * Replaces a null text with an empty string and shows it yellow and bold.
     */
    public static AbstractSymbolViewTitle createHeader(String text) {
        return new AbstractSymbolViewTitle() {
            @Override
            public String getText() {
                return Optional.ofNullable(text).orElse("");
            }
            @Override
            public Color getColor() {
                return Color.YELLOW;
            }
            @Override
            public int getFontStyle() {
                return Font.BOLD;
            }
        };
    }

    /**
     * Same as createHeader but red, for error messages.
     */
    public static AbstractSymbolViewTitle createError(String text) {
        return new AbstractSymbolViewTitle() {
            @Override
            public String getText() {
                return Optional.ofNullable(text).orElse("");
            }
            @Override
            public Color getColor() {
                return Color.RED;
            }
            @Override
            public int getFontStyle() {
                return Font.BOLD;
            }
        };
    }
}
