/*
 * Contract for placing the graphic instance of a patch assistant component.
 */
package de.daldavik.infocable.modules.patchassitent.instanceplacer;

import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;

public interface J2DInstancePlacer {
    public void placeJ2DInstance(J2DPatchAssistentComponent group);
}
