package de.daldavik.cafm.geom.scene.graph;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A node of a scene graph tree.
 */
public interface SceneGraphNode extends SceneGraphHierarchy {

    @Override
    SceneGraphNode getSceneGraphParent();

    @Override
    SceneGraphNode[] getSceneGraphChildren();

    /**
     * @return the nodes from the topmost ancestor down to this node, both included
     */
    default SceneGraphNode[] getPathToUserModelRoot() {
        Deque<SceneGraphNode> path = new ArrayDeque<>();
        for (SceneGraphNode node = this; node != null; node = node.getSceneGraphParent()) {
            // addFirst puts the topmost ancestor first: for A > B > C, C gives [A, B, C].
            path.addFirst(node);
        }
        return path.toArray(new SceneGraphNode[path.size()]);
    }
}
