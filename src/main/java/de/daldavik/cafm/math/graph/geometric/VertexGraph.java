package de.daldavik.cafm.math.graph.geometric;

import de.daldavik.cafm.math.graph.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Graphs of vertices and weighted edges, as searched by
 * {@link de.daldavik.cafm.math.graph.algorithm.dijkstra.Dijkstra}: the names of the two ends of an
 * edge, the interface of such a graph, and helpers that work on any of them.
 */
public interface VertexGraph {

    /**
     * The two ends of an edge.
     */
    enum Position {
        first, last
    }

    /**
     * A graph of vertices and weighted edges that can be searched for shortest ways.
     *
     * @param <V> the vertex type
     * @param <E> the edge type
     */
    interface DijkstraVG<V extends Vertex, E extends Edge<V>> extends VertexGraph, Graph<V>, Graph.EdgeGraph<V, E> {

        void addEdge(E edge);

        /**
         * Adds an edge known only as an object, e.g. one read by a loader; it must be an edge of
         * this graph's type.
         */
        @SuppressWarnings("unchecked")
        default void addEdge(Object edge) {
            // Because of erasure, the cast to E is not checked here. An edge of the wrong type
            // fails only later, when it is used as an E.
            addEdge((E) edge);
        }

        /**
         * The edges whose vertex at the given end is v.
         */
        List<E> getVertexEdges(Position position, Vertex v);

        /**
         * The vertices that can be reached from v along one edge, with the weight of the cheapest
         * such edge.
         */
        Map<Object, Double> adjacentVertices(Object v);
    }

    /**
     * The vertices reachable from v along one edge, each with the weight of the cheapest edge. An
     * undirected edge leads both ways, a directed one only from its first to its last vertex.
     */
    static <V extends Vertex, E extends Edge<V>> Map<Object, Double> getAdjacentVerticesMap(DijkstraVG<V, E> graph, Object v) {
        Map<Object, Double> map = new LinkedHashMap<>();
        // Anything that is not a Vertex yields an empty map rather than an exception.
        if (!(v instanceof Vertex)) {
            return map;
        }
        Vertex vertex = (Vertex) v;
        for (E e : graph.getVertexEdges(Position.first, vertex)) {
            // Several edges to the same vertex collapse into one entry holding the smallest
            // weight. The LinkedHashMap keeps the order in which edges are found.
            map.merge(e.getVertex(Position.last), e.getWeight(), Math::min);
        }
        for (E e : graph.getVertexEdges(Position.last, vertex)) {
            // An edge ending at v leads back to its first vertex only when it is undirected.
            if (!e.isDirected()) {
                map.merge(e.getVertex(Position.first), e.getWeight(), Math::min);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static <V extends Vertex, E extends Edge<V>> Collection<V> getAdjacentNodes(DijkstraVG<V, E> graph, V v) {
        List<V> nodes = new ArrayList<>();
        // The keys come from Edge.getVertex, so they are of type V.
        for (Object o : getAdjacentVerticesMap(graph, v).keySet()) {
            nodes.add((V) o);
        }
        return nodes;
    }

    /**
     * The edges leading from start to target; undirected edges are found from either end.
     */
    static <V extends Vertex, E extends Edge<V>> Collection<E> getEdges(DijkstraVG<V, E> graph, V start, V target) {
        List<E> edges = new ArrayList<>();
        for (E e : graph.getVertexEdges(Position.first, start)) {
            if (e.getVertex(Position.last).equals(target)) {
                edges.add(e);
            }
        }
        for (E e : graph.getVertexEdges(Position.last, start)) {
            // The contains check keeps an undirected loop from start to itself from being listed
            // twice, since both passes find it.
            if (!e.isDirected() && e.getVertex(Position.first).equals(target) && !edges.contains(e)) {
                edges.add(e);
            }
        }
        return edges;
    }
}
