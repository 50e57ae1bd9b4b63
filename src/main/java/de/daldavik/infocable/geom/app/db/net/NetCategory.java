/*
 * Net scene categories; identifier returns the constant name and order returns the declaration
 * index.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;

public enum NetCategory implements SceneCategory {
	INSTANCES, 
	PATH_WAYS, 
	PATH_WAY_NODES, 
	ZONE_NODES, 
	INVENTORY_NODES, 
	ZONES, 
	OPENINGS, 
	REFERENCES, 
	LEGENDS,
	ROUTING,
	WAREHOUSE,
	DOCUMENTS,
	ODA_INSTANCE_TEXT,
	ODA_FREE_TEXT,
	ODA_RULE_TEXT,
	ODA_ZONE_TEXT,
	MESSWERT,
	ANTENNA,
	WLAN_PPV;

	@Override
	public String identifier() {
		return name();
	}

	/**
	 * INSTANCES gives 0 and WLAN_PPV gives 18, so reordering the constants changes these values.
	 */
	public int order() {
		return ordinal();
	}
	
}
