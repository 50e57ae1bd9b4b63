/*
 * Holds a fixed list of fill shapes given in the parent's coordinates and paints them in order
 * when visible. It reports world bounds by mapping each shape through the parent-to-world
 * transform from getParentAffineTransform.
 */
package de.daldavik.cafm.geom.j2d.model;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A leaf painting filled and stroked shapes in the coordinates of its parent.
 */
public class J2DShape extends J2DLeaf {

    private final List<FillShape> fillShapes;

    public J2DShape(FillShape... fillShapes) {
        // Copies the given array into an unmodifiable list, so later changes to the caller's array
        // have no effect.
        this.fillShapes = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(fillShapes)));
    }

    public List<FillShape> getFillShapes() {
        return fillShapes;
    }

    /**
     * @return the shapes in world coordinates
     */
    public List<Shape> getIterable() {
        AffineTransform tx = getParentAffineTransform();
        List<Shape> shapes = new ArrayList<>(fillShapes.size());
        fillShapes.stream().map(FillShape::getShape).filter(Objects::nonNull)
                .map(tx::createTransformedShape).forEach(shapes::add);
        return shapes;
    }

    @Override
    public void paint(Graphics2D g) {
        if (isVisible()) {
            fillShapes.forEach(fillShape -> fillShape.paint(g));
        }
    }

    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        Rectangle2D bounds = null;
        // forCulling is ignored; shapes without geometry were already skipped by getIterable, and
        // the result is null when none is left.
        for (Shape shape : getIterable()) {
            if (bounds == null) {
                bounds = shape.getBounds2D();
            } else {
                bounds.add(shape.getBounds2D());
            }
        }
        return bounds;
    }
}
