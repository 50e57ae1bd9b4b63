/*
 * Swing document filter that checks, on each edit, whether the field text parses as a number at or
 * above a settable minimum. Every remove, insert or replace runs the test, which notifies the
 * registered listeners and stores the result; the filter then switches the text field's border
 * between its original one and a red line. Commas are accepted as decimal separators. Callers set
 * the minimum and add listeners, then install the filter on the field's AbstractDocument.
 */
package de.daldavik.infocable.modules.route.cable.ui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Die Klasse {@link RestrictedNumberDocumentFilter} wurde eingef&uuml;hrt, um eine Texteingabe auf Gleitkommazahlen zu beschr&auml;nken.
 */
public class RestrictedNumberDocumentFilter extends DocumentFilter {
	
	/**
	 * Receives the result of every validation, valid or not, not only changes of the result.
	 */
	public interface RestrictedNumberDocumentListener {
		void validation(boolean isValid);
	}

	/**
	 * Instanziert ein neues {@link RestrictedNumberDocumentFilter}.
	 * @param tf Textfeld
	 */
	public RestrictedNumberDocumentFilter(JTextField tf) {
		this.textField = tf;
	}

	/**
	 * Setzt die Sollwert-Vorgabe
	 * @param min Minimalwert (L&auml;nge)
	 */
	public void setMinimum(double min) {
		this.min = min;
	}
	
	/**
	 * Liefert den Sollwert
	 * @return Minimalwert (L&auml;nge)
	 */
	public double getMinimum() {
		return this.min;
	}

	/**
	 * Liefert zur&uuml;ck, ob der neue Wert &uuml;ber oder gleich dem Sollwert ist
	 * @return 'true', falls ja
	 */
	public boolean isValid() {
		return this.valid;
	}
	
	@Override
	public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
		// The removal is applied first, so the test sees the remaining text; deleting everything
		// leaves an empty string, which fails to parse and counts as invalid.
		super.remove(fb, offset, length);
		String s = fb.getDocument().getText(0, fb.getDocument().getLength());
		this.valid = test(s);
		colorTextField();
	}

	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int off, String str, AttributeSet attr) throws BadLocationException {
		String s = fb.getDocument().getText(0, fb.getDocument().getLength());
		this.valid = test(s);
		fb.insertString(off, str, attr);
		colorTextField();
	}
	
	@Override
	public void replace(DocumentFilter.FilterBypass fb, int off, int len, String str, AttributeSet attr) throws BadLocationException {
		// The resulting text is built in a copy before the document changes, so listeners learn
		// the outcome while the old text is still shown; for example, replacing "1" at offset 0,
		// length 1, with "2.5" tests "2.5".
		String old = fb.getDocument().getText(0, fb.getDocument().getLength());
		StringBuilder sb = new StringBuilder(old);
		sb.replace(off, off + len, str);
		this.valid = test(sb.toString());
		fb.replace(off, len, str, attr);
		colorTextField();
	}
	
	private void colorTextField() {
		this.textField.setBorder(getValidBorder());
	}
	
	private Border getValidBorder() {
		// The field's border at the first validation is kept as the valid look, so later edits
		// restore that border instead of treating the red one as the default.
		if(Objects.isNull(this.defaultBorder)) {
			this.defaultBorder = this.textField.getBorder();
		}
		if(this.valid) {
			return this.defaultBorder;
		} else {
			return new LineBorder(Color.red);
		}
	}

	/**
	 * Test, ob ein String als Zahl interpretiert werden kann und gr&ouml;&szlig;er oder gleich Min. ist.
	 * @return boolean
	 */
	private boolean test(String val) {
		boolean isValid = false;
		try {
			// Commas become dots, so "12,5" is tested as 12.5; an empty or non-numeric string
			// throws, and the result stays false.
			val = val.replaceAll(",", ".");
			double d = Double.parseDouble(val);
			isValid = d >= this.min;
		} catch(NumberFormatException ignore) {
			// isValid bereits false
		}
		fireValidation(isValid);
		return isValid;
	}
	
	public void addRestrictedNumberDocumentListener(RestrictedNumberDocumentListener l) {
		// The list is created on the first registration, and a listener that is already present is
		// not added twice.
		if(!this.validationListener.isPresent()) {
			this.validationListener = Optional.of(new ArrayList<>(2));
		}
		this.validationListener.ifPresent(ll -> {
			if(!ll.contains(l)) {
				ll.add(l);
			}
		});
	}
	
	public void removeRestrictedNumberDocumentListener(RestrictedNumberDocumentListener l) {
		this.validationListener.ifPresent(ll -> ll.remove(l));
	}
	
	private void fireValidation(boolean isValid) {
		this.validationListener.ifPresent(ll -> {
			// Listeners are called over an array copy, so a listener may add or remove listeners
			// while it is being notified.
			RestrictedNumberDocumentListener[] lll = ll.toArray(new RestrictedNumberDocumentListener[ll.size()]);
			for(RestrictedNumberDocumentListener l : lll) {
				l.validation(isValid);
			}
		});
	}

	private final JTextField textField;
	private Border defaultBorder;
	/**
	 * Double.MIN_VALUE is the smallest positive double, so until setMinimum is called, zero and
	 * negative numbers fail the test.
	 */
	private double min = Double.MIN_VALUE;
	/**
	 * Starts true, so the field keeps its default border until the first edit.
	 */
	private boolean valid = true;
	private Optional<Collection<RestrictedNumberDocumentListener>> validationListener = Optional.empty();
}
