package de.daldavik.cafm.math.graph.geometric;

/**
 * A node of a geometric graph.
 */
public abstract class Vertex {

    /**
     * The cost of passing through this vertex on a way; nothing by default. An infinite weight
     * closes the vertex.
     */
    public Double getWeight() {
        // Subclasses override this to charge for passing through the vertex.
        return 0.0;
    }
}
