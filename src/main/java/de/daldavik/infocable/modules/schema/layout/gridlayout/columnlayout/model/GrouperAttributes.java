/*
 * Exposes the object grouping, location grouping and root label factory as one set of settings.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model;

import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;

public interface GrouperAttributes {
	public GridGroups.ObjectGroup getObjectGroup();
	
	public GridGroups.LocationGroup getLocationGroup();
	
	public GridGroups.RootLabelFactory getRootLabelFactory();
}
