package de.daldavik.cafm.geom.j2d.model;

import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.j2d.view.picking.Pickable2D;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.properties.Rotatable;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.core.util.function.Invalidatable;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * A transform group that can be picked with the mouse. Its pick shapes ({@link #getShapes()})
 * are given in world coordinates; a change of its translation, angle (radians) or scale is told
 * as a change of its bounds.
 */
public class J2DPickable extends J2DTransformGroup
        implements Pickable2D, Pickable, Invalidatable, Rotatable, Translatable {

    private boolean pickable = true;

    public J2DPickable() {
    }

    @Override
    public boolean isPickable() {
        return pickable;
    }

    @Override
    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    @Override
    public Point3d getTranslation() {
        return super.getTranslation();
    }

    @Override
    public void setTranslation(Point3d translation) {
        // Null means the origin; nothing fires when the translation stays the same.
        Point3d newTranslation = translation == null ? new Point3d() : translation;
        if (!newTranslation.equals(getTranslation())) {
            super.setTranslation(newTranslation);
            invalidateBounds();
        }
    }

    @Override
    public double getAngle() {
        return super.getAngle();
    }

    @Override
    public boolean setAngle(double angle) {
        // Bounds are announced only when the base class reports a change of the angle.
        if (super.setAngle(angle)) {
            invalidateBounds();
            return true;
        }
        return false;
    }

    @Override
    public void setScale(double scale) {
        if (scale != getScale()) {
            super.setScale(scale);
            invalidateBounds();
        }
    }

    /**
     * Drops what was derived from the model data; the node derives it again when needed.
     */
    @Override
    public void invalidate() {
        invalidateBounds();
    }

    /**
     * Tells the listeners that the bounds changed.
     */
    protected void invalidateBounds() {
        // Null for both values makes this event get past PropertyChangeSupport every time.
        firePropertyChanged(PROPERTY_BOUNDS, null, null);
    }

    /**
     * @return the children, taken when called
     */
    public List<J2DNode> childNodeIterator() {
        // A fixed-size list, so adding or removing through it throws.
        return Arrays.asList(getSceneGraphChildren());
    }

    /**
     * @return the pick shapes of the visible children in world coordinates: the shapes of
     *         pickable children, the bounds of the others
     */
    @Override
    public Shape[] getShapes() {
        List<Shape> shapes = new ArrayList<>();
        for (J2DNode child : getSceneGraphChildren()) {
            // Hidden children take no part in picking.
            if (!child.isVisible()) {
                continue;
            }
            if (child instanceof Pickable2D) {
                // Pickable children give their own world shapes; a null array adds none.
                Shape[] childShapes = ((Pickable2D) child).getShapes();
                if (childShapes != null) {
                    shapes.addAll(Arrays.asList(childShapes));
                }
            } else {
                // Other children are picked by their world bounding box; children without geometry
                // add nothing.
                Rectangle2D bounds = child.getBounds2D(false);
                if (bounds != null) {
                    shapes.add(bounds);
                }
            }
        }
        return shapes.toArray(new Shape[0]);
    }

    /**
     * @return the union of the bounds of the pick shapes and of the children, in world coordinates
     */
    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        // The bounds of J2DTransformGroup (fixed bounds or the children's) are widened by each
        // shape's box; with neither, the result is null.
        Rectangle2D bounds = super.getBounds2D(forCulling);
        Shape[] shapes = getShapes();
        if (shapes != null) {
            for (Shape shape : shapes) {
                if (shape != null) {
                    Rectangle2D shapeBounds = shape.getBounds2D();
                    if (bounds == null) {
                        // A new rectangle, so later adds never write into the object a shape
                        // handed out.
                        bounds = new Rectangle2D.Double();
                        bounds.setRect(shapeBounds);
                    } else {
                        bounds.add(shapeBounds);
                    }
                }
            }
        }
        return bounds;
    }

    /**
     * Paints the children with the transform of this node, unless the graphics asks not to paint
     * children.
     */
    @Override
    public void paint(Graphics2D g) {
        // When J2DUtil says the graphics should not paint children, this node paints nothing at
        // all.
        if (J2DUtil.isPaintChildren(g)) {
            super.paint(g);
        }
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
