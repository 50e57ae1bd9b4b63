package de.daldavik.infocable.modules.gruppen.core.ui.table.group;

import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.modules.gruppen.core.res.GroupResourceUtil;

/**Gruppen-Spaltennamen der Gruppenübersicht (Tabelle).
 *
 */
interface GroupInstanceTableColumns {

    /**
     * The column names are resolved once when the interface is initialised, so the model's lookups
     * by name compare against these exact strings.
     */
    String COLUMN_GROUP_INSTANCE = GroupResourceUtil.getString("fa7933ca-bd4d-4164-b393-e508bf4a1c41");
    String COLUMN_COUNT = GroupResourceUtil.getString("41a98345-e8bb-4d43-99f5-e09bc3245c84");
    String COLUMN_GROUP_TYPE = GroupResourceUtil.getString("f44a3edf-e3df-4d39-9be2-ea95960e0af2");
    String COLUMN_ID = GroupResourceUtil.getString("bb83affb-6c3f-4781-9586-608d7e2f1c02");
    
    /** Liefert die Spaltennamen, die zur Laufzeit angezeigt werden sollen. Im Debug-Modus wird auch die
     * Spalte {@link #COLUMN_ID} angezeigt, sonst nicht.
     * @return                Feld mit sichtbaren Spaltennamen
     */
    default String[] getTableColumns() {
        // The debug flag is read on every call, so a table built before the flag changes keeps the
        // columns it got when it was built.
        if (DebugUtil.isDebug())
            return new String[]{ COLUMN_GROUP_INSTANCE, COLUMN_COUNT, COLUMN_GROUP_TYPE, COLUMN_ID};
        else
            return new String[]{ COLUMN_GROUP_INSTANCE, COLUMN_COUNT, COLUMN_GROUP_TYPE};
    }
    
}
