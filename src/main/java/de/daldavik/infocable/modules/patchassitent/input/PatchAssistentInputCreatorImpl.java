/*
 * Creates a PatchAssistentInputDummyImpl and sets only the given instance; no work steps holder is
 * set here.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.model.instance.Instance;

public class PatchAssistentInputCreatorImpl implements PatchAssistentInputCreator {

	@Override
	public PatchAssistentInput create(Instance instance) {
		PatchAssistentInput input = new PatchAssistentInputDummyImpl();
		input.setInstance(instance);
		return input;
	}
}
