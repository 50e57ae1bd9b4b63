/*
 * Builds a row assignment calculator wired to a new optimal calculator, so that
 * calculateRowsForGroups has its delegate set.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.rowassignment;

public class RowAssignmentCalculatorFactory {

	public static RowAssignmentCalculator create() {
		RowAssignmentCalculator rowAssignmentCalculator = new RowAssignmentCalculator();
		OptimalRowAssignementCalculator optimalRowAssignementCalculator = new OptimalRowAssignementCalculator();
		rowAssignmentCalculator.setRowAssignmentCalculatorOptimal(optimalRowAssignementCalculator);
		return rowAssignmentCalculator;
	}

}
