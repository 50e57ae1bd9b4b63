package de.daldavik.cafm.math.graph.algorithm.dijkstra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertex as reached by {@link Dijkstra}: its distance from the nearest source and the vertices
 * it is reached from on shortest ways.
 */
public class DijkstraVertex {

    private final Object vertex;
    /**
     * Stays infinite until a way is found; a source is set to 0.
     */
    private double dist = Double.POSITIVE_INFINITY;
    /**
     * Presized for one, the usual number of predecessors.
     */
    private final List<DijkstraVertex> predecessors = new ArrayList<>(1);

    DijkstraVertex(Object vertex) {
        this.vertex = vertex;
    }

    public Object getVertex() {
        return vertex;
    }

    /**
     * The length of the shortest way; infinite if the vertex cannot be reached.
     */
    public double getDist() {
        return dist;
    }

    void setDist(double dist) {
        this.dist = dist;
    }

    /**
     * The predecessor on the first shortest way found; null for a source or an unreached vertex.
     */
    public DijkstraVertex getPredecessor() {
        // Element 0 was stored together with the current distance, either by setPredecessor or by
        // the first addPredecessor.
        return predecessors.isEmpty() ? null : predecessors.get(0);
    }

    /**
     * The predecessors on all shortest ways; empty for a source or an unreached vertex.
     */
    public List<DijkstraVertex> getPredecessors() {
        return Collections.unmodifiableList(predecessors);
    }

    void setPredecessor(DijkstraVertex predecessor) {
        // A shorter way was found, so the earlier predecessors lie on longer ways and are dropped.
        predecessors.clear();
        predecessors.add(predecessor);
    }

    void addPredecessor(DijkstraVertex predecessor) {
        // Each predecessor is kept only once, even if the same tie is reported again.
        if (!predecessors.contains(predecessor)) {
            predecessors.add(predecessor);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + vertex + ", dist=" + dist + "]";
    }
}
