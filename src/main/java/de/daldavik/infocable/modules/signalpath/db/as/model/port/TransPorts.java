/*
 * Keeps a list of PortInstance objects created from a POI id plus location and occupancy letters.
 * Lookup and removal by id scan the list in order.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.port;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;

import java.util.ArrayList;

public class TransPorts extends ArrayList<PortInstance> {
	private static final long serialVersionUID = -4179478903561808002L;
	
	public final static int 
		LAGE_EGAL = 0,
		LAGE_GLEICH = 1,
		LAGE_UNGLEICH = 2;

	/**
	 * Location comes from the first letter of poi_lage; an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public void add(int index, int poi_id, String poi_lage) {
		PortInstance poi = new PortInstance(poi_id);
		poi.setLocation(Location.getLocation(poi_lage.charAt(0)));
		add(index, poi);
	}
	public void add(int index, PortInstance poi) {
		super.add(index, poi);
	}
	public boolean add(int poi_id, String poi_lage, String poi_belegt) {
		PortInstance poi = new PortInstance(poi_id);
		poi.setLocation(Location.getLocation(poi_lage.charAt(0)));
		// Occupancy comes from the first letter of poi_belegt, so it must be non-empty as well.
		poi.setPortOccupy(PortOccupy.getOccupied(poi_belegt.charAt(0)));
		return add(poi);
	}
	public boolean add(PortInstance poi) {
		return super.add(poi);
	}
	public PortInstance getPoi(int index) {
		return get(index);
	}
	/**
	 * Returns the first entry whose id matches, or null; the loop condition stops the scan at the
	 * first match.
	 */
	public PortInstance getPoiByID(int poi_id) {
		PortInstance rc = null;
		for (int i = 0; rc == null && i < size(); i++) {
			PortInstance poi = getPoi(i);
			if (poi.getId() == poi_id)
				rc = poi;
		}
		return rc;
	}
	/**
	 * Returns the removed instance, or null with the list unchanged when no entry has the id.
	 */
	public PortInstance removePoi(int poi_id) {
		PortInstance poi = getPoiByID(poi_id);
		if (poi != null)
			remove(poi);
		return poi;
	}
}
