/*
 * Shows the results of a cross search in a read-only, single-selection table. The column
 * identifiers come from the model, rows are sorted on the KTI_NAME column, and one renderer draws
 * every cell. setDataVector replaces all rows and then sorts again.
 */
package de.daldavik.infocable.modules.searchx.ui.table;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * <p>
 * Title: SearchXTable
 * </p>
 * <p>
 * Description: The UI Table display the results of a performed cross search.
 * </p>
 */
public class SearchXTable extends JTable {

    // PRIVATE MEMBERS
    private static final long serialVersionUID = -8032008571862288821L;

    // CONSTRUCTOR
    public SearchXTable() {
        // The model must exist before initSearchXTable, which finds the sort column by its label.
        super(new SearchXTableModel());
        initSearchXTable();
    }

    // IMPL/OVERRIDDEN METHODS
    @Override
    protected void initializeLocalVars() {
        // JTable's constructor calls this method, so these settings are in place before the
        // subclass constructor body runs.
        super.initializeLocalVars();
        setFillsViewportHeight(true);
        setShowGrid(false);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Returning false for every cell keeps the whole table read-only.
        return false;
    }

    // PRIVATE METHODS
    private void initSearchXTable() {
        // CREATE SORT

        int columnIndex = getColumn(SearchXTableColumn.KTI_NAME.getLabel()).getModelIndex();
        List<? extends RowSorter.SortKey> sortKeys = Arrays.asList(new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING));

        // Turning on auto-creation installs a TableRowSorter, so the getRowSorter calls below
        // return a sorter rather than null.
        setAutoCreateRowSorter(true);
        getRowSorter().setSortKeys(sortKeys);
        // The column is already the primary key after setSortKeys, so toggling it reverses the
        // order from ascending to descending.
        getRowSorter().toggleSortOrder(columnIndex);

        // SET RENDERER
        setDefaultRenderer(Object.class, new SearchXTableCellRenderer());

    }

    // PUBLIC METHODS
    public void setDataVector(Object[][] dataVector, Object[] columnIdentifiers) {
        // The cast holds because the constructor installs a SearchXTableModel, which is a
        // DefaultTableModel.
        DefaultTableModel defaultTableModel = (DefaultTableModel) getModel();
        defaultTableModel.setDataVector(dataVector, columnIdentifiers);
        ((TableRowSorter<?>) getRowSorter()).sort();
    }

}
