package de.daldavik.cafm.ui.text;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

/**
 * A text field that knows whether its text is valid (gültig) and shows an invalid text on a
 * reddish background. The validity is checked by the field's {@link GueltigkeitDocumentFilter},
 * which is put on every document the field gets.
 *
 * @param <F> the type of the document filter
 */
public abstract class GueltigkeitTextField<F extends GueltigkeitDocumentFilter> extends JTextField {

    private static final long serialVersionUID = 1L;
    private static final Color INVALID_BACKGROUND = new Color(255, 200, 200);

    private final transient List<Consumer<Boolean>> listeners = new CopyOnWriteArrayList<>();
    /**
     * One listener instance is kept so that the filter's contains check recognises it on each
     * install. A fresh method reference would not be equal to the old one.
     */
    private final transient Consumer<Boolean> filterListener = this::setzeGueltig;
    private boolean gueltig;

    /**
     * @param gueltig whether the empty field counts as valid
     */
    protected GueltigkeitTextField(boolean gueltig) {
        this.gueltig = gueltig;
        // Shows the start validity at once, since no edit has been checked yet.
        showGueltigkeit();
    }

    /**
     * The filter checking the text; null while it is not yet made.
     */
    public abstract F getGueltigkeitDocumentFilter();

    @Override
    public void setDocument(Document doc) {
        super.setDocument(doc);
        installFilter();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Installs again on display in case the document changed. The filter ignores a listener it
        // already has.
        installFilter();
    }

    /**
     * Puts the filter on the current document and listens to it; not yet while JTextField's
     * constructor sets the first document, before this field's listener is made.
     */
    protected void installFilter() {
        F filter = getGueltigkeitDocumentFilter();
        // A document that is no AbstractDocument gets no filter, so its validity is never updated.
        if (filter != null && filterListener != null && getDocument() instanceof AbstractDocument) {
            ((AbstractDocument) getDocument()).setDocumentFilter(filter);
            filter.addGueltigkeitListener(filterListener);
        }
    }

    public boolean istGueltig() {
        return gueltig;
    }

    /**
     * Sets the validity, shows it, and tells the listeners if it has changed.
     */
    public void setzeGueltig(boolean gueltig) {
        boolean changed = this.gueltig != gueltig;
        // The background is refreshed even without a change, in case the look and feel changed.
        this.gueltig = gueltig;
        showGueltigkeit();
        if (changed) {
            listeners.forEach(l -> l.accept(gueltig));
        }
    }

    public void addGueltigkeitListener(Consumer<Boolean> listener) {
        listeners.add(listener);
    }

    public void removeGueltigkeitListener(Consumer<Boolean> listener) {
        listeners.remove(listener);
    }

    private void showGueltigkeit() {
        Color valid = UIManager.getColor("TextField.background");
        // A disabled field is never shown red. A null colour from UIManager makes the field take
        // its parent's background.
        setBackground(gueltig || !isEnabled() ? valid : INVALID_BACKGROUND);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        showGueltigkeit();
    }
}
