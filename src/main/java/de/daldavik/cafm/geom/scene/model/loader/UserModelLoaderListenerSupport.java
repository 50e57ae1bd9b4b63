/*
 * Keeps a list of load listeners without duplicates and delivers each load event to them on the
 * caller's thread, which in UserModelLoader is the loading thread. Every fire method goes through
 * fire, which loops over a copy taken under the lock. A listener may therefore add or remove
 * listeners during a callback without disturbing the running loop, and those changes apply from
 * the next event on.
 */
package de.daldavik.cafm.geom.scene.model.loader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Holds the listeners of a {@link UserModelLoader} and notifies them. Listeners may remove
 * themselves while they are notified.
 *
 * @param <T> type of the scene root that is loaded
 */
public class UserModelLoaderListenerSupport<T> {

    private final UserModelLoader<T> userModelLoader;
    /**
     * add ignores null and listeners already present, so each listener hears each event at most
     * once.
     */
    private final List<UserModelLoaderListener<T>> listeners = new ArrayList<>(2);

    public UserModelLoaderListenerSupport(UserModelLoader<T> userModelLoader) {
        this.userModelLoader = userModelLoader;
    }

    public UserModelLoader<T> getUserModelLoader() {
        return userModelLoader;
    }

    public synchronized void addUserModelLoaderListener(UserModelLoaderListener<T> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeUserModelLoaderListener(UserModelLoaderListener<T> listener) {
        listeners.remove(listener);
    }

    public synchronized UserModelLoaderListener<T>[] getUserModelLoaderListeners() {
        // Copies under the lock so that callers can iterate without holding it.
        return toArray(new ArrayList<>(listeners));
    }

    /**
     * @return the listeners as an array of the listener type the subclass handles
     */
    @SuppressWarnings("unchecked")
    protected UserModelLoaderListener<T>[] toArray(List<UserModelLoaderListener<T>> modelLoaderListeners) {
        // Subclasses may override this to return an array of their own listener type; the
        // unchecked array creation is what the warning suppression covers.
        return modelLoaderListeners.toArray(new UserModelLoaderListener[modelLoaderListeners.size()]);
    }

    private void fire(Consumer<UserModelLoaderListener<T>> event) {
        for (UserModelLoaderListener<T> listener : getUserModelLoaderListeners()) {
            // A listener that throws stops delivery to the listeners after it, and the exception
            // reaches the caller of the fire method.
            event.accept(Objects.requireNonNull(listener));
        }
    }

    public void fireBeforeModelLoad(T userModelData) {
        // Passes this support so that a listener can reach the loader or register further
        // listeners, which hear from the next event on.
        fire(l -> l.beforeModelLoad(userModelData, this));
    }

    public void fireLoadSymbols(T userModelData) {
        fire(l -> l.loadSymbols(userModelData, this));
    }

    public void fireLoading(T userModelData, AbstractLoader loader) {
        fire(l -> l.loading(userModelData, loader));
    }

    public void fireLoaded(T userModelData, AbstractLoader loader) {
        fire(l -> l.loaded(userModelData, loader));
    }

    public void fireAfterModelLoad(T userModelData) {
        fire(l -> l.afterModelLoad(userModelData, this));
    }

    public void fireInterrupted(T userModelData) {
        fire(l -> l.interrupted(userModelData, this));
    }
}
