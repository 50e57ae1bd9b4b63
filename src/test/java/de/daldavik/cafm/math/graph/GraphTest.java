/*
 * Checks three parts of the graph package: DefaultGraph's connected components regardless of edge
 * direction, LGraph's crossing count over the drawn edge chains, and LGraph's coordinate
 * transforms across nodes, edge chains, labels and inner graphs. The edge helper gives each edge
 * its own new pair of nodes, so only the chain points decide whether edges cross. The transform
 * test applies shift, switch, dimension swap and decentralize in sequence and checks the values
 * after each step.
 */
package de.daldavik.cafm.math.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.math.graph.algorithm.ConnectedCompontensAlgorithm;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rules of the graphs: components ignore edge directions, crossings are counted on the drawn
 * chains, and the coordinate transforms reach inner graphs.
 */
class GraphTest {

    @Test
    void componentsAreFoundWhateverTheEdgeDirections() {
        // b has two incoming edges and no outgoing one, yet a, b and c still form one component. f
        // has no edges and becomes a component of its own.
        DefaultGraph<String> g = new DefaultGraph<>(true);
        g.addEdge("a", "b");
        g.addEdge("c", "b");
        g.addEdge("d", "e");
        g.addNode("f");
        ConnectedCompontensAlgorithm.ConnectedComponents<String> components = new ConnectedCompontensAlgorithm<String>()
                .getConnectedComponents(g);
        assertEquals(3, components.getNumberOfConnectedComponents());
        // The components are numbered in the order their nodes were first added: a, then d, then
        // f.
        assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<>(components.getConnectedComponent(0)));
        assertEquals(Arrays.asList("d", "e"), new ArrayList<>(components.getConnectedComponent(1)));
        assertEquals(Arrays.asList("f"), new ArrayList<>(components.getConnectedComponent(2)));
    }

    /**
     * Adds two fresh nodes and one edge between their ports, with a chain read from xy as x,y
     * pairs. xy must hold an even count, because an odd count makes xy[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static LGraph.LEdge edge(LGraph graph, double... xy) {
        LNode s = new LNode("s");
        LNode t = new LNode("t");
        graph.addNode(s);
        graph.addNode(t);
        LGraph.LEdge e = new LGraph.LEdge(new LPort(s), new LPort(t));
        List<Point2D> chain = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            chain.add(new Point2D.Double(xy[i], xy[i + 1]));
        }
        e.setChain(chain);
        graph.addEdge(e);
        return e;
    }

    @Test
    void crossingChainsAreCountedButTouchingOnesAreNot() {
        LGraph graph = new LGraph("g");
        // The vertical chain at x 0 and the horizontal chain at y 5 cross at (0, 5), so the count
        // is 1.
        edge(graph, 0, 0, 0, 10);
        edge(graph, -5, 5, 5, 5);
        assertEquals(1, graph.countEdgeCrossings());
        // starts on the first chain and runs along it: no crossing
        edge(graph, 0, 10, 0, 20, 5, 20);
        assertEquals(1, graph.countEdgeCrossings());
        // an orthogonal chain crossing both straight edges
        edge(graph, -2, -1, -2, 8, 3, 8, 3, 12);
        assertEquals(3, graph.countEdgeCrossings());
    }

    @Test
    void transformsReachNodesChainsLabelsAndInnerGraphs() {
        LGraph graph = new LGraph("g");
        LNode outer = new LNode("outer");
        outer.setWidth(20);
        outer.setHeight(10);
        outer.setCoordinate(new Point2D.Double(5, 5));
        graph.addNode(outer);
        LNode.InnerLGraph inner = outer.createInnerGraph("inner");
        LNode in = new LNode("in");
        in.setWidth(4);
        in.setHeight(2);
        in.setCoordinate(new Point2D.Double(6, 4));
        inner.addNode(in);
        LGraph.LEdge e = edge(graph, 0, 0, 10, 0);
        LGraph.PlacedLabel label = new LGraph.PlacedLabel();
        label.setWidth(2);
        label.setHeight(1);
        label.setCoordinate(new Point2D.Double(1, 1));
        e.setEdgeLabel(label);

        // Shifting by (1, 2) moves the outer node from (5, 5) to (6, 7), the inner node from (6,
        // 4) to (7, 6), the chain end from (10, 0) to (11, 2) and the label from (1, 1) to (2, 3).
        graph.shiftCoordinates(1, 2);
        assertEquals(new Point2D.Double(6, 7), outer.getCoordinate());
        assertEquals(new Point2D.Double(7, 6), in.getCoordinate(), "the inner graph moves even while collapsed");
        assertEquals(new Point2D.Double(11, 2), e.getChain().get(1));
        assertEquals(new Point2D.Double(2, 3), label.getCoordinate());

        // Switching turns (6, 7) into (7, 6), and the dimension switch swaps width 20 and height
        // 10, so the width becomes 10.
        graph.switchCoordinates();
        graph.switchDimension();
        assertEquals(new Point2D.Double(7, 6), outer.getCoordinate());
        assertEquals(10, outer.getWidth(), 1e-9);

        // Decentralizing subtracts half the size from the centre: 7 - 10 / 2 = 2 and 6 - 20 / 2 =
        // -4, which gives the top-left corner of a 10 by 20 box.
        graph.decentralizeCoordinates();
        assertEquals(new Point2D.Double(2, -4), outer.getCoordinate());
        assertEquals(outer.getBounds(false), new java.awt.geom.Rectangle2D.Double(2, -4, 10, 20));
        // The label was switched from (2, 3) to (3, 2) and keeps that coordinate through
        // decentralize.
        assertEquals(new Point2D.Double(3, 2), label.getCoordinate(), "labels keep their coordinates");
        assertTrue(graph.getBounds(false).contains(outer.getBounds(false)));
    }

    @Test
    void aNodeInItsOwnInnerGraphIsMovedOnce() {
        LGraph graph = new LGraph("g");
        LNode node = new LNode("node");
        node.setCoordinate(new Point2D.Double(0, 0));
        graph.addNode(node);
        LPort in = new LPort(node);
        LPort out = new LPort(node);
        // the connections through a node join its own ports
        node.createInnerGraph("transit").addEdge(new LGraph.LEdge(in, out));
        // The node is expanded, so the transforms go through its inner graph, which reaches the
        // node again through its own ports.
        node.setExpand(true);

        graph.shiftCoordinates(3, 4);
        graph.decentralizeCoordinates();
        // (3, 4) is one shift of (3, 4) from the origin, so the node is not moved a second time
        // through its inner graph.
        assertEquals(new Point2D.Double(3, 4), node.getCoordinate());
    }
}
