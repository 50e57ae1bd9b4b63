/*
 * Supplies the column titles for the rack selection table, each read once from the resource lookup
 * by key, and defines their order; the ID column appears only while debug mode is on.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;

/**
 * Die Bezeichungen der Spalten für eine Tabelle, die Schränke anzeigt.
 */
interface SchrankAuswahlTableColumns {

    String COLUMN_INSTANCE = SchrankGruppenResourceUtil.getString("3b7b6499-eae2-44fa-b7c0-1277b45ef7aa"); //$NON-NLS-1$

    String COLUMN_CATALOG_NAME = SchrankGruppenResourceUtil.getString("6c62202f-9281-4460-8a6d-543d20a8435b"); //$NON-NLS-1$

    String COLUMN_ST_TYPE = SchrankGruppenResourceUtil.getString("1b2dfec4-3c13-4307-88a1-acef2a0f2fb5"); //$NON-NLS-1$

    String COLUMN_LOCATION = SchrankGruppenResourceUtil.getString("b6908549-b2ea-4bf9-92ed-fdd8e3536b5c"); //$NON-NLS-1$

    String COLUMN_ID = SchrankGruppenResourceUtil.getString("9be5caa7-fdf2-48c3-8036-169aeb3f00de"); //$NON-NLS-1$

    /**
     * A new array is built on each call, so the debug flag is checked every time and callers may
     * change the array freely.
     */
    default String[] getTableColumnNames() {

        if (DebugUtil.isDebug()) {
            return new String[]{COLUMN_INSTANCE, COLUMN_CATALOG_NAME, COLUMN_ST_TYPE, COLUMN_LOCATION, COLUMN_ID};
        }

        return new String[]{COLUMN_INSTANCE, COLUMN_CATALOG_NAME, COLUMN_ST_TYPE, COLUMN_LOCATION};
    }
}
