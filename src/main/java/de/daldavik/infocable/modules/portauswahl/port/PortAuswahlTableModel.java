/*
 * Table model whose rows are the port instances of one Instance, read on demand rather than
 * copied. setInstance swaps the source and notifies listeners, and each cell is derived from its
 * row's PortInstance by comparing the column name.
 */
package de.daldavik.infocable.modules.portauswahl.port;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.patch.model.PortLageType;

import java.util.Objects;
import java.util.Optional;

import javax.swing.table.AbstractTableModel;

/**
 * {@code TableModel} mit {@link PortAuswahlTableColumns}.
 */
public class PortAuswahlTableModel extends AbstractTableModel implements PortAuswahlTableColumns {

    private static final long serialVersionUID = 7051088830745961968L;

    private Instance instance;

    /**
     * Ändert die Instanz und läd die Ports neu.
     *
     * @param instance
     *                 Instanz oder {@code null}.
     */
    public void setInstance(Instance instance) {
        this.instance = instance;
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int column) {
        // Out-of-range indices get an empty name, which matches no column constant, so getValueAt
        // then returns the PortInstance itself.
        return column >= 0 && column < getColumnCount() ? getTableColumnNames()[column] : "";
    }

    @Override
    public int getColumnCount() {
        return getTableColumnNames().length;
    }

    @Override
    public int getRowCount() {
        // A null instance yields zero rows.
        return Optional.ofNullable(instance).map(Instance::getPortInstanceCount).orElse(0);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PortInstance portInstance = getPortInstance(rowIndex);
        if (Objects.nonNull(portInstance)) {
            String columnName = getColumnName(columnIndex);
            // Example: column 1 is the location column and yields the PortLageType for the port's
            // location. Column 2 exists only in debug mode and yields the id. Column 0, or any
            // other, falls through to the PortInstance.
            if (Objects.equals(columnName, COLUMN_PORT_LAGE)) {
                return PortLageType.getByLocation(portInstance.getLocation());
            } else if (Objects.equals(columnName, COLUMN_POI_ID)) {
                return portInstance.getId();
            }
        }
        return portInstance;
    }

    private PortInstance getPortInstance(int rowIndex) {
        return Optional.ofNullable(instance).map(i -> i.getPortInstanceAt(rowIndex)).orElse(null);
    }

}
