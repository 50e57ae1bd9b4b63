package de.daldavik.cafm.math.graph;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * A node of an {@link LGraph}: a box of a given size with in and out ports. Its coordinate is the
 * centre of the box until {@link LGraph#decentralizeCoordinates()} turns it into the corner with
 * the smallest x and y.
 * <p>
 * A node may hold an inner graph that is drawn inside its box; the inner graph is only seen while
 * the node is expanded.
 */
public class LNode {

    /**
     * The graph drawn inside a node. Connections of the node's ports with nodes of the inner graph
     * are made by dummy nodes: a start node for every port where a connection enters the node, an
     * end node for every port where one leaves it.
     */
    public static class InnerLGraph extends LGraph {

        private final LNode parent;
        private final List<LPort.DummyPort> startPorts = new ArrayList<>(2);
        private final List<LPort.DummyPort> endPorts = new ArrayList<>(2);
        private final List<LGraph.LEdge> startEdges = new ArrayList<>(2);
        private final List<LGraph.LEdge> endEdges = new ArrayList<>(2);
        private double labelShiftX;
        private double labelShiftY;

        public InnerLGraph(LNode parent, Object object) {
            super(object);
            this.parent = parent;
        }

        public LNode getParent() {
            return parent;
        }

        /**
         * Makes a start node standing for the parent's port and leads an edge from it to the
         * given port of an inner node.
         *
         * @param port       the in port of a node of this graph
         * @param parentPort the port of the parent node where the connection enters
         * @param data       the data of the new edge
         * @return the start node; its data is its only port
         */
        public LNode addStartPort(LPort port, LPort parentPort, Object data) {
            // The data is set to the port right after, so the new node is made with null.
            LNode node = new LNode(null);
            LPort.DummyPort dummyPort = new LPort.DummyPort(node, port, parentPort);
            node.setData(dummyPort);
            // A start node has only this out port; its one edge leads into the inner graph.
            node.addOutPort(dummyPort);
            // Registers the port with its own node. addInPort skips duplicates, so a port with
            // several entering connections is listed once.
            port.getParent().addInPort(port);
            addNode(node);
            LGraph.LEdge edge = new LGraph.LEdge(dummyPort, port, data);
            addEdge(edge);
            // Recorded in call order; the same parent port given twice yields two start nodes.
            startPorts.add(dummyPort);
            startEdges.add(edge);
            return node;
        }

        /**
         * Makes an end node standing for the parent's port and leads an edge from the given port
         * of an inner node to it.
         *
         * @param port       the out port of a node of this graph
         * @param parentPort the port of the parent node where the connection leaves
         * @param data       the data of the new edge
         * @return the end node; its data is its only port
         */
        public LNode addEndPort(LPort port, LPort parentPort, Object data) {
            LNode node = new LNode(null);
            LPort.DummyPort dummyPort = new LPort.DummyPort(node, port, parentPort);
            node.setData(dummyPort);
            node.addInPort(dummyPort);
            // Registers the port with its own node; duplicates are skipped.
            port.getParent().addOutPort(port);
            addNode(node);
            LGraph.LEdge edge = new LGraph.LEdge(port, dummyPort, data);
            addEdge(edge);
            endPorts.add(dummyPort);
            endEdges.add(edge);
            return node;
        }

        public List<LPort.DummyPort> getStartPorts() {
            // A copy, so callers may change it without affecting the graph.
            return new ArrayList<>(startPorts);
        }

        public List<LPort.DummyPort> getEndPorts() {
            return new ArrayList<>(endPorts);
        }

        public List<LNode> getStartNodes() {
            List<LNode> nodes = new ArrayList<>(startPorts.size());
            startPorts.forEach(p -> nodes.add(p.getParent()));
            return nodes;
        }

        public List<LNode> getEndNodes() {
            List<LNode> nodes = new ArrayList<>(endPorts.size());
            endPorts.forEach(p -> nodes.add(p.getParent()));
            return nodes;
        }

        public List<LGraph.LEdge> getStartEdges() {
            // A read-only view that also shows start edges added later.
            return Collections.unmodifiableList(startEdges);
        }

        public List<LGraph.LEdge> getEndEdges() {
            return Collections.unmodifiableList(endEdges);
        }

        /**
         * The horizontal room kept free for the parent's label beside the inner drawing.
         */
        public double getLabelShiftX() {
            return labelShiftX;
        }

        public void setLabelShiftX(double labelShiftX) {
            this.labelShiftX = labelShiftX;
        }

        /**
         * The vertical room kept free for the parent's label above or below the inner drawing.
         */
        public double getLabelShiftY() {
            return labelShiftY;
        }

        public void setLabelShiftY(double labelShiftY) {
            this.labelShiftY = labelShiftY;
        }
    }

    private Object data;
    private double width;
    private double height;
    private Point2D coordinate;
    private boolean expand;
    private InnerLGraph innerGraph;
    private final List<LPort> inPorts = new ArrayList<>(2);
    private final List<LPort> outPorts = new ArrayList<>(2);

    public LNode(Object data) {
        this.data = data;
    }

    /**
     * The object the node stands for, typed as the caller expects it.
     */
    @SuppressWarnings("unchecked")
    public <D> D getData() {
        // The cast is unchecked, so a wrong D fails with ClassCastException where the caller uses
        // the value, not here.
        return (D) data;
    }

    void setData(Object data) {
        this.data = data;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * The coordinate itself, so changing the returned point moves the node; null before the node
     * has been placed.
     */
    public Point2D getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Point2D coordinate) {
        // Stores a copy, so the caller's point is not moved by later transforms.
        this.coordinate = coordinate == null ? null : new Point2D.Double(coordinate.getX(), coordinate.getY());
    }

    /**
     * The box of the node, or null before it has been placed.
     *
     * @param centered true if the coordinate is the centre of the box, false if it is the corner
     */
    public Rectangle2D getBounds(boolean centered) {
        if (coordinate == null) {
            return null;
        }
        // Centred, a coordinate (10,20) with width 4 and height 6 gives a box at (8,17).
        double x = coordinate.getX() - (centered ? 0.5 * width : 0);
        double y = coordinate.getY() - (centered ? 0.5 * height : 0);
        return new Rectangle2D.Double(x, y, width, height);
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Makes a new, empty inner graph for this node.
     */
    public InnerLGraph createInnerGraph(Object object) {
        // Replaces any earlier inner graph; the old one is no longer reached by the graph's
        // transforms.
        innerGraph = new InnerLGraph(this, object);
        return innerGraph;
    }

    /**
     * The inner graph while the node is expanded, otherwise null.
     */
    public InnerLGraph getInnerGraph() {
        // A collapsed node hides its inner graph here, but LGraph transforms still reach it.
        return expand ? innerGraph : null;
    }

    /**
     * The inner graph whether or not the node is expanded.
     */
    InnerLGraph getInnerGraphAlways() {
        return innerGraph;
    }

    /**
     * Adds the port unless it is there already.
     */
    public void addInPort(LPort port) {
        // Checked with equals by a linear search.
        if (!inPorts.contains(port)) {
            inPorts.add(port);
        }
    }

    /**
     * Adds the port unless it is there already.
     */
    public void addOutPort(LPort port) {
        if (!outPorts.contains(port)) {
            outPorts.add(port);
        }
    }

    public List<LPort> getInPorts() {
        return Collections.unmodifiableList(inPorts);
    }

    public List<LPort> getOutPorts() {
        return Collections.unmodifiableList(outPorts);
    }

    public Stream<LPort> streamInPorts() {
        // Streams over a copy, so ports may be added or cleared while the stream is used.
        return new ArrayList<>(inPorts).stream();
    }

    public Stream<LPort> streamOutPorts() {
        return new ArrayList<>(outPorts).stream();
    }

    public void resetInPorts() {
        // Only empties the list. Edges of the graph still refer to their ports.
        inPorts.clear();
    }

    public void resetOutPorts() {
        outPorts.clear();
    }

    void moveBy(double dx, double dy) {
        if (coordinate != null) {
            coordinate.setLocation(coordinate.getX() + dx, coordinate.getY() + dy);
        }
    }

    void scaleBy(double sx, double sy) {
        if (coordinate != null) {
            coordinate.setLocation(coordinate.getX() * sx, coordinate.getY() * sy);
        }
        // Absolute values keep sizes positive under a mirroring factor.
        width *= Math.abs(sx);
        height *= Math.abs(sy);
    }

    void switchXY() {
        // Width and height stay; switchWidthHeight swaps them.
        if (coordinate != null) {
            coordinate.setLocation(coordinate.getY(), coordinate.getX());
        }
    }

    void switchWidthHeight() {
        double w = width;
        width = height;
        height = w;
    }

    void decentralize() {
        if (coordinate != null) {
            // Centre (10,20), width 4 and height 6 become corner (8,17). A second call would shift
            // again.
            coordinate.setLocation(coordinate.getX() - 0.5 * width, coordinate.getY() - 0.5 * height);
        }
    }
}
