package de.daldavik.cafm.geom.app.view.event.awt;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Holds the controls of a view. A control added is notified at once when the view is enabled.
 */
public class AwtEventListenerSupport {

    private final BooleanSupplier enabled;
    /**
     * Copy-on-write, so a control may add or remove controls while the list is being iterated.
     */
    private final List<AwtEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param enabled tells whether the view is enabled
     */
    public AwtEventListenerSupport(BooleanSupplier enabled) {
        this.enabled = Objects.requireNonNull(enabled);
    }

    public void addAwtEventListener(AwtEventListener listener) {
        // Null and duplicates are ignored, so addNotify runs at most once per control added.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // A control added to a disabled view is stored but not notified here.
            if (enabled.getAsBoolean()) {
                listener.addNotify();
            }
        }
    }

    public void removeAwtEventListener(AwtEventListener listener) {
        // removeNotify runs for any stored control, even one never notified.
        if (listeners.remove(listener)) {
            listener.removeNotify();
        }
    }

    public AwtEventListener[] getAwtEventListeners() {
        return listeners.toArray(new AwtEventListener[0]);
    }
}
