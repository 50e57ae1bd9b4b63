/*
 * Assembles a multi-scheme creator with a new input splitter and a scheme creator from its
 * factory, so both collaborators are set before createSchemes runs.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic;

public class SchemeCreatorForMultipleSchemeFactory {

	public static SchemeCreatorForMultipleScheme create() {
		SchemeCreatorForMultipleScheme schemeCreatorForMultipleScheme = new SchemeCreatorForMultipleScheme();
		schemeCreatorForMultipleScheme.setInputSplitter(new InputSplitterForUnsystematicSchemes());
		schemeCreatorForMultipleScheme.setSchemeCreator(UnsystematicSchemeCreatorFactory.create());
		return schemeCreatorForMultipleScheme;
	}

}
