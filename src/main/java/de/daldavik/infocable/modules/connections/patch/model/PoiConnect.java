/*
 * Describes a port entry offered for selection: its port instance, drawing origin, validity and
 * occupancy state, and the signal paths and end ports on it, including a lookup of end ports
 * filtered by signal path.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.awt.geom.Point2D;
import java.util.List;

public interface PoiConnect {
	public enum PoiOccupancy {
		/** Port ist nicht belegt */
		FREE(0), 
		/** Port teilweise belegt */
		PARTIAL(1),
		/** Port vollst. belegt */
		FULL(2),
		/** Port Überbelegung */
		OVERFILL(3);
		
		/**
		 * Codes run from 0 to 3 in declaration order, so FREE is 0 and OVERFILL is 3.
		 */
		private int code;
		
		PoiOccupancy(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return this.code;
		}
	};

	public Point2D getOrigin();
	
	public void setOrigin(Point2D origin);
	
	public PortInstance getPoi ();
	
	
	public void setValid (boolean valid);
	
	public boolean isValid ();
	
	public PoiOccupancy getBelegt ();
	
	public void setBelegt(PoiOccupancy belegt);
	
	public List<SignalPath> getSwgList ();
	
	public List<EndPort> getEndPortList ();
	
	public List<EndPort> getEndPortList (SignalPath swg);

}
