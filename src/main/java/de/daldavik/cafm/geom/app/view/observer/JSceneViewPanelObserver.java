/*
 * One application-wide registry that sends each panel event to every registered listener, in the
 * order they were added.
 */
package de.daldavik.cafm.geom.app.view.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners about the changes of all scene view panels.
 */
public final class JSceneViewPanelObserver {

    private static final JSceneViewPanelObserver INSTANCE = new JSceneViewPanelObserver();

    private final List<JSceneViewPanelListener> listeners = new CopyOnWriteArrayList<>();

    private JSceneViewPanelObserver() {
    }

    public static JSceneViewPanelObserver getInstance() {
        return INSTANCE;
    }

    public void addJSceneViewPanelListener(JSceneViewPanelListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice is called once and
        // one remove drops it.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeJSceneViewPanelListener(JSceneViewPanelListener listener) {
        listeners.remove(listener);
    }

    public void fireViewPanelEvent(ViewPanelEvent viewPanelEvent) {
        // Copy-on-write iteration lets a listener remove itself while an event is fired; an
        // exception from one listener stops the rest.
        listeners.forEach(listener -> listener.viewPanelChanged(viewPanelEvent));
    }
}
