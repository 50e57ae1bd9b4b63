package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea;

import java.util.Comparator;

/**
 * Vergleicht {@link PortGroupsHolder} anhand der xKoordinate des Zentrums der Bounds der eingebetteten
 * {@link PortGroup}s.
 * 
 *
 */
public class AreaGroupComparator implements Comparator<PortGroupsHolder> {

	/** {@inheritDoc} */
	@Override
	public int compare(PortGroupsHolder group1, PortGroupsHolder group2) {
		// The comparison uses the center of the union of the port bounds, not the label bounds, so
		// the order follows where the ports sit.
		double x1 = group1.calculateBoundsOfPortgroups().getCenterX();
		double x2 = group2.calculateBoundsOfPortgroups().getCenterX();
		return Double.compare(x1, x2);
	}
}
