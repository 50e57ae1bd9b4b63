package de.daldavik.cafm.geom.scene.entity;

import de.daldavik.cafm.geom.scene.model.SceneModel;

/**
 * An object shown in a scene. Every member has a default so that plain model objects
 * (visibility, pickability or instance holders) can take part in a scene without a scene graph.
 */
public interface SceneObject {

    /**
     * @return the display name; by default the simple class name
     */
    default String getName() {
        // Anonymous classes have an empty simple name, so they get an empty name here.
        return getClass().getSimpleName();
    }

    /**
     * @return the model this object belongs to, or null if it is not part of a model
     */
    default SceneModel<?> getSceneModel() {
        return null;
    }

    /**
     * @return the type of the scene this object belongs to; {@link SceneType#Default} without a model
     */
    default SceneType getSceneType() {
        SceneModel<?> sceneModel = getSceneModel();
        // Objects outside any model always report Default.
        return sceneModel == null ? SceneType.Default : sceneModel.getSceneType();
    }

    /**
     * @return the model object this scene object shows, or null
     */
    default Object getUserData() {
        return null;
    }

    /**
     * @return true if the object is shown; objects without a visible state are always shown
     */
    default boolean isVisible() {
        return true;
    }

    /**
     * Shows or hides the object; objects without a visible state ignore the call.
     */
    default void setVisible(boolean visible) {
    }

    /**
     * Releases what the object holds; objects holding nothing ignore the call.
     */
    default void dispose() {
    }
}
