/*
 * Draws and measures a stored rectangle after the node's own affine transforms are applied, as a
 * node in a J2D scene graph. getBounds2D combines the transforms, maps a copy of the rectangle
 * through them and returns the axis-aligned box. paint, getLocation, getWidth and getHeight all
 * read that box, so each reflects rotation and scaling rather than the raw rectangle.
 */
package de.daldavik.infocable.modules.schema.nodes;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.modules.patchassitent.GraphicsUtil;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public class J2DRectangle extends J2DTransformGroup {

    /**
     * Untransformed geometry, held by reference exactly as passed to the constructor or setter;
     * getRectangle hands out the same object.
     */
    protected Rectangle2D rectangle;

    public J2DRectangle(Rectangle2D rect) {
        this.rectangle = rect;
    }

    @Override
    public void paint(Graphics2D g) {
        J2DNode parent = this.getSceneGraphParent();

        // Nodes whose scene-graph parent is a text area node are not drawn at all.
        if (parent instanceof J2DTextAreaNode) {
            return;
        }
        Graphics2D gCopy;
        gCopy = GraphicsUtil.createGraphics(g, this);
        gCopy.draw(getBounds2D(false));
    }

    @Override
    public Rectangle2D getBounds2D(boolean for_culling) {
        // Concatenating onto an identity transform in array order means the first transform in the
        // array is applied last to the points. Example: a rectangle (0,0,10,5) under a single 90°
        // rotation about the origin has its corners mapped to (0,0), (0,10), (-5,10) and (-5,0),
        // so the result is x=-5, y=0, width 5, height 10. The for_culling flag does not change the
        // result.
        AffineTransform tx = new AffineTransform();
        AffineTransform[] affineTransforms = this.getAffineTransforms();

        Arrays.stream(affineTransforms).forEach(tx::concatenate);
        // The shape is transformed from a fresh copy, so the stored rectangle is never altered
        // here.
        Rectangle2D copy = new Rectangle2D.Double(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
        return tx.createTransformedShape(copy).getBounds2D();
    }

    public Point2D getLocation() {
        return new Point2D.Double(getBounds2D(false).getX(), getBounds2D(false).getY());
    }

    public Rectangle2D getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle2D rectangle) {
        this.rectangle = rectangle;
    }

    public boolean intersects(Rectangle2D rect) {
        // TODO Falls verwendet muss Berechnung mit Transformationen durchgeführt werden.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public double getHeight() {
        return getBounds2D(false).getHeight();
    }

    public double getWidth() {
        return getBounds2D(false).getWidth();
    }

}
