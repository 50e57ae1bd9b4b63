package de.daldavik.cafm.math.graph.algorithm.layering;

import de.daldavik.cafm.math.graph.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Layering by longest paths along a topological order. With left alignment every node goes to the
 * first layer its predecessors allow, with right alignment to the last layer its successors
 * allow.
 * <p>
 * Pushing in moves the nodes at the open end (sources for left, sinks for right alignment) next
 * to their neighbours. Compacting then moves every node, within the room its neighbours leave, to
 * the layer that makes its edges shortest in total, and drops the layers left empty.
 *
 * @param <T> the node type
 */
public class TopSortLayerAlgorithms<T> implements ILayerAlgorithm<T> {

    public enum Alignment {
        LEFT_ALIGNED, RIGHT_ALIGNED
    }

    /**
     * A layering held as lists of nodes.
     *
     * @param <T> the node type
     */
    public static class DefaultLayering<T> implements ILayerAlgorithm.Layering<T> {

        private final List<List<T>> layers;

        public DefaultLayering() {
            this(4);
        }

        protected DefaultLayering(int capacity) {
            // ArrayList throws on a negative capacity, so negative values are raised to 0.
            layers = new ArrayList<>(Math.max(capacity, 0));
        }

        /**
         * Appends a layer holding a copy of the nodes.
         */
        public void addLayer(Collection<T> layer) {
            // The copy keeps later changes to the passed collection out of the layering.
            layers.add(new ArrayList<>(layer));
        }

        @Override
        public int getNumberOfLayers() {
            return layers.size();
        }

        @Override
        public List<T> getLayerAt(int index) {
            // This returns the stored list itself, not a copy.
            return layers.get(index);
        }

        @Override
        public String toString() {
            return layers.toString();
        }
    }

    private Alignment alignment = Alignment.LEFT_ALIGNED;
    private boolean compactify;
    private boolean pushIn;

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public boolean isCompactify() {
        return compactify;
    }

    public void setCompactify(boolean compactify) {
        this.compactify = compactify;
    }

    public boolean isPushIn() {
        return pushIn;
    }

    public void setPushIn(boolean pushIn) {
        this.pushIn = pushIn;
    }

    @Override
    public Layering<T> getLayering(Graph<T> graph) throws TopSort.CycleException {
        // TopSort.sort throws CycleException on a cycle. In the order it returns, every node comes
        // after all its predecessors, which the passes below rely on.
        List<T> order = TopSort.sort(graph);
        Map<T, List<T>> successors = new HashMap<>();
        Map<T, List<T>> predecessors = new HashMap<>();
        for (T node : order) {
            successors.put(node, new ArrayList<>(graph.getAdjacentNodes(node)));
            // putIfAbsent gives every node a predecessor list, even a source with none, so later
            // lookups never return null.
            predecessors.putIfAbsent(node, new ArrayList<>());
        }
        // A second pass is needed because a successor comes later in the order, so its predecessor
        // list would not exist yet during the first loop.
        for (T node : order) {
            for (T next : successors.get(node)) {
                predecessors.get(next).add(node);
            }
        }

        // The map keeps nodes in topological order; toLayering keeps that order for nodes that
        // have no rank in the graph order.
        Map<T, Integer> layer = new LinkedHashMap<>();
        // Any value other than RIGHT_ALIGNED, including null, counts as left alignment.
        boolean left = alignment != Alignment.RIGHT_ALIGNED;
        if (left) {
            for (T node : order) {
                // A node's layer is the length of the longest path from a source to it. For
                // example, with a→b, a→c and b→c: a goes to 0, b to 1 and c to 2.
                int l = 0;
                for (T prev : predecessors.get(node)) {
                    l = Math.max(l, layer.get(prev) + 1);
                }
                layer.put(node, l);
            }
        } else {
            Map<T, Integer> depth = new HashMap<>();
            int max = 0;
            // Walking backwards, depth is the longest path down to a sink, and layer = max − depth
            // puts every sink on the last layer. With a→b and an isolated c: depth a=1, b=0, c=0,
            // max=1, so a goes to 0 and b and c to 1.
            for (int i = order.size() - 1; i >= 0; i--) {
                T node = order.get(i);
                int d = 0;
                for (T next : successors.get(node)) {
                    d = Math.max(d, depth.get(next) + 1);
                }
                depth.put(node, d);
                max = Math.max(max, d);
            }
            for (T node : order) {
                layer.put(node, max - depth.get(node));
            }
        }

        if (pushIn) {
            if (left) {
                for (int i = order.size() - 1; i >= 0; i--) {
                    T node = order.get(i);
                    // Isolated nodes are left alone: with no successors, minLayer returns
                    // Integer.MAX_VALUE. A source's successors lie at layer 1 or more, so the
                    // moved source stays at 0 or more.
                    if (predecessors.get(node).isEmpty() && !successors.get(node).isEmpty()) {
                        layer.put(node, minLayer(successors.get(node), layer) - 1);
                    }
                }
            } else {
                for (T node : order) {
                    // Isolated nodes are left alone: with no predecessors, maxLayer returns
                    // Integer.MIN_VALUE.
                    if (successors.get(node).isEmpty() && !predecessors.get(node).isEmpty()) {
                        layer.put(node, maxLayer(predecessors.get(node), layer) + 1);
                    }
                }
            }
        }

        if (compactify) {
            compactify(order, successors, predecessors, layer);
        }

        return toLayering(new ArrayList<>(graph.getNodes()), layer);
    }

    /**
     * A node with more incoming than outgoing edges gets shorter edges in total the closer it moves
     * to its predecessors, and the other way round; such moves are repeated until none is left.
     */
    private void compactify(List<T> order, Map<T, List<T>> successors, Map<T, List<T>> predecessors, Map<T, Integer> layer) {
        // lastLayer is fixed before any move, so no node is ever pushed past the current last
        // layer.
        int lastLayer = 0;
        for (int l : layer.values()) {
            lastLayer = Math.max(lastLayer, l);
        }
        boolean changed = true;
        // The round limit stops the loop even if moves keep alternating.
        for (int round = 0; changed && round < order.size() + 1; round++) {
            changed = false;
            for (T node : order) {
                List<T> in = predecessors.get(node);
                List<T> out = successors.get(node);
                // A node may move only as far as its neighbours allow: [low, high] keeps every
                // edge pointing to a later layer. Sources may go down to 0 and sinks up to
                // lastLayer.
                int low = in.isEmpty() ? 0 : maxLayer(in, layer) + 1;
                int high = out.isEmpty() ? lastLayer : minLayer(out, layer) - 1;
                int current = layer.get(node);
                int wanted = current;
                // With as many incoming as outgoing edges, the total edge length is the same
                // anywhere in the range, so the node stays where it is unless the clamp moves it.
                if (in.size() > out.size()) {
                    wanted = low;
                } else if (out.size() > in.size()) {
                    wanted = high;
                }
                // The clamp also pulls the current layer back into [low, high] when neighbours
                // have moved.
                wanted = Math.max(low, Math.min(high, wanted));
                if (wanted != current) {
                    layer.put(node, wanted);
                    changed = true;
                }
            }
        }
    }

    private int minLayer(List<T> nodes, Map<T, Integer> layer) {
        // Returns Integer.MAX_VALUE for an empty list; callers check for emptiness first.
        int min = Integer.MAX_VALUE;
        for (T n : nodes) {
            min = Math.min(min, layer.get(n));
        }
        return min;
    }

    private int maxLayer(List<T> nodes, Map<T, Integer> layer) {
        // Returns Integer.MIN_VALUE for an empty list; callers check for emptiness first.
        int max = Integer.MIN_VALUE;
        for (T n : nodes) {
            max = Math.max(max, layer.get(n));
        }
        return max;
    }

    /**
     * Builds the layers, dropping empty ones; within a layer the nodes keep the order of the graph.
     */
    private DefaultLayering<T> toLayering(List<T> graphOrder, Map<T, Integer> layer) {
        // Starting at −1 makes an empty graph yield no layers at all.
        int max = -1;
        for (int l : layer.values()) {
            max = Math.max(max, l);
        }
        List<List<T>> lists = new ArrayList<>(max + 1);
        for (int i = 0; i <= max; i++) {
            lists.add(new ArrayList<>());
        }
        Map<T, Integer> rank = new HashMap<>();
        for (int i = 0; i < graphOrder.size(); i++) {
            rank.put(graphOrder.get(i), i);
        }
        for (Map.Entry<T, Integer> e : layer.entrySet()) {
            lists.get(e.getValue()).add(e.getKey());
        }
        DefaultLayering<T> layering = new DefaultLayering<>(max + 1);
        for (List<T> list : lists) {
            if (!list.isEmpty()) {
                // Nodes missing from the graph order sort last. List.sort is stable, so those
                // nodes keep the topological order among themselves.
                list.sort((a, b) -> Integer.compare(rank.getOrDefault(a, Integer.MAX_VALUE), rank.getOrDefault(b, Integer.MAX_VALUE)));
                layering.addLayer(list);
            }
        }
        return layering;
    }
}
