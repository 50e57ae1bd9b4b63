/*
 * A test vertex with a settable weight and a list-backed graph implementing DijkstraVG feed
 * Dijkstra.computeAllShortestWays with one source and one target. The returned vertex's
 * predecessor chain is walked back to the source to rebuild the route. The tests check that the
 * cheaper route wins, that links are walked both ways, that infinite edge and vertex weights are
 * avoided, that ties keep every predecessor, and what an unreachable target returns.
 */
package de.daldavik.cafm.math.graph.algorithm.dijkstra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.math.graph.geometric.DefaultEdge;
import de.daldavik.cafm.math.graph.geometric.DefaultVertex;
import de.daldavik.cafm.math.graph.geometric.Vertex;
import de.daldavik.cafm.math.graph.geometric.VertexGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

/**
 * Rules of the shortest way search: the cheaper route wins, closed vertices and edges are avoided,
 * ties keep all predecessors, and unreachable targets are told apart.
 */
class DijkstraTest {

    /**
     * Each node sits at the origin, because only weights matter here. Its weight starts at 0 and
     * is returned boxed by getWeight, and a test closes a vertex by setting the weight to
     * infinity.
     */
    private static class Node extends DefaultVertex {

        private final String name;
        private double weight;

        Node(String name) {
            super(new Point3d());
            this.name = name;
        }

        @Override
        public Double getWeight() {
            return weight;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Keeps every edge in one list and works out adjacency again on each query, partly through the
     * static helpers of VertexGraph.
     */
    private static class Net implements VertexGraph.DijkstraVG<Node, DefaultEdge<Node>> {

        private final List<DefaultEdge<Node>> edges = new ArrayList<>();

        @Override
        public void addEdge(DefaultEdge<Node> edge) {
            edges.add(edge);
        }

        void link(Node a, Node b, double weight) {
            addEdge(new DefaultEdge<>(a, b, false, weight));
        }

        @Override
        public List<DefaultEdge<Node>> getVertexEdges(VertexGraph.Position position, Vertex v) {
            List<DefaultEdge<Node>> list = new ArrayList<>();
            // Matches vertices by identity, so only the very object passed in counts as the edge's
            // end at that position.
            edges.stream().filter(e -> e.getVertex(position) == v).forEach(list::add);
            return list;
        }

        @Override
        public Map<Object, Double> adjacentVertices(Object v) {
            return VertexGraph.getAdjacentVerticesMap(this, v);
        }

        @Override
        public Collection<Node> getNodes() {
            // A LinkedHashSet lists each end vertex once, in the order its first edge was added,
            // so a vertex without any edge never appears.
            Collection<Node> nodes = new LinkedHashSet<>();
            edges.forEach(e -> {
                nodes.add(e.getVertex(VertexGraph.Position.first));
                nodes.add(e.getVertex(VertexGraph.Position.last));
            });
            return nodes;
        }

        @Override
        public Collection<Node> getAdjacentNodes(Node node) {
            return VertexGraph.getAdjacentNodes(this, node);
        }

        @Override
        public Collection<DefaultEdge<Node>> getEdges(Node start, Node target) {
            return VertexGraph.getEdges(this, start, target);
        }
    }

    private final Node a = new Node("a");
    private final Node b = new Node("b");
    private final Node c = new Node("c");
    private final Node d = new Node("d");
    private final Net net = new Net();

    /** a-b-d costs 1 + 1, a-c-d costs 1 + 4. */
    DijkstraTest() {
        net.link(a, b, 1);
        net.link(b, d, 1);
        net.link(a, c, 1);
        net.link(c, d, 4);
    }

    /**
     * Asks for the ways from one source to one target and requires exactly one result vertex.
     */
    private DijkstraVertex way(Node from, Node to) {
        Collection<Object> sources = new LinkedList<>();
        sources.add(from);
        Collection<Object> targets = new LinkedList<>();
        targets.add(to);
        LinkedList<DijkstraVertex> ways = Dijkstra.computeAllShortestWays(net, sources, targets);
        assertEquals(1, ways.size());
        return ways.get(0);
    }

    /**
     * Follows getPredecessor until it reaches null, inserting each vertex at the front, so the
     * list runs from the source to the target.
     */
    private static List<Object> path(DijkstraVertex target) {
        LinkedList<Object> path = new LinkedList<>();
        for (DijkstraVertex v = target; v != null; v = v.getPredecessor()) {
            path.addFirst(v.getVertex());
        }
        return path;
    }

    @Test
    void theCheaperRouteIsTaken() {
        DijkstraVertex t = way(a, d);
        assertEquals(2, t.getDist(), 1e-9);
        // a-b-d costs 1 + 1 = 2, which is less than a-c-d at 1 + 4 = 5.
        assertEquals(List.of(a, b, d), path(t));
    }

    @Test
    void undirectedEdgesLeadBothWays() {
        // The links were added from a towards d, yet the search from d reaches a through the same
        // links.
        assertEquals(List.of(d, b, a), path(way(d, a)));
    }

    @Test
    void aClosedEdgeOrVertexIsGoneRound() {
        // A second b-d edge with infinite weight is added beside the finite one.
        net.link(b, d, Double.POSITIVE_INFINITY);
        assertEquals(List.of(a, b, d), path(way(a, d)), "the finite parallel edge is still there");

        // An infinite vertex weight closes b, so the route falls back to a-c-d at 1 + 4 = 5.
        b.weight = Double.POSITIVE_INFINITY;
        DijkstraVertex t = way(a, d);
        assertEquals(List.of(a, c, d), path(t));
        assertEquals(5, t.getDist(), 1e-9);
    }

    @Test
    void equalWaysKeepAllPredecessors() {
        // A parallel c-d edge of weight 1 makes a-c-d cost 2 as well, so d keeps both b and c as
        // predecessors.
        net.link(c, d, 1);
        DijkstraVertex t = way(a, d);
        assertEquals(2, t.getDist(), 1e-9);
        assertEquals(2, t.getPredecessors().size());
    }

    @Test
    void anUnreachableTargetHasNoWay() {
        Node lonely = new Node("lonely");
        // lonely is only linked to another new node, so it is known to the graph but cannot be
        // reached from a.
        net.link(lonely, new Node("other"), 1);
        DijkstraVertex t = way(a, lonely);
        // The target is still returned, but with an infinite distance and no predecessor.
        assertTrue(Double.isInfinite(t.getDist()));
        assertNull(t.getPredecessor());
    }
}
