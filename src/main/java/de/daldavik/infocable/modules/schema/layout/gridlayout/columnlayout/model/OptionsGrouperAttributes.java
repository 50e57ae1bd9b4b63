/*
 * Derives the object and location grouping from instance and location options, leaving the root
 * label factory to subclasses; both options must be non-null.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model;

import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.LocationOptions;

public abstract class OptionsGrouperAttributes implements GrouperAttributes {
	
	private InstanceOptions instanceOptions;
	private LocationOptions locationOptions;
	
	public OptionsGrouperAttributes(InstanceOptions instanceOptions, LocationOptions locationOptions) {
		this.instanceOptions = instanceOptions;
		this.locationOptions = locationOptions;
	}
	
	/**
	 * Flags are checked in priority order: instance name, then catalogue name, then catalogue
	 * type. Catalogue name and type both set give CATALOGUE_OBJ, and no flag set gives null.
	 */
	public GridGroups.ObjectGroup getObjectGroup() {
		GridGroups.ObjectGroup groupBy = null;
        if (instanceOptions.isInstanceName()) {
            groupBy = GridGroups.ObjectGroup.INSTANCE;
        } else if (instanceOptions.isCatalogueName()) {
            groupBy = GridGroups.ObjectGroup.CATALOGUE_OBJ;
        } else if (instanceOptions.isCatalogueType()) {
            groupBy = GridGroups.ObjectGroup.CATALOGUE_TYPE;
        }
        return groupBy;
	}
	
	/**
	 * Zone takes priority over floor, and floor over area building; the result is null when none
	 * is set.
	 */
	public GridGroups.LocationGroup getLocationGroup() {
		GridGroups.LocationGroup groupBy = null;
        if (locationOptions.isZone()) {
            groupBy = GridGroups.LocationGroup.ZONE;
        } else if (locationOptions.isFloor()) {
            groupBy = GridGroups.LocationGroup.FLOOR;
        } else if (locationOptions.isAreaBuilding()) {
            groupBy = GridGroups.LocationGroup.BUILDING;
        }
        return groupBy;
	}

}
