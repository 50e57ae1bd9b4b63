package de.daldavik.cafm.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * A text field for whole numbers. Only digits (and a minus sign where negative numbers are
 * allowed) can be typed; the text is valid if it is a number between the minimum and the maximum.
 */
public class IntegerTextField extends GueltigkeitTextField<IntegerTextField.IntegerDocumentFilter> {

    private static final long serialVersionUID = 1L;

    /**
     * Lets only number characters in and checks the range of the text an edit gives before the
     * edit is made, so that the listeners of the document have the last word on the validity.
     */
    public class IntegerDocumentFilter extends GueltigkeitDocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            if (string != null && accepts(string)) {
                // Checked on the text the edit will produce, before the edit, so that document
                // listeners reacting to the edit already see the new validity.
                check(fb, offset, 0, string);
                fb.insertString(offset, string, attr);
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            if (text == null || accepts(text)) {
                check(fb, offset, length, text);
                fb.replace(offset, length, text, attrs);
            }
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            // A removal can also make the text invalid, for example by leaving it empty.
            check(fb, offset, length, null);
            fb.remove(offset, length);
        }

        private boolean accepts(String text) {
            for (char c : text.toCharArray()) {
                // Unlike the decimal field, no separators are accepted.
                if (!Character.isDigit(c) && !(c == '-' && minValue < 0)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Sets the field's validity itself: the range changes and the callers set it too, so the
         * filter's own state, which only reports changes, could miss one.
         */
        private void check(FilterBypass fb, int offset, int length, String text) throws BadLocationException {
            StringBuilder result = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
            // Applies the edit to a copy. For example, text "12" with "3" inserted at 1 gives
            // "132".
            result.replace(offset, offset + length, text == null ? "" : text);
            // Calls the field's own setzeGueltig, not the filter's.
            IntegerTextField.this.setzeGueltig(parse(result.toString()) != null);
        }
    }

    private final transient IntegerDocumentFilter filter;
    private int minValue;
    private int maxValue;
    private Integer value;

    /**
     * @param columns  the width in characters
     * @param minValue the smallest valid number
     * @param maxValue the largest valid number
     */
    public IntegerTextField(int columns, int minValue, int maxValue) {
        // false makes the empty field start out invalid.
        super(false);
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Until a valid number is parsed, the fallback value is the minimum.
        this.value = minValue;
        this.filter = new IntegerDocumentFilter();
        setColumns(columns);
        // Installed here because the superclass constructor ran installFilter while filter was
        // still null.
        installFilter();
    }

    @Override
    public IntegerDocumentFilter getGueltigkeitDocumentFilter() {
        return filter;
    }

    /**
     * The number in range parsed from the text, or null.
     */
    private Integer parse(String text) {
        try {
            // "", "-" and numbers beyond the int range make parseInt throw, so they count as
            // invalid.
            int i = Integer.parseInt(text.trim());
            if (i < minValue || i > maxValue) {
                return null;
            }
            // Every in-range parse records the last valid value, including the checks made on each
            // edit.
            value = i;
            return i;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The number shown, or, while the text is no valid number, the last valid one; the minimum if
     * there has not been one.
     */
    public Integer getIntegerValue() {
        Integer current = parse(getText());
        return current != null ? current : value;
    }

    public void setIntegerValue(int value) {
        setText(Integer.toString(value));
    }

    /**
     * Changes the smallest valid number and checks the text again.
     */
    public void setMinIntegerValue(Integer minValue) {
        // null removes the lower bound. The bound also decides whether a minus sign can be typed.
        this.minValue = minValue == null ? Integer.MIN_VALUE : minValue;
        // The text stays as it is and is only marked valid or invalid against the new range.
        setzeGueltig(parse(getText()) != null);
    }

    public void setMaxIntegerValue(Integer maxValue) {
        this.maxValue = maxValue == null ? Integer.MAX_VALUE : maxValue;
        // null removes the upper bound.
        setzeGueltig(parse(getText()) != null);
    }
}
