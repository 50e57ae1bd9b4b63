package de.daldavik.cafm.geom.scene.model;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

/**
 * Listener told when the root of a scene model is replaced.
 */
public interface SceneModelListener {

    /**
     * The model is passed in, so one listener can serve several models.
     */
    void sceneRootChanged(SceneModel<?> sceneModel, SceneObject oldRoot, SceneObject newRoot);
}
