package de.daldavik.cafm.geom.scene.properties;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

/**
 * A scene object that can be shown and hidden.
 */
@FunctionalInterface
public interface Visibility extends SceneObject {

    @Override
    void setVisible(boolean visible);

    /**
     * @return true if shown; shown by default
     */
    @Override
    default boolean isVisible() {
        // Only objects that override this can ever be hidden.
        return true;
    }

    /**
     * @return true if the scene object is not null and shown
     */
    static boolean isVisible(SceneObject sceneObject) {
        // Null-safe: a null object counts as hidden.
        return sceneObject != null && sceneObject.isVisible();
    }
}
