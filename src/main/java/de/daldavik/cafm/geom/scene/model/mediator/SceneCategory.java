package de.daldavik.cafm.geom.scene.model.mediator;

/**
 * A category under which scene objects are grouped in a scene graph.
 */
public interface SceneCategory {

    /**
     * The key that identifies the category and its branch.
     */
    String identifier();
}
