/*
 * Configures the generic table panel to list locks: it passes one localized column header and the
 * dialog branch to the superclass, then sets the ZKS type, tooltip, statement name SEL_SCHLOSS, UA
 * name, table type and the two database columns KTI_ID and KTI_NAME.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schloss;

import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractTablePanel;

/**
 * Panel, das die Schlösser im Panel-Bereich darstellt.
 */
public class SchlossPanel extends AbstractTablePanel {

    private static final long serialVersionUID = 170356042676504548L;

    /**
     * Instanziiert ein neues SchlossPanel.
     */
    public SchlossPanel() {
        super(new Object[]{RESOURCE.getString("6e4139d6-730b-4370-8c1a-fb128788c82c")}, "AccessControl/LockPanel");

        init();
    }

    /**
     * Initialisiert das Panel.
     */
    private void init() {
        setZKSType("SCHLOSS");
        setTooltip(RESOURCE.getString("d5a2c275-fefc-426c-8d47-10ddabf6d7c6"));
        setStmt("SEL_SCHLOSS");
        setTablePanelUA("LockUA");
        setTableType("SCHLOSS");
        setTableColumns(new String[]{"KTI_ID", "KTI_NAME"});
    }
}
