/*
 * Declares the mutable input state of the patch assistant. It covers the affected instance and its
 * J2DInstance, the project, contact, status and work steps holder, and lists of ports, wire ports,
 * patches and instances. It also holds a parent lookup per instance, port groups, and port rows
 * and columns keyed by J2DPortInstance. Nested enums fix the action type, the graphical layout
 * type and the RISP characteristic. It has only abstract methods, so how each value is stored or
 * derived depends on the implementing class.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PatchAssistentInput {
	Instance getInstance();

	String getVorgangsnummer();

	String getComponentName();

	PatchAssistentActionType getActionType();

	Contact getContact();

	void setContact(Contact contact);

	String getDate();

	Project getProject();

	void setProject(Project project);

	List<PortInstance> getAllPorts();

	void setAllPorts(List<PortInstance> allPorts);

	List<PortInstance> getAllWirePorts();

	void setAllWirePorts(List<PortInstance> allWirePorts);

	/**
	 * The getter returns a Collection but the setter takes a List, so callers can't assume the
	 * returned value is a List.
	 */
	Collection<Instance> getAllPatches();

	void setAllPatches(List<Instance> allPatches);

	List<Instance> getAllInstances();

	void setAllInstances(List<Instance> allInstances);

	void setInstance(Instance instance);

	void setTypeOfEditing(PatchAssistentActionType action);

	void setStatus(Status status);

	Status getStatus();

	WorkStepsHolder getWorkStepsHolder();

	void setWorkStepsHolder(WorkStepsHolder workStepHolder);

	J2DInstance getJ2DInstance();

	void setJ2DInstance(J2DInstance j2dInstance);

	/**
	 * These three methods form a lookup from an instance to its parent instance that can be read,
	 * set and removed per instance.
	 */
	Instance getParentInstance(Instance instance);

	void setParentInstance(Instance inst, Instance parentInst);

	void removeParentInstance(Instance inst);

	PatchAssistentComponentType getGraphicalComponentType();

	void setGraphicalComponentType(PatchAssistentComponentType type);

	void setRispCharacteristic(RispCharacteristic rispCharacteristic);

	RispCharacteristic getRispCharacteristic();

	public void setPortGroups(List<AnalyzedPortGroup> portGroups);

	List<AnalyzedPortGroup> getPortGroups();

	/**
	 * Counts are returned as long, separately from the row and column maps below.
	 */
	long getNumberOfPortRows();

	long getNumberOfPortColumns();

	Map<J2DPortInstance, List<J2DPortInstance>> getPortRows();

	void setPortRows(Map<J2DPortInstance, List<J2DPortInstance>> mapOfPortRows);

	Map<J2DPortInstance, List<J2DPortInstance>> getPortColumns();

	void setPortColumns(Map<J2DPortInstance, List<J2DPortInstance>> mapOfPortColumns);

	/**
	 * The testing creator builds its work steps holder with EXCHANGE.
	 */
	public enum PatchAssistentActionType {
		NONE, INSTALL, EXCHANGE
	}

	public enum PatchAssistentComponentType {
		HORIZONTAL, VERTICAL, UNSYSTEMATIC
	}

	public enum RispCharacteristic {
		// Systemlänge bei RISP Komponenten kann 1 oder 2 HE sein
		UNDEFINED, ONE, TWO
	}

	J2DInstance getJ2DInstanceOfPatchAssistentAction();

	void setJ2DInstanceOfPatchAssistentAction(J2DInstance j2dInstance);

}
