/*
 * Tries to build schemes for a component by splitting it into 1, 2 and more inputs, up to the
 * allowed maximum, and returns the first split whose inputs all produce a scheme.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.util.List;

public class SchemeCreatorForMultipleScheme {
	
	private UnsystematicSchemeCreator schemeCreator;
	private InputSplitterForUnsystematicSchemes inputSplitter;
	
	public List<ComponentInput> createSchemes(ComponentInput input) {
		List<ComponentInput> inputs = null;
		for (int i = 1; i <= Constants.MAX_NUMBER_OF_SCHEMES_ALLOWED; i++) {
			inputs = inputSplitter.splitInput(input, i);
			if(createSchemes(inputs))
				return inputs;
		}
		// If no split succeeds, the last split attempted is returned; with a maximum below 1 the
		// result is null.
		return inputs;
	}

	private boolean createSchemes(List<ComponentInput> inputs) {
		boolean schemesCreated = true;
		for(ComponentInput input : inputs) {
			try {
				schemeCreator.createScheme(input);
			} catch (NoValidSchemeFoundException e) {
				schemesCreated = false;
				// The remaining inputs are skipped once one fails, because that whole split is
				// then discarded.
				break;
			}
		}
		return schemesCreated;
	}
	
	public void setSchemeCreator(UnsystematicSchemeCreator schemeCreator) {
		this.schemeCreator = schemeCreator;
	}
	
	public void setInputSplitter(InputSplitterForUnsystematicSchemes inputSplitter) {
		this.inputSplitter = inputSplitter;
	}

}
