/*
 * Orders port instances by name ignoring case, then by location, then by numeric id as the last
 * tie-breaker.
 */
package de.daldavik.infocable.modules.signalpath.util;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;

import java.util.Comparator;

public class PortComparator implements Comparator<PortInstance> {
	@Override
	public int compare(PortInstance poi1, PortInstance poi2) {
		int comp = poi1.getName().compareToIgnoreCase(poi2.getName());

		if (comp == 0 && poi1.getLocation().equals(poi2.getLocation()) == false) {
			// When locations differ, the first port sorts first only if it is at BACK; BACK
			// against FRONT gives -1.
			comp = poi1.getLocation().equals(Location.BACK) ? -1 : 1;
		}

		if (comp == 0) {
			comp = Long.compare(poi1.getId(), poi2.getId());
		}

		return comp;
	}
}
