/*
 * Defines the column headers of the port table. It adds position, instance and ID columns to the
 * net-object and location columns it inherits.
 */
package de.daldavik.infocable.modules.gruppen.app.ports.ui.table;

import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.modules.gruppen.app.ports.res.PortGruppenResourceUtil;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTableColumns;

public interface PortTableColumns extends NetObjectsTableColumns {
    /**
     * These names are resolved once, when the interface is initialised, and later serve as keys
     * for matching columns.
     */
    public static final String COLUMN_POI_LAGE = PortGruppenResourceUtil.getString("bc8d8a79-5300-40f0-87cd-32c86fbe4e02");
    public static final String COLUMN_INSTANCE = PortGruppenResourceUtil.getString("18919c97-ef70-478f-b2b1-c0ddfeaceabc");
    public static final String COLUMN_ID = PortGruppenResourceUtil.getString("ec71d9fb-d1b6-4150-a14d-d7f754e99992");

    @Override
    default String[] getTableColumnNames() {
        // The ID column appears only in debug mode and always comes last. Otherwise the table has
        // four columns.
        if (DebugUtil.isDebug()) {
            return new String[]{COLUMN_NET_OBJECT, COLUMN_POI_LAGE, COLUMN_INSTANCE, COLUMN_LOCATION, COLUMN_ID};
        } else {
            return new String[]{COLUMN_NET_OBJECT, COLUMN_POI_LAGE, COLUMN_INSTANCE, COLUMN_LOCATION};
        }
    }
}
