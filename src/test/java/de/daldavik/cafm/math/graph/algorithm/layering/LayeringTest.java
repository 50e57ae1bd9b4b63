/*
 * Checks the layering pipeline in three groups: layer assignment in each mode together with loops,
 * cycles and cycle removal; the conversion of long edges into chains of dummy nodes; and the
 * crossing reduction of the barycenter and port sweeps. The shared helpers build a small directed
 * graph of strings and LGraph nodes and edges with registered ports. assertEdgesGoForward checks
 * that every non-loop edge goes to a strictly later layer and that no layer is empty.
 */
package de.daldavik.cafm.math.graph.algorithm.layering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.math.graph.DefaultGraph;
import de.daldavik.cafm.math.graph.DoubleGraph;
import de.daldavik.cafm.math.graph.DummyObject;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.CycleRemovalELS;
import de.daldavik.cafm.math.graph.algorithm.GraphUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Rules of the layering pipeline: layers, cycles, dummy nodes of long edges and the crossing
 * reduction of the sweeps.
 */
class LayeringTest {

    /** a -> b -> c -> d, a -> d, e -> d (e is a source far from its successor). */
    private static DefaultGraph<String> dag() {
        // The longest path a-b-c-d has four nodes, so every layering needs at least four layers.
        DefaultGraph<String> g = new DefaultGraph<>(true);
        g.addEdge("a", "b");
        g.addEdge("b", "c");
        g.addEdge("c", "d");
        g.addEdge("a", "d");
        g.addEdge("e", "d");
        return g;
    }

    /**
     * Loops are skipped because n -> n can never go to a later layer.
     */
    private static void assertEdgesGoForward(DefaultGraph<String> g, ILayerAlgorithm.Layering<String> layering) {
        Map<String, Integer> layer = GraphUtil.getLayerMap(layering);
        for (String n : g.getNodes()) {
            for (String m : g.getAdjacentNodes(n)) {
                if (!n.equals(m)) {
                    assertTrue(layer.get(n) < layer.get(m), n + " -> " + m + " goes to a later layer");
                }
            }
        }
        for (int i = 0; i < layering.getNumberOfLayers(); i++) {
            assertTrue(!layering.getLayerAt(i).isEmpty(), "no empty layer");
        }
    }

    @Nested
    class Layers {

        /**
         * Each Alignment value is combined with both settings of compactify and pushIn, and every
         * combination must produce exactly four layers with all edges going forward.
         */
        @Test
        void everyEdgeGoesToALaterLayerInEveryMode() throws Exception {
            DefaultGraph<String> g = dag();
            for (TopSortLayerAlgorithms.Alignment alignment : TopSortLayerAlgorithms.Alignment.values()) {
                for (boolean compactify : new boolean[] {false, true}) {
                    for (boolean pushIn : new boolean[] {false, true}) {
                        LayerAlgorithm<String> algorithm = new LayerAlgorithm<>();
                        algorithm.setAlignment(alignment);
                        algorithm.setCompactify(compactify);
                        algorithm.setPushIn(pushIn);
                        ILayerAlgorithm.Layering<String> layering = algorithm.getLayering(g);
                        assertEquals(4, layering.getNumberOfLayers());
                        assertEdgesGoForward(g, layering);
                    }
                }
            }
        }

        @Test
        void leftAlignmentPutsSourcesFirstAndPushInMovesThemToTheirSuccessors() throws Exception {
            LayerAlgorithm<String> algorithm = new LayerAlgorithm<>();
            // By default the source e sits in layer 0. With pushIn it moves to layer 2, directly
            // before its only successor d in layer 3.
            assertEquals(0, (int) GraphUtil.getLayerMap(algorithm.getLayering(dag())).get("e"));
            algorithm.setPushIn(true);
            assertEquals(2, (int) GraphUtil.getLayerMap(algorithm.getLayering(dag())).get("e"));
        }

        @Test
        void rightAlignmentPutsSinksLast() throws Exception {
            DefaultGraph<String> g = dag();
            g.addEdge("a", "x");
            LayerAlgorithm<String> algorithm = new LayerAlgorithm<>();
            // x's only predecessor is a in layer 0, so by default x takes layer 1. With right
            // alignment it takes layer 3, the last layer, beside d.
            assertEquals(1, (int) GraphUtil.getLayerMap(algorithm.getLayering(g)).get("x"));
            algorithm.setAlignment(TopSortLayerAlgorithms.Alignment.RIGHT_ALIGNED);
            assertEquals(3, (int) GraphUtil.getLayerMap(algorithm.getLayering(g)).get("x"));
        }

        @Test
        void loopsAreLeftOutButCyclesAreRefused() throws Exception {
            DefaultGraph<String> g = dag();
            // A loop on b is accepted and left out of the layering.
            g.addEdge("b", "b");
            assertEdgesGoForward(g, new LayerAlgorithm<String>().getLayering(g));

            // d -> a closes the cycle a-b-c-d-a, which the layering refuses with an exception
            // naming the cycle's nodes.
            g.addEdge("d", "a");
            TopSort.CycleException e = assertThrows(TopSort.CycleException.class, () -> new LayerAlgorithm<String>().getLayering(g));
            assertTrue(e.getCycleNodes().containsAll(Arrays.asList("a", "b", "c", "d")));
        }

        @Test
        void cycleRemovalTurnsEdgesSoTheGraphCanBeLayered() throws Exception {
            DefaultGraph<String> g = dag();
            g.addEdge("d", "a");
            g.addEdge("c", "b");
            // removeCycles changes the graph in place, reversing edges until it can be layered.
            new CycleRemovalELS<String>().removeCycles(g);
            assertEdgesGoForward(g, new LayerAlgorithm<String>().getLayering(g));
            // every pair stays joined in one direction or the other
            assertTrue(g.containsEdge("a", "d") || g.containsEdge("d", "a"));
            assertTrue(g.containsEdge("b", "c") || g.containsEdge("c", "b"));
        }
    }

    @Nested
    class ProperLayering {

        @Test
        void longEdgesRunThroughOneDummyPerLayer() throws Exception {
            LGraph graph = new LGraph("g");
            LNode a = node(graph, "a");
            LNode b = node(graph, "b");
            LNode c = node(graph, "c");
            LNode d = node(graph, "d");
            edge(graph, a, b);
            edge(graph, b, c);
            edge(graph, c, d);
            // a -> d spans layers 0 to 3, so it needs dummy nodes in layers 1 and 2.
            edge(graph, a, d);

            LayerConverter<LNode> converter = new LayerConverter<>();
            LayerConverter.ConvertedLayering<LNode> converted = converter.orderLayering(
                    new LayerAlgorithm<LNode>().getLayering(graph), graph, new LGraph.LDummyGraph());

            Map<LNode, Integer> layer = GraphUtil.getLayerMap(converted.getLayering());
            DoubleGraph<LNode> dg = converted.getDoubleGraph();
            for (LNode n : dg.getNodes()) {
                for (LNode m : dg.getNeighbours(n, true)) {
                    // Every edge of the double graph, including the edges through dummy nodes,
                    // joins two neighbouring layers.
                    assertEquals(layer.get(n) + 1, (int) layer.get(m), "proper: neighbouring layers only");
                }
            }
            // The map goes from each source node to each target node and then to the dummy nodes
            // between them.
            Map<LNode, Map<LNode, List<LNode>>> chains = GraphUtil.getEdges(converted.getDummyGraph());
            List<LNode> dummies = chains.get(a).get(d);
            assertEquals(2, dummies.size());
            // Each of the two dummy nodes knows d as the end of the edge it belongs to.
            assertTrue(dummies.stream().allMatch(n -> n instanceof DummyObject.DummyNode
                    && ((DummyObject.DummyNode) n).getDummyObject().getEndNode() == d));
        }
    }

    @Nested
    class CrossingReduction {

        @Test
        void sweepingRemovesAKnownCrossing() throws Exception {
            DefaultGraph<String> g = new DefaultGraph<>(true);
            // With layer 1 ordered c, d, the edges a -> d and b -> c cross once, while c -> e and
            // d -> f are parallel, so the starting count is 1.
            g.addEdge("a", "d");
            g.addEdge("b", "c");
            g.addEdge("d", "f");
            g.addEdge("c", "e");
            TopSortLayerAlgorithms.DefaultLayering<String> layering = new TopSortLayerAlgorithms.DefaultLayering<>();
            layering.addLayer(Arrays.asList("a", "b"));
            layering.addLayer(Arrays.asList("c", "d"));
            layering.addLayer(Arrays.asList("e", "f"));
            DoubleGraph<String> dg = new DoubleGraph<>(g);
            List<List<String>> before = Arrays.asList(layering.getLayerAt(0), layering.getLayerAt(1), layering.getLayerAt(2));
            assertEquals(1, Sweeping.countCrossings(before, dg));

            Sweeping<String> sweeping = new Sweeping<>(new Sweeping.BarycenterHeuristic<>());
            ILayerAlgorithm.OrderedLayering<String> ordered = sweeping.orderLayering(layering, dg);

            List<List<String>> after = Arrays.asList(ordered.getLayerAt(0), ordered.getLayerAt(1), ordered.getLayerAt(2));
            assertEquals(0, Sweeping.countCrossings(after, dg));
            // The downward sweep keeps the first layer fixed and reorders the later layers against
            // it.
            assertEquals(Arrays.asList("a", "b"), ordered.getLayerAt(0), "the first layer is kept when going down");
        }

        @Test
        void barycenterPlacesByTheMeanOfTheNeighbours() {
            DefaultGraph<String> g = new DefaultGraph<>(true);
            g.addEdge("x", "p");
            g.addEdge("x", "r");
            g.addEdge("y", "q");
            g.addEdge("z", "p");
            // x sits at (0+2)/2 = 1, y at 1 as well but after x, z at 0
            List<String> placed = new Sweeping.BarycenterHeuristic<String>().placeNodes(new DoubleGraph<>(g),
                    Arrays.asList("x", "y", "z"), Arrays.asList("p", "q", "r"), true);
            assertEquals(Arrays.asList("z", "x", "y"), placed);
        }

        @Test
        void portSweepingFollowsThePortsOfTheFixedNode() throws Exception {
            LGraph graph = new LGraph("g");
            LNode u = node(graph, "u");
            u.setWidth(20);
            LNode v = node(graph, "v");
            LNode w = node(graph, "w");
            LPort left = new LPort(u);
            left.setX(-5);
            LPort right = new LPort(u);
            // Both ports belong to u, which is 20 wide, so -5 and 5 lie left and right of its
            // centre.
            right.setX(5);
            // the right port is added first, so only the x values tell the order
            edge(graph, right, new LPort(w));
            edge(graph, left, new LPort(v));

            TopSortLayerAlgorithms.DefaultLayering<LNode> layering = new TopSortLayerAlgorithms.DefaultLayering<>();
            layering.addLayer(Arrays.asList(u));
            layering.addLayer(Arrays.asList(w, v));
            PortSweeping sweeping = new PortSweeping();
            sweeping.setGraph(graph);
            // plain sweeping sees no crossing and keeps w before v
            assertEquals(Arrays.asList(w, v), new Sweeping<LNode>(new Sweeping.BarycenterHeuristic<>())
                    .orderLayering(layering, new DoubleGraph<>(graph)).getLayerAt(1));
            // Port sweeping reads the x of u's ports, so v, which hangs on the port at -5, moves
            // ahead of w, which hangs on the port at 5.
            assertEquals(Arrays.asList(v, w), sweeping.orderLayering(layering, new DoubleGraph<>(graph)).getLayerAt(1));
        }
    }

    /**
     * Gives every node a fixed 10 by 10 size, so that node size plays no part in these tests.
     */
    private static LNode node(LGraph graph, String name) {
        LNode n = new LNode(name);
        n.setWidth(10);
        n.setHeight(10);
        graph.addNode(n);
        return n;
    }

    /**
     * Creates a fresh port on each node for the edge.
     */
    private static void edge(LGraph graph, LNode from, LNode to) {
        LPort s = new LPort(from);
        LPort t = new LPort(to);
        edge(graph, s, t);
    }

    /**
     * Registers s as an out port of its node and t as an in port of its node before adding the
     * edge, the same order as the edge helper in the coordinate test.
     */
    private static void edge(LGraph graph, LPort s, LPort t) {
        s.getParent().addOutPort(s);
        t.getParent().addInPort(t);
        graph.addEdge(new LGraph.LEdge(s, t));
    }
}
