package de.daldavik.cafm.geom.scene.model;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;

/**
 * The model of a scene: one root object and the scene type.
 *
 * @param <T> type of the scene root
 */
public interface SceneModel<T extends SceneObject> {

    T getSceneRoot();

    SceneType getSceneType();
}
