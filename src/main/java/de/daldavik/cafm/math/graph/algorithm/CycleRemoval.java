package de.daldavik.cafm.math.graph.algorithm;

import de.daldavik.cafm.math.graph.DefaultGraph;

/**
 * Makes a directed graph acyclic.
 *
 * @param <T> the node type
 */
public abstract class CycleRemoval<T> {

    /**
     * Changes the graph in place so that it has no cycle left. Loops (edges from a node to itself)
     * are not looked at; remove them first.
     */
    public abstract void removeCycles(DefaultGraph<T> graph);
}
