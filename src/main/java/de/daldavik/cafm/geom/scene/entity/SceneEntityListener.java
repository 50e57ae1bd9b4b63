package de.daldavik.cafm.geom.scene.entity;

/**
 * Listener told when scene entities (views) are created and disposed.
 */
@FunctionalInterface
public interface SceneEntityListener {

    /**
     * The empty default leaves disposed as the only abstract method, so a lambda can be the
     * listener.
     */
    default void instantiated(SceneEntity sceneEntity) {
    }

    void disposed(SceneEntity sceneEntity);
}
