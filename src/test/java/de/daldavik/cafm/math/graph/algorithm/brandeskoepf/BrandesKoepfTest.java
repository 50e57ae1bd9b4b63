/*
 * Builds one small graph, layers it, orders the layers with port sweeping and a LayerConverter,
 * and checks the x values BrandesKoepf.align gives to every node and dummy node. The checks are
 * that neighbours in a layer keep their order with at least delta plus half of both widths between
 * their centres, that c stays straight below b, and that the balanced result starts at x 0. Each
 * Vertical and Horizontal direction pair is also run on its own, and a run without widths is
 * checked for whole-number columns. A further test covers NumberIterator, which walks an inclusive
 * range in either direction.
 */
package de.daldavik.cafm.math.graph.algorithm.brandeskoepf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerConverter;
import de.daldavik.cafm.math.graph.algorithm.layering.PortSweeping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Rules of the coordinate assignment: aligned nodes share their x, nodes of a layer keep their
 * order and their distance, long edges run straight.
 */
class BrandesKoepfTest {

    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so every call to
     * layered starts from an empty graph and an empty name map.
     */
    private final LGraph graph = new LGraph("g");
    private final Map<String, LNode> nodes = new HashMap<>();

    /**
     * Sets every node's height to 10 and records it under its name, so edge can look it up.
     */
    private LNode node(String name, double width) {
        LNode n = new LNode(name);
        n.setWidth(width);
        n.setHeight(10);
        graph.addNode(n);
        nodes.put(name, n);
        return n;
    }

    /**
     * Each edge gets its own new ports, which are registered as an out port on the source node and
     * an in port on the target node before the edge is added.
     */
    private void edge(String from, String to) {
        LPort s = new LPort(nodes.get(from));
        LPort t = new LPort(nodes.get(to));
        s.getParent().addOutPort(s);
        t.getParent().addInPort(t);
        graph.addEdge(new LGraph.LEdge(s, t));
    }

    /**
     * a -> b -> c is a chain; x -> b, x -> y -> z hang beside it, a -> z is long.
     */
    private LayerConverter.ConvertedLayering<LNode> layered() throws Exception {
        node("a", 30);
        node("b", 50);
        node("c", 20);
        node("x", 10);
        node("y", 40);
        node("z", 10);
        edge("a", "b");
        edge("b", "c");
        edge("x", "b");
        edge("x", "y");
        edge("y", "z");
        edge("a", "z");
        LayerConverter<LNode> converter = new LayerConverter<>();
        PortSweeping sweeping = new PortSweeping();
        sweeping.setGraph(graph);
        converter.setSweeping(sweeping);
        // The dummy graph collects the dummy nodes of long edges, and the port sweeping is bound
        // to the same graph whose ports it reads.
        return converter.orderLayering(new LayerAlgorithm<LNode>().getLayering(graph), graph, new LGraph.LDummyGraph());
    }

    /**
     * Reads widths from the layering rather than from the name map, so dummy nodes get an entry as
     * well, because align needs a width for every node it places.
     */
    private static Map<LNode, Double> widths(ILayerAlgorithm.Layering<LNode> layering) {
        Map<LNode, Double> width = new HashMap<>();
        for (int i = 0; i < layering.getNumberOfLayers(); i++) {
            layering.getLayerAt(i).forEach(n -> width.put(n, n.getWidth()));
        }
        return width;
    }

    private static void assertNoOverlap(ILayerAlgorithm.Layering<LNode> layering, Map<LNode, Double> x, Map<LNode, Double> width,
            double delta) {
        for (int i = 0; i < layering.getNumberOfLayers(); i++) {
            List<LNode> layer = layering.getLayerAt(i);
            for (int j = 1; j < layer.size(); j++) {
                LNode left = layer.get(j - 1);
                LNode right = layer.get(j);
                // The centres must be at least delta plus half of each width apart. For example,
                // widths 30 and 10 with delta 5 need 5 + 0.5 * 40 = 25.
                double needed = delta + 0.5 * (width.get(left) + width.get(right));
                assertTrue(x.get(right) - x.get(left) >= needed - 1e-9,
                        "layer " + i + ": " + right.getData() + " keeps its distance from " + left.getData());
            }
        }
    }

    @Test
    void balancedLayoutKeepsOrderAndDistanceAndAlignsTheChain() throws Exception {
        LayerConverter.ConvertedLayering<LNode> converted = layered();
        Map<LNode, Double> width = widths(converted.getLayering());
        // No direction is restricted, so this is the balanced result of all directions.
        Map<LNode, Double> x = new BrandesKoepf<LNode>().align(converted.getDoubleGraph(), converted.getLayering(), 5, width);

        assertNoOverlap(converted.getLayering(), x, width, 5);
        assertEquals(x.get(nodes.get("b")), x.get(nodes.get("c")), 1e-9, "c hangs straight below its only parent b");
        // The smallest x is 0, so the layout is shifted until its leftmost centre lies at the
        // origin.
        assertEquals(0, x.values().stream().mapToDouble(Double::doubleValue).min().getAsDouble(), 1e-9);
    }

    @Test
    void everyDirectionAlonePacksWithoutOverlapAndKeepsBlocksAligned() throws Exception {
        LayerConverter.ConvertedLayering<LNode> converted = layered();
        Map<LNode, Double> width = widths(converted.getLayering());
        // The dummies are the nodes of the dummy graph that were not created by the node helper.
        List<LNode> dummies = converted.getDummyGraph().getNodes().stream()
                .filter(n -> !nodes.containsValue(n)).collect(java.util.stream.Collectors.toList());
        assertEquals(1, dummies.size(), "a -> z passes one dummy");
        // Each combination of one Vertical and one Horizontal value is run with a new BrandesKoepf
        // restricted to that direction alone.
        for (VerticalAlignment.Vertical v : VerticalAlignment.Vertical.values()) {
            for (VerticalAlignment.Horizontal h : VerticalAlignment.Horizontal.values()) {
                BrandesKoepf<LNode> bk = new BrandesKoepf<>();
                bk.setRestrVertical(v);
                bk.setRestrHorizontal(h);
                Map<LNode, Double> x = bk.align(converted.getDoubleGraph(), converted.getLayering(), 5, width);
                assertNoOverlap(converted.getLayering(), x, width, 5);
                assertEquals(x.get(nodes.get("b")), x.get(nodes.get("c")), 1e-9, v + "/" + h + ": chain b, c aligned");
            }
        }
    }

    @Test
    void withoutWidthsNeighboursAreDeltaApart() throws Exception {
        LayerConverter.ConvertedLayering<LNode> converted = layered();
        BrandesKoepf<LNode> bk = new BrandesKoepf<>();
        bk.setRestrHorizontal(VerticalAlignment.Horizontal.LEFT);
        bk.setRestrVertical(VerticalAlignment.Vertical.DOWN);
        // With null widths and delta 1, only delta separates the centres, so every neighbour pair
        // is at least 1 apart.
        Map<LNode, Double> x = bk.align(converted.getDoubleGraph(), converted.getLayering(), 1, null);
        for (int i = 0; i < converted.getLayering().getNumberOfLayers(); i++) {
            List<LNode> layer = converted.getLayering().getLayerAt(i);
            for (int j = 1; j < layer.size(); j++) {
                assertTrue(x.get(layer.get(j)) - x.get(layer.get(j - 1)) >= 1 - 1e-9);
            }
        }
        x.values().forEach(v -> assertEquals(Math.rint(v), v, 1e-9, "unit steps give whole columns"));
    }

    @Test
    void numberIteratorCountsBothWays() {
        StringBuilder up = new StringBuilder();
        // Both bounds are inclusive: counting up gives 1, 2, 3, and counting down gives 3, 2, 1.
        for (VerticalAlignment.NumberIterator it = new VerticalAlignment.NumberIterator(1, 3, true); it.hasNext();) {
            up.append(it.next());
        }
        StringBuilder down = new StringBuilder();
        for (VerticalAlignment.NumberIterator it = new VerticalAlignment.NumberIterator(1, 3, false); it.hasNext();) {
            down.append(it.next());
        }
        assertEquals("123", up.toString());
        assertEquals("321", down.toString());
        // A start above the end gives an empty range, so hasNext is false at once.
        assertTrue(!new VerticalAlignment.NumberIterator(0, -1, true).hasNext());
    }
}
