/*
 * Checked exception raised when area assignment or path creation fails for a scheme.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic;

public class NoValidSchemeFoundException extends Exception {

	private static final long serialVersionUID = -1341892962495337325L;

	public NoValidSchemeFoundException() {
		super();
	}

}
