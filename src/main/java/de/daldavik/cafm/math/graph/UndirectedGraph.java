package de.daldavik.cafm.math.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * An undirected multigraph whose edges are objects of their own.
 *
 * @param <N> the node type
 * @param <E> the edge type
 */
public class UndirectedGraph<N, E extends UndirectedGraph.UndirectedEdge<N>> implements Graph<N> {

    /**
     * An edge joining its nodes without direction; a loop has one node.
     *
     * @param <N> the node type
     */
    public interface UndirectedEdge<N> {

        Collection<N> getNodes();
    }

    private final Object object;
    /**
     * Insertion order gives the node order. Each list holds the edges at its node, every edge at
     * most once.
     */
    private final Map<N, List<E>> incident = new LinkedHashMap<>();
    private final LinkedHashSet<E> edges = new LinkedHashSet<>();

    /**
     * @param object the object the graph stands for
     */
    public UndirectedGraph(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public boolean addNode(N node) {
        if (incident.containsKey(node)) {
            return false;
        }
        incident.put(node, new ArrayList<>(2));
        return true;
    }

    /**
     * Adds the edge and, if missing, its nodes.
     */
    public boolean addEdge(E edge) {
        // Set membership, by the edge's equals, makes adding the same edge twice a no-op, so the
        // incident lists stay in step with the edge set.
        if (!edges.add(edge)) {
            return false;
        }
        // Going through a set means a node that the edge names twice gets the edge only once in
        // its list.
        for (N node : new LinkedHashSet<>(edge.getNodes())) {
            addNode(node);
            incident.get(node).add(edge);
        }
        return true;
    }

    public boolean removeEdge(E edge) {
        if (!edges.remove(edge)) {
            return false;
        }
        // Nodes stay in the graph even when they lose their last edge. Each incident list held the
        // edge once, so a single remove takes it out.
        for (N node : edge.getNodes()) {
            List<E> list = incident.get(node);
            if (list != null) {
                list.remove(edge);
            }
        }
        return true;
    }

    @Override
    public Collection<N> getNodes() {
        // This is a read-only view, so it follows later changes to the graph.
        return Collections.unmodifiableSet(incident.keySet());
    }

    public Collection<E> getEdges() {
        return new ArrayList<>(edges);
    }

    /**
     * The edges at the node.
     */
    public Collection<E> getEdges(N node) {
        List<E> list = incident.get(node);
        return list == null ? new ArrayList<>(0) : new ArrayList<>(list);
    }

    /**
     * The nodes joined to the node by an edge, each once; the node itself only if it has a loop.
     */
    @Override
    public Collection<N> getAdjacentNodes(N node) {
        LinkedHashSet<N> result = new LinkedHashSet<>();
        List<E> list = incident.get(node);
        if (list != null) {
            for (E e : list) {
                Collection<N> ends = e.getNodes();
                // A loop has one end, and that end is the node itself, so the node counts as its
                // own neighbour.
                if (ends.size() == 1) {
                    result.addAll(ends);
                } else {
                    for (N other : ends) {
                        if (!other.equals(node)) {
                            result.add(other);
                        }
                    }
                }
            }
        }
        return result;
    }
}
