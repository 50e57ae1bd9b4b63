/*
 * Shows instances in a single-selection table that is sorted ascending by the component column.
 * The model supplies the cells, InstanceAuswahlTableCellRenderer draws them, and
 * getSelectedInstance maps the selected row back to its Instance.
 */
package de.daldavik.infocable.modules.portauswahl.instance;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.ui.util.IfcaTableStringConverter;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

public class InstanceAuswahlTable extends JTable {

    private static final long serialVersionUID = -6529346893964070771L;

    public InstanceAuswahlTable() {
        super(new InstanceAuswahlTableModel());
        instanceAuswahlTableInit();
    }

    @Override
    protected void initializeLocalVars() {
        super.initializeLocalVars();
        // The JTable constructor calls this method, so the auto-created TableRowSorter already
        // exists when tableRowSorterInit casts and configures it.
        setAutoCreateRowSorter(true);
        setFillsViewportHeight(true);
    }

    private void instanceAuswahlTableInit() {
        setDefaultRenderer(Object.class, new InstanceAuswahlTableCellRenderer());
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableRowSorterInit();
    }

    private void tableRowSorterInit() {
        // The model index is needed because sort keys refer to model columns, not to view
        // positions.
        int columnIndex = getColumn(InstanceAuswahlTableColumns.COLUMN_COMPONENT)
                .getModelIndex();
        List<? extends RowSorter.SortKey> sortKeys = Arrays
                .asList(new RowSorter.SortKey(
                        columnIndex,
                        SortOrder.ASCENDING)
                );
        // Sorting compares the converter's strings, so components sort by their displayed text.
        getRowSorter().setStringConverter(new IfcaTableStringConverter());
        getRowSorter().setSortKeys(sortKeys);
        getRowSorter().sort();
    }

    @Override
    public TableRowSorter<?> getRowSorter() {
        return (TableRowSorter<?>) super.getRowSorter();
    }

    /**
     * Returns null when no row is selected; otherwise it reads the component cell, which holds the
     * Instance itself, using the view row and the view column, so sorting and column moves do not
     * matter.
     */
    public Instance getSelectedInstance() {
        int selectedRow = getSelectedRow();
        if (selectedRow >= 0) {
            int column = getColumnModel().getColumnIndex(InstanceAuswahlTableModel.COLUMN_COMPONENT);
            return (Instance) getValueAt(selectedRow, column);
        } else {
            return null;
        }
    }

    @Override
    public InstanceAuswahlTableModel getModel() {
        return (InstanceAuswahlTableModel) super.getModel();
    }

}
