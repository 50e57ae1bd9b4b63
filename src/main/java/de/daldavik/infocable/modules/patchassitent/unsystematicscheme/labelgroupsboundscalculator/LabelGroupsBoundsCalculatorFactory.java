/*
 * Builds a LabelGroupsBoundsCalculator with all four of its collaborators set. They are the area
 * assigner, the row calculator, the nearest-position calculator and the position-in-area
 * calculator. calculateAreas calls each of them, so leaving any one unset would make it fail with
 * a NullPointerException.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.PortGroupToAreaAssigner;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.PortGroupToAreaAssignerFactory;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea.PortGroupMover;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea.PositionInAreaCalculator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.rowassignment.RowAssignmentCalculator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.rowassignment.RowAssignmentCalculatorFactory;

public class LabelGroupsBoundsCalculatorFactory {
	/**
	 * inits the components
	 * @return LabelGroupsBoundsCalculator
	 */
	public static LabelGroupsBoundsCalculator create(){
		LabelGroupsBoundsCalculator labelGroupsCalculator = new LabelGroupsBoundsCalculator();
		PortGroupToAreaAssigner portAreaGroupAssigner = PortGroupToAreaAssignerFactory.create();
		NearestPositionCalculator nearestAreaCalculator = new NearestPositionCalculator();
		labelGroupsCalculator.setNearestAreaCalculator(nearestAreaCalculator);
		labelGroupsCalculator.setAssigner(portAreaGroupAssigner);
		RowAssignmentCalculator rowAssignmentCalculator =RowAssignmentCalculatorFactory.create();
		labelGroupsCalculator.setRowAssignmentCalculator(rowAssignmentCalculator);
		// Every call creates fresh calculator and mover instances. Because of this, two
		// calculators from this factory never share the second-row y values that
		// NearestPositionCalculator keeps in fields.
		PositionInAreaCalculator positionInAreaCalculator = new PositionInAreaCalculator();
		PortGroupMover portGroupMover = new PortGroupMover();
		// The mover is set before the position calculator is handed over, so movePortGroups can
		// use it.
		positionInAreaCalculator.setPortGroupMover(portGroupMover);
		labelGroupsCalculator.setPositionInAreaCalculator(positionInAreaCalculator);
		return labelGroupsCalculator;
	}
}
