/*
 * A sortable JTable over PortAuswahlTableModel: the constructor installs the renderer and sorts
 * ascending by the port-name column. getSelectedPortInstances reads the PortInstance objects
 * behind the selected rows through that same column.
 */
package de.daldavik.infocable.modules.portauswahl.port;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.ui.util.IfcaTableStringConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

/**
 * {@code PortAuswahlTable} mit {@link PortAuswahlTableColumns}.
 */
public class PortAuswahlTable extends JTable {

    private static final long serialVersionUID = -6529346893964070771L;

    /**
     * Standardkonstruktor.
     */
    public PortAuswahlTable() {
        super(new PortAuswahlTableModel());
        portAuswahlTableInit();
    }

    /**
     * JTable's constructor calls this after the model is set, so the row sorter already exists
     * when portAuswahlTableInit configures it.
     */
    @Override
    protected void initializeLocalVars() {
        super.initializeLocalVars();
        setAutoCreateRowSorter(true);
        setFillsViewportHeight(true);
    }

    private void portAuswahlTableInit() {
        setDefaultRenderer(Object.class, new PortAuswahlTableCellRenderer());
        tableRowSorterInit();
    }

    private void tableRowSorterInit() {
        // getColumn finds the column by its identifier, which defaults to the model's column name,
        // and throws IllegalArgumentException if none matches; here it resolves to model index 0.
        int columnIndex = getColumn(PortAuswahlTableColumns.COLUMN_PORT_NAME).getModelIndex();
        List<? extends RowSorter.SortKey> sortKeys = Arrays.asList(new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING));
        // The model's columns have the default class Object, so the sorter compares the strings
        // this converter produces; it is set before sort() runs.
        getRowSorter().setStringConverter(new IfcaTableStringConverter());
        getRowSorter().setSortKeys(sortKeys);
        getRowSorter().sort();
    }

    @Override
    public TableRowSorter<?> getRowSorter() {
        return (TableRowSorter) super.getRowSorter();
    }

    @Override
    public PortAuswahlTableModel getModel() {
        return (PortAuswahlTableModel) super.getModel();
    }

    /**
     * Liefert die selektierten Portinstanzen.
     *
     * @return
     *         selektierte Portinstanzen.
     */
    public Collection<PortInstance> getSelectedPortInstances() {
        // Selected rows are view indices, and JTable.getValueAt converts them, so the list follows
        // the sorted order; with no selection the list is empty.
        int columnIndex = getColumnModel().getColumnIndex(PortAuswahlTableColumns.COLUMN_PORT_NAME);
        return IntStream.of(getSelectedRows())
                .mapToObj(rowIndex -> (PortInstance) getValueAt(rowIndex, columnIndex))
                .collect(Collectors.toList());
    }
}
