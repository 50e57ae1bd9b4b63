package de.daldavik.cafm.geom.j2d.model;

import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.properties.LineStyle;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Objects;

/**
 * Sets a {@link LineStyle} on a graphics.
 */
public class LineStyleWrapper {

    private final LineStyle lineStyle;
    private final boolean screenWidth;

    /**
     * @param screenWidth true if the width of the line style is given in pixels, which then stay
     *        the same at every zoom; false for a width in world units
     */
    public LineStyleWrapper(LineStyle lineStyle, boolean screenWidth) {
        this.lineStyle = Objects.requireNonNull(lineStyle);
        this.screenWidth = screenWidth;
    }

    public void assignAttributes(Graphics2D g) {
        // A null color leaves the color already set on the graphics.
        if (lineStyle.getColor() != null) {
            g.setColor(lineStyle.getColor());
        }
        Stroke stroke = lineStyle.getStroke();
        // Only a BasicStroke is rescaled; any other stroke keeps its world width.
        if (screenWidth && stroke instanceof BasicStroke) {
            // The factor is the inverse of the zoom: at zoom 4 the stroke is scaled by 0.25.
            stroke = J2DUtil.getScaledStroke((BasicStroke) stroke, 1.0 / J2DUtil.getZoom(g));
        }
        g.setStroke(stroke);
    }
}
