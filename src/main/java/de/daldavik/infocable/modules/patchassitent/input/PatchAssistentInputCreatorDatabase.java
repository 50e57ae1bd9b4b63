/*
 * Builds the input of a patch assistant job for one component from the database. create first
 * makes sure the component sits below a rack. It then fills the input with the project, the
 * carrier and the ports, plus a work-steps holder whose installation step names the component, its
 * carrier and its rack. createWorkStepsPatchen turns every patch-cabled connection at those ports
 * into a patch step. Any SQLException from these lookups is rethrown as IllegalStateException, so
 * callers see no checked exception.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.connect.PpvPatchCableMethods;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.Rack;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.database.DatabaseMethodsPatchAssistent;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepInstallation;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepPatchen;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Erzeugt den Input eines Arbeitsauftrags aus der Datenbank: die Komponente mit ihren Ports, ihrem
 * Träger und ihrem Rack als Hauptarbeitsschritt, und einen Patch-Arbeitsschritt für jede mit einem
 * Patchkabel gepatchte Port-Port-Verbindung der Planung an ihren Ports.
 */
public class PatchAssistentInputCreatorDatabase implements PatchAssistentInputCreator {

	private final IfcaDatabase database;
	private final PatchAssistentInput.PatchAssistentActionType actionType;

	public PatchAssistentInputCreatorDatabase(IfcaDatabase database, PatchAssistentInput.PatchAssistentActionType actionType) {
		this.database = database;
		this.actionType = actionType;
	}

	/**
	 * @throws IllegalArgumentException if the instance is not installed in a rack
	 * @throws IllegalStateException if the database fails
	 */
	@Override
	public PatchAssistentInput create(Instance instance) {
		try {
			if (!isInRack(instance)) {
				// The exception message carries only the instance name.
				throw new IllegalArgumentException(instance.getName());
			}
			Instance parent = InstanceHierarchyMethods.getInstance(database).getParentInstance(instance);
			PatchAssistentInput input = new InputParameters();
			input.setInstance(instance);
			input.setTypeOfEditing(actionType);
			input.setProject(database.getProject());
			input.setParentInstance(instance, parent);
			// The ports are copied into a new list. The same list goes into the input and feeds
			// the patch steps below.
			List<PortInstance> ports = new ArrayList<>(PortInstanceMethods.getInstance(database).getInstancePortInstances(instance));
			input.setAllPorts(ports);

			WorkStepsHolder workStepsHolder = new WorkStepsHolder();
			workStepsHolder.setActionType(actionType);
			WorkStepInstallation mainWorkStep = new WorkStepInstallation();
			mainWorkStep.setComponent(instance);
			mainWorkStep.setCarrierComponent(parent);
			mainWorkStep.setRack(DatabaseMethodsPatchAssistent.getRackOfPort(instance, database));
			workStepsHolder.setWorkStepInstallation(mainWorkStep);
			// Montage steps start as an empty list; this creator never adds any.
			workStepsHolder.setMontageWorkSteps(new LinkedList<>());
			workStepsHolder.setPatchWorkSteps(createWorkStepsPatchen(ports));
			input.setWorkStepsHolder(workStepsHolder);
			return input;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Die Kette der Träger endet an einer Instanz, die ihr eigener Träger ist.
	 */
	private boolean isInRack(Instance instance) throws SQLException {
		Instance current = instance;
		// Walks up the carrier chain until an instance whose catalog object is a Rack. The
		// instance itself counts, so a rack passed in returns true at once. For example, a port
		// panel in a shelf in a rack takes two steps up.
		while (!(current.getCatalogObject() instanceof Rack)) {
			Instance parent = InstanceHierarchyMethods.getInstance(database).getParentInstance(current);
			// Ids are compared rather than objects. Without this check the walk would never end on
			// a chain that has no rack.
			if (parent.getId() == current.getId()) {
				return false;
			}
			current = parent;
		}
		return true;
	}

	/**
	 * Eine Verbindung ohne Patchkabel (Kabel, interne Verbindung) ergibt keinen Arbeitsschritt.
	 */
	private List<WorkStepPatchen> createWorkStepsPatchen(List<PortInstance> ports) throws SQLException {
		List<WorkStepPatchen> workSteps = new LinkedList<>();
		// If both ends of a connection are ports of this component, the connection is met once
		// from each port and yields two steps.
		for (PortInstance port : ports) {
			for (Ppv ppv : PpvMethods.getInstance(database).getPpvsFromPortInstance(port)) {
				Instance patchcable = PpvPatchCableMethods.getInstance(database).getPatchCableFromPpv(ppv);
				if (patchcable == null) {
					continue;
				}
				Map.Entry<PortInstance, PortInstance> ends = PortInstanceMethods.getInstance(database).getPpvPortInstances(ppv);
				// The two ends come back as a pair in no fixed order, so the end that is not the
				// current port is taken as the counterpart. For ends (A, B), port B gets A and
				// port A gets B.
				PortInstance counterPartPort = port.equals(ends.getKey()) ? ends.getValue() : ends.getKey();
				WorkStepPatchen workStep = new WorkStepPatchen();
				workStep.setPort(port);
				workStep.setPatchcable(patchcable);
				workStep.setCounterPartPort(counterPartPort);
				workStep.setCounterPartComponent(counterPartPort.getParentInstance());
				// A counterpart component outside any rack leaves the counterpart rack unset
				// instead of failing the whole job.
				if (isInRack(counterPartPort.getParentInstance())) {
					workStep.setCounterPartRack(DatabaseMethodsPatchAssistent.getRackOfPort(counterPartPort.getParentInstance(), database));
				}
				workStep.setSignalpaths(SignalPathMethods.getInstance(database).getSignalPathsFromPpv(ppv));
				workSteps.add(workStep);
			}
		}
		return workSteps;
	}
}
