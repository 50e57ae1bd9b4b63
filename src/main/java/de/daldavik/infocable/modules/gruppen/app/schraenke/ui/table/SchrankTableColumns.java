/*
 * Extends the shared net-object column set with catalog object, structure and ID titles. It also
 * fixes the rack table's column order, which uses the inherited net object, location and order
 * titles. The ID column is included only in debug mode.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.table;

import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTableColumns;

interface SchrankTableColumns extends NetObjectsTableColumns {

    String COLUMN_CATALOG_OBJECT = SchrankGruppenResourceUtil.getString("6c62202f-9281-4460-8a6d-543d20a8435b"); //$NON-NLS-1$

    String COLUMN_STRUCTURE = SchrankGruppenResourceUtil.getString("1b2dfec4-3c13-4307-88a1-acef2a0f2fb5"); //$NON-NLS-1$

    /**
     * This ID title uses a different resource key from the selection table's ID column, so the two
     * tables can show different headings.
     */
    String COLUMN_ID = SchrankGruppenResourceUtil.getString("1966a7eb-1bd2-40e6-9218-8c14534bec4e"); //$NON-NLS-1$

    @Override
    default String[] getTableColumnNames() {

        // The debug flag is read on every call; SchrankTableModel calls this once and keeps the
        // result.
        if (DebugUtil.isDebug()) {
            return new String[]{COLUMN_NET_OBJECT, COLUMN_CATALOG_OBJECT, COLUMN_STRUCTURE, COLUMN_LOCATION, COLUMN_ORDER, COLUMN_ID};
        }

        return new String[]{COLUMN_NET_OBJECT, COLUMN_CATALOG_OBJECT, COLUMN_STRUCTURE, COLUMN_LOCATION, COLUMN_ORDER};
    }
}
