/*
 * A document filter that lets every edit through and then checks whether the whole text parses as
 * an int of at least minValue. After each insert, replace or remove it stores the result in valid
 * and gives the text field either its own border or a red line border.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class CountDocumentFilter
        extends DocumentFilter {

    private final JTextField textField;
    /**
     * Taken from the field on the first validation, then put back whenever the text becomes valid
     * again.
     */
    private Border defaultBorder;
    private final int minValue;
    /**
     * Starts true, so a field that was never edited counts as valid even when it is empty.
     */
    private boolean valid = true;

    /** KONSTRUKTOREN */
    public CountDocumentFilter(JTextField textField, int minValue) {
        this.textField = textField;
        this.minValue = minValue;
    }

    /* überschriebene Methoden <--->*/
    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet a)
            throws BadLocationException {
        super.insertString(fb, offs, str, a);
        handleValid(fb);
    }

    @Override
    public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a)
            throws BadLocationException {
        super.replace(fb, offs, length, str, a);
        handleValid(fb);
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length)
            throws BadLocationException {
        super.remove(fb, offset, length);
        handleValid(fb);
    }

    public boolean isValid() {
        return valid;
    }

    /* HELPER */
    private void handleValid(FilterBypass fb) {
        // Empty text fails before any parsing. With minValue 1, "0" parses but fails the
        // comparison, while "abc", "12a" or a number outside the int range throws
        // NumberFormatException and is also invalid.
        valid = fb.getDocument().getLength() > 0;

        if (valid) {
            try {
                String text = fb.getDocument().getText(0, fb.getDocument().getLength());
                int i = Integer.parseInt(text);
                valid = i >= minValue;
            } catch (BadLocationException | NumberFormatException e) {
                valid = false;
            }
        }

        // The border is swapped on every edit, so the red marking follows the text as the user
        // types.
        textField.setBorder(getValidBorder());
    }

    /**
     * The first call stores the border the field had before any edit. Later calls return that
     * stored border or a new red line border.
     */
    private Border getValidBorder() {
        if (Objects.isNull(defaultBorder)) {
            defaultBorder = textField.getBorder();
        }

        if (valid) {
            return defaultBorder;
        } else {
            return new LineBorder(Color.red);
        }
    }
}
