package de.daldavik.cafm.math.graph.geometric;

/**
 * An edge of a geometric graph joining a first and a last vertex.
 *
 * @param <V> the vertex type
 */
public abstract class Edge<V> {

    /**
     * For a directed edge, the first vertex is where it starts and the last is where it ends.
     */
    public abstract V getVertex(VertexGraph.Position position);

    /**
     * The cost of going along the edge; infinite if the edge cannot be used.
     */
    public abstract double getWeight();

    /**
     * Whether the edge can only be used from its first to its last vertex.
     */
    public abstract boolean isDirected();
}
