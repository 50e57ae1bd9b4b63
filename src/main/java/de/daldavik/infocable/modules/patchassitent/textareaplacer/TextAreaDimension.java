/*
 * Immutable width and height of a text area, fixed by the constructor; no range check is made, so
 * negative or NaN values pass through.
 */
package de.daldavik.infocable.modules.patchassitent.textareaplacer;

/**
 * Width and height of a text area.
 */
public class TextAreaDimension {

    private final double width;
    private final double height;

    public TextAreaDimension(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
