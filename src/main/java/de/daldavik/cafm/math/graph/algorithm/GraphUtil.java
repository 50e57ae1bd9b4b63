package de.daldavik.cafm.math.graph.algorithm;

import de.daldavik.cafm.math.graph.DefaultGraph;
import de.daldavik.cafm.math.graph.DummyObject;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers around graphs and layerings.
 */
public final class GraphUtil {

    private GraphUtil() {
    }

    /**
     * An undirected copy of the graph with the same nodes and edges.
     */
    public static <T> DefaultGraph<T> createUndirectedGraph(DefaultGraph<T> graph) {
        DefaultGraph<T> undirected = new DefaultGraph<>(false);
        // Nodes are added before the edges so that isolated nodes are kept.
        graph.getNodes().forEach(undirected::addNode);
        for (T node : graph.getNodes()) {
            for (T next : graph.getAdjacentNodes(node)) {
                undirected.addEdge(node, next);
            }
        }
        return undirected;
    }

    /**
     * For every long connection of the layered graph: start node, then end node, then the dummy
     * nodes it passes through in order.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<T, Map<T, List<T>>> getEdges(DummyObject.DummyGraph<T> dummyGraph) {
        Map<T, Map<T, List<T>>> edges = new LinkedHashMap<>();
        for (Map.Entry<DummyObject, List<T>> e : dummyGraph.getDummyChains().entrySet()) {
            // These casts are unchecked. A start or end node of another type fails only where the
            // map's keys are used.
            T start = (T) e.getKey().getStartNode();
            T end = (T) e.getKey().getEndNode();
            // A second chain with the same start and end replaces the first.
            edges.computeIfAbsent(start, s -> new LinkedHashMap<>()).put(end, new ArrayList<>(e.getValue()));
        }
        return edges;
    }

    /**
     * The layer index of every node of the layering.
     */
    public static <T> Map<T, Integer> getLayerMap(ILayerAlgorithm.Layering<T> layering) {
        Map<T, Integer> map = new HashMap<>();
        for (int i = 0; i < layering.getNumberOfLayers(); i++) {
            for (T node : layering.getLayerAt(i)) {
                // A node listed in two layers keeps the later index.
                map.put(node, i);
            }
        }
        return map;
    }

    /**
     * The middle positions, counted from 1, of a row of n entries: for odd n both are the middle
     * one (5 gives 3 and 3), for even n the two middle ones (4 gives 2 and 3).
     */
    public static int[] getLetAndRightMean(int n) {
        // For n = 7, m = (7 + 1) / 2 = 4. For n = 6 the result is 3 and 4.
        if (n % 2 == 1) {
            int m = (n + 1) / 2;
            return new int[] {m, m};
        }
        return new int[] {n / 2, n / 2 + 1};
    }
}
