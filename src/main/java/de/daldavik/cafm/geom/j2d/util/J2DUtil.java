package de.daldavik.cafm.geom.j2d.util;

import de.daldavik.cafm.geom.j2d.export.Export;
import de.daldavik.cafm.geom.j2d.model.J2DAttributes;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.picking.Pickable2D;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;

/**
 * Rendering flags carried by a Java2D graphics, and helpers for painting nodes.
 * <ul>
 * <li>use attributes: nodes set their own colors and strokes; when off (selection and highlight
 * painting) they draw with the paint of the graphics;</li>
 * <li>paint children: groups paint their children; when off only the node's own geometry is
 * drawn.</li>
 * </ul>
 * Both are on unless set off.
 */
public final class J2DUtil {

    /**
     * The ids must differ. RenderingHints.Key rejects a second key of the same class with the same
     * id.
     */
    public static final RenderingHints.Key KEY_USE_ATTRIBUTES = new FlagKey(1, "use attributes");
    public static final RenderingHints.Key KEY_PAINT_CHILDREN = new FlagKey(2, "paint children");

    private J2DUtil() {
    }

    public static boolean isUseAttributes(Graphics2D g) {
        // An unset hint (null) counts as on. Only an explicit false turns the flag off.
        return !Boolean.FALSE.equals(g.getRenderingHint(KEY_USE_ATTRIBUTES));
    }

    public static void setUseAttributes(Graphics2D g, boolean useAttributes) {
        g.setRenderingHint(KEY_USE_ATTRIBUTES, useAttributes);
    }

    public static boolean isPaintChildren(Graphics2D g) {
        return !Boolean.FALSE.equals(g.getRenderingHint(KEY_PAINT_CHILDREN));
    }

    public static void setPaintChildren(Graphics2D g, boolean paintChildren) {
        g.setRenderingHint(KEY_PAINT_CHILDREN, paintChildren);
    }

    /**
     * @return the zoom of the view painting (pixels per world unit), else the scale of the
     *         graphics transform
     */
    public static double getZoom(Graphics2D g) {
        Object zoom = g.getRenderingHint(J2DView.KEY_J2DVIEW_ZOOM);
        // A zoom hint that is missing, not a Double, or not positive falls through to the
        // transform scale.
        if (zoom instanceof Double && (Double) zoom > 0) {
            return (Double) zoom;
        }
        // The determinant is the product of the axis scales, so its root is the mean scale. For
        // example, scale(4, -4) gives -16, then 16, then 4. A degenerate transform falls back to
        // 1.
        double scale = Math.sqrt(Math.abs(g.getTransform().getDeterminant()));
        return scale > 0 ? scale : 1.0;
    }

    /**
     * @return the stroke with its width and dashes multiplied by the scale
     */
    public static Stroke getScaledStroke(BasicStroke stroke, double scale) {
        float[] dash = stroke.getDashArray();
        if (dash != null) {
            // Scaling a copy leaves the given stroke unchanged. The miter limit is a ratio and is
            // not scaled. For example, width 0.5 at scale 4 becomes 2.
            dash = dash.clone();
            for (int i = 0; i < dash.length; i++) {
                dash[i] = (float) (dash[i] * scale);
            }
        }
        return new BasicStroke((float) (stroke.getLineWidth() * scale), stroke.getEndCap(), stroke.getLineJoin(),
                stroke.getMiterLimit(), dash, (float) (stroke.getDashPhase() * scale));
    }

    /**
     * While an export paints (the graphics carries an {@link Export}), lets the substitution the
     * export has for the paintable change the graphics.
     */
    public static void graphicsSubstitution(Graphics2DPaintable paintable, Graphics2D g) {
        Object export = g.getRenderingHint(J2DView.KEY_GRAPHICS_EXPORTTYPE);
        // Without an export hint, or without a paintable, the graphics is left as it is.
        if (export instanceof Export && paintable != null) {
            Export.GraphicsSubstitution substitution = ((Export) export).getGraphicsSubstitution(paintable);
            if (substitution != null) {
                substitution.substitute(paintable, g);
            }
        }
    }

    /**
     * Paints a node with the given attributes instead of its own (selection, highlighting): the
     * node without children, then the outline of its pick shapes.
     *
     * @param worldGraphics a graphics in world coordinates
     */
    public static void paintWithAttributes(Graphics2D worldGraphics, J2DNode node, J2DAttributes attributes) {
        if (node == null || !node.isVisible()) {
            return;
        }
        // All attributes and flags go on a copy, so the caller's graphics keeps its paint, stroke
        // and hints.
        Graphics2D g = (Graphics2D) worldGraphics.create();
        try {
            attributes.assignAttributes(g);
            // With both flags off, the node draws with the paint set by the attributes and leaves
            // out its children.
            setUseAttributes(g, false);
            setPaintChildren(g, false);
            // The parent transform goes on a separate copy. The pick shapes below are drawn
            // without it, in the world coordinates of worldGraphics.
            Graphics2D nodeGraphics = (Graphics2D) g.create();
            nodeGraphics.transform(node.getParentAffineTransform());
            node.paint(nodeGraphics);
            nodeGraphics.dispose();
            if (node instanceof Pickable2D) {
                Shape[] shapes = ((Pickable2D) node).getShapes();
                if (shapes != null) {
                    for (Shape shape : shapes) {
                        if (shape != null) {
                            g.draw(shape);
                        }
                    }
                }
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * Splits a cubic curve at a parameter.
     *
     * @param t the parameter, 0 to 1
     * @param left receives the part from 0 to t, may be null
     * @param right receives the part from t to 1, may be null
     */
    public static void subdivide(CubicCurve2D src, double t, CubicCurve2D left, CubicCurve2D right) {
        // Repeated linear interpolation at t. For example, x values 0, 1, 3, 4 at t 0.5 give 0.5,
        // 2, 3.5, then 1.25, 2.75, then the split point 2. t is not checked.
        double x0 = src.getX1(), y0 = src.getY1(), x1 = src.getCtrlX1(), y1 = src.getCtrlY1();
        double x2 = src.getCtrlX2(), y2 = src.getCtrlY2(), x3 = src.getX2(), y3 = src.getY2();
        double x01 = x0 + (x1 - x0) * t, y01 = y0 + (y1 - y0) * t;
        double x12 = x1 + (x2 - x1) * t, y12 = y1 + (y2 - y1) * t;
        double x23 = x2 + (x3 - x2) * t, y23 = y2 + (y3 - y2) * t;
        double xa = x01 + (x12 - x01) * t, ya = y01 + (y12 - y01) * t;
        double xb = x12 + (x23 - x12) * t, yb = y12 + (y23 - y12) * t;
        double xm = xa + (xb - xa) * t, ym = ya + (yb - ya) * t;
        // Every coordinate is read before either curve is written, so src may also be passed as
        // left or right.
        if (left != null) {
            left.setCurve(x0, y0, x01, y01, xa, ya, xm, ym);
        }
        if (right != null) {
            right.setCurve(xm, ym, xb, yb, x23, y23, x3, y3);
        }
    }

    private static final class FlagKey extends RenderingHints.Key {
        private final String name;

        private FlagKey(int key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public boolean isCompatibleValue(Object value) {
            // Only Boolean values pass, so RenderingHints rejects any other value for these flags.
            return value instanceof Boolean;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
