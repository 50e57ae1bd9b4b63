/*
 * Reports whether a patch-assistant port node already has a work step assigned; a null node throws
 * instead of returning false.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;

import java.util.Objects;

public class WorkStepUtil {

    public static boolean hasAWorkStep(J2DServerPortNodePatchAssistent node) {
        if (Objects.isNull(node.getWorkStep())) {
            return false;
        }

        return true;
    }

}
