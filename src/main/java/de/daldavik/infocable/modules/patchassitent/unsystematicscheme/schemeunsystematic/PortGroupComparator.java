/*
 * Orders port groups left to right by the minimum x of their bounds; x values within 0.01 count as
 * equal and are then ordered top to bottom by minimum y.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.util.Comparator;

public class PortGroupComparator implements Comparator<PortGroup> {

	@Override
	public int compare(PortGroup portGroup1, PortGroup portGroup2) {
		double x1 = portGroup1.getBoundsOfPortGroup().getMinX();
		double x2 = portGroup2.getBoundsOfPortGroup().getMinX();
		if (Math.abs(x1 - x2) < 0.01) {
			double y1 = portGroup1.getBoundsOfPortGroup().getMinY();
			double y2 = portGroup2.getBoundsOfPortGroup().getMinY();
			return Double.compare(y1, y2);
		} else
			return Double.compare(x1, x2);
	}

}
