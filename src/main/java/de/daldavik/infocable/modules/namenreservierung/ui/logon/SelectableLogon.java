/*
 * Builds a logon chooser on the one shared combo box model and its renderer, then gives that model
 * the database it loads from.
 */
package de.daldavik.infocable.modules.namenreservierung.ui.logon;

import de.daldavik.ifca.core.ui.selectable.JSelectable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.Logon;

import java.awt.Component;

/**
 * Klasse für die Auswahl von Logons
 */
public class SelectableLogon extends JSelectable<Logon> {

    private static final long serialVersionUID = 8531093739183319328L;

    public SelectableLogon(Component owner, IfcaDatabase ifcaDatabase) {
        super(owner, SelectableLogonComboBoxModel.getInstance(), new SelectableLogonRenderer());
        // This runs after super, so the list fills the model that is already in place; passing the
        // same database again changes nothing.
        SelectableLogonComboBoxModel.getInstance().setIfcaDatabase(ifcaDatabase);
    }
}
