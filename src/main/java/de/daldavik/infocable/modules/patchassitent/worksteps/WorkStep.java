/*
 * Base class for work steps: it holds the patch assistant node shown for the step, whose bounds
 * LocationComparator sorts by, and a done flag that starts as false.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;

public abstract class WorkStep {

	private J2DServerPortNodePatchAssistent patchAssistenNode;
	private boolean workStepIsDone = false;

	public J2DServerPortNodePatchAssistent getPatchAssistenNode() {
		return patchAssistenNode;
	}

	public void setPatchAssistenNode(
			J2DServerPortNodePatchAssistent patchAssistenNode) {
		this.patchAssistenNode = patchAssistenNode;
	}

	public boolean isWorkStepIsDone() {
		return workStepIsDone;
	}

	public void setWorkStepIsDone(boolean workStepIsDone) {
		this.workStepIsDone = workStepIsDone;
	}
}
