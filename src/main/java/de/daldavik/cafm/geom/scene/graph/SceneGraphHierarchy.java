package de.daldavik.cafm.geom.scene.graph;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

/**
 * A scene object that has a parent and children.
 */
public interface SceneGraphHierarchy extends SceneObject {

    SceneObject getSceneGraphParent();

    SceneGraphHierarchy[] getSceneGraphChildren();

    void removeFromSceneGraphParent();

    /**
     * @return the topmost ancestor, the object itself when it has no parent
     */
    default SceneObject getUserModelRoot() {
        SceneObject root = this;
        // Stops at the first ancestor without a parent. A cycle of parents would never end.
        while (root instanceof SceneGraphHierarchy && ((SceneGraphHierarchy) root).getSceneGraphParent() != null) {
            root = ((SceneGraphHierarchy) root).getSceneGraphParent();
        }
        return root;
    }
}
