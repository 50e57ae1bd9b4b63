/*
 * Base for reference-editing dialogs that gives subclasses two tools: parsing of text-field
 * numbers with '.' as the decimal separator, and a document filter that checks each edit of a
 * number field against a closed range. The filter never blocks typing. It applies every edit, then
 * gives the field a red border and disables a supplied action while the text is out of range or is
 * not a number.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog;

import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.ribbon.RibbonAction;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public abstract class AbstractReferenceDialog extends Dialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Built from the default locale's format with grouping turned off and the decimal separator
	 * forced to '.', so parsing does not depend on the locale's own separator.
	 */
	private final DecimalFormat decimalForm;
	
	public AbstractReferenceDialog(final Component parent, final String title, final String propertiesDialogKey) {
		super(SwingUtilities.getWindowAncestor(parent), title, propertiesDialogKey);
		decimalForm = (DecimalFormat) NumberFormat.getInstance();
		decimalForm.setGroupingUsed(false);
		final DecimalFormatSymbols dfs = decimalForm.getDecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		decimalForm.setDecimalFormatSymbols(dfs);
	}
	
	/**
	 * Installs the range filter on the given field's document and returns that same field, so the
	 * field can be created inline. The document must be an AbstractDocument. If action is null,
	 * only the border changes.
	 */
	protected JTextField createRestrictedTextField(double min, double max, JTextField tfDistance, RibbonAction action) {
		final AbstractDocument doc = (AbstractDocument)tfDistance.getDocument();
		final DocumentFilter filter = new RestrictedNumberDocumentFilter(min, max, action, tfDistance);
		doc.setDocumentFilter(filter);
		return tfDistance;
	}
	
	protected double getDoubleValue(final JTextField textField) {
		try {
			String txt = textField.getText();
			// Commas are turned into points because locale-formatted text can contain a comma.
			// DecimalFormat.parse reads the longest leading number, so "12.5x" gives 12.5.
			txt = txt.replace(',', '.');
			return decimalForm.parse(txt).doubleValue();
		} 
		catch (final ParseException ex) {
			Logger.getLogger(EditDataDialog.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		// Reached when the text does not start with a number, for example when the field is empty;
		// the value is then 0.0.
		return 0.0;
	}
	
	private class RestrictedNumberDocumentFilter extends DocumentFilter {
	    private final double min, max;
	    /**
	     * Result of the most recent check. It starts true, so a field nobody has edited counts as
	     * valid.
	     */
	    private boolean valid = true;
	    private final RibbonAction action;
	    private final JTextField textField;
	    /**
	     * The border the field had before its first edit. It is captured lazily and restored
	     * whenever the text becomes valid again.
	     */
	    private Border defaultBorder;

	    private RestrictedNumberDocumentFilter(double min, double max, RibbonAction action, JTextField textField) {
			super();
			this.min = min;
			this.max = max;
			this.action = action;
			this.textField = textField;
		}

		public boolean isValid() {
	    	return valid;
		}

		@Override
	    public void insertString(DocumentFilter.FilterBypass fb, int off, String str, AttributeSet attr) throws BadLocationException {
	        // Builds the text as it will look after the insert and checks it before the edit is
	        // applied. For example, "12" plus "." at offset 2 gives "12.". The insert then goes
	        // through whatever the result.
	        String s = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength())).insert(off, str).toString();
	    	valid = test(s);
	        fb.insertString(off, str, attr);
	        handleValid();
	    }

	    @Override
	    public void replace(FilterBypass fb, int off, int len, String str, AttributeSet attr) throws BadLocationException {
	    	// Same pattern as insertString: the prospective text is the old text with the span
	    	// [off, off+len) replaced by str.
	    	final String old = fb.getDocument().getText(0, fb.getDocument().getLength());
	    	final StringBuilder sb = new StringBuilder(old);
	    	sb.replace(off, off + len, str);
	    	valid = test(sb.toString());
	        fb.replace(off, len, str, attr);
	        handleValid();
	    }

	    @Override
	    public void remove(FilterBypass fb, int off, int len) throws BadLocationException {
	    	final String old = fb.getDocument().getText(0, fb.getDocument().getLength());
	    	final StringBuilder sb = new StringBuilder(old);
	    	// Example: deleting all the text leaves "", which fails to parse and marks the field
	    	// invalid.
	    	sb.delete(off, off + len);
	    	valid = test(sb.toString());
	        fb.remove(off, len);
	        handleValid();
	    }
	    
	    /**
	     * Updates the border first, then the action. With a null action, only the border shows
	     * whether the value is valid.
	     */
	    private void handleValid() {
	    	textField.setBorder(getValidBorder());
	    	if (Objects.nonNull(action)) {
	    		action.setEnabled(valid);
	    	}
		}
	    
	    private Border getValidBorder() {
			if (Objects.isNull(defaultBorder)) {
				defaultBorder = textField.getBorder();
			}
			if (valid) {
				return defaultBorder;
			}
			return new LineBorder(Color.red);
		}

		/**
		 * The range is inclusive. With min -360 and max 360, "360" passes and "361" fails. A comma
		 * is read as a decimal point here as well.
		 */
		private boolean test(String val) {
	        try {
	        	val = val.replaceAll(",", ".");
	            double d = Double.parseDouble(val);
	            // a trailing decimal point is accepted while the value is still being typed
	            boolean ok = val.indexOf('.') == val.length()-1 || (( d >= min) && (d <= max));
	            return ok;
	        }
	        catch (NumberFormatException e) { 
	            return false;
	        }
	    }
	}
}
