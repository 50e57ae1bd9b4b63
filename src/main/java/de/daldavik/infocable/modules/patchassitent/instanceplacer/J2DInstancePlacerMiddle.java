/*
 * Placer variant whose private helper derives a mounting point by copying a translation point and
 * scaling all three coordinates to one hundredth.
 */
package de.daldavik.infocable.modules.patchassitent.instanceplacer;

import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;

import javax.vecmath.Point3d;

public class J2DInstancePlacerMiddle implements J2DInstancePlacer {

    @Override
    public void placeJ2DInstance(J2DPatchAssistentComponent patchAssistentGroup) {
        patchAssistentGroup.getJ2dinstance();
    }

    /**
     * For example (250, 100, 0) becomes (2.5, 1, 0).
     */
    private Point3d calculateNewMountingPoint(Point3d newTranslationPoint) {
        Point3d newMountingPoint = new Point3d(newTranslationPoint);
        newMountingPoint.scale(0.01);
        return newMountingPoint;
    }
}
