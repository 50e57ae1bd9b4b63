package de.daldavik.infocable.model.naming;

import java.awt.Color;

/**
 * What is shown for the start values of a naming algorithm: a short text, its tooltip and the
 * background colour.
 */
public class PositionDisplay {

    /**
     * All three start null and are set one by one, so a reader must allow for any of them being
     * null.
     */
    private String text;
    private String tooltip;
    private Color color;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
