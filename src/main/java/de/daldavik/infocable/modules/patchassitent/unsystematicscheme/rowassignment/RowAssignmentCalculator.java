/*
 * Passes a component input to the optimal row calculator, which assigns each port group of the top
 * and bottom areas to row 1 or 2.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.rowassignment;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.NoValidAssignmentFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

public class RowAssignmentCalculator {

	private OptimalRowAssignementCalculator rowAssignmentCalculatorOptimal;

	public void calculateRowsForGroups(ComponentInput input) throws NoValidAssignmentFoundException {
		// The input has to be set before calculating, because the validity check reads the view
		// width from it.
		rowAssignmentCalculatorOptimal.setInput(input);
		rowAssignmentCalculatorOptimal.calculateRowAssignment(input.getPortGroups());
	}

	public void setRowAssignmentCalculatorOptimal(OptimalRowAssignementCalculator rowAssignmentCalculatorOptimal) {
		this.rowAssignmentCalculatorOptimal = rowAssignmentCalculatorOptimal;
	}

}
