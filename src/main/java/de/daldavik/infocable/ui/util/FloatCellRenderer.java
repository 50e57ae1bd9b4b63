/*
 * Shows table cell values as text with every '.' replaced by the default locale's decimal
 * separator. The separator is read once in the constructor. The swap happens in the overridden
 * setText, so it applies both to the text set here and to the text the superclass sets while
 * rendering.
 */
package de.daldavik.infocable.ui.util;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows numbers with the decimal separator of the default locale.
 */
public class FloatCellRenderer extends DefaultTableCellRenderer
{

    private static final long serialVersionUID = 5313714195001264250L;

    /**
     * One-character string holding the default locale's decimal separator, read at construction; a
     * later change of default locale does not affect an existing renderer.
     */
    private final String decSep;

    public FloatCellRenderer()
    {
        // Zahlen ohne Tausenderpunkte
        final DecimalFormat DECIMAL_FORMAT = (DecimalFormat) NumberFormat.getInstance();
        DECIMAL_FORMAT.setGroupingUsed(false);

        // Dezimaltrennzeichen
        decSep = String
                .valueOf(DECIMAL_FORMAT.getDecimalFormatSymbols().getDecimalSeparator());
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table,
            final Object value,
            final boolean isSelected,
            final boolean hasFocus,
            final int row,
            final int column)
    {
        // A null cell becomes the empty string; any other value uses its toString form.
        final String st = ((value == null) ? "" : value.toString());
        setText(st);
        // The superclass call also sets the text from the value, which goes through the override
        // below again, so the separator swap applies either way.
        return super.getTableCellRendererComponent(table,
                                                   value,
                                                   isSelected,
                                                   hasFocus,
                                                   row,
                                                   column);
    }

    @Override
    public void setText(final String s)
    {
        // Superclass constructors call setText("") before decSep is assigned; the empty branch
        // keeps that call from reading decSep while it is still null.
        if (s.length() > 0)
        {
            // Every '.' is replaced, e.g. "3.5" becomes "3,5" when the separator is ',', and
            // "1.2.3" becomes "1,2,3"; with a '.' separator the text is unchanged.
            final String floatStr = s.replace('.',
                                              decSep.charAt(0));
            super.setText(floatStr);
        }
        else
            super.setText("");
    }
}
