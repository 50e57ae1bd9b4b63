/*
 * Styles a port node's box: the box rectangle is filled with a paint chosen by an even/odd flag
 * and outlined, then filled strips coloured by a Location are laid along the sides picked by a bit
 * mask, and a non-filled outline shape is added after them. Every paint, colour, width and line
 * style comes from the PortNodeAttributes held in the public field, set by the constructor or
 * setter. decoratePortNode runs assignAttributes first and then addLocationMarker.
 */
package de.daldavik.infocable.modules.schema.j2d;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.model.records.Location;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class J2DPortBoxDecorator {
    /**
     * Side bit flags for stripLoc: LEFT=2, RIGHT=4, TOP=8, BOTTOM=16, combined with |; bit value 1
     * selects no side.
     */
    public static int LEFT = 2;
    public static int RIGHT = 2*LEFT;
    public static int TOP = 2*RIGHT;
    public static int BOTTOM = 2*TOP;
    public PortNodeAttributes attributes;

    public J2DPortBoxDecorator(PortNodeAttributes attributes) {
        this.attributes = attributes;
    }

    public PortNodeAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(PortNodeAttributes attributes) {
        this.attributes = attributes;
    }

    public void decoratePortNode(J2DBoxNode portNode, boolean even, Location loc, int stripLoc) {
        assignAttributes(portNode, even);
        addLocationMarker(portNode, loc, stripLoc);
    }

    public void addLocationMarker(J2DBoxNode portNode, Location loc, int stripLoc) {
        addStripRectangles(portNode, loc, stripLoc);
        // Added after the strips, as a non-filled shape over the whole box rectangle using the
        // boundary line style.
        FillShape nb = new FillShape(attributes.getBoundaryLineStyle());
        nb.setFill(false);
        portNode.addShape(nb, portNode.getBoxRectangle());
    }

    public void assignAttributes(J2DBoxNode portNode, boolean even) {
        portNode.getRectBox().setFill(true);
        // The even flag is only passed through to the attributes, which decide the paint.
        portNode.getRectBox().setPaint(attributes.getFillPaint(even));
        portNode.getRectBox().setLineStyle(attributes.getBoundaryLineStyle());
    }

    /**
     * Example: box (0,0,100,20), width 3, stripLoc LEFT|RIGHT=6 gives strips (97,0,3,20) and
     * (0,0,3,20). Strips are always added in the order RIGHT, TOP, LEFT, BOTTOM, whatever the
     * mask. TOP sits at the max-y edge and BOTTOM at the min-y edge, and strips on adjacent sides
     * overlap in the corner.
     */
    public void addStripRectangles(J2DBoxNode portNode, Location loc, int stripLoc) {
        double w = attributes.getPortLocationWidth();
        List<Rectangle2D> strips = new ArrayList<>(2);

        Rectangle2D rect = portNode.getBoxRectangle();

        if ((stripLoc & RIGHT) != 0) {
            strips.add(new Rectangle2D.Double(rect.getMaxX() - w, rect.getMinY(), w, rect.getHeight()));
        }

        if ((stripLoc & TOP) != 0) {
            strips.add(new Rectangle2D.Double(rect.getMinX(), rect.getMaxY() - w, rect.getWidth(), w));
        }

        if ((stripLoc & LEFT) != 0) {
            strips.add(new Rectangle2D.Double(rect.getMinX(), rect.getMinY(), w, rect.getHeight()));
        }

        if ((stripLoc & BOTTOM) != 0) {
            strips.add(new Rectangle2D.Double(rect.getMinX(), rect.getMinY(), rect.getWidth(), w));
        }

        strips.forEach(s -> addStrRectangle(portNode, s, loc));

    }

    private void addStrRectangle(J2DBoxNode portNode, Rectangle2D str, Location loc) {
        FillShape nb = new FillShape(attributes.getInnerLineStyle());
        nb.setFill(true);
        // Every strip of one call gets the same colour, derived from loc.
        nb.setPaint(attributes.getPortLocationColor(loc));
        portNode.addShape(nb, str);

    }

    public interface PortNodeAttributes {
        double getPortLocationWidth();
        Paint getPortLocationColor(Location location);
        LineStyle getInnerLineStyle();
        LineStyle getBoundaryLineStyle();
        Paint getFillPaint(boolean even);
    }
}
