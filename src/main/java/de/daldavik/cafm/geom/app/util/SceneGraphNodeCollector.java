package de.daldavik.cafm.geom.app.util;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Collects the nodes of scene graphs.
 */
public interface SceneGraphNodeCollector {

    /**
     * @param predicate the nodes to collect
     * @param roots the roots of the graphs searched, themselves included
     * @return the nodes the predicate accepts, in depth first order
     */
    static List<SceneGraphNode> collect(Predicate<? super SceneGraphNode> predicate, SceneGraphNode... roots) {
        List<SceneGraphNode> nodes = new ArrayList<>();
        // A null roots array yields an empty list, never null.
        if (roots != null) {
            for (SceneGraphNode root : roots) {
                collect(predicate, root, nodes);
            }
        }
        return nodes;
    }

    private static void collect(Predicate<? super SceneGraphNode> predicate, SceneGraphNode node,
            List<SceneGraphNode> nodes) {
        // Null roots and null children are skipped.
        if (node == null) {
            return;
        }
        // The parent is tested before its children, giving pre-order. A node reachable from two
        // roots is added twice.
        if (predicate.test(node)) {
            nodes.add(node);
        }
        SceneGraphNode[] children = node.getSceneGraphChildren();
        if (children != null) {
            for (SceneGraphNode child : children) {
                collect(predicate, child, nodes);
            }
        }
    }
}
