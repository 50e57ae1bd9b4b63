/*
 * Sorts a holder's patch steps and installation steps in place, each list with its own location
 * comparator that is given the component holder before sorting starts.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponentHolder;

import java.util.Collections;
import java.util.List;

public class WorkStepSorter {

    public WorkStepSorter() {
    }

    public void sortWorkSteps(WorkStepsHolder workSteps,J2DInstance topInstance,J2DPatchAssistentComponentHolder components) {

        List<WorkStepPatchen> workStepsPatchen = workSteps.getPatchWorkSteps();
        List<WorkStepInstallation> workStepsMontage = workSteps.getMontageWorkSteps();

        LocationComparator comparatorPatchen = new LocationComparator();
        comparatorPatchen.setComponentsHolder(components);
        
        // The holder returns its own list rather than a copy, so the sort reorders the holder's
        // steps directly; sort before getNextPatchWorkStep creates its iterator.
        Collections.sort(workStepsPatchen, comparatorPatchen);

        LocationComparatorMontage comparatorMontage = new LocationComparatorMontage();
        comparatorMontage.setComponentsHolder(components);
        
        Collections.sort(workStepsMontage, comparatorMontage);

    }

}
