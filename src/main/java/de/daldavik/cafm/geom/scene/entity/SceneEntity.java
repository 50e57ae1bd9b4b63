package de.daldavik.cafm.geom.scene.entity;

/**
 * An entity that belongs to one type of scene, e.g. a scene view.
 */
public interface SceneEntity {

    SceneType getSceneType();
}
