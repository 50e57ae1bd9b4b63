/*
 * A single shared dispatcher that collects UserModelDataListeners and forwards each disposal event
 * to all of them, in registration order. The list lock is held during dispatch, so adding or
 * removing listeners from other threads waits until the dispatch is done.
 */
package de.daldavik.infocable.geom.app.db;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

import java.util.ArrayList;
import java.util.List;

/** Accumulates all user model data listeners and calls listener methods. */
class UserModelDataListenerSupport implements UserModelDataListener {

    private final List<UserModelDataListener> userModelDataListeners = new ArrayList<>(2);
    
    private UserModelDataListenerSupport() {
    }

    static UserModelDataListenerSupport getInstance() {
        return UserModelDataListenerSupportHolder.INSTANCE;
    }

    private static class UserModelDataListenerSupportHolder {
        /**
         * The holder class creates the instance on the first getInstance call.
         */
        private final static UserModelDataListenerSupport INSTANCE = new UserModelDataListenerSupport();
    }

    @Override
    public void disposed(final SceneObject userModelData, final long numOpenSceneGraphViews) {
        synchronized(userModelDataListeners) { // sync
            // Iterates a copy, so a listener may remove itself while being called: the lock is
            // reentrant on the same thread, and the copy avoids ConcurrentModificationException.
            final UserModelDataListener[] listeners = userModelDataListeners.toArray(new UserModelDataListener[userModelDataListeners.size()]);
            for(final UserModelDataListener listener : listeners) {
                listener.disposed(userModelData, numOpenSceneGraphViews);
            }
         } // end sync
    }

    void addUserModelDataListener(final UserModelDataListener listener) {
        synchronized(userModelDataListeners) { // sync
            // Duplicates, judged by equals, are ignored.
            if(!userModelDataListeners.contains(listener)) {
                userModelDataListeners.add(listener);
            }
         } // end sync
    }
    
    void removeUserModelDataListener(final UserModelDataListener listener) {
        synchronized(userModelDataListeners) { // sync
            userModelDataListeners.remove(listener);
         } // end sync
    }

}
