/*
 * Extends the transformed rectangle with seven boolean flags named for occupation by ports, text
 * and horizontal or vertical lines, and for path and direction restrictions. Each flag is read and
 * written through its own accessor pair. Unlike the parent, getLocation, getWidth and getHeight
 * read the raw rectangle, so node transforms do not affect them here.
 */
package de.daldavik.infocable.modules.schema.nodes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class J2DRectangleServerSchema extends J2DRectangle {

    /**
     * All seven flags start false and change only through their setters. Of them, paint reads only
     * nodeNotAllowedForPath to decide whether to draw.
     */
    private boolean occupiedByPortArea;
    private boolean occupiedByTextArea;
    private boolean occupiedByLineAreaHorizontal;
    private boolean occupiedByLineAreaVertical;
    private boolean notUseableByVertical;
    private boolean notUseableByHorizontal;
    private boolean nodeNotAllowedForPath;

    public J2DRectangleServerSchema(Rectangle2D rect) {
        super(rect);
    }

    @Override
    public void paint(Graphics2D g) {
        if (rectangle != null) {
            g.setColor(Color.YELLOW);
        }
        
            
        // Drawing happens only when nodeNotAllowedForPath is set: the raw rectangle, not its
        // transformed bounds, is outlined in blue directly on the passed graphics rather than on a
        // derived copy.
        if (rectangle != null && nodeNotAllowedForPath) {
            g.setColor(Color.BLUE);
            g.draw(rectangle);
        }
        if (rectangle != null && occupiedByTextArea) {
            g.setColor(Color.GREEN);
        }
        if (rectangle != null && !occupiedByPortArea && !occupiedByTextArea) {
        }

        if (rectangle != null && occupiedByTextArea) {
            g.setColor(Color.BLUE);
        }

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
        return occupiedByTextArea;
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
     * Returns the top-left corner of the stored rectangle without the node's transforms. The
     * rectangle must be non-null here, since, unlike paint, this method does not check for null.
     */
    @Override
    public Point2D getLocation() {
        return new Point2D.Double(rectangle.getX(), rectangle.getY());
    }

    /**
     * Returns the same stored reference as the parent, so changes made to the returned object
     * alter this node's geometry.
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
        // TODO Falls verwendet muss Berechnung mit Transformationen durchgeführt werden.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Height and width come straight from the raw rectangle. A rotated node therefore reports its
     * unrotated size here, where the parent would report the size of the transformed bounds.
     */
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
