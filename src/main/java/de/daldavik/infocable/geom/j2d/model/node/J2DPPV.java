/*
 * Draws a connection as a straight line between the centres of two port-instance nodes. For each
 * port, `build` takes the port's DXF symbol shape and transforms it with that port's affine
 * transform; if the port has no symbol shape, it uses the combined bounds of the port's `J2DIfca`
 * children. Whenever both ports are set, `build` recomputes the line on every call and stores it
 * in the transient `shape` field. `getShapes` and `paintSymbol` both call `build` first, and
 * `invalidate` clears the field.
 */
package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

public class J2DPPV extends J2DIfcaSymbol<Ppv> {

    private static final Color PPV_COLOR = new Color(0xCCFF);

    /**
     * Either port may be null; then `build` leaves `shape` unchanged, so after `invalidate`
     * nothing is drawn and `getShapes` returns an empty array.
     */
    private final J2DPortInstance j2dPoi1;
    private final J2DPortInstance j2dPoi2;

    private transient Shape shape = null;

    public J2DPPV(Ppv instance, J2DPortInstance j2dPoi1, J2DPortInstance j2dPoi2) {
        // No DXF document is passed because the geometry comes from the two ports, not from a
        // symbol of its own.
        super(null);
        this.setInstance(Objects.requireNonNull(instance));
        this.j2dPoi1 = j2dPoi1;
        this.j2dPoi2 = j2dPoi2;
    }

    @Override
    public Shape[] getShapes() {
        build();
        return shape != null ? new Shape[]{shape} : new Shape[0];
    }

    @Override
    public void paintSymbol(Graphics2D g) {
        if (isVisible()) {
            super.paintSymbol(g);
            build();
            if (shape != null) {
                // Painting happens on a copy, so the substituted settings and colour do not carry
                // over to the caller's graphics object.
                g = (Graphics2D) g.create();
                J2DUtil.graphicsSubstitution(this, g);
                if (J2DUtil.isUseAttributes(g)) {
                    g.setColor(PPV_COLOR);
                }
                g.draw(shape);
            }

        }
    }


    /**
     * Returns null for an empty array; otherwise the first non-null bounds object is grown in
     * place by union with each later one.
     */
    private Rectangle2D getBounds(Shape[] shapes) {
        Rectangle2D rect = null;
        for (Shape s : shapes) {
            Rectangle2D r = s.getBounds2D();
            if (r != null) {
                if (rect == null) {
                    rect = r;
                } else {
                    Rectangle2D.union(r, rect, rect);
                }
            }
        }
        return rect;
    }

    private Rectangle2D getBounds(J2DIfca<?> j2dIfca) {
        Rectangle2D bounds = null;
        // Only J2DIfca children contribute. If a child has no shapes, its bounds are null and it is
        // skipped.
        for (J2DNode n : j2dIfca) {
            if (n instanceof J2DIfca) {
                Rectangle2D rectangle2D = getBounds(((J2DPickable) n).getShapes());
                // While `bounds` is still null it takes the child's result even if that is null,
                // so the first child with shapes later starts the union.
                if (bounds == null)
                    bounds = rectangle2D;
                else if (rectangle2D != null)
                    Rectangle2D.union(rectangle2D, bounds, bounds);
            }
        }
        return bounds;
    }


    @Override
    public void build() {
        if (this.j2dPoi1 != null && this.j2dPoi2 != null) {
            AffineTransform at1 = this.j2dPoi1.getAffineTransform();
            Shape s1;
            J2DDXFDocument symbol1 = this.j2dPoi1.getJ2DDXFDocument();
            s1 = symbol1 != null ? symbol1.getShape() : null;
            if (s1 == null) {
                s1 = getBounds(this.j2dPoi1);
            } else {
                s1 = at1.createTransformedShape(s1);
            }

            AffineTransform at2 = this.j2dPoi2.getAffineTransform();
            Shape s2;
            J2DDXFDocument symbol2 = this.j2dPoi2.getJ2DDXFDocument();
            s2 = symbol2 != null ? symbol2.getShape() : null;
            if (s2 == null) {
                s2 = getBounds(this.j2dPoi2);
            } else {
                s2 = at2.createTransformedShape(s2);
            }

            // If either port yields no geometry, the line is dropped and nothing is drawn.
            if (s1 == null || s2 == null) {
                this.shape = null;
                return;
            }

            // `getBounds` returns integer rectangles, so each end point is the centre of the
            // enclosing integer box; for example, x from 0 to 11 gives a centre x of 5.5.
            Rectangle2D r1 = s1.getBounds();
            Rectangle2D r2 = s2.getBounds();

            double cx1 = r1.getCenterX();
            double cy1 = r1.getCenterY();
            double cx2 = r2.getCenterX();
            double cy2 = r2.getCenterY();
            this.shape = new Line2D.Double(new Point2D.Double(cx1, cy1), new Point2D.Double(cx2, cy2));
        }
    }

    @Override
    public void invalidate() {
        this.shape = null;
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        // The clone shares the instance and both port nodes; its shape starts empty and is rebuilt
        // on demand.
        return new J2DPPV(this.getInstance(), this.j2dPoi1, this.j2dPoi2);
    }

}
