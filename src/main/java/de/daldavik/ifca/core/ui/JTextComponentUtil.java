/*
 * Merges a component's text changes so its ChangeListener is told at most once per burst of edits.
 * Each document event counts up and queues a check on the event dispatch thread, and only a check
 * that finds a count not yet reported notifies. A listener on the "document" property moves the
 * document listener to any replacement document and reports the swap as a change.
 */
package de.daldavik.ifca.core.ui;

import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Helpers for text components.
 */
public final class JTextComponentUtil {

    private JTextComponentUtil() {
    }

    /**
     * Tells the listener about every change of the text, with the text component as source. A
     * remove followed by an insert (as in setText) is told once, after both. The listener follows
     * the component when its document is replaced.
     */
    public static void addChangeListener(JTextComponent textComponent, ChangeListener changeListener) {
        Objects.requireNonNull(textComponent);
        Objects.requireNonNull(changeListener);
        DocumentListener documentListener = new DocumentListener() {
            // lastChange counts events and lastNotifiedChange holds the count already reported. A
            // remove and an insert in one call (counts 1 and 2) queue two checks, but only the
            // first, which sees 2, notifies.
            private int lastChange = 0;
            private int lastNotifiedChange = 0;

            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                lastChange++;
                SwingUtilities.invokeLater(() -> {
                    if (lastNotifiedChange != lastChange) {
                        lastNotifiedChange = lastChange;
                        changeListener.stateChanged(new ChangeEvent(textComponent));
                    }
                });
            }
        };
        PropertyChangeListener documentReplaced = evt -> {
            Document oldDocument = (Document) evt.getOldValue();
            Document newDocument = (Document) evt.getNewValue();
            if (oldDocument != null) {
                oldDocument.removeDocumentListener(documentListener);
            }
            if (newDocument != null) {
                newDocument.addDocumentListener(documentListener);
            }
            // changedUpdate never reads its event, so null is enough here; the swap is reported
            // because the new document's text differs.
            documentListener.changedUpdate(null);
        };
        textComponent.addPropertyChangeListener("document", documentReplaced);
        // Only the current document is hooked here, and later documents get the listener through
        // documentReplaced.
        Document document = textComponent.getDocument();
        if (document != null) {
            document.addDocumentListener(documentListener);
        }
    }
}
