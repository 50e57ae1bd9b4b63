package de.daldavik.cafm.geom.j2d.model.schema;

import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;

import java.awt.Color;

/**
 * The text of a schema label before it is placed: the object it names, its text shape, tooltip
 * and background color.
 *
 * @param <T> type of the object named
 */
public class PreLabel<T> {

    private final T object;
    private final J2DTextShape textShape;
    private String toolTip;
    private Color color;

    /**
     * @param toolTip the tooltip, its string form is used
     */
    public PreLabel(T object, J2DTextShape textShape, Object toolTip) {
        // May be null; it is not checked.
        this.object = object;
        // Not checked here, but J2DNodeLabel requires it to be non-null.
        this.textShape = textShape;
        // The string form is taken once, so later changes to the object do not change the tooltip.
        // Null stays null.
        this.toolTip = toolTip == null ? null : toolTip.toString();
    }

    public T getObject() {
        return object;
    }

    public J2DTextShape getTextShape() {
        return textShape;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    /**
     * @return the background color of the label, or null
     */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
