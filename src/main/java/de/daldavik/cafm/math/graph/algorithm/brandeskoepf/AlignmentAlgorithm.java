package de.daldavik.cafm.math.graph.algorithm.brandeskoepf;

import de.daldavik.cafm.math.graph.DoubleGraph;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;

import java.util.Map;

/**
 * Assigns x coordinates to the nodes of an ordered proper layering.
 *
 * @param <T> the node type
 */
public abstract class AlignmentAlgorithm<T> {

    /**
     * @param graph    the layered graph
     * @param layering the ordered proper layering
     * @param delta    the least gap between neighbouring nodes of a layer
     * @param width    the width of every node; null or a missing entry means width 0
     * @return the x coordinate of the centre of every node
     */
    public abstract Map<T, Double> align(DoubleGraph<T> graph, ILayerAlgorithm.OrderedLayering<T> layering,
            double delta, Map<T, Double> width);
}
