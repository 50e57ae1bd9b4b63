package de.daldavik.cafm.geom.j2d.model.schema;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.j2d.view.picking.Pickable2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * A label of a schema: an optional image with its lower left corner at the origin and a text
 * starting {@code deltaX} to the right of it, on an optional background. The origin lies in the
 * label's own coordinates, so it turns with the label's angle and adds to its translation.
 */
public class J2DNodeLabel extends J2DTransformGroup implements Graphics2DPaintable, Pickable2D {

    /** The background of highlighted labels. */
    public static final Color HIGHLIGHT_COLOR = new Color(255, 230, 100);

    private J2DTextShape textShape;
    private final double deltaX;
    private final double imageScale;
    private final Point3d origin;
    private Image image;
    private Color backgroundColor;
    private Color color;
    private String toolTip;
    private boolean pickable = true;
    private boolean toggleColor;
    private boolean highLight;

    public J2DNodeLabel(Point3d origin, PreLabel<?> preLabel, double deltaX, Image image, double imageScale) {
        this(origin, deltaX, preLabel.getTextShape(), image, imageScale);
        this.backgroundColor = preLabel.getColor();
        this.toolTip = preLabel.getToolTip();
    }

    public J2DNodeLabel(Point3d origin, double deltaX, J2DTextShape textShape, Image image, double imageScale) {
        this.textShape = Objects.requireNonNull(textShape);
        this.deltaX = deltaX;
        this.image = image;
        this.imageScale = imageScale;
        this.textShape.setLocation(new Point3d(deltaX, 0, 0));
        this.origin = origin == null ? new Point3d() : new Point3d(origin);
    }

    public J2DTextShape getTextShape() {
        return textShape;
    }

    public CharSequence getText() {
        return textShape.getText();
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @param toggleColor true if the label is highlighted and unhighlighted by
     *        {@link #toggleHighLight()}
     */
    public void setToggleColor(boolean toggleColor) {
        this.toggleColor = toggleColor;
        if (!toggleColor) {
            highLight = false;
        }
    }

    public boolean isToggleColor() {
        return toggleColor;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
        firePropertyChanged(PROPERTY_BOUNDS, null, null);
    }

    /**
     * Switches the highlighting of a toggling label.
     *
     * @return true if the label toggles
     */
    public boolean toggleHighLight() {
        if (toggleColor) {
            setHighLight(!highLight);
        }
        return toggleColor;
    }

    /**
     * @param color the colour of the text, or null for the colour of the graphics
     */
    public void setColor(Color color) {
        this.color = color;
    }

    public void setTtText(String toolTip) {
        this.toolTip = toolTip;
    }

    /**
     * @return the tooltip of the pre-label, else the text
     */
    public String getToolTipText() {
        return toolTip != null ? toolTip : textShape.getText();
    }

    public double getDeltaX() {
        return deltaX;
    }

    private Rectangle2D getImageBounds() {
        if (image == null || image.getWidth(null) <= 0) {
            return null;
        }
        return new Rectangle2D.Double(0, 0, image.getWidth(null) * imageScale, image.getHeight(null) * imageScale);
    }

    /**
     * @param withImage true to add the frame of the image
     * @return the shapes of the label in its own coordinates
     */
    public List<Shape> getUntransformedShapes(boolean withImage) {
        List<Shape> shapes = new ArrayList<>(2);
        shapes.add(textShape.getBounds2D(false));
        Rectangle2D imageBounds = getImageBounds();
        if (withImage && imageBounds != null) {
            shapes.add(imageBounds);
        }
        return shapes;
    }

    @Override
    public Shape[] getShapes() {
        AffineTransform tx = getAffineTransform();
        tx.translate(origin.x, origin.y);
        return getUntransformedShapes(true).stream().map(tx::createTransformedShape).toArray(Shape[]::new);
    }

    @Override
    public boolean isPickable() {
        return pickable;
    }

    @Override
    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    /**
     * @return the bounds of the children and of the shapes; a subclass that gives no shapes
     *         (null) adds none
     */
    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        Rectangle2D bounds = super.getBounds2D(forCulling);
        Shape[] shapes = getShapes();
        for (Shape shape : shapes != null ? shapes : new Shape[0]) {
            if (bounds == null) {
                bounds = shape.getBounds2D();
            } else {
                bounds.add(shape.getBounds2D());
            }
        }
        return bounds;
    }

    @Override
    public void paint(Graphics2D g) {
        if (isVisible()) {
            Graphics2D graphics = (Graphics2D) g.create();
            try {
                graphics.transform(getTransform());
                J2DUtil.graphicsSubstitution(this, graphics);
                Graphics2D content = (Graphics2D) graphics.create();
                content.translate(origin.x, origin.y);
                paintImpl(content);
                content.dispose();
                paintChildren(graphics);
            } finally {
                graphics.dispose();
            }
        }
    }

    /**
     * Paints background, image and text in the coordinates of the label.
     */
    protected void paintImpl(Graphics2D g) {
        boolean useAttributes = J2DUtil.isUseAttributes(g);
        Color background = highLight ? HIGHLIGHT_COLOR : backgroundColor;
        if (background != null && useAttributes) {
            Graphics2D backgroundGraphics = (Graphics2D) g.create();
            backgroundGraphics.setColor(background);
            Rectangle2D bounds = null;
            for (Shape shape : getUntransformedShapes(true)) {
                bounds = bounds == null ? shape.getBounds2D() : bounds.createUnion(shape.getBounds2D());
            }
            backgroundGraphics.fill(bounds);
            backgroundGraphics.dispose();
        }
        Rectangle2D imageBounds = getImageBounds();
        if (imageBounds != null) {
            Graphics2D imageGraphics = (Graphics2D) g.create();
            imageGraphics.translate(0, imageBounds.getHeight());
            imageGraphics.scale(imageScale, -imageScale);
            imageGraphics.drawImage(image, 0, 0, null);
            imageGraphics.dispose();
        }
        if (color != null && useAttributes) {
            g.setColor(color);
        }
        textShape.paint(g);
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        J2DNodeLabel copy = (J2DNodeLabel) super.clone();
        copy.textShape = textShape.clone();
        return copy;
    }
}
