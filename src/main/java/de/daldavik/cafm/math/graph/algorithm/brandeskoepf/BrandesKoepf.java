package de.daldavik.cafm.math.graph.algorithm.brandeskoepf;

import de.daldavik.cafm.math.graph.DoubleGraph;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Horizontal coordinate assignment after Brandes and Köpf. For each of the four directions the
 * nodes are aligned into blocks ({@link VerticalAlignment}) and the blocks are packed towards the
 * side the direction starts from, keeping every node at least delta plus half the widths away from
 * its neighbours in the layer. The four layouts are moved onto the narrowest one and every node
 * gets the mean of its two median coordinates.
 * <p>
 * Restricting the vertical or the horizontal direction leaves out the layouts of the other
 * direction; a node then gets the mean of the remaining two, or the one coordinate left.
 *
 * @param <T> the node type
 */
public class BrandesKoepf<T> extends AlignmentAlgorithm<T> {

    private VerticalAlignment.Vertical restrVertical;
    private VerticalAlignment.Horizontal restrHorizontal;

    /**
     * @param restrVertical the only vertical direction to use, or null for both
     */
    public void setRestrVertical(VerticalAlignment.Vertical restrVertical) {
        this.restrVertical = restrVertical;
    }

    /**
     * @param restrHorizontal the only horizontal direction to use, or null for both
     */
    public void setRestrHorizontal(VerticalAlignment.Horizontal restrHorizontal) {
        this.restrHorizontal = restrHorizontal;
    }

    @Override
    public Map<T, Double> align(DoubleGraph<T> graph, ILayerAlgorithm.OrderedLayering<T> layering, double delta,
            Map<T, Double> width) {
        List<List<T>> layers = new ArrayList<>(layering.getNumberOfLayers());
        for (int i = 0; i < layering.getNumberOfLayers(); i++) {
            // The layers are copied into lists of their own before any step reads them.
            layers.add(new ArrayList<>(layering.getLayerAt(i)));
        }
        Map<T, Double> result = new LinkedHashMap<>();
        // With nothing to place, the method returns before any alignment is built.
        if (layers.stream().allMatch(List::isEmpty)) {
            return result;
        }
        VerticalAlignment<T> alignment = new VerticalAlignment<>(layers, graph);
        // There are up to four layouts, one per direction kept. "sides" runs in parallel and
        // records the side each layout was packed to, which balance needs.
        List<Map<T, Double>> layouts = new ArrayList<>(4);
        List<VerticalAlignment.Horizontal> sides = new ArrayList<>(4);
        for (VerticalAlignment.Vertical v : VerticalAlignment.Vertical.values()) {
            if (restrVertical != null && restrVertical != v) {
                continue;
            }
            for (VerticalAlignment.Horizontal h : VerticalAlignment.Horizontal.values()) {
                if (restrHorizontal != null && restrHorizontal != h) {
                    continue;
                }
                VerticalAlignment.Blocks<T> blocks = alignment.align(v, h);
                layouts.add(compact(layers, blocks, h == VerticalAlignment.Horizontal.LEFT, delta, width));
                sides.add(h);
            }
        }
        balance(layouts, sides, width);

        double min = Double.POSITIVE_INFINITY;
        for (List<T> layer : layers) {
            for (T node : layer) {
                double[] values = new double[layouts.size()];
                for (int k = 0; k < values.length; k++) {
                    // Every layout holds every node of the layers, because compact gives each node
                    // an x.
                    values[k] = layouts.get(k).get(node);
                }
                Arrays.sort(values);
                // This takes the median. With 4 values it is the mean of the middle two, e.g. 1,
                // 3, 4, 10 gives 3.5. With 2 values it is their mean, with 1 value the value
                // itself.
                int lo = (values.length - 1) / 2;
                int hi = values.length / 2;
                double x = 0.5 * (values[lo] + values[hi]);
                result.put(node, x);
                min = Math.min(min, x);
            }
        }
        for (Map.Entry<T, Double> e : result.entrySet()) {
            // The smallest centre becomes 0. A wide node can therefore reach below 0 by half its
            // width.
            e.setValue(e.getValue() - min);
        }
        return result;
    }

    /**
     * A null map or a missing entry counts as width 0.
     */
    private static <T> double widthOf(Map<T, Double> width, T node) {
        if (width == null) {
            return 0;
        }
        Double w = width.get(node);
        return w == null ? 0 : w;
    }

    /**
     * Packs the blocks towards the left (or, mirrored, the right): every block goes as far as the
     * blocks before it in its layers allow.
     */
    private Map<T, Double> compact(List<List<T>> layers, VerticalAlignment.Blocks<T> blocks, boolean left, double delta,
            Map<T, Double> width) {
        // There is one entry per block root. Each constraint is the least distance from the centre
        // of one block to the next block in a layer.
        Map<T, Map<T, Double>> constraints = new LinkedHashMap<>();
        Map<T, Integer> inDegree = new LinkedHashMap<>();
        for (List<T> layer : layers) {
            for (T node : layer) {
                T root = blocks.getRoot(node);
                constraints.computeIfAbsent(root, r -> new LinkedHashMap<>());
                inDegree.putIfAbsent(root, 0);
            }
        }
        for (List<T> layer : layers) {
            List<T> ordered = new ArrayList<>(layer);
            // For right packing the layer is walked reversed, so the same left-to-right packing
            // applies. The result is negated at the end.
            if (!left) {
                Collections.reverse(ordered);
            }
            for (int j = 1; j < ordered.size(); j++) {
                T before = ordered.get(j - 1);
                T node = ordered.get(j);
                // For delta 10 and widths 20 and 40, the centres must be 10 + 30 = 40 apart.
                double separation = delta + 0.5 * (widthOf(width, before) + widthOf(width, node));
                T from = blocks.getRoot(before);
                T to = blocks.getRoot(node);
                Double old = constraints.get(from).get(to);
                // The in-degree counts each distinct pair of blocks once. Blocks that meet in
                // several layers keep the largest separation.
                if (old == null) {
                    inDegree.merge(to, 1, Integer::sum);
                }
                if (old == null || old < separation) {
                    constraints.get(from).put(to, separation);
                }
            }
        }
        Map<T, Double> blockX = new HashMap<>();
        Deque<T> free = new ArrayDeque<>();
        // The blocks are placed in topological order of the constraints. Blocks with no
        // predecessor start at 0.
        inDegree.forEach((root, degree) -> {
            if (degree == 0) {
                free.add(root);
            }
        });
        Set<T> done = new LinkedHashSet<>();
        while (done.size() < inDegree.size()) {
            if (free.isEmpty()) {
                // Blocks never cross, so this does not happen; should it, the rest is packed anyway.
                inDegree.keySet().stream().filter(r -> !done.contains(r)).findFirst().ifPresent(free::add);
            }
            T root = free.poll();
            // A root can be queued twice, by the fallback and by its in-degree reaching zero. The
            // second time it is skipped.
            if (!done.add(root)) {
                continue;
            }
            double x = blockX.getOrDefault(root, 0.0);
            blockX.put(root, x);
            for (Map.Entry<T, Double> c : constraints.get(root).entrySet()) {
                T next = c.getKey();
                // A constraint to a block that is already placed is ignored. This happens only
                // after the fallback.
                if (done.contains(next)) {
                    continue;
                }
                // Taking the maximum keeps a block right of every predecessor by at least the
                // separation.
                blockX.merge(next, x + c.getValue(), Math::max);
                if (inDegree.merge(next, -1, Integer::sum) == 0) {
                    free.add(next);
                }
            }
        }
        Map<T, Double> x = new HashMap<>();
        for (List<T> layer : layers) {
            for (T node : layer) {
                double value = blockX.get(blocks.getRoot(node));
                // Right layouts are negated so that they grow towards the left.
                x.put(node, left ? value : -value);
            }
        }
        return x;
    }

    /**
     * Moves every layout onto the narrowest: layouts packed to the left share its left border,
     * those packed to the right its right border.
     */
    private void balance(List<Map<T, Double>> layouts, List<VerticalAlignment.Horizontal> sides, Map<T, Double> width) {
        int narrowest = 0;
        double best = Double.POSITIVE_INFINITY;
        double[] mins = new double[layouts.size()];
        double[] maxs = new double[layouts.size()];
        for (int k = 0; k < layouts.size(); k++) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (Map.Entry<T, Double> e : layouts.get(k).entrySet()) {
                // Borders include half the node widths, so the extent measures the drawn nodes and
                // not just their centres.
                double half = 0.5 * widthOf(width, e.getKey());
                min = Math.min(min, e.getValue() - half);
                max = Math.max(max, e.getValue() + half);
            }
            mins[k] = min;
            maxs[k] = max;
            // The strict comparison keeps the first layout on ties.
            if (max - min < best) {
                best = max - min;
                narrowest = k;
            }
        }
        for (int k = 0; k < layouts.size(); k++) {
            // Example: the narrowest spans -5 to 95 and a left layout starts at 0, so that layout
            // shifts by -5.
            double shift = sides.get(k) == VerticalAlignment.Horizontal.LEFT ? mins[narrowest] - mins[k]
                    : maxs[narrowest] - maxs[k];
            if (shift != 0) {
                layouts.get(k).replaceAll((n, x) -> x + shift);
            }
        }
    }
}
