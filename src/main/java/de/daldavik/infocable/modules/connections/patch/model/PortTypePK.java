package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.catalog.PortType;

/**
 * PortType mit einem Zähler für die Anzahl des Typs.
 */
public class PortTypePK extends PortType {
	
	// Anzahl des Typs
	private int anz;
	
	public PortTypePK (PortType pt) {
		// Copies the fields of pt into a new PortType; anz starts at 0.
		super(pt.getId(), pt.getName(), pt.getDescription(), pt.getSex(), pt.getShield(), pt.getSymbol(), pt.getPins());
	}

	public int getAnz () {
		return this.anz;
	}
	
	public void setAnz (int anz) {
		this.anz = anz;
	}

	@Override
	public String toString() {
		// Shows only the name, so types with equal names look the same in lists.
		return getName();
	}	
}
