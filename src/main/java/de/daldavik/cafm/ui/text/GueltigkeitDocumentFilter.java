package de.daldavik.cafm.ui.text;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.text.DocumentFilter;

/**
 * A document filter that keeps track of whether the text is valid (gültig). Subclasses check the
 * text on every edit and report the result with {@link #setzeGueltig(boolean)}; the listeners,
 * usually the text fields showing the document, learn of every change.
 */
public class GueltigkeitDocumentFilter extends DocumentFilter {

    /**
     * Copy-on-write lets a listener remove itself while being notified.
     */
    private final List<Consumer<Boolean>> listeners = new CopyOnWriteArrayList<>();
    private boolean gueltig = true;
    /**
     * gemeldet makes the first setzeGueltig notify even when the value equals the initial true.
     */
    private boolean gemeldet = false;

    public boolean istGueltig() {
        return gueltig;
    }

    /**
     * Sets the validity and tells the listeners if it has changed or has not been reported yet.
     */
    public void setzeGueltig(boolean gueltig) {
        if (!gemeldet || this.gueltig != gueltig) {
            gemeldet = true;
            this.gueltig = gueltig;
            listeners.forEach(l -> l.accept(gueltig));
        }
    }

    public void addGueltigkeitListener(Consumer<Boolean> listener) {
        // installFilter runs again on every setDocument and addNotify. This check stops the same
        // field from being registered twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGueltigkeitListener(Consumer<Boolean> listener) {
        listeners.remove(listener);
    }
}
