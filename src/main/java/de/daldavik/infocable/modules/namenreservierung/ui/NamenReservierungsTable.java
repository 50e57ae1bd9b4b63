/*
 * Table for reservations, backed by a fresh NamenReservierungsTableModel. It uses the body and
 * header renderers, a NamenReservierungsTableRowSorter that sorts ascending by name and re-sorts
 * on updates, and a viewport sized to thirty rows.
 */
package de.daldavik.infocable.modules.namenreservierung.ui;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

class NamenReservierungsTable extends JTable {

    private static final long serialVersionUID = 4363738831554103782L;

    private static final int VISIBLE_ROWS = 30;

    NamenReservierungsTable() {
        super(new NamenReservierungsTableModel());
    }

    @Override
    protected void initializeLocalVars() {
        super.initializeLocalVars();
        setFillsViewportHeight(true);
        setShowGrid(false);
        setDefaultRenderer(Object.class, new NamenReservierungsRenderer());
        getTableHeader().setDefaultRenderer(new NamenReservierungsHeaderRenderer());
        initRowSorter();
    }

    private void initRowSorter() {
        // getColumn matches the column identifier, which comes from the model's column name; an
        // absent name throws IllegalArgumentException.
        int columnIndex = getColumn(NamenReservierungsTableModel.COLUMN_NRE_NAME).getModelIndex();
        final List<? extends RowSorter.SortKey> sortKeys = Arrays.asList(new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING));
        setRowSorter(new NamenReservierungsTableRowSorter(getModel()));
        getRowSorter().setSortsOnUpdates(true);
        getRowSorter().setSortKeys(sortKeys);
    }

    @Override
    public NamenReservierungsTableRowSorter getRowSorter() {
        return (NamenReservierungsTableRowSorter) super.getRowSorter();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        final Dimension preferredSize = getPreferredSize();
        // Only the height is overridden; for example, a row height of 16 gives 16 * 30 = 480
        // pixels.
        preferredSize.height = getRowHeight() * VISIBLE_ROWS;
        setPreferredScrollableViewportSize(preferredSize);
    }

    @Override
    public NamenReservierungsTableModel getModel() {
        return (NamenReservierungsTableModel) super.getModel();
    }

}
