/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package de.daldavik.infocable.modules.schema.serverschema;

public class NoValidServerSchemeFoundException extends Exception {

	public NoValidServerSchemeFoundException(String errorMessage) {
		super(errorMessage);
	}

}
