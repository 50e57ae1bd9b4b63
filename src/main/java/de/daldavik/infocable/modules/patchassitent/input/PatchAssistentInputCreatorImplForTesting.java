/*
 * Builds patch assistant input from fixed literal objects. create sets the given instance and an
 * EXCHANGE work steps holder that holds only an installation step. createWorkSteps fills a given
 * holder: it keeps its main step or builds the literal one, empties the montage steps and adds one
 * patch step per occupied port of the instance. Every patch step is named from the static counter,
 * which all instances and calls share.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepInstallation;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepPatchen;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.PortInstanceUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Diese Klasse erzeugt Input aus Dummies
 *
 */
public class PatchAssistentInputCreatorImplForTesting implements PatchAssistentInputCreator {

	/**
	 * Numbering for generated patch steps; each createWorkStepPatchen call uses the current value
	 * and then increments it.
	 */
	static int count = 0;

	@Override
	public PatchAssistentInput create(Instance instance) {
		PatchAssistentInput input = new PatchAssistentInputDummyImpl();
		input.setInstance(instance);
		input.setWorkStepsHolder(createWorkStepHolderExchange());
		return input;
	}

	/**
	 * Only the installation step is set; patch and montage steps stay unset until createWorkSteps
	 * runs.
	 */
	private WorkStepsHolder createWorkStepHolderExchange() {
		WorkStepsHolder workStepHolder = new WorkStepsHolder();
		workStepHolder.setActionType(PatchAssistentInput.PatchAssistentActionType.EXCHANGE);
		// Schritte im Exchange
		workStepHolder.setWorkStepInstallation(createWorkStepInstallation());
		return workStepHolder;
	}
	
	private WorkStepInstallation createWorkStepInstallation() {
		WorkStepInstallation workStep = new WorkStepInstallation();
		workStep.setBuilding(new Building(-1, "ABC-4711", null));
		workStep.setFloor(new Floor(-1, -1, -1, "01", null, "", 0.0));
		workStep.setRack(new Instance(-1, "3_0302", null));
		workStep.setCarrierComponent(new Instance(-1, "ModularSwitch_12345a", null));
		workStep.setSlot(new SlotInstance(-1, "3", true, null, null));
		workStep.setDescriptionOfWorkStep("Alte Komonente entschalten und ersetzen");
		workStep.setComponent(new Instance(-1, "Komponente_987654321", null));
		
		return workStep;
	}

	public void createWorkSteps(Instance instance, WorkStepsHolder workStepHolder) {
		// An existing main step is kept; only when it is null is the literal installation step
		// built, and either one is set back.
		WorkStepInstallation workStepInstallation = workStepHolder.getMainWorkStep();
		if(workStepInstallation == null) {
			workStepInstallation = createWorkStepInstallation();
		}
		workStepHolder.setWorkStepInstallation(workStepInstallation);
		// Montage steps are replaced by an empty list on every call, dropping any earlier ones.
		workStepHolder.setMontageWorkSteps(new LinkedList<>());
		List<WorkStepPatchen> workSteps = createAllWorkStepsPatchen(instance);
		workStepHolder.setPatchWorkSteps(workSteps);

	}

	private List<WorkStepPatchen> createAllWorkStepsPatchen(Instance instance) {
		// The raw cast requires getPortInstances to return a List; any other Collection throws
		// ClassCastException.
		List<PortInstance> portInstances = (List) instance.getPortInstances();
		List<WorkStepPatchen> workSteps = new LinkedList<>();
		for (PortInstance node : portInstances) {
			// The step is built, and count advanced, before the occupancy check, so free ports use
			// up numbers: with ports free, occupied, the kept step is "1-DST".
			WorkStepPatchen workStepPatchen = createWorkStepPatchen(node);
			node.getPortOccupy();
			if(PortInstanceUtil.isOccupied(node)) {
				workSteps.add(workStepPatchen);
			}
		}
		return workSteps;
	}

	private WorkStepPatchen createWorkStepPatchen(PortInstance node) {
		WorkStepPatchen workStep = new WorkStepPatchen();
		String nameOfNode = node.getName();
		// The port's own name is replaced by the counter text, e.g. count 3 gives "3-DST".
		nameOfNode = "" + count + "-DST";
		count++;
		workStep.setPort(node);
		PortInstance counter = new PortInstance(-1);
		counter.setName("" + nameOfNode);
		workStep.setCounterPartPort(counter);
		// The patch cable name has a leading space (" 3-DST"), unlike the counterpart port and
		// component names ("3-DST").
		Instance patch = new Instance(-1, " " + nameOfNode, null);
		workStep.setPatchcable(patch);
		Instance counterPart = new Instance(-1, "" + nameOfNode, null);
		workStep.setCounterPartComponent(counterPart);
		return workStep;
	}	
}
