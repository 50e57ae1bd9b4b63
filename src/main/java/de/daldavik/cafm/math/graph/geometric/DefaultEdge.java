/*
 * Keeps an edge's two end vertices, its direction flag and its weight in final fields, so each
 * accessor returns exactly what the constructor was given.
 */
package de.daldavik.cafm.math.graph.geometric;

/**
 * An edge with a fixed weight.
 *
 * @param <V> the vertex type
 */
public class DefaultEdge<V> extends Edge<V> {

    private final V first;
    private final V last;
    private final boolean directed;
    private final double weight;

    public DefaultEdge(V first, V last, boolean directed, double weight) {
        this.first = first;
        this.last = last;
        this.directed = directed;
        this.weight = weight;
    }

    @Override
    public V getVertex(VertexGraph.Position position) {
        // Any position other than Position.first, null included, yields the last vertex.
        return position == VertexGraph.Position.first ? first : last;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public boolean isDirected() {
        return directed;
    }
}
