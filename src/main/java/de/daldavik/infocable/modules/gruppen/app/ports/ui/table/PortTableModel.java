/*
 * Table model for port rows. It answers the three port-specific columns by their header name and
 * passes every other column to NetObjectsTableModel.
 */
package de.daldavik.infocable.modules.gruppen.app.ports.ui.table;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTableModel;
import de.daldavik.infocable.ui.util.text.IfcaModelSupport;

import java.util.Objects;

public class PortTableModel extends NetObjectsTableModel implements PortTableColumns {
    private static final long serialVersionUID = -2199855672930669086L;

    /**
     * The column set is fixed when the model is constructed. Switching debug mode afterwards does
     * not add or remove the ID column.
     */
    private final String[] tableColumnNames = PortTableColumns.super.getTableColumnNames();

    public PortTableModel(final IfcaDatabase ifcaDatabase) {
        super(ifcaDatabase);
    }

    @Override
    public String[] getTableColumnNames() {
        return tableColumnNames;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Matching by name rather than by index keeps the lookup correct whether or not the ID
        // column is present. For example, index 1 resolves to COLUMN_POI_LAGE and returns the
        // port's formatted location.
        final String columnName = getColumnName(columnIndex);
        if (Objects.equals(columnName, COLUMN_POI_LAGE)) return IfcaModelSupport.getLocation(getNetObject(rowIndex).getLocation());
        if (Objects.equals(columnName, COLUMN_INSTANCE)) return getNetObject(rowIndex).getParentInstance().getName();
        if (Objects.equals(columnName, COLUMN_ID)) return getNetObject(rowIndex).getId();
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public PortInstance getNetObject(final int rfolge) {
        // The cast assumes every row holds a PortInstance. Any other object raises a
        // ClassCastException.
        return (PortInstance) super.getNetObject(rfolge);
    }
}
