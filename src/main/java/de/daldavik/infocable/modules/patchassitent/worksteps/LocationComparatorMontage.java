package de.daldavik.infocable.modules.patchassitent.worksteps;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponentHolder;
import de.daldavik.infocable.modules.patchassitent.util.J2DInstanceFinder;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/**
 * Orders installation steps: front-view first, then by the bounds of the component's scene node:
 * top-down within a column, left to right otherwise. Needs componentsHolder set before use.
 */
public class LocationComparatorMontage implements Comparator<WorkStepInstallation> {

	private double tolerance = 0.001;
	private J2DPatchAssistentComponentHolder componentsHolder;

	@Override
	public int compare(WorkStepInstallation workStep1, WorkStepInstallation workStep2) {
		
		// Each step must be mapped in the holder to a J2DTransformGroup whose child 0 is the
		// J2DPatchAssistentComponent. Otherwise a NullPointerException or ClassCastException is
		// thrown.
		J2DTransformGroup parent1 = componentsHolder.getJ2dPatchAssistentComponents().get(workStep1);
		J2DTransformGroup parent2 = componentsHolder.getJ2dPatchAssistentComponents().get(workStep2);
		
		J2DPatchAssistentComponent component1 = (J2DPatchAssistentComponent)parent1.getChild(0) ;
		J2DPatchAssistentComponent component2 = (J2DPatchAssistentComponent)parent2.getChild(0);
		
		boolean component1IsVorderansicht = component1.isSchemeForVorderansicht();
		boolean component2IsVorderansicht = component2.isSchemeForVorderansicht();
		
		int compareAnsicht = compareAnsicht(component1IsVorderansicht, component2IsVorderansicht);
		if(compareAnsicht !=0) {
			return compareAnsicht;
		}
		
		
		Instance instance1 = workStep1.getComponent();
		Instance instance2 = workStep2.getComponent();
		
		
		Rectangle2D.Double location1 = calculateBoundsOfInstance(instance1, component1);
		Rectangle2D.Double location2 =  calculateBoundsOfInstance(instance2, component2);

		// if the instance-nodes are in the same column (x-axis) then we sort it by
		// y-axis from top to bottom (so biggest y at top)
		if (instanceNodesAreInSameColumn(calculateColumn(location1, component1IsVorderansicht),
				calculateColumn(location2, component2IsVorderansicht))) {
			// Compares maxY rather than y, so in a column the node whose top edge is higher comes
			// first; nodes at the same height go from left to right.
			int compareHeight = Double.compare(location2.getMaxY(), location1.getMaxY());
			if (compareHeight != 0) {
				return compareHeight;
			}
		}

		// sort from left to right
		return Double.compare(location1.getX(), location2.getX());
	}
	
	private int compareAnsicht(boolean component1IsVorderansicht, boolean component2IsVorderansicht) {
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
	 * The instance must be present under the component. If findJ2DInstance returns null,
	 * getBounds2D throws NullPointerException.
	 */
	private Rectangle2D.Double calculateBoundsOfInstance(Instance instance, J2DPatchAssistentComponent component ) {
		J2DInstance j2dinstance = J2DInstanceFinder.findJ2DInstance(component, instance);
		return (Rectangle2D.Double) j2dinstance.getBounds2D(false);
	}

	/**
	 * The column of a node reaches over the nodes of all installation steps of the holder's input
	 * in the same view that overlap it, directly or through other nodes, so that all of them lie in
	 * one column whichever two of them are compared.
	 */
	private Rectangle2D.Double calculateColumn(Rectangle2D.Double location, boolean vorderansicht) {
		Rectangle2D.Double column = (Rectangle2D.Double) location.clone();
		boolean grown = true;
		while (grown) {
			grown = false;
			for (WorkStepInstallation workStep : componentsHolder.getPatchAssistentInput()
					.getWorkStepsHolder().getMontageWorkSteps()) {
				J2DPatchAssistentComponent component = (J2DPatchAssistentComponent) componentsHolder
						.getJ2dPatchAssistentComponents().get(workStep).getChild(0);
				Rectangle2D.Double bounds = calculateBoundsOfInstance(workStep.getComponent(), component);
				if (component.isSchemeForVorderansicht() == vorderansicht && instanceNodesAreInSameColumn(column, bounds)
						&& (bounds.getX() < column.getX() || bounds.getMaxX() > column.getMaxX())) {
					column.add(bounds);
					grown = true;
				}
			}
		}
		return column;
	}

	/**
	 * Same column rule as in LocationComparator: an overlap test, applied here to whole columns.
	 */
	private boolean instanceNodesAreInSameColumn(Rectangle2D.Double bounds1,
			Rectangle2D.Double bounds2) {
		// same x-value (at tolerance)
		if (Math.abs(bounds1.getX() - bounds2.getX()) < tolerance) {
			return true;
		}
		// x-value of point1 is between x-value of the rectangle 2 or the other way around (minus tolerance)
		if (bounds1.getX() >= bounds2.getX()
				&& bounds1.getX() <= bounds2.getMaxX() - tolerance) {
			return true;
		}
		
		if (bounds2.getX() >= bounds1.getX()
				&& bounds2.getX() <= bounds1.getMaxX() - tolerance) {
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
