/*
 * A document filter that caps the total text length at maxSize. After each edit it checks that the
 * text is not empty and that no other Instance in the first column of the table model from
 * ImplVerwaltung already has this name. When no ImplVerwaltung has been set, only the length cap
 * applies and the text always counts as valid. The result is kept in valid and shown by swapping
 * the field's border for a red line border, as in the count filter.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ImplVerwaltung;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class NameDocumentFilter
        extends DocumentFilter {

    private ImplVerwaltung verwaltung;
    private JTextField textField;
    private Border defaultBorder;
    private final int maxSize;
    private boolean valid = true;

    /** KONSTRUKTOREN */
    public NameDocumentFilter(JTextField textField, int maxSize) {
        this.textField = textField;
        this.maxSize = maxSize;
    }

    /* SETTER */
    public void setTextField(JTextField textField) {
        this.textField = textField;
    }

    public void setVerwaltung(ImplVerwaltung verwaltung) {
        this.verwaltung = verwaltung;
    }

    /**
     * Lets callers override the state; the next edit recomputes it in handleValid.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /* überschriebene Methoden <--->*/
    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet a)
            throws BadLocationException {
        // An insert that would go past the cap is dropped without notice, but validation still
        // runs. With maxSize 10 and 8 characters present, inserting "abc" gives 11, so nothing is
        // inserted.
        if (fb.getDocument().getLength() + str.length() <= maxSize) {
            super.insertString(fb, offs, str, a);
        }
        
        handleValid(fb);
    }

    @Override
    public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a)
            throws BadLocationException {
        // A replace removes length characters before adding str, so the net growth is str.length()
        // - length. With 10 characters and maxSize 10, replacing 2 of them with 3 gives 11 and is
        // rejected.
        if (fb.getDocument().getLength() + str.length() - length <= maxSize) {
            super.replace(fb, offs, length, str, a);
        }
        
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
        // Reset first so that, without a ImplVerwaltung, every text passes.
        valid = true;
        
        if (Objects.nonNull(verwaltung)) {
            valid = fb.getDocument().getLength() > 0;
            
            DefaultTableModel model = verwaltung.getTableModelV();
            Object key = verwaltung.getTableSelectionV();
            
            // Uniqueness is checked only when the current selection is an Instance. The selected
            // row itself is skipped, so an object never clashes with its own name. The comparison
            // is exact and case-sensitive, and the loop stops at the first clash because valid is
            // part of its condition.
            if (valid && key instanceof Instance) {
                try {
                    for (int i = 0; valid && i < model.getRowCount(); i++) {
                        Object obj = model.getValueAt(i, 0);
                        if (!obj.equals(key) && obj instanceof Instance
                                && ((Instance) obj).getName().equals(fb.getDocument().getText(0, fb.getDocument().getLength()))) {
                            valid = false;
                        }
                    }
                } catch (BadLocationException e) {
                    valid = false;
                }
            }
        }

        textField.setBorder(getValidBorder());
    }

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
