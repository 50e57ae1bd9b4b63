package de.daldavik.dxf.core.section.entities.shape;

import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.dxf.core.section.entities.DXFShape;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * The shape of a DXF entity placed in a view: the entity shape is first moved by the transforms
 * given to {@link #transform(AffineTransform)} (e.g. of the inserts it lies in) and then by the
 * reference transform given at construction.
 */
public class DXFShape2D extends DXFShape {

    private final AffineTransform txReference;

    private Shape shape;

    private Shape transformedShape;

    /**
     * @param txReference transform from document to view coordinates
     * @param shape the entity shape in document coordinates, {@code null} for an empty shape
     * @param dxfEntity the entity
     */
    public DXFShape2D(AffineTransform txReference, Shape shape, DXFEntity dxfEntity) {
        super(dxfEntity);
        // The transform is copied, so later changes to the caller's transform do not move this
        // shape.
        this.txReference = new AffineTransform(txReference);
        // A null shape becomes an empty path, so every Shape method works without null checks.
        this.shape = Objects.isNull(shape) ? new Path2D.Double() : shape;
    }

    /**
     * Moves the entity shape by the given transform, before the reference transform.
     */
    public void transform(AffineTransform tx) {
        // Transforms accumulate in the order they are given, on the document-space shape; the
        // cached view shape is dropped so it is rebuilt.
        shape = tx.createTransformedShape(shape);
        transformedShape = null;
    }

    private Shape getTransformedShape() {
        // The view shape is built lazily and reused until the next call to transform.
        if (Objects.isNull(transformedShape)) {
            transformedShape = txReference.createTransformedShape(shape);
        }
        return transformedShape;
    }

    @Override
    public Rectangle getBounds() {
        return getTransformedShape().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return getTransformedShape().getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        return getTransformedShape().contains(x, y);
    }

    @Override
    public boolean contains(Point2D p) {
        return getTransformedShape().contains(p);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return getTransformedShape().intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return getTransformedShape().intersects(r);
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return getTransformedShape().contains(x, y, w, h);
    }

    @Override
    public boolean contains(Rectangle2D r) {
        return getTransformedShape().contains(r);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return getTransformedShape().getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getTransformedShape().getPathIterator(at, flatness);
    }
}
