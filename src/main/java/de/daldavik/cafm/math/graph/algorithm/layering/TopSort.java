package de.daldavik.cafm.math.graph.algorithm.layering;

import de.daldavik.cafm.math.graph.Graph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Topological sorting of a directed graph.
 */
public final class TopSort {

    /**
     * Thrown when a graph that must be acyclic has a cycle.
     */
    public static class CycleException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Nodes need not be serializable. After deserialization this field is null.
         */
        private final transient Collection<?> cycleNodes;

        public CycleException(Collection<?> cycleNodes) {
            super("The graph has a cycle through " + cycleNodes.size() + " nodes");
            this.cycleNodes = cycleNodes;
        }

        /**
         * The nodes that could not be sorted: those on a cycle and those behind one.
         */
        public Collection<?> getCycleNodes() {
            return cycleNodes;
        }
    }

    private TopSort() {
    }

    /**
     * The nodes in an order in which every edge leads forward; among nodes free at the same time
     * the order of the graph is kept.
     *
     * @throws CycleException if the graph has a cycle; a loop counts as a cycle
     */
    public static <T> List<T> sort(Graph<T> graph) throws CycleException {
        // A LinkedHashMap keeps the order of the graph, so nodes that become free together are
        // taken in that order.
        Map<T, Integer> inDegree = new LinkedHashMap<>();
        for (T node : graph.getNodes()) {
            // A node listed twice is counted once.
            inDegree.putIfAbsent(node, 0);
        }
        for (T node : graph.getNodes()) {
            for (T next : graph.getAdjacentNodes(node)) {
                // Neighbours missing from getNodes are counted and sorted as well. Repeated edges
                // count each time, and a loop raises a node's own in-degree so it never becomes
                // free.
                inDegree.merge(next, 1, Integer::sum);
            }
        }
        // First in, first out: a newly freed node waits behind those already free.
        Deque<T> free = new ArrayDeque<>();
        inDegree.forEach((node, degree) -> {
            if (degree == 0) {
                free.add(node);
            }
        });
        List<T> sorted = new ArrayList<>(inDegree.size());
        while (!free.isEmpty()) {
            T node = free.poll();
            sorted.add(node);
            for (T next : graph.getAdjacentNodes(node)) {
                // A node becomes free when its last incoming edge has been taken away.
                if (inDegree.merge(next, -1, Integer::sum) == 0) {
                    free.add(next);
                }
            }
        }
        // Nodes still above zero sit on a cycle or behind one.
        if (sorted.size() < inDegree.size()) {
            List<T> rest = new ArrayList<>();
            inDegree.forEach((node, degree) -> {
                if (degree > 0) {
                    rest.add(node);
                }
            });
            throw new CycleException(rest);
        }
        return sorted;
    }
}
