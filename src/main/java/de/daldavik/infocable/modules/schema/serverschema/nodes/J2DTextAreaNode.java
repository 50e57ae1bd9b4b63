/*
 * Rectangular box that shows a port's label and carries the point where the port's line ends.
 * Location, size and bounds all come from the rectangle given at construction, while painting uses
 * the first child, which must be a J2DRectangle.
 */
package de.daldavik.infocable.modules.schema.serverschema.nodes;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.modules.patchassitent.GraphicsUtil;
import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * Ein Kasten, in dem die PortID im internen Schema angezeigt wird.
 */
public class J2DTextAreaNode extends J2DTransformGroup {

    private J2DTextGroup instanceLabels;
    private final J2DRectangle rectangle;
    private LineStyle linestyle;
    /**
     * Null until setTargetOfLine is called; isTargetLineIsLeft and the target calculator both read
     * it.
     */
    private Point2D targetOfLine;

    public J2DTextAreaNode(J2DRectangle rectangle) {
        this.rectangle = rectangle;
    }

    public J2DTextAreaNode(J2DRectangle rectangle, LineStyle linestyle) {
        this.rectangle = rectangle;
        this.linestyle = linestyle;
    }

    @Override
    public void paint(Graphics2D g) {
        // Draws the outline first, then fills it with the child's fill colour if one is set.
        Graphics2D gCopy = GraphicsUtil.createGraphics(g, this);

        // Assumes child 0 is a J2DRectangle; any other child type throws ClassCastException.
        J2DRectangle child = (J2DRectangle) this.getChild(0);
        gCopy.draw(child.getBounds2D(false));

        Color fillcolor = GraphicsUtil.getFillColor(child);
        if (!Objects.isNull(fillcolor)) {
            gCopy.setColor(fillcolor);
            gCopy.fill(child.getBounds2D(false));
        }
    }

    @Override
    public Rectangle2D getBounds2D(boolean addTextBounds) {
        // The cast needs the rectangle's bounds to be a Rectangle2D.Double; the flag is ignored.
        Rectangle2D.Double boundsTransformed = (Rectangle2D.Double) this.rectangle.getBounds2D(false);
        return boundsTransformed;
    }

    @Override
    public void setBounds(Rectangle2D bounds) {
        this.rectangle.setBounds(bounds);
    }

    public boolean intersects(Rectangle2D rect) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Point2D getLocation() {
        // Top-left of the rectangle's bounds, rebuilt on each call.
        return new Point2D.Double(this.getLocationX(), this.getLocationY());
    }

    public double getLocationX() {
        return this.rectangle.getBounds2D(false).getX();
    }

    public double getLocationY() {
        return this.rectangle.getBounds2D(false).getY();
    }

    public Point2D getTargetOfLine() {
        return targetOfLine;
    }

    public void setTargetOfLine(Point2D targetOfLine) {
        this.targetOfLine = targetOfLine;
    }

    public J2DTextGroup getInstanceLabels() {
        return instanceLabels;
    }

    public void setInstanceLabels(J2DTextGroup instanceLabels) {
        this.instanceLabels = instanceLabels;
    }

    public boolean isTargetLineIsLeft() {
        // Left when the target lies less than 0.001 right of the box's x; with the box at 10.0, a
        // target at 10.0005 counts as left and one at 10.002 does not.
        if (this.getTargetOfLine().getX()-0.001 < this.getLocationX()) {
            return true;
        }
        return false;
    }

    public double getWidth() {
        return this.rectangle.getBounds2D(false).getWidth();
    }

    public double getHeight() {
        return this.rectangle.getBounds2D(false).getHeight();
    }

    public LineStyle getLineStyle() {
        return linestyle;
    }

    public void setLineStyle(LineStyle linestyle) {
        this.linestyle = linestyle;
    }

    public J2DRectangle getRectangle() {
        return rectangle;
    }
}
