/*
 * Caps a Swing document's length: each edit computes the length the text would have afterwards and
 * either passes unchanged to the bypass or is silently dropped.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Begrenzt die Beschreibung auf maxSize Zeichen: Eingaben, die den Text länger machen würden,
 * werden ganz verworfen, nicht gekürzt.
 */
public class DescriptionDocumentFilter
        extends DocumentFilter {

    private final int maxSize;

    /** KONSTRUKTOREN */
    public DescriptionDocumentFilter(int maxSize) {
        this.maxSize = maxSize;
    }

    /* überschriebene Methoden <--->*/
    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet a)
            throws BadLocationException {
        // A null string is ignored; with maxSize 10 and 8 characters present, pasting 3 is dropped
        // entirely.
        if (str != null && fb.getDocument().getLength() + str.length() <= maxSize) {
            super.insertString(fb, offs, str, a);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a)
            throws BadLocationException {
        int inserted = str == null ? 0 : str.length();
        // The replaced length is removed first, so in a full text of 10, a 4-character selection
        // may take up to 4 new characters (10 + 4 - 4 = 10).
        if (fb.getDocument().getLength() + inserted - length <= maxSize) {
            super.replace(fb, offs, length, str, a);
        }
    }
}
