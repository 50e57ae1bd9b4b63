/*
 * A pickable scene node that draws a polyline through the given points with a line style; the path
 * shape is built on first use, cached, and dropped again by invalidate.
 */
package de.daldavik.infocable.geom.j2d.view.symbol.j2d.model;

import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.model.LineStyleWrapper;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.properties.LineStyle;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class J2DLineSymbol extends J2DPickable {
    
    private final LineStyle lineStyle;
    private final Point2D[] path;
    
    private transient Shape shape;
    
    public J2DLineSymbol (LineStyle lineStyle, Point2D ... path) {
        // At least two points are required; otherwise a RuntimeException reports the count, e.g.
        // "1?!".
        if (path.length < 2)
            throw new RuntimeException(path.length + "?!");
        this.lineStyle = lineStyle;
        this.path = path;
    }

    @Override
    public Shape[] getShapes() {
        build();
        return new Shape[] {shape};
    }
    
    /**
     * Coordinates are scaled by 100 while building: the first point starts the path and each later
     * one adds a segment, so (500, 250) becomes (50000, 25000).
     */
    public void build() {
        if (shape == null) {
            GeneralPath generalPath = null;
            for (Point2D p : path) {
                if (generalPath != null) {
                    generalPath.lineTo(p.getX() * 100, p.getY() * 100);
                } else {
                    generalPath = new GeneralPath();
                    generalPath.moveTo(p.getX() * 100, p.getY() * 100);
                }
            }
            shape = generalPath;
        }
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
        shape = null;
    }

    @Override
    public void paint(Graphics2D g) {
        if (isVisible()) {
            build();
            if (shape != null) {
                // Drawing happens on a copy of the graphics, so the style set here does not reach
                // the caller's context; the style is applied only when J2DUtil allows attributes.
                g = (Graphics2D) g.create();
                try {
                    if (J2DUtil.isUseAttributes(g))
                        new LineStyleWrapper(lineStyle, true).assignAttributes(g);
                    g.draw(shape);
                } catch (Throwable ignore) {
                    
                }
            }
        }
    }
    
}
