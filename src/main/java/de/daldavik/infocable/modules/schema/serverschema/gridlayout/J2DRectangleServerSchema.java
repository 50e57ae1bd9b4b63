/*
 * Grid cell of the server schema layout: a rectangle that records which kinds of content cover it
 * (port name, text, horizontal or vertical line) and whether it may be used by vertical routes, by
 * horizontal routes or by a path at all. Other code sets these flags through the setters and reads
 * them back. Inside the class, only nodeNotAllowedForPath and the occupancy flags affect painting.
 * Size and position are read straight from the inherited rectangle.
 */
package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class J2DRectangleServerSchema extends J2DRectangle {

    /** falls ein Portname auf diesem Rectangle liegt, wird das Flag auf true gesetzt. */
    private boolean occupiedByPortArea;
    /** falls ein TextName auf diesem Rectangle liegt wird das Flag auf true gesetzt. */
    private boolean occupiedByTextArea;
    /** falls eine horizontale Linie auf diesem Rectangle liegt, wird das Flag hier auf true gesetzt. */
    private boolean occupiedByLineAreaHorizontal;
    /** falls eine vertikale Linie auf diesem Rectangle liegt, wird das Flag hier auf true gesetzt. */
    private boolean occupiedByLineAreaVertical;
    /**
     * All three routing restrictions start false, as Java booleans do, and change only through
     * their setters; of the three, only nodeNotAllowedForPath is read inside this class, by paint.
     */
    private boolean notUseableByVertical;
    private boolean notUseableByHorizontal;
    private boolean nodeNotAllowedForPath;

    public J2DRectangleServerSchema(Rectangle2D rectangle) {
        super(rectangle);
    }

    /**
     * Picks a colour for g step by step, and each later matching check overrides the earlier one;
     * the only shape drawn is the blue outline of a cell barred from paths, and the last colour
     * set stays on g after the call returns.
     */
    @Override
    public void paint(Graphics2D g) {
        if (rectangle != null) {
            g.setColor(Color.YELLOW);
        }
        if (rectangle != null && nodeNotAllowedForPath) {
            /* malt die Areas, welche für den Pfad nicht benutzt werden dürfen */
            g.setColor(Color.BLUE);
            g.draw(rectangle);
        }
        if (rectangle != null && occupiedByTextArea) {
            g.setColor(Color.GREEN);
        }
        if (rectangle != null && !occupiedByPortArea && !occupiedByTextArea) {
        }
        // Repeats the text-area condition above, so a cell covered by text ends this part with
        // blue rather than green.
        if (rectangle != null && occupiedByTextArea) {
            g.setColor(Color.BLUE);
        }
        // Either line flag makes red the final colour, whatever the earlier checks chose.
        if (occupiedByLineAreaHorizontal || occupiedByLineAreaVertical) {
            g.setColor(Color.RED);
        } else {
            if (occupiedByLineAreaHorizontal) {
                g.setColor(Color.GREEN);
            }
            if (occupiedByLineAreaVertical) {
                g.setColor(Color.BLUE);
            }
            if (occupiedByPortArea) {
            }
        }
    }

    public boolean isOccupiedByPortArea() {
        return occupiedByPortArea;
    }

    public boolean isOccupiedByTextArea() {
        return this.occupiedByTextArea;
    }

    public void setOccupiedByPortArea(boolean occupied) {
        this.occupiedByPortArea = occupied;
    }

    public void setOccupiedByTextArea(boolean occupied) {
        this.occupiedByTextArea = occupied;
    }

    public boolean occupiedByLineAreaHorizontal() {
        return occupiedByLineAreaHorizontal;
    }

    public void setOccupiedByLineareaHorizontal(boolean occupiedByLineAreaHorizontal) {
        this.occupiedByLineAreaHorizontal = occupiedByLineAreaHorizontal;
    }

    public boolean occupiedByLineAreaVertical() {
        return occupiedByLineAreaVertical;
    }

    public void setOccupiedByLineareaVertical(boolean occupiedByLineAreaVertical) {
        this.occupiedByLineAreaVertical = occupiedByLineAreaVertical;
    }

    /**
     * Returns a new point at the rectangle's x and y on every call, so changing the returned point
     * does not move the cell.
     */
    @Override
    public Point2D getLocation() {
        return new Point2D.Double(rectangle.getX(), rectangle.getY());
    }

    /**
     * Hands out the stored rectangle itself rather than a copy, so changes to it alter this cell's
     * bounds and what paint draws.
     */
    @Override
    public Rectangle2D getRectangle() {
        return rectangle;
    }

    public boolean isNotUseableByVertical() {
        return notUseableByVertical;
    }

    public void setNotUseableByVertical(boolean notUseableByVertical) {
        this.notUseableByVertical = notUseableByVertical;
    }

    public boolean isNotUseableByHorizontal() {
        return notUseableByHorizontal;
    }

    public void setNotUseableByHorizontal(boolean notUseableByHorizontal) {
        this.notUseableByHorizontal = notUseableByHorizontal;
    }

    @Override
    public boolean intersects(Rectangle2D rect) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double getHeight() {
        return rectangle.getHeight();
    }

    @Override
    public double getWidth() {
        return rectangle.getWidth();
    }

    public boolean isNodeNotAllowedForPath() {
        return nodeNotAllowedForPath;
    }

    public void setNodeNotAllowedForPath(boolean nodeNotAllowedForPath) {
        this.nodeNotAllowedForPath = nodeNotAllowedForPath;
    }
}
