package de.daldavik.cafm.math.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A simple graph held as adjacency sets, directed or undirected. There is at most one edge from a
 * node to another. Nodes and neighbours keep the order in which they were added.
 *
 * @param <N> the node type
 */
public class DefaultGraph<N> implements Graph<N> {

    private final boolean directed;
    /**
     * The linked map and sets keep nodes and neighbours in the order they were added.
     */
    private final Map<N, Set<N>> adjacency = new LinkedHashMap<>();

    /**
     * @param directed true for a directed graph; in an undirected graph every edge is seen from
     *                 both of its nodes
     */
    public DefaultGraph(boolean directed) {
        this.directed = directed;
    }

    public boolean isDirected() {
        return directed;
    }

    /**
     * @return false if the node was there already
     */
    public boolean addNode(N node) {
        if (adjacency.containsKey(node)) {
            return false;
        }
        adjacency.put(node, new LinkedHashSet<>());
        return true;
    }

    /**
     * Adds the edge and, if missing, its nodes.
     *
     * @return false if the edge was there already
     */
    public boolean addEdge(N start, N end) {
        // addNode leaves an existing node and its neighbours unchanged.
        addNode(start);
        addNode(end);
        boolean added = adjacency.get(start).add(end);
        // The reverse entry is added without checking. For a self-loop both sets are the same, so
        // it is stored once. The return value reflects only the start node's set.
        if (!directed) {
            adjacency.get(end).add(start);
        }
        return added;
    }

    /**
     * @return true if the edge was there and is gone now
     */
    public boolean removeEdge(N start, N end) {
        Set<N> out = adjacency.get(start);
        if (out == null || !out.remove(end)) {
            return false;
        }
        // Removing a-b also removes b-a. The end node's set exists because adding the edge added
        // that node.
        if (!directed) {
            adjacency.get(end).remove(start);
        }
        return true;
    }

    public boolean containsEdge(N start, N end) {
        Set<N> out = adjacency.get(start);
        return out != null && out.contains(end);
    }

    @Override
    public Collection<N> getNodes() {
        // A read-only live view that reflects later changes.
        return Collections.unmodifiableSet(adjacency.keySet());
    }

    /**
     * A copy of the successors (directed) or neighbours (undirected) of the node; empty for a node
     * that is not in the graph.
     */
    @Override
    public Collection<N> getAdjacentNodes(N node) {
        Set<N> out = adjacency.get(node);
        // A copy, so the caller may change it without touching the graph.
        return out == null ? new ArrayList<>(0) : new ArrayList<>(out);
    }
}
