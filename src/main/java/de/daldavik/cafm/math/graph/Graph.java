package de.daldavik.cafm.math.graph;

import java.util.Collection;

/**
 * A graph given by its nodes and, for each node, the nodes it leads to. In a directed graph these
 * are the successors, in an undirected graph all neighbours.
 *
 * @param <N> the node type
 */
public interface Graph<N> {

    Collection<N> getNodes();

    /**
     * The nodes the given node leads to. DummyGraph answers a node it does not know with an empty
     * collection.
     */
    Collection<N> getAdjacentNodes(N node);

    /**
     * A graph whose edges between two nodes can be asked for.
     *
     * @param <N> the node type
     * @param <E> the edge type
     */
    interface EdgeGraph<N, E> {

        /**
         * The edges leading from start to target; empty if there are none.
         */
        Collection<E> getEdges(N start, N target);
    }
}
