/*
 * Orders port instances from left to right by the x coordinate of their bounds; equal x compares
 * as 0, and y is not considered.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;

import java.util.Comparator;

public class PortInstanceComparator implements Comparator<J2DPortInstance> {

	@Override
	public int compare(J2DPortInstance portInstance1, J2DPortInstance portInstance2) {
		Double x1 = portInstance1.getBounds2D(false).getX();
		Double x2 = portInstance2.getBounds2D(false).getX();
		return x1.compareTo(x2);
	}

}
