/*
 * Document filter that marks a prefix valid only when the resulting text contains a non-whitespace
 * character. Every edit is applied even when it makes the text invalid; the edit is only flagged.
 * Insert and replace compute the resulting text before applying the change, while remove applies
 * the change first and then reads the document.
 */
package de.daldavik.infocable.modules.namenreservierung.ui.add;

import de.daldavik.cafm.ui.text.GueltigkeitDocumentFilter;

import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class NamenReservierungsPrefixDocumentFilter extends GueltigkeitDocumentFilter implements Predicate<String> {

	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int off, String str, AttributeSet attr) throws BadLocationException {
		String textValue = fb.getDocument().getText(0, fb.getDocument().getLength());
		StringBuilder stringBuilder = new StringBuilder(textValue);
		// A null string inserts nothing, so validity is judged on the current text.
		if (str != null)
			stringBuilder.insert(off, str);
		setzeGueltig(test(stringBuilder.toString()));
		fb.insertString(off, str, attr);
	}

	@Override
	public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
		fb.remove(offset, length);
		String textValue = fb.getDocument().getText(0, fb.getDocument().getLength());
		setzeGueltig(test(textValue));
	}

	@Override
	public void replace(DocumentFilter.FilterBypass fb, int off, int len, String str, AttributeSet attr) throws BadLocationException {
		String oldTextValue = fb.getDocument().getText(0, fb.getDocument().getLength());
		StringBuilder stringBuilder = new StringBuilder(oldTextValue);
		// The replaced range runs from off up to off + len, matching what fb.replace will change.
		stringBuilder.replace(off, off + len, str);
		setzeGueltig(test(stringBuilder.toString()));
		fb.replace(off, len, str, attr);
	}

	@Override
	public boolean test(String stringValue) {
		// For example, "  " is invalid and " A" is valid; null is invalid.
		return Optional.ofNullable(stringValue).filter(string -> string.trim().length() > 0).isPresent();
	}
}
