package de.daldavik.cafm.ui.text;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * A text field for decimal numbers, shown with a fixed number of fraction digits. Only number
 * characters can be typed; the text is valid if it is a number between the minimum and the
 * maximum.
 */
public class DoubleTextField extends GueltigkeitTextField<DoubleTextField.DoubleDocumentFilter> {

    private static final long serialVersionUID = 1L;

    /**
     * Lets only number characters in and checks the range after every edit.
     */
    public class DoubleDocumentFilter extends GueltigkeitDocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            // A null insert is ignored.
            if (string != null && accepts(string)) {
                fb.insertString(offset, string, attr);
                // Checked after the edit, on the resulting text. The filter's setzeGueltig reports
                // only changes, and the field listens to it.
                check(fb);
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // Null text makes the replace a pure deletion, which is always let through.
            if (text == null || accepts(text)) {
                fb.replace(offset, length, text, attrs);
                check(fb);
            }
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            fb.remove(offset, length);
            check(fb);
        }

        private boolean accepts(String text) {
            for (char c : text.toCharArray()) {
                // Both separators and any number of them pass here; parse decides whether the text
                // is a number. A minus sign is only typable when the minimum is negative.
                if (!Character.isDigit(c) && c != '.' && c != ',' && !(c == '-' && minValue < 0)) {
                    return false;
                }
            }
            return true;
        }

        private void check(FilterBypass fb) throws BadLocationException {
            // NaN stands for both "no number" and "out of range".
            setzeGueltig(!Double.isNaN(parse(fb.getDocument().getText(0, fb.getDocument().getLength()))));
        }
    }

    private final transient DoubleDocumentFilter filter;
    private final NumberFormat format;
    private final double minValue;
    private final double maxValue;
    private double value;

    /**
     * @param fractionDigits the number of digits shown after the decimal separator
     * @param minValue       the smallest valid number
     * @param maxValue       the largest valid number
     */
    public DoubleTextField(int fractionDigits, double minValue, double maxValue) {
        // false makes the empty field start out invalid.
        super(false);
        this.minValue = minValue;
        this.maxValue = maxValue;
        // The start value is 0 clamped into the range. For example, a range of 5..10 gives 5.
        this.value = Math.max(minValue, Math.min(maxValue, 0.0));
        this.format = NumberFormat.getNumberInstance();
        // Grouping is off so that formatted text has no grouping characters, which the filter
        // would refuse on setText.
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        // Made after minValue and maxValue are set, because accepts and parse read them.
        this.filter = new DoubleDocumentFilter();
        // Installed here because the superclass constructor ran installFilter while filter was
        // still null.
        installFilter();
    }

    @Override
    public DoubleDocumentFilter getGueltigkeitDocumentFilter() {
        return filter;
    }

    /**
     * The number in range parsed from the text, or NaN. Both the local decimal separator and a
     * point are understood.
     */
    private double parse(String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return Double.NaN;
        }
        ParsePosition pos = new ParsePosition(0);
        Number n = format.parse(t, pos);
        double d;
        // The whole text must be consumed. A German format stops at the point in "1.5" and would
        // give 1, so that text goes to the fallback instead.
        if (n != null && pos.getIndex() == t.length()) {
            d = n.doubleValue();
        } else {
            try {
                // Here ',' is read as the decimal point. For example, "1,5" gives 1.5, while
                // "1.2.3" fails and gives NaN.
                d = Double.parseDouble(t.replace(',', '.'));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        if (d < minValue || d > maxValue) {
            return Double.NaN;
        }
        // Every in-range parse records the last valid value, including the checks the filter makes
        // on each edit.
        value = d;
        return d;
    }

    /**
     * The number shown, or, while the text is no valid number, the last valid one.
     */
    public double getDoubleValue() {
        double current = parse(getText());
        return Double.isNaN(current) ? value : current;
    }

    public void setDoubleValue(double value) {
        setText(format.format(value));
    }
}
