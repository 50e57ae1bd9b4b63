package de.daldavik.cafm.math.graph.algorithm.layering;

import de.daldavik.cafm.math.graph.DoubleGraph;
import de.daldavik.cafm.math.graph.Graph;

import java.util.List;

/**
 * Assigns the nodes of an acyclic directed graph to layers so that every edge leads from a layer
 * to a later one.
 *
 * @param <T> the node type
 */
public interface ILayerAlgorithm<T> {

    /**
     * @throws TopSort.CycleException if the graph has a cycle
     */
    Layering<T> getLayering(Graph<T> graph) throws TopSort.CycleException;

    /**
     * Nodes grouped into numbered layers.
     *
     * @param <T> the node type
     */
    interface Layering<T> {

        /**
         * Layers are indexed from 0 to count - 1, and every edge leads to a higher index.
         * getLayerAt returns the list itself, so callers that rearrange or extend a layer copy it
         * first. LayerConverter and Sweeping both do this.
         */
        int getNumberOfLayers();

        /**
         * The nodes of the layer. The list itself is returned.
         */
        List<T> getLayerAt(int index);
    }

    /**
     * A layering whose layers list their nodes in drawing order.
     *
     * @param <T> the node type
     */
    interface OrderedLayering<T> extends Layering<T> {
    }

    /**
     * Orders the nodes within the layers of a proper layering, one in which every edge joins
     * neighbouring layers.
     *
     * @param <T> the node type
     */
    abstract class LayerOrdering<T> {

        /**
         * @param layering the proper layering; it is not changed
         * @param graph    the layered graph
         */
        public abstract OrderedLayering<T> orderLayering(Layering<T> layering, DoubleGraph<T> graph)
                throws InterruptedException;
    }
}
