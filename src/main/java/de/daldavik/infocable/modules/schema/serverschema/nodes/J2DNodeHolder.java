/*
 * Keeps nodes in four lists, one per quadrant (upper/lower, left/right), chosen by PositionInView.
 * init must run first: until then the list fields are null and every reading method fails.
 * getNodes and the area getters hand out the live lists. The combined views (all, upper, lower,
 * left, right) build a fresh list on each call that shares the node objects. addNodesToGroup and
 * paint visit the quadrants in the order upper-left, upper-right, lower-left, lower-right.
 */
package de.daldavik.infocable.modules.schema.serverschema.nodes;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;

import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

public class J2DNodeHolder<T extends J2DNode> {

    private List<T> nodesUpperLeftArea;
    private List<T> nodesUpperRightArea;
    private List<T> nodesLowerLeftArea;
    private List<T> nodesLowerRightArea;

    /**
     * Initialisiert die Listen für die Knoten jedes Bereichs mit einer neuen
     * LinkedList.
     */
    public void init() {
        // Each position gets its own new LinkedList, so quadrants never share a list.
        for (PositionInView positionInRectangle : PositionInView.values()) {
            this.setGridLayoutNode(new LinkedList<>(), positionInRectangle);
        }
    }

    public List<T> getAllNodes() {
        // Duplicates are kept: a node held in two quadrants appears twice.
        List<T> nodes = new LinkedList<>();
        nodes.addAll(nodesUpperLeftArea);
        nodes.addAll(nodesUpperRightArea);
        nodes.addAll(nodesLowerLeftArea);
        nodes.addAll(nodesLowerRightArea);
        return nodes;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here; any
     * position other than the four cases is ignored.
     */
    public void setGridLayoutNode(List<T> nodes, PositionInView position) {
        switch (position) {
            case UPPER_LEFT_AREA:
                this.nodesUpperLeftArea = nodes;
                break;
            case UPPER_RIGHT_AREA:
                this.nodesUpperRightArea = nodes;
                break;
            case LOWER_LEFT_AREA:
                this.nodesLowerLeftArea = nodes;
                break;
            case LOWER_RIGHT_AREA:
                this.nodesLowerRightArea = nodes;
                break;
        }
    }

    public void addNode(T node, PositionInView position) {
        // Appends to the quadrant's live list; this needs init to have run.
        this.getNodes(position).add(node);
    }

    public void addAllNodes(List<T> nodes, PositionInView position) {
        this.getNodes(position).addAll(nodes);
    }

    /**
     * Returns the stored list, not a copy, so callers can change the quadrant directly; any other
     * position yields null.
     */
    public List<T> getNodes(PositionInView position) {
        switch (position) {
            case UPPER_LEFT_AREA:
                return this.nodesUpperLeftArea;
            case UPPER_RIGHT_AREA:
                return this.nodesUpperRightArea;
            case LOWER_LEFT_AREA:
                return this.nodesLowerLeftArea;
            case LOWER_RIGHT_AREA:
                return this.nodesLowerRightArea;
            default:
                return null;
        }
    }

    public List<T> getUpperNodes() {
        List<T> upperNodes = new LinkedList<>();
        upperNodes.addAll(this.nodesUpperLeftArea);
        upperNodes.addAll(this.nodesUpperRightArea);
        return upperNodes;
    }

    public List<T> getLowerNodes() {
        List<T> lowerNodes = new LinkedList<>();
        lowerNodes.addAll(this.nodesLowerLeftArea);
        lowerNodes.addAll(this.nodesLowerRightArea);
        return lowerNodes;
    }

    public List<T> getLeftNodes() {
        // Here lower comes before upper, unlike getUpperNodes and getLowerNodes, which put left
        // before right.
        List<T> upperNodes = new LinkedList<>();
        upperNodes.addAll(this.nodesLowerLeftArea);
        upperNodes.addAll(this.nodesUpperLeftArea);
        return upperNodes;
    }

    public List<T> getRightNodes() {
        List<T> upperNodes = new LinkedList<>();
        upperNodes.addAll(this.nodesLowerRightArea);
        upperNodes.addAll(this.nodesUpperRightArea);
        return upperNodes;
    }

    public List<T> getUpperLeftArea() {
        return nodesUpperLeftArea;
    }

    public List<T> getUpperRightArea() {
        return nodesUpperRightArea;
    }

    public List<T> getLowerLeftArea() {
        return nodesLowerLeftArea;
    }

    public List<T> getLowerRightArea() {
        return nodesLowerRightArea;
    }

    public J2DGroup addNodesToGroup() {

        // A new group on each call, with the same node objects added as children in quadrant
        // order.
        J2DGroup group = new J2DGroup();
        nodesUpperLeftArea.forEach(node -> {
            group.addChild(node);
        });
        nodesUpperRightArea.forEach(node -> {
            group.addChild(node);
        });
        nodesLowerLeftArea.forEach(node -> {
            group.addChild(node);
        });
        nodesLowerRightArea.forEach(node -> {
            group.addChild(node);
        });
        return group;
    }

    public void paint(Graphics2D g) {
        // Painting follows getAllNodes order, so later quadrants draw over earlier ones where they
        // overlap.
        this.getAllNodes().forEach(node -> {
            node.paint(g);
        });
    }

    public int numberOfPortsInLeftUpperArea() {
        return nodesUpperLeftArea.size();
    }

    public int numberOfPortsInRightUpperArea() {
        return nodesUpperRightArea.size();
    }

    public int numberOfPortsInLeftLowerArea() {
        return nodesLowerLeftArea.size();
    }

    public int numberOfPortsInRightLowerArea() {
        return nodesLowerRightArea.size();
    }

    public int numberOfPortsInUpperArea() {
        // Sum of the quadrant sizes, e.g. 3 upper-left and 2 upper-right ports give 5.
        return numberOfPortsInLeftUpperArea() + numberOfPortsInRightUpperArea();
    }

    public int numberOfPortsInLowerArea() {
        return numberOfPortsInLeftLowerArea() + numberOfPortsInRightLowerArea();
    }

    public int numberOfPortsInLeftArea() {
        return numberOfPortsInLeftUpperArea() + numberOfPortsInLeftLowerArea();
    }

    public int numberOfPortsInRightArea() {
        return numberOfPortsInRightUpperArea() + numberOfPortsInRightLowerArea();
    }

}
