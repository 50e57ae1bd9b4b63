/*
 * Draws the world origin as two short axis lines, red along x and dark green along y, each about
 * 30 pixels long at any zoom.
 */
package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.vecmath.Point3d;

/**
 * Marks the world origin with the directions of the x (red) and y (green) axes.
 */
public class ViewControlOrigin extends J2DViewPaintControl {

    private static final double AXIS_PIXELS = 30.0;

    public ViewControlOrigin(J2DView j2DView) {
        super(j2DView);
    }

    @Override
    protected void paintControl(Graphics2D graphics2D) {
        J2DView view = getJComponent();
        // Dividing by the scale keeps the screen length fixed: at scale 2 the axes are 15 world
        // units long.
        double unit = AXIS_PIXELS / view.getScale();
        // Converting through the view applies its translation and axis directions, so the lines
        // point the way the world axes appear.
        Point2D origin = view.cnvWorldToView(new Point3d());
        Point2D x = view.cnvWorldToView(new Point3d(unit, 0, 0));
        Point2D y = view.cnvWorldToView(new Point3d(0, unit, 0));
        graphics2D.setColor(Color.RED);
        graphics2D.draw(new Line2D.Double(origin, x));
        graphics2D.setColor(Color.GREEN.darker());
        graphics2D.draw(new Line2D.Double(origin, y));
    }
}
