/*
 * Base for a port node in the server scheme: it holds a port instance, its text box and the line
 * path drawn to it. Edges come from the port instance's bounds. Left and lower are the bounds' x
 * and y, right and upper add width and height, and the middle point adds half of each. Equality
 * and the hash code depend only on the port instance and the concrete class. The location is plain
 * storage here, while J2DServerPortNodeImpl redirects it to the port instance's translation.
 */
package de.daldavik.infocable.modules.schema.serverschema.nodes;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * Für die Port Knoten und ihre Ansicht im internen Schema.
 */
public abstract class J2DServerPortNode extends J2DTransformGroup {

    /**
     * Read by every geometry and id method, so it must be set before any of them is called.
     */
    public J2DPortInstance j2DportInstance;
    protected J2DTextAreaNode textArea;

    private Point2D.Double location;
    private J2DPath path;
    protected  Rectangle2D.Double bounds;


    public void relocateNode(double horizontalRelocation, double verticalRelocation) {
        // Adds the offsets to the current location and hands the result to setLocation, so an
        // overriding setter decides what actually moves; e.g. (1,2) moved by (3,-1) becomes (4,1).
        double newX = this.getLocation().getX() + horizontalRelocation;
        double newY = this.getLocation().getY() + verticalRelocation;
        Point2D.Double newLocation = new Point2D.Double(newX, newY);
        this.setLocation(newLocation);
    }

    public double getXOfMiddlePoint() {
        // Bounds x=2 and width 6 give 2+3=5.
        return this.getLeftBoundsOfNode() + 0.5 * this.computeWidth();
    }

    public double getYOfMiddlePoint() {
        // Lower is the bounds' minimum y; y=4 and height 2 give 5.
        double middleY = getLowerBoundsOfNode() + 0.5 * this.computeHeight();
        return middleY;
    }

    public double getLowerBoundsOfNode() {
        return this.j2DportInstance.getBounds2D(false).getY();
    }

    public double getLeftBoundsOfNode() {
        return this.j2DportInstance.getBounds2D(false).getX();
    }

    private void computeBoundsIfNeeded() {
       computeBounds();
    }

    public void computeBounds() {
       // The cast needs the port instance's bounds to be a Rectangle2D.Double; any other type
       // throws ClassCastException.
       bounds = (Rectangle2D.Double)j2DportInstance.getBounds2D(false);
    }

    public double getUpperBoundsOfNode() {
        return this.getLowerBoundsOfNode() + this.computeHeight();
    }

    public double getRightBoundsOfNode() {
        return this.getLeftBoundsOfNode() + this.computeWidth();
    }

    public double computeHeight() {
        // Refreshes the bounds field, then reads the height from this node's own getBounds2D,
        // which a subclass may override.
        this.computeBoundsIfNeeded();
        return this.getBounds2D(false).getHeight();
    }

    public double computeWidth() {
        this.computeBoundsIfNeeded();
        return this.getBounds2D(false).getWidth();
    }

    public double getXCoordinateOfMiddlePoint() {
        return this.getMiddlePoint().getX();
    }

    public double getYCoordinateOfMiddlePoint() {
        return this.getMiddlePoint().getY();
    }

    public Point2D getMiddlePoint() {
        double centerX = this.getXOfMiddlePoint();
        double centerY = this.getYOfMiddlePoint();
        return new Point2D.Double(centerX, centerY);

    }

    public Point2D.Double getLocation() {
        return location;
    }

    public void setLocation(Point2D.Double location) {
        this.location = location;
    }

    abstract public J2DServerPortNode copyNode();

    public boolean isOccupied() {
        return PortInstanceUtil.isOccupied(this.getJ2DportInstance().getInstance());
    }

    public double getYCoordinateOfTextArea() {
        return this.getTextArea().getLocationY();
    }

    public double getXCoordinateOfTextArea() {
        return this.getTextArea().getLocationX();
    }

    public J2DTextAreaNode getTextArea() {
        return textArea;
    }


    public void setTextArea(J2DTextAreaNode textArea) {
        this.textArea = textArea;
    }

    public void setLabelTextArea(J2DTextGroup textAreaLabels) {
        // Without a text box the labels are dropped silently.
        if (Objects.nonNull(textArea)) textArea.setInstanceLabels(textAreaLabels);
    }

    public boolean intersects(Rectangle2D rect) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Point2D getTextAreaLocation() {
        // Top-left of the text box rectangle, i.e. its bounds' x and y.
        return this.textArea.getLocation();
    }

    public double getXCoordinateOfTextAreaTarget() {
        return this.textArea.getTargetOfLine().getX();
    }


    public void setJ2DportInstance(J2DPortInstance j2DportInstance) {
        this.j2DportInstance = j2DportInstance;
    }

    public PortInstance getPortInstance() {
        return this.j2DportInstance.getInstance();
    }

    public J2DPortInstance getJ2DportInstance() {
        return j2DportInstance;
    }

    public long getId() {
        return this.j2DportInstance.getInstance().getId();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Only the port instance feeds the hash, matching equals, so nodes that wrap the same
        // instance compare equal.
        hash = 23 * hash + Objects.hashCode(this.j2DportInstance);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required: nodes of different subclasses are never equal, even
        // with the same port instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final J2DServerPortNode other = (J2DServerPortNode) obj;
        return Objects.equals(this.j2DportInstance, other.j2DportInstance);
    }

    public J2DPath getPath() {
        return path;
    }

    public void setPath(J2DPath path) {
        this.path = path;
    }


}
