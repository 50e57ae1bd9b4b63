/*
 * Connects port groups to the shared group framework of AbstractGroups by supplying the two things
 * the base class asks for: the ribbon action that opens group editing and the dialog that does the
 * editing. The group operations and the status bar are held here only to be handed to each
 * PortGruppenDialog. The owner window and the database come from the base class.
 */
package de.daldavik.infocable.modules.gruppen.app.ports;

import de.daldavik.core.app.license.LicenseRibbonActionHelper;
import de.daldavik.core.app.license.Modules;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.gruppen.app.ports.res.PortGruppenResourceUtil;
import de.daldavik.infocable.modules.gruppen.app.ports.ui.PortGruppenDialog;
import de.daldavik.infocable.modules.gruppen.core.AbstractGroups;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstanceOperations;
import de.daldavik.infocable.modules.gruppen.core.ui.GroupInstanceDialog;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Window;

public class PortGruppen extends AbstractGroups {
	
	private final GroupInstanceOperations groupInstanceOperations;
	
	private final Statusbar statusbar;
	
	
	public PortGruppen(Window ownerWindow, IfcaDatabase ifcaDatabase, 
			GroupInstanceOperations groupInstanceOperations,
			Statusbar statusbar) {
		super(ownerWindow, ifcaDatabase);
		this.groupInstanceOperations = groupInstanceOperations;
		this.statusbar = statusbar;
	}
	

	@Override
	protected RibbonAction createGruppenAction() {
		LicenseRibbonActionHelper licenseRibbonActionHelper = LicenseRibbonActionHelper.getInstance();		
		// The action is built through the license helper for Modules.INFOCABLE. Its label and
		// second text come from the port-group resource bundle. It uses the groups icon with an
		// edit marker, in both small and large size.
		return licenseRibbonActionHelper.createVetoableRibbonAction(getOwnerWindow(), Modules.INFOCABLE,
				PortGruppenResourceUtil.getString("46ef515d-3bb9-4802-8aa7-5daf51dd4b18"),
				IfcaImg.getIcon(IconName.GROUPS, ImgSize.SMALL, IfcaIconType.EDIT), 
				IfcaImg.getIcon(IconName.GROUPS, ImgSize.LARGE, IfcaIconType.EDIT),
				PortGruppenResourceUtil.getString("4f7f6603-72e6-409c-a742-2ec34aa8aedf"));
	}
	
	
	@Override
	protected GroupInstanceDialog createGroupInstanceDialog() {
		// Builds a new dialog on every call and passes it the operations and status bar held by
		// this object.
		return new PortGruppenDialog(getOwnerWindow(), getDatabase(), this.groupInstanceOperations, this.statusbar);
	}
	
}
