package de.daldavik.cafm.math.graph.algorithm.layering;

import de.daldavik.cafm.math.graph.DoubleGraph;
import de.daldavik.cafm.math.graph.DummyObject;
import de.daldavik.cafm.math.graph.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a layering into a proper, ordered one: every connection spanning several layers is led
 * through a dummy node on each layer in between, and the nodes of each layer are then put in an
 * order with few crossings by the sweeping set.
 *
 * @param <T> the node type
 */
public class LayerConverter<T> {

    /**
     * The result: the ordered proper layering with the graph it belongs to.
     *
     * @param <T> the node type
     */
    public static class ConvertedLayering<T> {

        private final ILayerAlgorithm.OrderedLayering<T> layering;
        private final DummyObject.DummyGraph<T> dummyGraph;
        private final DoubleGraph<T> doubleGraph;

        public ConvertedLayering(ILayerAlgorithm.OrderedLayering<T> layering, DummyObject.DummyGraph<T> dummyGraph,
                DoubleGraph<T> doubleGraph) {
            this.layering = layering;
            this.dummyGraph = dummyGraph;
            this.doubleGraph = doubleGraph;
        }

        public ILayerAlgorithm.OrderedLayering<T> getLayering() {
            return layering;
        }

        /**
         * The layered graph with the dummy nodes.
         */
        public DummyObject.DummyGraph<T> getDummyGraph() {
            return dummyGraph;
        }

        /**
         * The layered graph with its edges seen from both ends.
         */
        public DoubleGraph<T> getDoubleGraph() {
            return doubleGraph;
        }
    }

    private ILayerAlgorithm.LayerOrdering<T> sweeping;

    public void setSweeping(ILayerAlgorithm.LayerOrdering<T> sweeping) {
        this.sweeping = sweeping;
    }

    /**
     * @param layering   the layering of the graph's nodes; it is not changed
     * @param graph      the graph
     * @param dummyGraph an empty graph to be filled with the nodes, the dummy nodes and the edges of
     *                   the proper layering
     */
    public ConvertedLayering<T> orderLayering(ILayerAlgorithm.Layering<T> layering, Graph<T> graph,
            DummyObject.DummyGraph<T> dummyGraph) throws InterruptedException {
        Map<T, Integer> layerOf = new HashMap<>();
        List<List<T>> layers = new ArrayList<>(layering.getNumberOfLayers());
        for (int i = 0; i < layering.getNumberOfLayers(); i++) {
            // A copy, because getLayerAt returns the layer itself and dummy nodes are appended to
            // this list.
            List<T> layer = new ArrayList<>(layering.getLayerAt(i));
            layers.add(layer);
            for (T node : layer) {
                layerOf.put(node, i);
                // Every layered node enters the dummy graph, including nodes with no edges.
                dummyGraph.addNode(node);
            }
        }
        for (int i = 0; i < layering.getNumberOfLayers(); i++) {
            for (T node : layering.getLayerAt(i)) {
                int start = layerOf.get(node);
                for (T next : graph.getAdjacentNodes(node)) {
                    Integer end = layerOf.get(next);
                    // A neighbour outside the layering has no layer, so the edge to it is left out
                    // of the proper graph.
                    if (end == null) {
                        continue;
                    }
                    // An edge from layer 1 to layer 4 spans 3 layers and needs 2 dummies, on
                    // layers 2 and 3. Dummy k belongs on layer start + 1 + k.
                    if (end - start > 1) {
                        List<T> chain = dummyGraph.addDummyChain(node, next, end - start - 1);
                        for (int k = 0; k < chain.size(); k++) {
                            // Dummies go at the end of their layer, and the sweeping moves them
                            // into place.
                            layers.get(start + 1 + k).add(chain.get(k));
                        }
                    } else {
                        // Neighbouring layers are joined directly; loops and edges within or
                        // against the layering are kept as they are.
                        dummyGraph.addEdge(node, next);
                    }
                }
            }
        }
        // Checked once, before the costly ordering. isInterrupted leaves the flag set for the
        // caller.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        DefaultOrderedLayering<T> proper = new DefaultOrderedLayering<>(layers.size());
        layers.forEach(proper::addLayer);
        // Built only after every edge and dummy chain has been added to the dummy graph.
        DoubleGraph<T> doubleGraph = new DoubleGraph<>(dummyGraph);
        // Without a sweeping, each layer keeps the given order, with its dummies at the end.
        ILayerAlgorithm.OrderedLayering<T> ordered = sweeping == null ? proper : sweeping.orderLayering(proper, doubleGraph);
        return new ConvertedLayering<>(ordered, dummyGraph, doubleGraph);
    }
}
