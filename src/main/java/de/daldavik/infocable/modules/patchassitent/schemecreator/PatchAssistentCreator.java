package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.infocable.modules.schema.serverschema.NoValidServerSchemeFoundException;

/**
 * Either of two checked exceptions can stop the calculation, so implementations may reject the
 * component instead of returning one.
 */
public interface PatchAssistentCreator {

    /**
     * @param j2DPatchAssistantMolecule the component to calculate the component group for
     * @return the calculated component
     */
    public J2DPatchAssistentComponent calculateComponentGroup(J2DPatchAssistentComponent j2DPatchAssistantMolecule) throws NoValidServerSchemeFoundException, NoValidPatchAssistentSchemeFoundException;

}
