/*
 * Cell renderer for the rack table that lets the base renderer supply icons only for NetObject
 * values; any other value gets no icon.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.ui.util.IfcaTableCellRenderer;

import javax.swing.Icon;

class SchrankAuswahlTableCellRenderer extends IfcaTableCellRenderer {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    private static final long serialVersionUID = -321793180560126637L;
    //</editor-fold>

    @Override
    protected Icon getObjectIcon(Object value) {
        if (value instanceof NetObject) {
            return super.getObjectIcon(value);
        } else {
            return null;
        }
    }
}
