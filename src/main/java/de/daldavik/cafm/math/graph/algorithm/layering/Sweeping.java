package de.daldavik.cafm.math.graph.algorithm.layering;

import de.daldavik.cafm.math.graph.DoubleGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crossing reduction by layer sweeps: the layers are ordered one after another, each against its
 * already ordered neighbour layer, going down and then up again. Sweeps are repeated while they
 * reduce the number of crossings, and the best order seen is kept.
 *
 * @param <T> the node type
 */
public class Sweeping<T> extends ILayerAlgorithm.LayerOrdering<T> {

    /**
     * An upper bound on sweeps; each sweep orders every free layer once down and once up.
     */
    private static final int MAX_SWEEPS = 24;

    /**
     * Where a node of the fixed layer counts for a node being placed.
     *
     * @param <T> the node type
     */
    @FunctionalInterface
    public interface NeighbourPosition<T> {

        /**
         * @param fixedNode    the neighbour in the fixed layer
         * @param index        its index in the fixed layer
         * @param variableNode the node being placed
         * @param outgoing     true if the fixed layer holds the nodes the variable ones lead to
         */
        double getPosition(T fixedNode, int index, T variableNode, boolean outgoing);
    }

    /**
     * Places nodes at the mean position of their neighbours in a fixed layer.
     *
     * @param <T> the node type
     */
    public static class BarycenterHeuristic<T> {

        /**
         * Orders the variable nodes by the mean index of their neighbours among the fixed nodes.
         * A node without such a neighbour stays behind the node that came before it. Equal means
         * keep the given order.
         *
         * @param graph    the graph
         * @param variable the nodes to order
         * @param fixed    the nodes in their fixed order
         * @param outgoing true to look at the nodes the variable ones lead to, false at those
         *                 leading to them
         * @return the variable nodes in their new order
         */
        public List<T> placeNodes(DoubleGraph<T> graph, Collection<T> variable, List<T> fixed, boolean outgoing) {
            // Each neighbour counts at its plain index.
            return placeNodes(graph, variable, fixed, outgoing, (f, index, v, out) -> index);
        }

        public List<T> placeNodes(DoubleGraph<T> graph, Collection<T> variable, List<T> fixed, boolean outgoing,
                NeighbourPosition<T> position) {
            Map<T, Integer> index = new HashMap<>();
            for (int i = 0; i < fixed.size(); i++) {
                // A node listed twice in the fixed layer counts at its first index.
                index.putIfAbsent(fixed.get(i), i);
            }
            List<T> nodes = new ArrayList<>(variable);
            double[] keys = new double[nodes.size()];
            double previous = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < nodes.size(); i++) {
                T node = nodes.get(i);
                double sum = 0;
                int count = 0;
                for (T neighbour : graph.getNeighbours(node, outgoing)) {
                    Integer k = index.get(neighbour);
                    if (k != null) {
                        // Only neighbours in the fixed layer count. Neighbours at 1 and 4 give a
                        // key of 2.5.
                        sum += position.getPosition(neighbour, k, node, outgoing);
                        count++;
                    }
                }
                // A node without such neighbours takes the key of the node before it, so it sorts
                // right behind that node. If it comes first, its key is minus infinity and it goes
                // to the front.
                keys[i] = count > 0 ? sum / count : previous;
                previous = keys[i];
            }
            Integer[] order = new Integer[nodes.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            // Arrays.sort on objects is stable, so equal keys keep the given order.
            java.util.Arrays.sort(order, (a, b) -> Double.compare(keys[a], keys[b]));
            List<T> placed = new ArrayList<>(nodes.size());
            for (Integer i : order) {
                placed.add(nodes.get(i));
            }
            return placed;
        }
    }

    private final BarycenterHeuristic<T> heuristic;
    /**
     * 1 by default, because layer 0 has no layer above it to be placed against.
     */
    private int leftStart = 1;

    public Sweeping(BarycenterHeuristic<T> heuristic) {
        this.heuristic = heuristic;
    }

    /**
     * The index of the first layer ordered when sweeping down; the layers before it keep their
     * order on the way down.
     */
    public void setLeftStart(int leftStart) {
        // Values below 1 are raised to 1, since layer i is placed against layer i - 1.
        this.leftStart = Math.max(1, leftStart);
    }

    public int getLeftStart() {
        return leftStart;
    }

    /**
     * Where a neighbour in the fixed layer counts; plainly its index here.
     */
    protected double getPosition(T fixedNode, int index, T variableNode, boolean outgoing) {
        return index;
    }

    /**
     * Whether the layer keeps its order; no layer does here.
     */
    protected boolean isFixedLayer(ILayerAlgorithm.Layering<T> layering, int layer) {
        return false;
    }

    @Override
    public ILayerAlgorithm.OrderedLayering<T> orderLayering(ILayerAlgorithm.Layering<T> layering, DoubleGraph<T> graph)
            throws InterruptedException {
        int n = layering.getNumberOfLayers();
        List<List<T>> layers = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            layers.add(new ArrayList<>(layering.getLayerAt(i)));
        }
        // The given order is the first best, so the result never has more crossings than the
        // input, as crossings() counts them.
        List<List<T>> best = copy(layers);
        int bestCrossings = crossings(layers, graph);
        int sweepsWithoutGain = 0;
        // Stops after MAX_SWEEPS, at zero crossings, with fewer than two layers, or after two
        // sweeps in a row without a gain.
        for (int sweep = 0; sweep < MAX_SWEEPS && bestCrossings > 0 && n > 1 && sweepsWithoutGain < 2; sweep++) {
            // On the way down, each layer is placed by the nodes leading to it in the layer above.
            for (int i = leftStart; i < n; i++) {
                if (!isFixedLayer(layering, i)) {
                    layers.set(i, heuristic.placeNodes(graph, layers.get(i), layers.get(i - 1), false, this::getPosition));
                }
            }
            // On the way up, layers from n - 2 down to 0 are placed by the nodes they lead to
            // below. Layers before leftStart are ordered here as well.
            for (int i = n - 2; i >= 0; i--) {
                if (!isFixedLayer(layering, i)) {
                    layers.set(i, heuristic.placeNodes(graph, layers.get(i), layers.get(i + 1), true, this::getPosition));
                }
            }
            // Checked once per sweep; the interrupt flag is left set.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            int crossings = crossings(layers, graph);
            // Only strictly fewer crossings count as a gain, so a tie keeps the earlier best
            // order.
            if (crossings < bestCrossings) {
                bestCrossings = crossings;
                best = copy(layers);
                sweepsWithoutGain = 0;
            } else {
                sweepsWithoutGain++;
            }
        }
        // A new layering is built; the given one is left unchanged.
        DefaultOrderedLayering<T> ordered = new DefaultOrderedLayering<>(n);
        best.forEach(ordered::addLayer);
        return ordered;
    }

    private List<List<T>> copy(List<List<T>> layers) {
        List<List<T>> copy = new ArrayList<>(layers.size());
        layers.forEach(l -> copy.add(new ArrayList<>(l)));
        return copy;
    }

    /**
     * The crossings between neighbouring layers, with each edge end taken at the position
     * {@link #getPosition} gives it.
     */
    protected int crossings(List<List<T>> layers, DoubleGraph<T> graph) {
        int count = 0;
        for (int i = 0; i + 1 < layers.size(); i++) {
            List<T> upper = layers.get(i);
            Map<T, Integer> lowerIndex = new HashMap<>();
            for (int j = 0; j < layers.get(i + 1).size(); j++) {
                lowerIndex.put(layers.get(i + 1).get(j), j);
            }
            List<double[]> ends = new ArrayList<>();
            for (int k = 0; k < upper.size(); k++) {
                T u = upper.get(k);
                // Both directions are read, so edges running against the layering are counted too.
                for (boolean outgoing : new boolean[] {true, false}) {
                    for (T w : graph.getNeighbours(u, outgoing)) {
                        Integer j = lowerIndex.get(w);
                        if (j != null) {
                            // Each end is taken at the position getPosition gives it when the
                            // other layer is the one being placed.
                            ends.add(new double[] {getPosition(u, k, w, false), getPosition(w, j, u, true)});
                        }
                    }
                }
            }
            // Compares every pair of edges, so the cost is quadratic in the edges between two
            // layers.
            for (int a = 0; a < ends.size(); a++) {
                for (int b = a + 1; b < ends.size(); b++) {
                    double du = ends.get(a)[0] - ends.get(b)[0];
                    double dw = ends.get(a)[1] - ends.get(b)[1];
                    // Two edges cross if their ends lie in opposite order on the two layers. Edges
                    // (0,2) and (1,1) give -1 times 1, which is a crossing. Edges sharing an end
                    // give 0 and do not count.
                    if (du * dw < 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * The number of crossings between the edges joining neighbouring layers, with the nodes at
     * their indexes.
     */
    public static <T> int countCrossings(List<? extends List<T>> layers, DoubleGraph<T> graph) {
        int count = 0;
        for (int i = 0; i + 1 < layers.size(); i++) {
            count += countCrossings(layers.get(i), layers.get(i + 1), graph);
        }
        return count;
    }

    private static <T> int countCrossings(List<T> upper, List<T> lower, DoubleGraph<T> graph) {
        Map<T, Integer> lowerIndex = new HashMap<>();
        for (int i = 0; i < lower.size(); i++) {
            lowerIndex.put(lower.get(i), i);
        }
        // Edges in order of their upper end, then of their lower end; every later edge with a
        // smaller lower end crosses.
        List<int[]> edges = new ArrayList<>();
        for (int i = 0; i < upper.size(); i++) {
            T node = upper.get(i);
            for (boolean outgoing : new boolean[] {true, false}) {
                for (T other : graph.getNeighbours(node, outgoing)) {
                    Integer j = lowerIndex.get(other);
                    if (j != null) {
                        edges.add(new int[] {i, j});
                    }
                }
            }
        }
        // Edges sharing an upper end are sorted by their lower end, so they never count as
        // crossing each other.
        edges.sort((a, b) -> a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(a[1], b[1]));
        // A Fenwick tree over the lower indexes, shifted by one because slot 0 is unused.
        int[] tree = new int[lower.size() + 1];
        int count = 0;
        int seen = 0;
        for (int[] e : edges) {
            // edges seen so far whose lower end lies right of this one's
            int notGreater = 0;
            // Counts the edges seen so far whose lower end is at or left of e[1].
            for (int k = e[1] + 1; k > 0; k -= k & -k) {
                notGreater += tree[k];
            }
            // Edges (0,2) then (1,0): at the second edge, seen is 1 and notGreater is 0, so one
            // crossing is counted.
            count += seen - notGreater;
            for (int k = e[1] + 1; k < tree.length; k += k & -k) {
                tree[k]++;
            }
            seen++;
        }
        return count;
    }
}
