/*
 * Defines the column names shared by the table and its model; the model assigns cell contents by
 * comparing these strings.
 */
package de.daldavik.infocable.modules.portauswahl.port;

import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.modules.portauswahl.res.PortAuswahlResourceUtil;

/**
 * Spezifiziert die Spalten der {@link PortAuswahlTable}.
 */
public interface PortAuswahlTableColumns {

    /**
     * Spaltenname.
     */
    String COLUMN_PORT_NAME = PortAuswahlResourceUtil.getString("ab46ad53-551e-4afb-ac7d-99cc27df3d6a");

    /**
     * Spaltenname.
     */
    String COLUMN_PORT_LAGE = PortAuswahlResourceUtil.getString("862d3abb-5cff-4da5-ad71-746ffe6bbc72");

    /**
     * Spaltenname.
     */
    String COLUMN_POI_ID = "POI_ID";

    /**
     * Liefert die Spaltennamen.
     *
     * @return
     *         Spaltennamen.
     */
    default String[] getTableColumnNames() {
        // In debug mode a POI_ID column is appended, giving 3 columns instead of 2; a new array is
        // built on every call.
        if (DebugUtil.isDebug()) {
            return new String[]{COLUMN_PORT_NAME, COLUMN_PORT_LAGE, COLUMN_POI_ID};
        } else {
            return new String[]{COLUMN_PORT_NAME, COLUMN_PORT_LAGE};
        }
    }
}
