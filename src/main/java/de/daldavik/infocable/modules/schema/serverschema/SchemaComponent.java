/*
 * Holds the state of one scheme component: its own port nodes, the port nodes of the whole J2D
 * component, text-area layouts and nodes, port lines, and a holder that sorts port nodes into
 * upper, lower, left and right areas. Every geometry query (port area, frame, view, component)
 * goes through the abstract getBoundsForScheme(), so a subclass must have its bounds object set
 * before any of these is called. The occupied port nodes are filtered lazily from this component's
 * own nodes and then cached. Replacing the own-node list later leaves that cache as it was unless
 * setOccupiedPortNodesForThisComponent is also called, for example with null to force a new
 * filter. Equality and hash code depend only on the component's own port-node list.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.modules.schema.PortNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForScheme;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.DoubleDimension;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DGridLayoutNodeCollector;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * A component for a J2D scheme and also a supplier for {@link BoundsForScheme}
 *
 * @param <E> Any Type of {@link J2DServerPortNode}
 */
public abstract class SchemaComponent<E extends J2DServerPortNode> implements PortNodeHolder<E> {
    /** The port nodes that use this component as geometry */
    private List<E> portNodesForThisComponent = null;

    /**
     * Cache for getOccupiedPortNodesForThisComponent. Null means the list has not been computed
     * yet, so setting it to null makes the next call filter again.
     */
    private List<E> occupiedPortNodesForThisComponent = null;

    private J2DGridLayoutNodeCollector gridLayoutForTextAreas;

    private J2DNodeHolder textAreas;

    private J2DGridLayoutNodeCollector gridLayoutsLineArea;

    /** The lines between a port node and the textarea */
    private J2DGroup portLines;

    /** The geometry holder */
    private J2DNodeHolder<J2DServerPortNode> servernodeHolder;

    /** The port nodes for the j2d component (not just for this one) */
    private List<E> portNodes;

    /**
     * Only stored and returned here; nothing in this class reads it for geometry.
     */
    private Point3d j2dInstanceTranslationPoint;

    /**
     * All bound getters below read from this object, so it must be non-null before any of them is
     * used.
     */
    public abstract BoundsForScheme getBoundsForScheme();

    public abstract void setConstants(SchemeGroupConstants constants);

    public abstract void setBoundsForScheme(BoundsForScheme boundsForScheme);

    public abstract SchemeGroupConstants getConstants();

    public abstract void setBoundsAroundPortArea(Rectangle2D.Double bound);

    public abstract Rectangle2D.Double getBoundsAroundPortArea();

    public abstract Point2D.Double getMiddlePointOfView();

    public List<E> getPortNodesForThisComponent() {
        return this.portNodesForThisComponent;
    }

    public void setPortNodesForThisComponent(List<E> portNodesForThisComponent) {
        this.portNodesForThisComponent = portNodesForThisComponent;
    }

    /**
     * The list is computed once and kept, even when it is empty. For example, with 5 own nodes of
     * which 2 are occupied, the first call builds and stores a list of 2. Later calls return that
     * same list even if a node's occupancy has changed since.
     */
    public List<E> getOccupiedPortNodesForThisComponent() {
        if (Objects.isNull(occupiedPortNodesForThisComponent)) {
            // The predicate is typed on J2DServerPortNode, so it accepts every E.
            Predicate<J2DServerPortNode> isOccupied = node -> node.isOccupied();
            // Filters portNodesForThisComponent, not the nodes of the whole J2D component;
            // throws NullPointerException if those port nodes were never set.
            this.occupiedPortNodesForThisComponent = this.getPortNodesForThisComponent().stream()
                    .filter(isOccupied)
                    .collect(Collectors.toList());
        }
        return occupiedPortNodesForThisComponent;
    }

    public void setOccupiedPortNodesForThisComponent(List<E> occupiedPortNodesForThisComponent) {
        this.occupiedPortNodesForThisComponent = occupiedPortNodesForThisComponent;
    }

    /**
     * On the first call this triggers the lazy filtering, so the same precondition applies: the
     * own port nodes must be set.
     */
    public int getNumberOfOccupiedPortNodes() {
        return this.getOccupiedPortNodesForThisComponent().size();
    }

    public J2DGridLayoutNodeCollector getGridLayoutForTextAreas() {
        return this.gridLayoutForTextAreas;
    }

    public void setGridLayoutForTextAreas(J2DGridLayoutNodeCollector gridLayoutForTextAreas) {
        this.gridLayoutForTextAreas = gridLayoutForTextAreas;
    }

    public J2DNodeHolder getTextAreas() {
        return this.textAreas;
    }

    public void setTextAreas(J2DNodeHolder textAreas) {
        this.textAreas = textAreas;
    }

    public J2DGridLayoutNodeCollector getGridLayoutsLineArea() {
        return this.gridLayoutsLineArea;
    }

    public void setGridLayoutsLineArea(J2DGridLayoutNodeCollector gridLayoutsLineArea) {
        this.gridLayoutsLineArea = gridLayoutsLineArea;
    }

    public J2DGroup getPortLines() {
        return this.portLines;
    }

    public void setPortLines(J2DGroup portLines) {
        this.portLines = portLines;
    }

    public J2DNodeHolder<J2DServerPortNode> getServernodeHolder() {
        return this.servernodeHolder;
    }

    public void setServernodeHolder(J2DNodeHolder<J2DServerPortNode> servernodeHolder) {
        this.servernodeHolder = servernodeHolder;
    }

    /**
     * Each of these four counters delegates to servernodeHolder, which must be set first. The
     * counts come from the holder, not from the lists in this class.
     */
    public int numberOfPortsInLeftUpperArea() {
        return this.servernodeHolder.numberOfPortsInLeftUpperArea();
    }

    public int numberOfPortsInRightUpperArea() {
        return this.servernodeHolder.numberOfPortsInRightUpperArea();
    }

    public int numberOfPortsInLeftLowerArea() {
        return this.servernodeHolder.numberOfPortsInLeftLowerArea();
    }

    public int numberOfPortsInRightLowerArea() {
        return this.servernodeHolder.numberOfPortsInRightLowerArea();
    }

    @Override
    public List<E> getPortNodes() {
        return this.portNodes;
    }

    public void setPortNodes(List<E> portNodes) {
        this.portNodes = portNodes;
    }

    /**
     * This returns the same value as the private getBoundsOfPortArea below.
     */
    public Rectangle2D.Double getBoundOfPortArea() {
        return getBoundsForScheme().getBoundsOfPortArea();
    }

    public Rectangle2D getBoundOfFrame() {
        return getBoundsForScheme().getBoundsOfFrame();
    }

    public void setBoundOfPortArea(Rectangle2D.Double bound) {
        getBoundsForScheme().setBoundsOfPortArea(bound);
    }

    private Rectangle2D.Double getBoundsOfPortArea() {
        return getBoundsForScheme().getBoundsOfPortArea();
    }

    public double getHeightOfPortArea() {
        return this.getBoundsOfPortArea().getHeight();
    }

    public double getWidthOfPortArea() {
        return this.getBoundsOfPortArea().getWidth();
    }

    /**
     * The area is height times width. For example, a port area of 40 by 25 gives 1000.
     */
    public double calculatePortAreaSize() {
        return this.getBoundsOfPortArea().getHeight() * this.getBoundsOfPortArea().getWidth();
    }

    public Rectangle2D getBoundsOfView() {
        return getBoundsForScheme().getBoundsOfView();
    }

    public double getHeightOfView() {
        return this.getBoundsOfView().getHeight();
    }

    public double getWidthOfView() {
        return this.getBoundsOfView().getWidth();
    }

    /**
     * The casts truncate toward zero, so 12.9 by 7.5 becomes Dimension(12, 7). Use
     * getDimensionOfPortArea to keep the fractions.
     */
    public Dimension getSizeOfPortArea() {
        Rectangle2D.Double boundsOfPortArea = getBoundsOfPortArea();
        return new Dimension((int) boundsOfPortArea.getWidth(), (int) boundsOfPortArea.getHeight());
    }

    public DoubleDimension getDimensionOfPortArea() {
        Rectangle2D.Double boundsOfPortArea = getBoundsOfPortArea();
        return new DoubleDimension(boundsOfPortArea.getWidth(), boundsOfPortArea.getHeight());
    }

    public Rectangle2D getBoundsOfComponent() {
        return getBoundsForScheme().getBoundsOfComponent();
    }

    /**
     * A new point is built from the top-left corner (x, y) of the component bounds, so changing
     * the returned point does not move the bounds.
     */
    public Point2D.Double getLocationOfServerScheme() {
        Point2D.Double location = new Point2D.Double(this.getBoundsOfComponent().getX(), this.getBoundsOfComponent().getY());
        return location;
    }

    /**
     * Maps a view position to its area counter. Any other constant of PositionInView returns 0. A
     * null position throws NullPointerException at the switch.
     */
    public int numberOfPortsInArea(PositionInView position) {
        switch (position) {
            case UPPER_LEFT_AREA:
                return this.numberOfPortsInLeftUpperArea();
            case LOWER_LEFT_AREA:
                return this.numberOfPortsInLeftLowerArea();
            case UPPER_RIGHT_AREA:
                return this.numberOfPortsInRightUpperArea();
            case LOWER_RIGHT_AREA:
                return this.numberOfPortsInRightLowerArea();
            default:
                return 0;
        }
    }

    /**
     * These four getters use unchecked casts. The holder's lists are handed out as List<E> without
     * checking their elements, so an element of another type fails only when it is read as E.
     */
    public List<E> getUpperPortNodes() {
        return (List<E>) this.servernodeHolder.getUpperNodes();
    }

    public List<E> getLowerPortNodes() {
        return (List<E>) this.servernodeHolder.getLowerNodes();
    }

    public List<E> getLeftPortNodes() {
        return (List<E>) this.servernodeHolder.getLeftNodes();
    }

    public List<E> getRightPortNodes() {
        return (List<E>) this.servernodeHolder.getRightNodes();
    }

    public Point3d getJ2dInstanceTranslationPoint() {
        return this.j2dInstanceTranslationPoint;
    }

    public void setJ2dInstanceTranslationPoint(Point3d j2dInstanceTranslationPoint) {
        this.j2dInstanceTranslationPoint = j2dInstanceTranslationPoint;
    }

    /**
     * This counts the nodes of the whole J2D component (portNodes), not the nodes owned by this
     * component.
     */
    public int getNumberOfPortNodes() {
        // Throws NullPointerException if port nodes were never set.
        return this.portNodes.size();
    }

    /**
     * Only the own port-node list feeds the hash, which matches equals. A null list gives 31 * 1 +
     * 0 = 31. Because the list is mutable, changing it changes the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((portNodesForThisComponent == null) ? 0 : portNodesForThisComponent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact runtime-class match is required, so instances of different subclasses are never
        // equal. Two components with equal own port-node lists are equal even if their bounds or
        // layouts differ.
        if (getClass() != obj.getClass())
            return false;
        SchemaComponent other = (SchemaComponent) obj;
        if (portNodesForThisComponent == null) {
            if (other.portNodesForThisComponent != null)
                return false;
        } else if (!portNodesForThisComponent.equals(other.portNodesForThisComponent))
            return false;
        return true;
    }
}
