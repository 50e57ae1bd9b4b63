/*
 * Rack table built on the shared net-object table that sorts the order column by numeric value
 * instead of as text.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.table;

import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTable;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTableModel;

import java.util.Objects;

public class SchrankTable extends NetObjectsTable {

    private static final long serialVersionUID = -6833101550451487033L;

    public SchrankTable(NetObjectsTableModel netObjectsTableModel) {
        super(netObjectsTableModel);
        schrankTableInit();
    }

    /**
     * Die Spalte Reihenfolge wird numerisch statt als Text sortiert.
     */
    private void schrankTableInit() {
        // The column is found by its title, so this relies on COLUMN_ORDER being among the model's
        // column titles.
        int columnIndex = getColumnModel().getColumnIndex(SchrankTableColumns.COLUMN_ORDER);
        getRowSorter().setComparator(columnIndex, (Object o1, Object o2) -> {
            // A null cell counts as 0; parsing makes 9 sort before 10, whereas text comparison
            // would put "10" before "9". Text that is not a whole number makes Long.valueOf throw
            // NumberFormatException.
            long i1 = Long.valueOf(Objects.toString(o1, "0"));
            long i2 = Long.valueOf(Objects.toString(o2, "0"));

            return Long.compare(i1, i2);
        });
    }
}
