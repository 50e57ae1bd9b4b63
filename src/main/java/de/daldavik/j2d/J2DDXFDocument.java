package de.daldavik.j2d;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.entities.DXFEntity;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * Draws a {@link DXFDocument} with Java2D. The drawing coordinates are multiplied by the scale of
 * this object, e.g. 100000 to draw a drawing in meters in units of 1/100 mm. As a node of the
 * Java2D scene graph it draws in the coordinates of its parent.
 */
public class J2DDXFDocument extends J2DNode<Object> implements Graphics2DPaintable {

    private final DXFDocument dxfDocument;

    /**
     * Passed to every entity for both shape and painting, so the two always agree.
     */
    private final double scale;

    /**
     * @param dxfDocument the document, {@code null} for a placeholder that draws something else
     * @param scale factor applied to the drawing coordinates
     */
    public J2DDXFDocument(DXFDocument dxfDocument, double scale) {
        this.dxfDocument = dxfDocument;
        this.scale = scale;
    }

    public DXFDocument getDXFDocument() {
        return dxfDocument;
    }

    public double getScale() {
        return scale;
    }

    /**
     * @return the name set on this node, else the name of the document; {@code null} without
     *         either
     */
    @Override
    public String getName() {
        // A name set on the node takes precedence over the document's name.
        String name = super.getName();
        if (Objects.nonNull(name)) {
            return name;
        }
        return Objects.isNull(dxfDocument) ? null : dxfDocument.getName();
    }

    /**
     * @return the outlines of all shown entities in one shape, an empty shape without a document
     */
    public Shape getShape() {
        return createShape();
    }

    /**
     * Built anew on every call, so a change to the entities' showing state counts at once. Hidden
     * entities and those without a shape are left out; false keeps each outline separate.
     */
    private Path2D createShape() {
        Path2D.Double path = new Path2D.Double();
        if (Objects.nonNull(dxfDocument)) {
            for (DXFEntity dxfEntity : dxfDocument.getDXFEntities()) {
                if (dxfEntity.isShowing()) {
                    Shape shape = dxfEntity.getShape(scale);
                    if (Objects.nonNull(shape)) {
                        path.append(shape, false);
                    }
                }
            }
        }
        return path;
    }

    /**
     * @param forCulling true if the bounds are only used to skip invisible nodes
     * @return the bounds of the shown entities in world coordinates (the transform of the parent
     *         applied), a new rectangle for each call; {@code null} without a document
     */
    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        // Null rather than an empty rectangle, so a missing document can be told apart from an
        // empty drawing.
        if (Objects.isNull(dxfDocument)) {
            return null;
        }
        Shape shape = createShape();
        // Maps the node's coordinates into world coordinates; an identity transform is skipped to
        // avoid copying the shape.
        AffineTransform parentTransform = getParentAffineTransform();
        if (!parentTransform.isIdentity()) {
            shape = parentTransform.createTransformedShape(shape);
        }
        return shape.getBounds2D();
    }

    /**
     * Draws the shown entities; with attributes switched off on {@code g} (see
     * {@link J2DUtil#isUseAttributes(Graphics2D)}) all are drawn with the color and stroke of
     * {@code g}.
     */
    @Override
    public void paint(Graphics2D g) {
        // An invisible node or a placeholder draws nothing.
        if (!isVisible() || Objects.isNull(dxfDocument)) {
            return;
        }
        // Read once from g and used for every entity.
        boolean useAttributes = J2DUtil.isUseAttributes(g);
        for (DXFEntity dxfEntity : dxfDocument.getDXFEntities()) {
            dxfEntity.paint(g, scale, useAttributes);
        }
    }
}
