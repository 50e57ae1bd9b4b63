package de.daldavik.cafm.math.graph.algorithm;

import de.daldavik.cafm.math.graph.Graph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Splits a graph into its connected components. The direction of edges is ignored, so the
 * components of a directed graph are its weakly connected parts.
 *
 * @param <T> the node type
 */
public class ConnectedCompontensAlgorithm<T> {

    /**
     * The components found, numbered from 0 in the order of their first node in the graph.
     *
     * @param <T> the node type
     */
    public static class ConnectedComponents<T> {

        private final List<Collection<T>> components;

        ConnectedComponents(List<Collection<T>> components) {
            this.components = components;
        }

        public int getNumberOfConnectedComponents() {
            return components.size();
        }

        /**
         * The nodes of the component, in the order of the graph's nodes.
         */
        public Collection<T> getConnectedComponent(int index) {
            // The view is read-only. An index outside 0 to count minus 1 throws
            // IndexOutOfBoundsException.
            return Collections.unmodifiableCollection(components.get(index));
        }
    }

    public ConnectedComponents<T> getConnectedComponents(Graph<T> graph) {
        Map<T, Set<T>> neighbours = new LinkedHashMap<>();
        for (T node : graph.getNodes()) {
            // Every node gets an entry before any edge is read. That makes isolated nodes
            // components of their own and makes the key order follow the graph's node order.
            neighbours.computeIfAbsent(node, n -> new LinkedHashSet<>());
        }
        for (T node : graph.getNodes()) {
            for (T other : graph.getAdjacentNodes(node)) {
                neighbours.get(node).add(other);
                // Recording the pair both ways makes the search ignore direction. A neighbour that
                // the graph does not list among its nodes is added here, after all the listed
                // ones.
                neighbours.computeIfAbsent(other, n -> new LinkedHashSet<>()).add(node);
            }
        }
        Map<T, Integer> componentOf = new HashMap<>();
        List<Set<T>> found = new ArrayList<>();
        for (T start : neighbours.keySet()) {
            if (componentOf.containsKey(start)) {
                continue;
            }
            // The index is the number of components found so far, so the numbering follows the
            // order of each component's first node.
            int index = found.size();
            Set<T> component = new LinkedHashSet<>();
            Deque<T> stack = new ArrayDeque<>();
            stack.push(start);
            // A node is marked when it is pushed, so it goes on the stack at most once.
            componentOf.put(start, index);
            while (!stack.isEmpty()) {
                T node = stack.pop();
                component.add(node);
                for (T other : neighbours.get(node)) {
                    if (!componentOf.containsKey(other)) {
                        componentOf.put(other, index);
                        stack.push(other);
                    }
                }
            }
            found.add(component);
        }
        // Each component lists its nodes in the order of the graph, not in the order of the search.
        List<Collection<T>> components = new ArrayList<>(found.size());
        for (int i = 0; i < found.size(); i++) {
            components.add(new ArrayList<>());
        }
        for (T node : neighbours.keySet()) {
            // Every key has a component by now, because each unmarked key started a search of its
            // own.
            components.get(componentOf.get(node)).add(node);
        }
        return new ConnectedComponents<>(components);
    }
}
