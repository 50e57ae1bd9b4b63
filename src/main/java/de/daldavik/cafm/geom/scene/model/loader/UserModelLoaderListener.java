package de.daldavik.cafm.geom.scene.model.loader;

/**
 * Listener of a user model load. All callbacks run on the loading thread.
 *
 * @param <T> type of the scene root that is loaded
 */
public interface UserModelLoaderListener<T> {

    /**
     * The support is passed so a listener can reach the loader or register further listeners
     * during the load.
     */
    default void beforeModelLoad(T userModelData, UserModelLoaderListenerSupport<T> listenerSupport) {
    }

    /**
     * Called on the loading thread between beforeModelLoad and the tasks, so a listener adds its
     * own tasks here.
     */
    default void loadSymbols(T userModelData, UserModelLoaderListenerSupport<T> listenerSupport) {
    }

    default void loading(T userModelData, AbstractLoader loader) {
    }

    default void loaded(T userModelData, AbstractLoader loader) {
    }

    default void afterModelLoad(T userModelData, UserModelLoaderListenerSupport<T> listenerSupport) {
    }

    default void interrupted(T userModelData, UserModelLoaderListenerSupport<T> listenerSupport) {
    }
}
