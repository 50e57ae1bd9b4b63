/*
 * Rack table model that takes its columns from SchrankTableColumns. It answers catalog object,
 * structure and ID cells itself and passes every other column to the base net-object model. Rows
 * are treated as Instance objects.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.table;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTableModel;

import java.util.Objects;

public class SchrankTableModel extends NetObjectsTableModel implements SchrankTableColumns {

    private static final long serialVersionUID = -2199855672930669086L;

    private final String[] tableColumnNames;

    public SchrankTableModel(IfcaDatabase ifcaDatabase) {
        super(ifcaDatabase);
        // The interface default is called once and stored, so the debug flag is read at
        // construction and the column set stays fixed for the model's lifetime.
        tableColumnNames = SchrankTableColumns.super.getTableColumnNames();
    }

    @Override
    public String[] getTableColumnNames() {
        return tableColumnNames;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String columnName = getColumnName(columnIndex);

        // Columns are matched by title, so cell lookup keeps working when the debug ID column is
        // absent and the positions differ.
        if (Objects.equals(columnName, COLUMN_CATALOG_OBJECT)) {
            return getNetObject(rowIndex).getCatalogObject();
        }
        else if (Objects.equals(columnName, COLUMN_STRUCTURE)) {
            return getNetObject(rowIndex).getCatalogObject().getStructure();
        }
        else if (Objects.equals(columnName, COLUMN_ID)) {
            return getNetObject(rowIndex).getId();
        }

        // The net object, location and order titles are left to the base model.
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public Instance getNetObject(int rfolge) {
        // Narrows the base result; a row that is not an Instance throws ClassCastException here.
        return (Instance) super.getNetObject(rfolge);
    }
}
