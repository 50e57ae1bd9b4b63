/*
 * Connects cabinet groups to the AbstractGroups framework by supplying the ribbon action that
 * opens the feature and the dialog it shows. The constructor stores the group operations and the
 * status bar, and these are passed on to each dialog the class creates.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke;

import de.daldavik.core.app.license.LicenseRibbonActionHelper;
import de.daldavik.core.app.license.Modules;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.modules.gruppen.app.schraenke.ui.SchrankGruppenDialog;
import de.daldavik.infocable.modules.gruppen.core.AbstractGroups;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstanceOperations;
import de.daldavik.infocable.modules.gruppen.core.ui.GroupInstanceDialog;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Window;

public class SchrankGruppen extends AbstractGroups {
    /**
     * This is held only so it can be handed to every SchrankGruppenDialog that gets created.
     */
    private final GroupInstanceOperations groupInstanceOperations;
    private final Statusbar statusbar;

    public SchrankGruppen(final Window ownerWindow, final IfcaDatabase ifcaDatabase, final GroupInstanceOperations groupInstanceOperations,
                          final Statusbar statusbar) {
        super(ownerWindow, ifcaDatabase);
        this.groupInstanceOperations = groupInstanceOperations;
        this.statusbar = statusbar;
    }

    @Override
    protected RibbonAction createGruppenAction() {
        // The action comes from the license helper and is bound to the INFOCABLE module. It uses
        // the small and large group icons, both layered with the edit icon type, plus two resource
        // strings.
        final LicenseRibbonActionHelper licenseRibbonActionHelper = LicenseRibbonActionHelper.getInstance();
        return licenseRibbonActionHelper.createVetoableRibbonAction(getOwnerWindow(), Modules.INFOCABLE,
                SchrankGruppenResourceUtil.getString("5a7a8634-f01c-4762-9234-dd6192184e95"),
                IfcaImg.getIcon(IconName.GROUPS, ImgSize.SMALL, IfcaIconType.EDIT),
                IfcaImg.getIcon(IconName.GROUPS, ImgSize.LARGE, IfcaIconType.EDIT),
                SchrankGruppenResourceUtil.getString("f7648b1e-1270-4fbb-961d-2f3197f4d217"));
    }

    @Override
    protected GroupInstanceDialog createGroupInstanceDialog() {
        // Each call creates a new dialog over the current owner window and database, using the
        // operations and status bar stored at construction.
        return new SchrankGruppenDialog(getOwnerWindow(), getDatabase(), groupInstanceOperations, statusbar);
    }
}
