/*
 * Builds a PatchAssistentInput for a given Instance.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.model.instance.Instance;

public interface PatchAssistentInputCreator {

	PatchAssistentInput create(Instance instance);
}
