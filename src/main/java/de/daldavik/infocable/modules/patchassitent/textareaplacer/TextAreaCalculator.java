/*
 * Declares the single operation that computes text areas for a component's port nodes.
 */
package de.daldavik.infocable.modules.patchassitent.textareaplacer;

import de.daldavik.infocable.modules.patchassitent.schemecreator.NoValidPatchAssistentSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

public interface TextAreaCalculator<E extends J2DServerPortNode> {

    /**
     * Implementations report failure by throwing NoValidPatchAssistentSchemeFoundException.
     */
    public void calculateTextAreas(SchemaComponent<E> component) throws NoValidPatchAssistentSchemeFoundException;

}
