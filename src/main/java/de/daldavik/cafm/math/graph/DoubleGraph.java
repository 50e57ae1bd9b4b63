package de.daldavik.cafm.math.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A snapshot of a graph that knows for every node both the nodes it leads to and the nodes that
 * lead to it.
 *
 * @param <T> the node type
 */
public class DoubleGraph<T> {

    private final Map<T, Set<T>> successors = new LinkedHashMap<>();
    private final Map<T, Set<T>> predecessors = new LinkedHashMap<>();

    public DoubleGraph(Graph<T> graph) {
        // The first pass registers every node, so nodes without edges are kept too, in the order
        // the source graph gives them.
        for (T node : graph.getNodes()) {
            successors.computeIfAbsent(node, n -> new LinkedHashSet<>());
            predecessors.computeIfAbsent(node, n -> new LinkedHashSet<>());
        }
        for (T node : graph.getNodes()) {
            for (T next : graph.getAdjacentNodes(node)) {
                // Sets drop repeats, so a neighbour given twice is recorded once.
                successors.get(node).add(next);
                // Neighbours the source does not list among its nodes are added as keys of both
                // maps, so this node set can be larger than the source's.
                predecessors.computeIfAbsent(next, n -> new LinkedHashSet<>()).add(node);
                successors.computeIfAbsent(next, n -> new LinkedHashSet<>());
            }
        }
    }

    public Collection<T> getNodes() {
        return Collections.unmodifiableSet(successors.keySet());
    }

    /**
     * @param node     the node
     * @param outgoing true for the nodes the node leads to, false for the nodes leading to it
     * @return the neighbours; empty for an unknown node
     */
    public Collection<T> getNeighbours(T node, boolean outgoing) {
        Set<T> set = (outgoing ? successors : predecessors).get(node);
        // Known nodes get a read-only view; unknown nodes get a new empty list. The sets are
        // filled only by the constructor, so later changes to the source graph are not seen.
        return set == null ? new ArrayList<>(0) : Collections.unmodifiableSet(set);
    }
}
