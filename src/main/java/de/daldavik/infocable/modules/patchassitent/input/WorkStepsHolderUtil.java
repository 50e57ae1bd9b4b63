/*
 * Builds a reduced WorkStepsHolder from a complete one, keeping only the patching work steps of
 * the given ports and the installation work steps of the given instances. Both helpers look up
 * each input in allWorkSteps, skip inputs whose lookup returns null, and keep the order of the
 * input list. The main work step of allWorkSteps is carried over as it is.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepInstallation;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepPatchen;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class WorkStepsHolderUtil {
	
	
	
	/**
	 * portInstances, instances and allWorkSteps must not be null, because the loops and
	 * getMainWorkStep dereference them. Empty lists give empty work step lists.
	 */
	public static WorkStepsHolder createWorkStepHolder(List<PortInstance> portInstances,
														List<Instance> instances,
														WorkStepsHolder allWorkSteps) {

		//Create new WorkStepHolder
		WorkStepsHolder splittedWorkStepHolder = new WorkStepsHolder();
		
		//Collect the WorkSteps of the given ports and instances
		List<WorkStepPatchen> workStepsPatchen = createWorkStepsPatchen(portInstances ,	allWorkSteps, splittedWorkStepHolder);
		splittedWorkStepHolder.setPatchWorkSteps(workStepsPatchen);
		List<WorkStepInstallation> workStepsInstallation = createWorkStepsInstallation(instances, allWorkSteps);
		splittedWorkStepHolder.setMontageWorkSteps(workStepsInstallation);
		
		//Take over the main WorkStep of allWorkSteps
		splittedWorkStepHolder.setWorkStepInstallation(allWorkSteps.getMainWorkStep());		
		
		return splittedWorkStepHolder;
	}

	
	/**
	 * Instances without an installation step are dropped, so three instances with one unmatched
	 * lookup give a list of two steps.
	 */
	private  static List<WorkStepInstallation> createWorkStepsInstallation(List<Instance> instances,
			WorkStepsHolder allWorkSteps) {
		List<WorkStepInstallation> workStepsInstallation = new LinkedList<>();
		for (Instance instance : instances) {
			
			WorkStepInstallation workStepInstallation =  
					allWorkSteps.findWorkStepInstallation(instance);
			
			if(Objects.isNull(workStepInstallation)) {
				continue;
			}
			workStepsInstallation.add(workStepInstallation);
		}
		return workStepsInstallation;
	}

	private static List<WorkStepPatchen> createWorkStepsPatchen(List<PortInstance> portInstances,
						WorkStepsHolder allWorkSteps,
						WorkStepsHolder splittedWorkStepHolder) {
		List<WorkStepPatchen> workStepsPatchen = new LinkedList<>();
		// Ports without a patching step are skipped, so the result can be shorter than
		// portInstances.
		for (PortInstance portInstance : portInstances) {
			
			WorkStepPatchen workStepPatchen = allWorkSteps.findWorkStepPatchen(portInstance);
			if(Objects.isNull(workStepPatchen)) {
				continue;
			}
			workStepsPatchen.add(workStepPatchen);
				
		}
		return workStepsPatchen;
	}

}
