/*
 * Builds a scheme creator wired with a new input creator; only that dependency is set, so the
 * preparer has to be supplied through setPreparer before calculateScheme runs.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

public class PatchAssistentSchemeCreatorUnsystematicFactory {
	
	public static PatchAssistentSchemeCreatorUnsystematic create() {
		PatchAssistentSchemeCreatorUnsystematic schemeCreator = new PatchAssistentSchemeCreatorUnsystematic();
		InputCreatorForUnsystematicScheme inputCreator = new InputCreatorForUnsystematicScheme();
		schemeCreator.setInputCreatorForUnsystematicScheme(inputCreator);
		return schemeCreator;
	}

}
