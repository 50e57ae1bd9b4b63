/*
 * Names a room that lies between up to two zones.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.model;

import de.daldavik.infocable.model.infrastructure.zone.Zone;

public class Rooms{

	/** Die gehoerige Zone 1*/
	private Zone zon1; 

	/** Die gehoerige Zone 2*/
	private Zone zon2;
	/** Der Name des Raums*/
	private String name;

	public Rooms(Zone zon1, Zone zon2, String name) {
		this.zon1 = zon1;
		this.zon2 = zon2;
		this.name = name;
	}

	public Zone getFirstZone(){
		return zon1;
	}

	public Zone getSecondZone(){
		return zon2;
	}
	
	/**
	 * Returns 0 when the first zone is null, otherwise that zone's id; getSecondId does the same
	 * for the second zone.
	 */
	public long getId(){
		long id = 0L;
		if(zon1!=null)
			id=zon1.getId();
		return id;
	}
	public long getSecondId(){
		long id = 0L;
		if(zon2!=null)
			id=zon2.getId();
		return id;
	}

	public String getName(){
		return name;
	}
}
