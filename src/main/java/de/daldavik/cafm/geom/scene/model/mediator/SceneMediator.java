package de.daldavik.cafm.geom.scene.model.mediator;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;

/**
 * Places loaded scene objects into the branches of a scene graph.
 */
public interface SceneMediator {

    /**
     * Adds the node to the branch of its category.
     */
    void addChild(SceneGraphNode sceneGraphNode);

    /**
     * @return the branch a node is added to
     */
    SceneGraphNode getBranch(SceneGraphNode sceneGraphNode);

    /**
     * @return the branch of a category
     */
    SceneGraphNode getCategoryBranch(SceneCategory sceneCategory);

    /**
     * Marks a category as being loaded; a loading category is hidden until its load has ended.
     */
    default void setCategoryIsLoading(SceneCategory sceneCategory, boolean loading) {
        // A category without a branch is ignored. Visibility is the only state changed, so ending
        // the load with false shows the branch again.
        SceneGraphNode branch = getCategoryBranch(sceneCategory);
        if (branch != null) {
            branch.setVisible(!loading);
        }
    }
}
