/*
 * Validates a text field's content as a signal path name on every edit. Insertions and
 * replacements are applied only if the resulting text is non-empty and at most maxSize characters
 * long, while removals are always applied and checked afterwards. Each check updates the valid
 * flag and notifies registered listeners, and the field gets a red line border when invalid or its
 * original border when valid.
 */
package de.daldavik.infocable.modules.connections.connect.view;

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
 * A document filter for a signal path name.
 * The length and validity will be checked.
 */

public class SwgNameFilter extends DocumentFilter {
	
	 private final JTextField textField;
	 private final int maxSize;
	 /**
	  * Result of the last test, including a test for an edit that was then rejected; starts true.
	  */
	 private boolean valid = true;
	 /**
	  * Captured lazily from the text field the first time a border is chosen, so the field's
	  * original border can be restored.
	  */
	 private Border defaultBorder;
	 private Optional<Collection<SignalpathNameValidationListener>> validationListener = Optional.empty();
	 
	 public SwgNameFilter(JTextField textField, int maxSize) {
		 this.textField = textField;
		 this.maxSize = maxSize;
	 }
	 
	 @Override
	 public void insertString(FilterBypass fb, int offs, String str, AttributeSet attrs) throws BadLocationException {
		 // Builds the text as it would be after the insert; with maxSize 5 and text ABCDE,
		 // inserting F gives length 6, so nothing is inserted and the border turns red.
		 String s = fb.getDocument().getText(0, fb.getDocument().getLength());
		 StringBuilder sb = new StringBuilder(s);
		 sb.insert(offs, str);
		 valid = test(sb.toString());
		 if (valid) {
			 super.insertString(fb, offs, str, attrs);
		 }
		 colorTextField();
	 } 
	
	 @Override
	 public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet attrs) throws BadLocationException {
		 String old = fb.getDocument().getText(0, fb.getDocument().getLength());
		 StringBuilder sb = new StringBuilder(old);
		 sb.replace(offs, offs + length, str);
		 valid = test(sb.toString());
		 if (valid) {
			 super.replace(fb, offs, length, str, attrs);
		 }
		 colorTextField();
	 }
	 
	 @Override
	 public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		 // Removal is never blocked; clearing the field leaves an empty, invalid text with a red
		 // border.
		 super.remove(fb, offset, length);
		 String s = fb.getDocument().getText(0, fb.getDocument().getLength());
		 valid = test(s);
		 colorTextField();
	 }

	 public boolean isValid() {
		 return valid;
	 }
	 
	private boolean test(String val) {
		// Listeners are notified on every test, also for edits that are then rejected.
		boolean isValid = !val.isEmpty() && val.length() <= maxSize; 
		fireValidation(isValid);
		return isValid; 
	}
	 
	private void colorTextField() {    
		textField.setBorder(getValidBorder()); 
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
	
	public void addSignalpathNameValidationListener(SignalpathNameValidationListener l) {
		// The list is created on first registration; adding the same listener twice keeps only one
		// entry.
		if (!validationListener.isPresent()) {
			validationListener = Optional.of(new ArrayList<>(2));
		}
		validationListener.ifPresent(ll -> {
			if (!ll.contains(l)) {
				ll.add(l);
			}
		});
	}
	
	public void removeSignalpathNameValidationListener(SignalpathNameValidationListener l) {
		validationListener.ifPresent(ll -> ll.remove(l)); 
	}
	
	private void fireValidation(boolean isValid) {
		validationListener.ifPresent(ll -> {
			// Iterates over a copy so a listener may add or remove listeners while being notified.
			SignalpathNameValidationListener[] arr = ll.toArray(new SignalpathNameValidationListener[ll.size()]);
			for (SignalpathNameValidationListener l : arr) {
				l.validation(isValid);
			}
		});
	}
	
	public interface SignalpathNameValidationListener {
		void validation(boolean isValid);
	}
}
