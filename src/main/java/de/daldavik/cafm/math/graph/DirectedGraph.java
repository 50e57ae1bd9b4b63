package de.daldavik.cafm.math.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A directed multigraph whose edges are objects of their own. Nodes, edges and the edges at a node
 * keep the order in which they were added.
 *
 * @param <N> the node type
 * @param <E> the edge type
 */
public class DirectedGraph<N, E extends DirectedGraph.DirectedEdge<N>> implements Graph<N>, Graph.EdgeGraph<N, E> {

    /**
     * An edge leading from a start node to an end node.
     *
     * @param <N> the node type
     */
    public interface DirectedEdge<N> {

        N getStartNode();

        N getEndNode();
    }

    private Object object;
    /**
     * addNode always fills both maps together, so every node has two lists, empty if it has no
     * edges.
     */
    private final Map<N, List<E>> outgoing = new LinkedHashMap<>();
    private final Map<N, List<E>> incoming = new LinkedHashMap<>();
    /**
     * Duplicates are found by the edge type's equals and hashCode, and the order in which edges
     * were added is kept.
     */
    private final LinkedHashSet<E> edges = new LinkedHashSet<>();

    /**
     * @param object the object the graph stands for
     */
    public DirectedGraph(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * @return false if the node was there already
     */
    public boolean addNode(N node) {
        if (outgoing.containsKey(node)) {
            return false;
        }
        outgoing.put(node, new ArrayList<>(2));
        incoming.put(node, new ArrayList<>(2));
        return true;
    }

    /**
     * Adds the edge and, if missing, its start and end node. An edge that is there already is not
     * added again.
     *
     * @return false if the edge was there already
     */
    @SuppressWarnings("unchecked")
    public boolean addEdge(DirectedEdge<N> edge) {
        // The cast is not checked at runtime, so callers must pass an E.
        E e = (E) edge;
        // The duplicate check comes before any index changes, so adding a known edge changes
        // nothing.
        if (!edges.add(e)) {
            return false;
        }
        addNode(e.getStartNode());
        addNode(e.getEndNode());
        // A self-loop sits in both the outgoing and the incoming list of its node.
        outgoing.get(e.getStartNode()).add(e);
        incoming.get(e.getEndNode()).add(e);
        // The hook runs only after every index holds the edge.
        edgeAdded(e);
        return true;
    }

    /**
     * @return true if the edge was there and is gone now
     */
    public boolean removeEdge(E edge) {
        if (!edges.remove(edge)) {
            return false;
        }
        // Nodes stay in the graph even when their last edge is removed.
        List<E> out = outgoing.get(edge.getStartNode());
        if (out != null) {
            // The edge set holds no duplicates, so removing the first equal entry clears the edge
            // from this list.
            out.remove(edge);
        }
        List<E> in = incoming.get(edge.getEndNode());
        if (in != null) {
            in.remove(edge);
        }
        edgeRemoved(edge);
        return true;
    }

    /**
     * Called after an edge has been added; subclasses keep further indexes up to date here.
     */
    protected void edgeAdded(E edge) {
        // no further index in a plain directed graph
    }

    /**
     * Called after an edge has been removed.
     */
    protected void edgeRemoved(E edge) {
        // no further index in a plain directed graph
    }

    @Override
    public Collection<N> getNodes() {
        // A read-only live view that reflects later changes.
        return Collections.unmodifiableSet(outgoing.keySet());
    }

    public Stream<N> streamNodes() {
        // Streams the live key set, so the graph must not change while the stream is in use.
        return outgoing.keySet().stream();
    }

    /**
     * All edges, in the order they were added.
     */
    public Collection<E> getEdges() {
        // A copy, so the caller may change it without touching the graph.
        return new ArrayList<>(edges);
    }

    /**
     * The edges leaving the node.
     */
    public Collection<E> getEdges(N start) {
        List<E> out = outgoing.get(start);
        return out == null ? new ArrayList<>(0) : new ArrayList<>(out);
    }

    /**
     * The edges ending at the node.
     */
    public Collection<E> getEdgesEndingAt(N end) {
        List<E> in = incoming.get(end);
        return in == null ? new ArrayList<>(0) : new ArrayList<>(in);
    }

    @Override
    public List<E> getEdges(N start, N target) {
        List<E> result = new ArrayList<>(2);
        List<E> out = outgoing.get(start);
        if (out != null) {
            for (E e : out) {
                // Parallel edges to the same target are all returned, in the order they were
                // added.
                if (e.getEndNode().equals(target)) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    /**
     * The end nodes of the edges leaving the node, each once; a fresh collection the caller may
     * change.
     */
    @Override
    public Collection<N> getAdjacentNodes(N node) {
        // The set folds parallel edges to the same node into one entry.
        LinkedHashSet<N> result = new LinkedHashSet<>();
        List<E> out = outgoing.get(node);
        if (out != null) {
            for (E e : out) {
                result.add(e.getEndNode());
            }
        }
        return result;
    }
}
