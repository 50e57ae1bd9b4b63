package de.daldavik.infocable.modules.patchassitent.boundscalculator;

import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;

import java.awt.geom.Rectangle2D;

/**
 * Calculates the bounds for the patch assistant panel: the size of the scheme view and the size of
 * the port area.
 */
public interface BoundsForPatchAssistentCalculator  {

    /**
     * berechne die Boundary-Objekte für das Patch Assistent Panel.
     * Das eine gibt die Größe der Darstellung des Schemas an,
     * das andere die Größe der Port-Area.
     *
     * @param patchAssistentGroup
     * @return Boundary-Objekt
     */
    BoundsForPatchAssistent calculateBounds(J2DPatchAssistentComponent patchAssistentGroup);


    /**
     * Berechnet die Größe der Port-Area.
     *
     * @param patchAssistentGroup
     * @return Boundary-Objekt
     */
    Rectangle2D.Double calculateBoundsOfPortArea(J2DPatchAssistentComponent patchAssistentGroup);


}
