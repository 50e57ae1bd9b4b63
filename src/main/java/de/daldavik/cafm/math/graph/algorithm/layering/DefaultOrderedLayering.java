package de.daldavik.cafm.math.graph.algorithm.layering;

/**
 * A layering whose layers are kept in the order given.
 *
 * @param <T> the node type
 */
public class DefaultOrderedLayering<T> extends TopSortLayerAlgorithms.DefaultLayering<T>
        implements ILayerAlgorithm.OrderedLayering<T> {

    /**
     * @param capacity the number of layers expected
     */
    public DefaultOrderedLayering(int capacity) {
        // The layers are appended afterwards with addLayer; capacity is the number expected,
        // usually the layer count of the source layering.
        super(capacity);
    }
}
