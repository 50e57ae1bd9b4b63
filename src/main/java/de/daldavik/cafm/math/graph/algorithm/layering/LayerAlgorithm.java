package de.daldavik.cafm.math.graph.algorithm.layering;

import de.daldavik.cafm.math.graph.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The layer algorithm used by the layouts: loops cannot be layered and are left out, the rest is
 * layered by a {@link TopSortLayerAlgorithms}, which can be configured through
 * {@link #getLayerAlgorithm()}.
 *
 * @param <T> the node type
 */
public class LayerAlgorithm<T> implements ILayerAlgorithm<T> {

    /**
     * There is one instance per LayerAlgorithm. The setters below and getLayerAlgorithm() all
     * reach this same object, so their settings add up.
     */
    private final TopSortLayerAlgorithms<T> layerAlgorithm = new TopSortLayerAlgorithms<>();

    public TopSortLayerAlgorithms<T> getLayerAlgorithm() {
        return layerAlgorithm;
    }

    public void setAlignment(TopSortLayerAlgorithms.Alignment alignment) {
        layerAlgorithm.setAlignment(alignment);
    }

    public void setCompactify(boolean compactify) {
        layerAlgorithm.setCompactify(compactify);
    }

    public void setPushIn(boolean pushIn) {
        layerAlgorithm.setPushIn(pushIn);
    }

    @Override
    public Layering<T> getLayering(Graph<T> graph) throws TopSort.CycleException {
        // The graph is wrapped, not copied. Nodes pass straight through, and edges are read anew
        // on each call.
        return layerAlgorithm.getLayering(new Graph<T>() {
            @Override
            public Collection<T> getNodes() {
                return graph.getNodes();
            }

            @Override
            public Collection<T> getAdjacentNodes(T node) {
                // Working on a copy keeps the wrapped graph's own collection unchanged.
                List<T> next = new ArrayList<>(graph.getAdjacentNodes(node));
                // Every loop goes, including repeated ones: adjacency [a, b, a] of a becomes [b].
                // TopSort would reject a loop as a cycle.
                next.removeIf(n -> n.equals(node));
                return next;
            }
        });
    }
}
