/*
 * Lists the object kinds that can have a unique-name check. Each carries a structure type string,
 * the profile key under which UniqueNameOptions stores its flag, a name key and an instance flag.
 * Only SIGNALPATH is built with the instance flag false, which keeps it out of both static
 * lookups.
 */
package de.daldavik.infocable.model.profile;

import de.daldavik.infocable.model.catalog.Structure;

import java.util.Arrays;

public enum UniqueNameType {
	CABLE("KABEL","ngEindeutNamKab","d3256e2c-a4f2-4659-a267-9c65763383a8"),
	PREFABRICATED_CABLE("KKABEL","ngEindeutNamKKab","f85de583-54bc-4be4-98c6-47d9f410c36a"),
	DISTRIBUTOR("VERTEILER","ngEindeutNamVert","d5a31abb-cc4b-4d28-8b36-f972cfaa047b"),
	CABINETS_RACKS("SCHRANKTYP","ngEindeutNamSchr","74d0f354-7bb2-47fd-83d3-53d018f1f230"),
	TERMINAL("ENDGERAET","ngEindeutNamEndGt","804c6ef4-5dba-4074-bd2b-79d28d3e2ca3"),
	RISER("STEIGKNOTEN","ngEindeutNamRiser","c355f943-9dad-4717-a4ee-b81deb6f489d"),
	ROPERTY_POINT("UEBERGABEKNOTEN","ngEindeutNamProPo","ca4ca433-a88b-4c0c-a646-b419472798f5"),
	SUPPORT_NODE("STUETZKNOTEN","ngEindeutNamSupPo","d3aa3fcf-c0b1-496d-bb77-0f32333201c8"),
	SIGNALPATH("","ngEindeutNamSwg","b21b4ccc-311a-4e45-afaf-89f49c6f625c",false);

	private final String structureType;
	private final String profileKey;
	private final String nameKey;
	private final boolean isInstance;

	 /**
	  * Shorthand that sets the instance flag to true.
	  */
	 UniqueNameType(String structureType, String profileKey,String nameKey) {
		this(structureType,profileKey,nameKey,true);
	}
	 UniqueNameType(String structureType, String profileKey,String nameKey, boolean isInstance) {
		this.structureType = structureType;
		this.profileKey = profileKey;
		 this.nameKey = nameKey;
		 this.isInstance = isInstance;
	}

	public String getStructureType() {
		return structureType;
	}

	public String getProfileKey() {
		return profileKey;
	}

	public String getNameKey() {
		return nameKey;
	}

	public boolean isIsInstance() {
		return isInstance;
	}


	/**
	 * Returns the first instance type, in declaration order, whose structure type the structure
	 * accepts through isType, or null when none matches. The structure must not be null.
	 */
	public static  UniqueNameType getByStructure(Structure structure){
		return Arrays.stream(UniqueNameType.values()).filter(v->v.isInstance).filter(v->structure.isType(v.getStructureType())).findFirst().orElse(null);
	}

	/**
	 * Yields the eight instance structure types in declaration order.
	 */
	public static  String[] getStructureTypes(){
		return Arrays.stream(UniqueNameType.values()).filter(v->v.isInstance).map(UniqueNameType::getStructureType).toArray(String[]::new);
	}
}
