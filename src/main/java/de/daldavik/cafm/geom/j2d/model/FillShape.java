package de.daldavik.cafm.geom.j2d.model;

import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.properties.LineStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * A shape that is filled with a paint and outlined with a line style (line widths in world
 * units). Without attributes on the graphics it is drawn with the graphics' paint and stroke.
 */
public class FillShape extends J2DAttributes implements Graphics2DPaintable, Cloneable {

    public static final Color DEF_COLOR = new Color(0xF0, 0xF0, 0xF0);
    public static final Color DEF_LINE_COLOR = Color.DARK_GRAY;

    private Shape shape;
    private LineStyle lineStyle;
    private boolean fill;
    private String name;

    public FillShape(LineStyle lineStyle) {
        super(lineStyle == null ? DEF_COLOR : lineStyle.getColor(), (J2DLineAttributes) null);
        this.lineStyle = lineStyle;
    }

    public FillShape(Color color, float width) {
        this(new LineStyle(color, width, null));
    }

    public FillShape(Color color, float width, float[] dashs) {
        this(new LineStyle(color, width, dashs));
    }

    /**
     * @return a fill shape with the shape, line style, fill, paint, line attributes and name of
     *         this one
     */
    @Override
    public FillShape clone() {
        try {
            return (FillShape) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    /**
     * @param lineStyle the outline, null for none
     */
    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the outline as line attributes in pixels
     */
    @Override
    public J2DLineAttributes getLineAttributes() {
        J2DLineAttributes attributes = super.getLineAttributes();
        if (attributes == null && lineStyle != null) {
            return new J2DLineAttributes(Math.max(1, lineStyle.getWidth()), 0);
        }
        return attributes;
    }

    /**
     * Sets a line style of the color, width (world units) and dash pattern.
     */
    public void setLineStyle(Color color, float width, float[] dashs) {
        this.lineStyle = new LineStyle(color, width, dashs);
    }

    @Override
    public void paint(Graphics2D g) {
        paint(g, null);
    }

    /**
     * Paints the shape transformed; the line width is not transformed.
     *
     * @param transform the transform of the shape, null for none
     */
    public void paint(Graphics2D g, AffineTransform transform) {
        if (shape == null) {
            return;
        }
        Shape shape = transform == null ? this.shape : transform.createTransformedShape(this.shape);
        Graphics2D graphics = (Graphics2D) g.create();
        try {
            boolean useAttributes = J2DUtil.isUseAttributes(g);
            if (fill) {
                Paint fillPaint = getPaint();
                if (useAttributes && fillPaint != null) {
                    graphics.setPaint(fillPaint);
                }
                graphics.fill(shape);
            }
            if (lineStyle != null) {
                if (useAttributes) {
                    if (lineStyle.getColor() != null) {
                        graphics.setColor(lineStyle.getColor());
                    }
                    graphics.setStroke(lineStyle.getStroke());
                }
                graphics.draw(shape);
            } else if (!fill) {
                graphics.draw(shape);
            }
        } finally {
            graphics.dispose();
        }
    }
}
