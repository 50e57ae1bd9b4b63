package de.daldavik.cafm.math.graph.algorithm.brandeskoepf;

import de.daldavik.cafm.math.graph.DoubleGraph;
import de.daldavik.cafm.math.graph.DummyObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The vertical alignment step of Brandes and Köpf, "Fast and Simple Horizontal Coordinate
 * Assignment" (2001): every node is aligned with a median neighbour of the previous layer, so that
 * aligned nodes form blocks that are later drawn on one vertical line. Alignments never cross each
 * other and never cross an inner segment (an edge between two dummy nodes).
 *
 * @param <T> the node type
 */
public class VerticalAlignment<T> {

    /**
     * The direction in which the layers are walked: DOWN aligns with the neighbours in the layer
     * above, UP with those in the layer below.
     */
    public enum Vertical {
        UP, DOWN
    }

    /**
     * The direction in which a layer is walked, and so which median wins first.
     */
    public enum Horizontal {
        LEFT, RIGHT
    }

    /**
     * Counts from one number to another, upward or downward; both ends are included, and nothing
     * is counted if the end lies below the start.
     */
    public static class NumberIterator {

        private final int last;
        private final int step;
        private int next;

        /**
         * @param from      the lower end
         * @param to        the upper end
         * @param ascending true to count from "from" up to "to", false from "to" down to "from"
         */
        public NumberIterator(int from, int to, boolean ascending) {
            // An empty range gives next 0 and last -1, so hasNext is false at once. An empty layer
            // (0 to -1) counts nothing this way.
            if (to < from) {
                next = 0;
                last = -1;
                step = 1;
            } else if (ascending) {
                next = from;
                last = to;
                step = 1;
            } else {
                next = to;
                last = from;
                step = -1;
            }
        }

        public boolean hasNext() {
            // The end test follows the step, so the last value is still returned in either
            // direction.
            return step > 0 ? next <= last : next >= last;
        }

        public int next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            int value = next;
            next += step;
            return value;
        }
    }

    private final List<List<T>> layers;
    private final DoubleGraph<T> graph;
    private final Map<T, Integer> layerOf = new HashMap<>();
    private final Map<T, Integer> position = new HashMap<>();
    /** Marked segments as pairs of the upper and the lower node. */
    private final Set<List<T>> marked = new HashSet<>();

    public VerticalAlignment(List<List<T>> layers, DoubleGraph<T> graph) {
        this.layers = layers;
        this.graph = graph;
        for (int i = 0; i < layers.size(); i++) {
            List<T> layer = layers.get(i);
            for (int j = 0; j < layer.size(); j++) {
                // Position is the index within the node's own layer. A node listed twice keeps its
                // last layer and index.
                layerOf.put(layer.get(j), i);
                position.put(layer.get(j), j);
            }
        }
        // Conflicts are marked once here and shared by all four alignments. The layers list is
        // kept as given, so it must not change after construction.
        markType1Conflicts();
    }

    public int getPosition(T node) {
        return position.get(node);
    }

    /**
     * The neighbours of the node in the layer above (up) or below, by position.
     */
    public List<T> getNeighbours(T node, boolean above) {
        // The node must be in the layers; otherwise unboxing null throws.
        int target = layerOf.get(node) + (above ? -1 : 1);
        List<T> result = new ArrayList<>();
        for (T other : neighbours(node)) {
            Integer l = layerOf.get(other);
            if (l != null && l == target && !result.contains(other)) {
                result.add(other);
            }
        }
        // Sorting by position lets the median index pick the middle neighbour in layer order.
        result.sort((a, b) -> Integer.compare(position.get(a), position.get(b)));
        return result;
    }

    private Collection<T> neighbours(T node) {
        // Both directions of the graph are joined, so edge direction does not matter for
        // alignment.
        Set<T> all = new HashSet<>(graph.getNeighbours(node, true));
        all.addAll(graph.getNeighbours(node, false));
        return all;
    }

    private boolean isDummy(T node) {
        return node instanceof DummyObject.DummyNode;
    }

    /**
     * Marks the segments that cross an inner segment; such segments are not used for alignment,
     * so the long edges stay straight.
     */
    private void markType1Conflicts() {
        for (int i = 0; i + 1 < layers.size(); i++) {
            List<T> upper = layers.get(i);
            List<T> lower = layers.get(i + 1);
            // k0 is the upper position of the last inner segment passed, with 0 before any.
            int k0 = 0;
            int l = 0;
            for (int l1 = 0; l1 < lower.size(); l1++) {
                T v = lower.get(l1);
                T innerUpper = innerSegmentUpper(v);
                // A stretch of lower nodes closes at each inner segment and at the last node of
                // the layer.
                if (l1 == lower.size() - 1 || innerUpper != null) {
                    // Without an inner segment to the right, the bound is the last upper node.
                    int k1 = upper.size() - 1;
                    if (innerUpper != null) {
                        k1 = position.get(innerUpper);
                    }
                    for (; l <= l1; l++) {
                        T w = lower.get(l);
                        for (T u : getNeighbours(w, true)) {
                            int k = position.get(u);
                            // A segment whose upper end lies outside k0..k1 crosses an inner
                            // segment at one of the bounds. The inner segments themselves lie on a
                            // bound and stay unmarked.
                            if (k < k0 || k > k1) {
                                marked.add(List.of(u, w));
                            }
                        }
                    }
                    k0 = k1;
                }
            }
        }
    }

    private T innerSegmentUpper(T v) {
        if (!isDummy(v)) {
            return null;
        }
        // Only the first dummy upper neighbour in position order counts.
        for (T u : getNeighbours(v, true)) {
            if (isDummy(u)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The blocks for one of the four directions.
     *
     * @return root and align of every node: the root is the topmost node of its block in walking
     *         order, align leads round the block from each node to the next and from the last back
     *         to the root
     */
    public Blocks<T> align(Vertical vertical, Horizontal horizontal) {
        Map<T, T> root = new HashMap<>();
        Map<T, T> align = new HashMap<>();
        for (List<T> layer : layers) {
            for (T v : layer) {
                root.put(v, v);
                align.put(v, v);
            }
        }
        boolean down = vertical == Vertical.DOWN;
        boolean left = horizontal == Horizontal.LEFT;
        NumberIterator layerIt = new NumberIterator(0, layers.size() - 1, down);
        // The first layer in walking order has no previous layer to align with, so it is skipped.
        if (layerIt.hasNext()) {
            layerIt.next();
        }
        while (layerIt.hasNext()) {
            List<T> layer = layers.get(layerIt.next());
            // r is the position of the last upper node aligned in this layer. The start values let
            // any position pass first.
            int r = left ? -1 : Integer.MAX_VALUE;
            NumberIterator posIt = new NumberIterator(0, layer.size() - 1, left);
            while (posIt.hasNext()) {
                T v = layer.get(posIt.next());
                List<T> neighbours = getNeighbours(v, down);
                int d = neighbours.size();
                if (d == 0) {
                    continue;
                }
                // For d = 4 the medians are 1 and 2. For d = 3 both are 1, and the second try
                // repeats the first.
                int lowMedian = (d - 1) / 2;
                int highMedian = d / 2;
                int[] medians = left ? new int[] {lowMedian, highMedian} : new int[] {highMedian, lowMedian};
                for (int m : medians) {
                    // The second median is tried only if the first did not align v.
                    if (!align.get(v).equals(v)) {
                        break;
                    }
                    T u = neighbours.get(m);
                    // Walking up, v is the upper end of the segment.
                    boolean conflict = down ? marked.contains(List.of(u, v)) : marked.contains(List.of(v, u));
                    int pu = position.get(u);
                    // Demanding a position beyond r keeps alignments in one layer from crossing,
                    // and it means u is taken by at most one node here.
                    if (!conflict && (left ? r < pu : r > pu)) {
                        // u is still the last node of its block, so v joins below it. v's align
                        // then leads back to the root and closes the ring.
                        align.put(u, v);
                        root.put(v, root.get(u));
                        align.put(v, root.get(v));
                        r = pu;
                    }
                }
            }
        }
        // Blocks keeps these maps as they are, without copying them.
        return new Blocks<>(root, align);
    }

    /**
     * The result of one alignment.
     *
     * @param <T> the node type
     */
    public static class Blocks<T> {

        private final Map<T, T> root;
        private final Map<T, T> align;

        Blocks(Map<T, T> root, Map<T, T> align) {
            this.root = root;
            this.align = align;
        }

        public T getRoot(T node) {
            return root.get(node);
        }

        public T getAlign(T node) {
            return align.get(node);
        }
    }
}
