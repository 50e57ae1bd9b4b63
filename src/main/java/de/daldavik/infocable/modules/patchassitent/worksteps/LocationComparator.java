/*
 * Orders patch work steps: steps whose scheme is a front view come first, then steps are ordered
 * by the bounds of each step's port node. compareAnsicht finds each step's transform group in the
 * components holder and reads its first child as the scheme component, so setComponentsHolder must
 * be called before sorting. Within one view, nodes in the same column are ordered by y from
 * highest to lowest, and all other nodes by x from left to right.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponentHolder;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

public class LocationComparator implements Comparator<WorkStepPatchen> {

	/**
	 * The x distance under which two nodes count as aligned, and the margin taken off a right edge
	 * in the column test.
	 */
	private double tolerance = 0.001;
	private J2DPatchAssistentComponentHolder componentsHolder;

	@Override
	public int compare(WorkStepPatchen workStep1, WorkStepPatchen workStep2) {
		// The view decides first, so position is compared only between steps of the same view.
		int compareAnsicht = compareAnsicht(workStep1, workStep2);
		if(compareAnsicht !=0) {
			return compareAnsicht;
		}
		
		Rectangle2D.Double location1 = (Rectangle2D.Double) workStep1
				.getPatchAssistenNode().getBounds2D(false);
		Rectangle2D.Double location2 = (Rectangle2D.Double) workStep2
				.getPatchAssistenNode().getBounds2D(false);

		// if the port-nodes are in the same column (x-axis) then we sort it by
		// y-axis from top to bottom (so biggest y at top)
		if (portNodesAreInSameColumn(location1, location2)) {
			// The arguments are swapped to get descending order: y 50 sorts before y 20.
			return Double.compare(location2.getY(), location1.getY());
		}

		// sort from left to right
		return Double.compare(location1.getX(), location2.getX());
	}
	

	/**
	 * Returns -1 when only the first step's scheme is a front view, 1 when only the second's is,
	 * and 0 when both views match.
	 */
	private int compareAnsicht(WorkStepPatchen workStep1, WorkStepPatchen workStep2) {
		J2DTransformGroup parent1 = componentsHolder.getJ2dPatchAssistentComponents().get(workStep1);
		J2DTransformGroup parent2 = componentsHolder.getJ2dPatchAssistentComponents().get(workStep2);
		
		J2DPatchAssistentComponent component1 = (J2DPatchAssistentComponent)parent1.getChild(0) ;
		J2DPatchAssistentComponent component2 = (J2DPatchAssistentComponent)parent2.getChild(0);
		
		boolean component1IsVorderansicht = component1.isSchemeForVorderansicht();
		boolean component2IsVorderansicht = component2.isSchemeForVorderansicht();
		
		if(component1IsVorderansicht == component2IsVorderansicht) {
			return 0;
		}
		
		if(component1IsVorderansicht) {
			return -1;
		}else {
			return 1;
		}
	}

	/**
	 * With location1 at x 0 and width 10, a second node at x 5 is in the same column. A node at x
	 * 9.9995 is not, because 9.9995 is greater than 10 minus 0.001.
	 */
	private boolean portNodesAreInSameColumn(Rectangle2D.Double location1,
			Rectangle2D.Double location2) {
		// same x-value (at tolerance)
		if (Math.abs(location1.getX() - location2.getX()) < tolerance) {
			return true;
		}
		// x-value of point1 is between x-value of the rectangle 2 or the other way around (minus tolerance)
		if (location1.getX() >= location2.getX()
				&& location1.getX() <= location2.getMaxX() - tolerance) {
			return true;
		}
		
		if (location2.getX() >= location1.getX()
				&& location2.getX() <= location1.getMaxX() - tolerance) {
			return true;
		}
		
		return false;
	}

	public J2DPatchAssistentComponentHolder getComponentsHolder() {
		return componentsHolder;
	}

	public void setComponentsHolder(
			J2DPatchAssistentComponentHolder componentsHolder) {
		this.componentsHolder = componentsHolder;
	}
}
