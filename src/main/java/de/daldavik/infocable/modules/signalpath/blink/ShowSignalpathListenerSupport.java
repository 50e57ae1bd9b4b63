/*
 * Holds one process-wide set of show-signal-path listeners and passes each step to them:
 * submitted, started, before-showing and stopped. Listeners are kept in registration order without
 * duplicates. Each fire method loops over an array copy of the set, so a listener may register or
 * unregister during a notification without disturbing the loop.
 */
package de.daldavik.infocable.modules.signalpath.blink;

import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.infocable.modules.signalpath.blink.model.SignalpathElements;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * <p>
 * Title: ShowSignalpathListenerSupport
 * </p>
 * <p>
 * Description: Singleton that informs the registered show signal path listeners
 * </p>
 */
class ShowSignalpathListenerSupport {

    // PRIVATE STATIC SINGLETON
    private static class SignalpathFitToListenerSupportHolder {

        /**
         * The holder class is first initialized when getInstance is called, and the JVM's
         * class-initialization guarantees give lazy, one-time creation.
         */
        private static final ShowSignalpathListenerSupport INSTANCE = new ShowSignalpathListenerSupport();

    }

    /**
     * LinkedHashSet keeps registration order, so listeners are notified in the order they were
     * added.
     */
    private final Collection<ShowSignalpathListener> showSignalpathListeners = new LinkedHashSet<>(2);

    // CONSTRUCTOR
    private ShowSignalpathListenerSupport() {
        super();
    }

    // PUBLIC STATIC METHODS
    static ShowSignalpathListenerSupport getInstance() {
        return SignalpathFitToListenerSupportHolder.INSTANCE;
    }

    // PUBLIC METHODS
    public void addShowSignalpathListener(ShowSignalpathListener listener) {
        if (!showSignalpathListeners.contains(listener)) {
            showSignalpathListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered leaves the set unchanged.
     */
    public void removeShowSignalpathListener(ShowSignalpathListener listener) {
        showSignalpathListeners.remove(listener);
    }

    // PROTECTED - INFORM ALL REGISTERED LISTENERS
    protected void fireSubmit() {
        // The listeners are called in sequence on the caller's thread, so an exception from one
        // listener skips the ones after it.
        for (ShowSignalpathListener showSignalpathListener : getShowSignalpathListeners()) {
            showSignalpathListener.submitted();
        }
    }

    protected void fireStarted(SignalpathElements signalpathFitElements) {
        for (ShowSignalpathListener showSignalpathListener : getShowSignalpathListeners()) {
            showSignalpathListener.started(signalpathFitElements);
        }
    }

    protected void fireBeforeShowing(SceneView<?, ?> sceneGraphView) {
        for (ShowSignalpathListener showSignalpathListener : getShowSignalpathListeners()) {
            showSignalpathListener.beforeShowing(sceneGraphView);
        }
    }

    protected void fireStopped() {
        for (ShowSignalpathListener showSignalpathListener : getShowSignalpathListeners()) {
            showSignalpathListener.stopped();
        }
    }

    // PRIVATE METHODS
    private ShowSignalpathListener[] getShowSignalpathListeners() {
        // The copy taken here is the snapshot that every fire method iterates over.
        return showSignalpathListeners.toArray(new ShowSignalpathListener[showSignalpathListeners.size()]);
    }

}
