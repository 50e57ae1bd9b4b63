package de.daldavik.cafm.math.graph;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A graph for layouts: {@link LNode}s with sizes and coordinates, joined by {@link LEdge}s between
 * their {@link LPort}s. Once laid out, every edge carries the chain of points it is drawn along and
 * may carry a label.
 * <p>
 * The coordinate transforms (shift, scale, switch) work on the nodes, edge chains and labels of
 * this graph and of the inner graphs of its nodes.
 */
public class LGraph extends DirectedPortGraph<LNode, LPort, LGraph.LEdge> {

    /**
     * An edge from a start port to an end port.
     */
    public static class LEdge implements DirectedPortGraph.PortEdge<LNode, LPort> {

        private final LPort startPort;
        private final LPort endPort;
        private Object data;
        /**
         * Null before layout. The list passed in is stored as it is, so its points are the ones
         * later transforms move.
         */
        private List<Point2D> chain;
        private LEdgeLabel edgeLabel;

        public LEdge(LPort startPort, LPort endPort) {
            this(startPort, endPort, null);
        }

        public LEdge(LPort startPort, LPort endPort, Object data) {
            this.startPort = startPort;
            this.endPort = endPort;
            this.data = data;
        }

        @Override
        public LPort getStartPort() {
            return startPort;
        }

        @Override
        public LPort getEndPort() {
            return endPort;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        /**
         * The points the edge is drawn along, from its start to its end; null before layout. The
         * list itself is returned, so changes to it change the edge.
         */
        public List<Point2D> getChain() {
            return chain;
        }

        public void setChain(List<Point2D> chain) {
            this.chain = chain;
        }

        public LEdgeLabel getEdgeLabel() {
            return edgeLabel;
        }

        public void setEdgeLabel(LEdgeLabel edgeLabel) {
            this.edgeLabel = edgeLabel;
        }

        /**
         * The bounds of the chain and the label; null if neither has a position.
         *
         * @param centered whether label coordinates are centres
         */
        public Rectangle2D getBounds(boolean centered) {
            Rectangle2D bounds = null;
            // The first point starts a box of size zero, which the other points then widen. For
            // example, points (1,2) and (4,0) give x from 1 to 4 and y from 0 to 2.
            if (chain != null) {
                for (Point2D p : chain) {
                    if (bounds == null) {
                        bounds = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
                    } else {
                        bounds.add(p);
                    }
                }
            }
            if (edgeLabel != null) {
                // A Label without position gives null here, so then only the chain counts.
                bounds = union(bounds, edgeLabel.getBounds(centered));
            }
            return bounds;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[" + getStartNode() + " -> " + getEndNode() + "]";
        }
    }

    /**
     * The label of an edge.
     */
    public interface LEdgeLabel {

        /**
         * The area the label takes; null if it has no position.
         *
         * @param centered whether the label coordinate is its centre
         */
        Rectangle2D getBounds(boolean centered);

        double getWidth();

        double getHeight();

        /**
         * Forgets what a layout has set.
         */
        void reset();

        void shiftCoordinates(double xShift, double yShift);

        void scaleCoordinates(double xScale, double yScale);

        /**
         * Swaps the x and y coordinates.
         */
        void switchCoordinates();

        /**
         * Swaps width and height.
         */
        void switchDimension();
    }

    /**
     * A label that only takes room: it has a size but no position of its own.
     */
    public static class Label implements LEdgeLabel {

        /**
         * Kept so that reset can restore the size after scaling or swapping.
         */
        private final double initialWidth;
        private final double initialHeight;
        private double width;
        private double height;

        public Label(double width, double height) {
            this.initialWidth = width;
            this.initialHeight = height;
            this.width = width;
            this.height = height;
        }

        @Override
        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        /**
         * Without a position there are no bounds.
         */
        @Override
        public Rectangle2D getBounds(boolean centered) {
            return null;
        }

        /**
         * Goes back to the size the label was made with.
         */
        @Override
        public void reset() {
            width = initialWidth;
            height = initialHeight;
        }

        /**
         * A label without position is not moved.
         */
        @Override
        public void shiftCoordinates(double xShift, double yShift) {
            // nothing placed, nothing to move
        }

        @Override
        public void scaleCoordinates(double xScale, double yScale) {
            // The absolute value keeps sizes positive when mirroring. For example, width 10 scaled
            // by -2 becomes 20.
            width *= Math.abs(xScale);
            height *= Math.abs(yScale);
        }

        /**
         * A label without position has no coordinates to swap.
         */
        @Override
        public void switchCoordinates() {
            // nothing placed, nothing to swap
        }

        @Override
        public void switchDimension() {
            double w = width;
            width = height;
            height = w;
        }
    }

    /**
     * A label with a position and a side of its edge.
     */
    public static class PlacedLabel implements LEdgeLabel {

        private Point2D coordinate;
        private double width;
        private double height;
        private boolean left;

        /**
         * The position itself, so changing the returned point moves the label; null before layout.
         */
        public Point2D getCoordinate() {
            return coordinate;
        }

        public void setCoordinate(Point2D coordinate) {
            // Stores a copy, so the caller's point is not moved by later transforms.
            this.coordinate = coordinate == null ? null : new Point2D.Double(coordinate.getX(), coordinate.getY());
        }

        @Override
        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        /**
         * Whether the label sits on the left of its edge.
         */
        public boolean isLeft() {
            return left;
        }

        public void setLeft(boolean left) {
            this.left = left;
        }

        @Override
        public Rectangle2D getBounds(boolean centered) {
            if (coordinate == null) {
                return null;
            }
            // Centred, a coordinate (10,20) with width 4 and height 6 gives a box at (8,17).
            double x = coordinate.getX() - (centered ? 0.5 * width : 0);
            double y = coordinate.getY() - (centered ? 0.5 * height : 0);
            return new Rectangle2D.Double(x, y, width, height);
        }

        @Override
        public void reset() {
            // Only the position is forgotten; the size and the side are kept.
            coordinate = null;
        }

        @Override
        public void shiftCoordinates(double xShift, double yShift) {
            if (coordinate != null) {
                coordinate.setLocation(coordinate.getX() + xShift, coordinate.getY() + yShift);
            }
        }

        @Override
        public void scaleCoordinates(double xScale, double yScale) {
            if (coordinate != null) {
                coordinate.setLocation(coordinate.getX() * xScale, coordinate.getY() * yScale);
            }
            width *= Math.abs(xScale);
            height *= Math.abs(yScale);
        }

        @Override
        public void switchCoordinates() {
            if (coordinate != null) {
                // Width and height are not swapped here. A full transpose needs switchDimension as
                // well.
                coordinate.setLocation(coordinate.getY(), coordinate.getX());
            }
        }

        @Override
        public void switchDimension() {
            double w = width;
            width = height;
            height = w;
        }
    }

    /**
     * The dummy node of an {@link LDummyGraph}.
     */
    public static class LDummyNode extends LNode implements DummyObject.DummyNode {

        private final DummyObject dummyObject;

        public LDummyNode(DummyObject dummyObject) {
            // The connection object also becomes the node's data.
            super(dummyObject);
            this.dummyObject = dummyObject;
        }

        @Override
        public DummyObject getDummyObject() {
            return dummyObject;
        }
    }

    /**
     * The layered graph of {@link LNode}s, with {@link LDummyNode}s for long connections.
     */
    public static class LDummyGraph extends DummyObject.DummyGraph<LNode> {

        @Override
        protected LNode createDummyNode(DummyObject dummyObject) {
            return new LDummyNode(dummyObject);
        }
    }

    public LGraph(Object object) {
        super(object);
    }

    /**
     * Counts the points where two edge chains cross. Chains touching in an end point or running
     * along one another do not count.
     */
    public int countEdgeCrossings() {
        List<List<Point2D>> chains = new ArrayList<>();
        for (LEdge e : getEdges()) {
            // Chains with fewer than two points have no segment that could cross.
            if (e.getChain() != null && e.getChain().size() > 1) {
                chains.add(e.getChain());
            }
        }
        int count = 0;
        for (int i = 0; i < chains.size(); i++) {
            // Every pair of chains is compared once. A chain is never compared with itself, so its
            // own crossings are not counted.
            for (int j = i + 1; j < chains.size(); j++) {
                count += countCrossings(chains.get(i), chains.get(j));
            }
        }
        return count;
    }

    private static int countCrossings(List<Point2D> a, List<Point2D> b) {
        int count = 0;
        for (int i = 1; i < a.size(); i++) {
            for (int j = 1; j < b.size(); j++) {
                if (properlyCross(a.get(i - 1), a.get(i), b.get(j - 1), b.get(j))) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean properlyCross(Point2D p1, Point2D p2, Point2D q1, Point2D q2) {
        double d1 = orientation(q1, q2, p1);
        double d2 = orientation(q1, q2, p2);
        double d3 = orientation(p1, p2, q1);
        double d4 = orientation(p1, p2, q2);
        // The products must be strictly negative. An end point lying on the other segment,
        // including a crossing exactly at a bend, gives 0 and is not counted. Collinear overlaps
        // are not counted either.
        return d1 * d2 < 0 && d3 * d4 < 0;
    }

    private static double orientation(Point2D a, Point2D b, Point2D c) {
        // Twice the signed area of triangle a, b, c; its sign tells on which side of a to b the
        // point c lies. For example, a=(0,0), b=(1,0), c=(0,1) gives 1.
        double value = (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
        // An absolute tolerance in squared coordinate units: points this close to the line count
        // as lying on it.
        return Math.abs(value) < 1e-9 ? 0 : value;
    }

    /**
     * The bounds of all nodes, edge chains and edge labels of this graph; null if nothing has been
     * placed. Inner graphs lie within their nodes and are not looked at.
     *
     * @param centered true if the coordinates are centres, false if they are corners
     */
    public Rectangle2D getBounds(boolean centered) {
        Rectangle2D bounds = null;
        // Only this graph's own nodes and edges are taken.
        for (LNode n : getNodes()) {
            bounds = union(bounds, n.getBounds(centered));
        }
        for (LEdge e : getEdges()) {
            bounds = union(bounds, e.getBounds(centered));
        }
        return bounds;
    }

    static Rectangle2D union(Rectangle2D bounds, Rectangle2D other) {
        if (other == null) {
            return bounds;
        }
        // The first rectangle is copied so that later add calls never widen a node's or label's
        // own box.
        if (bounds == null) {
            return new Rectangle2D.Double(other.getX(), other.getY(), other.getWidth(), other.getHeight());
        }
        bounds.add(other);
        return bounds;
    }

    /**
     * Forgets the node coordinates, edge chains and label positions of a layout.
     */
    public void reset() {
        // Only this graph's nodes and edges are touched, not inner graphs; sizes and ports stay.
        getNodes().forEach(n -> n.setCoordinate(null));
        for (LEdge e : getEdges()) {
            e.setChain(null);
            if (e.getEdgeLabel() != null) {
                e.getEdgeLabel().reset();
            }
        }
    }

    public void shiftCoordinates(double xShift, double yShift) {
        // Inner graphs are included, and every node and edge is moved exactly once, even if
        // several graphs hold it.
        Reach reach = reach();
        reach.nodes.forEach(n -> n.moveBy(xShift, yShift));
        for (LEdge e : reach.edges) {
            if (e.getChain() != null) {
                // Points are moved in place, so a Point2D object held twice, in one chain or in
                // two, is moved twice.
                e.getChain().forEach(p -> p.setLocation(p.getX() + xShift, p.getY() + yShift));
            }
            if (e.getEdgeLabel() != null) {
                e.getEdgeLabel().shiftCoordinates(xShift, yShift);
            }
        }
    }

    /**
     * Multiplies the coordinates by the factors; sizes grow by their absolute values, so a factor
     * of -1 mirrors without changing sizes.
     */
    public void scaleCoordinates(double xScale, double yScale) {
        Reach reach = reach();
        // Coordinates take the signed factors; sizes take their absolute values.
        reach.nodes.forEach(n -> n.scaleBy(xScale, yScale));
        for (LEdge e : reach.edges) {
            if (e.getChain() != null) {
                e.getChain().forEach(p -> p.setLocation(p.getX() * xScale, p.getY() * yScale));
            }
            if (e.getEdgeLabel() != null) {
                e.getEdgeLabel().scaleCoordinates(xScale, yScale);
            }
        }
    }

    /**
     * Swaps x and y of all coordinates.
     */
    public void switchCoordinates() {
        Reach reach = reach();
        // Sizes are not swapped here; use switchDimension too when transposing the whole drawing.
        reach.nodes.forEach(LNode::switchXY);
        for (LEdge e : reach.edges) {
            if (e.getChain() != null) {
                e.getChain().forEach(p -> p.setLocation(p.getY(), p.getX()));
            }
            if (e.getEdgeLabel() != null) {
                e.getEdgeLabel().switchCoordinates();
            }
        }
    }

    /**
     * Swaps width and height of all nodes and labels.
     */
    public void switchDimension() {
        Reach reach = reach();
        reach.nodes.forEach(LNode::switchWidthHeight);
        // Chains have no size, so only nodes and labels change.
        for (LEdge e : reach.edges) {
            if (e.getEdgeLabel() != null) {
                e.getEdgeLabel().switchDimension();
            }
        }
    }

    /**
     * Turns the node coordinates from centres into the corners with the smallest x and y, here
     * and in the inner graphs. Labels keep their coordinates.
     */
    public void decentralizeCoordinates() {
        // Each call shifts again, so it must run once and after the sizes are final. Chains and
        // labels are not moved.
        reach().nodes.forEach(LNode::decentralize);
    }

    /**
     * The nodes and edges of this graph and of the inner graphs of its nodes, each once, also where
     * an inner graph holds its own parent (as the graphs of connections through a node do).
     */
    private Reach reach() {
        Reach reach = new Reach();
        reach.add(this);
        return reach;
    }

    private static final class Reach {

        /**
         * Identity sets, so an object is found once by reference whatever its equals says, and is
         * never transformed twice.
         */
        private final Set<LNode> nodes = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<LEdge> edges = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<LGraph> graphs = Collections.newSetFromMap(new IdentityHashMap<>());

        private void add(LGraph graph) {
            // Stops at a graph already seen. Without this, a graph reached again through an inner
            // graph would recurse endlessly.
            if (!graphs.add(graph)) {
                return;
            }
            nodes.addAll(graph.getNodes());
            edges.addAll(graph.getEdges());
            for (LNode n : graph.getNodes()) {
                // Also the inner graphs of collapsed nodes, so that they stay consistent with
                // their parent when the node is expanded later.
                LNode.InnerLGraph inner = n.getInnerGraphAlways();
                if (inner != null) {
                    add(inner);
                }
            }
        }
    }
}
