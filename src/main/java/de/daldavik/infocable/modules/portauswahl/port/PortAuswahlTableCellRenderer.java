/*
 * Renders port-selection cells: PortLageType values show their name and tooltip, and only
 * PortInstance values keep the inherited icon.
 */
package de.daldavik.infocable.modules.portauswahl.port;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.patch.model.PortLageType;
import de.daldavik.infocable.ui.util.IfcaTableCellRenderer;

import javax.swing.Icon;

/**
 * {@code PortAuswahlTableCellRenderer}.
 */
class PortAuswahlTableCellRenderer extends IfcaTableCellRenderer {

    private static final long serialVersionUID = -6296249956946902973L;

    @Override
    protected String getObjectText(Object value) {
        // Location cells hold a PortLageType, whose display name replaces the inherited text; any
        // other value falls back to the superclass.
        if (value instanceof PortLageType) {
            return ((PortLageType) value).getName();
        }
        return super.getObjectText(value);
    }

    @Override
    protected String getObjectToolTipText(Object value) {
        if (value instanceof PortLageType) {
            return ((PortLageType) value).getTooltip();
        }
        return super.getObjectToolTipText(value);
    }

    @Override
    protected Icon getObjectIcon(Object value) {
        // Only the port-name column holds a PortInstance, so location and POI_ID cells get no
        // icon.
        return value instanceof PortInstance ? super.getObjectIcon(value) : null;
    }

}
