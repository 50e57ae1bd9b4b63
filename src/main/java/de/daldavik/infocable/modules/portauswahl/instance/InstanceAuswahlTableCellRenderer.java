/*
 * Renders cells with the base renderer but gives an icon only to Instance values; structure,
 * catalog object and id cells show none.
 */
package de.daldavik.infocable.modules.portauswahl.instance;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.ui.util.IfcaTableCellRenderer;

import javax.swing.Icon;

class InstanceAuswahlTableCellRenderer extends IfcaTableCellRenderer {

    private static final long serialVersionUID = 4269240983159190340L;

    @Override
    protected Icon getObjectIcon(Object value) {
        if (value instanceof Instance) {
            return super.getObjectIcon(value);
        } else {
            return null;
        }
    }

}
