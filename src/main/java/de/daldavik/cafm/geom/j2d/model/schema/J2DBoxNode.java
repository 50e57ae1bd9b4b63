package de.daldavik.cafm.geom.j2d.model.schema;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.properties.LineStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A box of a schema: a rectangle and further filled shapes given in layout units and held scaled
 * to scene units (the layout scale), with child nodes given in scene units. A subclass that adds
 * to {@link #shapes} directly adds shapes in scene units. The box is outlined, and filled only when
 * its fill shape ({@link #getRectBox()}) is set to fill.
 */
public class J2DBoxNode extends J2DPickable implements Graphics2DPaintable {

    protected Rectangle2D rect;
    protected FillShape rectBox;
    protected List<FillShape> shapes;
    private final double scale;

    public J2DBoxNode(Rectangle2D rect, double scale) {
        this(rect, FillShape.DEF_LINE_COLOR, 0f, scale);
    }

    /**
     * @param lineColor the outline color of the box, null for the default
     * @param lineWidth the outline width in scene units
     * @param scale scene units per layout unit
     */
    public J2DBoxNode(Rectangle2D rect, Color lineColor, float lineWidth, double scale) {
        this.rect = (Rectangle2D) rect.clone();
        this.scale = scale;
        this.rectBox = new FillShape(lineColor == null ? FillShape.DEF_LINE_COLOR : lineColor, lineWidth);
        this.rectBox.setPaint(FillShape.DEF_COLOR);
    }

    /**
     * @return a darker shade of the color for outlines
     */
    public static Color getContourColor(Color color) {
        return color == null ? FillShape.DEF_LINE_COLOR : color.darker();
    }

    /**
     * Builds the shapes: by default the box itself.
     */
    public void build() {
        if (shapes == null) {
            shapes = new ArrayList<>(2);
            rectBox.setShape(getLayoutTransform().createTransformedShape(rect));
            shapes.add(rectBox);
        }
    }

    private List<FillShape> getBuiltShapes() {
        if (shapes == null) {
            build();
        }
        return shapes == null ? Collections.emptyList() : shapes;
    }

    /**
     * @return the box in layout units
     */
    public Rectangle2D getBoxRectangle() {
        return rect;
    }

    public FillShape getRectBox() {
        return rectBox;
    }

    public List<FillShape> getFillShapes() {
        return Collections.unmodifiableList(new ArrayList<>(getBuiltShapes()));
    }

    public double getLayoutScale() {
        return scale;
    }

    /**
     * Adds a shape (layout units) drawn with the attributes of the fill shape.
     */
    public void addShape(FillShape box, Shape shape) {
        getBuiltShapes();
        if (shapes == null) {
            shapes = new ArrayList<>(2);
        }
        box.setShape(getLayoutTransform().createTransformedShape(shape));
        shapes.add(box);
    }

    /**
     * Adds a shape filled with a paint and outlined with a color and width.
     */
    public void addShape(Shape shape, Paint fill, Color lineColor, int lineWidth) {
        FillShape box = new FillShape(new LineStyle(lineColor, lineWidth, null));
        box.setPaint(fill);
        box.setFill(fill != null);
        addShape(box, shape);
    }

    private AffineTransform getLayoutTransform() {
        return AffineTransform.getScaleInstance(scale, scale);
    }

    /**
     * @return the shapes in world coordinates
     */
    @Override
    public Shape[] getShapes() {
        AffineTransform tx = getParentAffineTransform();
        tx.concatenate(getTransform());
        return getBuiltShapes().stream().map(FillShape::getShape).filter(s -> s != null)
                .map(tx::createTransformedShape).toArray(Shape[]::new);
    }

    @Override
    public void paint(Graphics2D g) {
        if (isVisible()) {
            Graphics2D graphics = (Graphics2D) g.create();
            try {
                graphics.transform(getTransform());
                J2DUtil.graphicsSubstitution(this, graphics);
                for (FillShape fillShape : getBuiltShapes()) {
                    fillShape.paint(graphics);
                }
            } finally {
                graphics.dispose();
            }
            super.paint(g);
        }
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        J2DBoxNode copy = (J2DBoxNode) super.clone();
        copy.rect = (Rectangle2D) rect.clone();
        copy.rectBox = rectBox.clone();
        copy.shapes = shapes == null ? null : shapes.stream()
                .map(fillShape -> fillShape == rectBox ? copy.rectBox : fillShape.clone())
                .collect(Collectors.toCollection(ArrayList::new));
        return copy;
    }
}
