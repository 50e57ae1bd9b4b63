package de.daldavik.cafm.geom.scene.properties;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

/**
 * A scene object that shows one model instance.
 *
 * @param <T> type of the instance
 */
public interface InstanceSupplier<T> extends SceneObject {

    /**
     * The model instance this scene object shows.
     */
    T getInstance();

    /**
     * Replaces the instance; suppliers whose instance is fixed do not support this.
     *
     * @throws UnsupportedOperationException if the instance cannot be replaced
     */
    default void setInstance(T instance) {
        // Default: every call fails; only suppliers that override this accept a new instance.
        throw new UnsupportedOperationException(getClass().getName() + " has a fixed instance");
    }
}
