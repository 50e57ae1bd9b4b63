/*
 * Table over the rack model with automatic sorting and the shared filter as its row filter; the
 * filter's updates trigger re-sorting. getVisibleNetObjectLocalities maps the rows currently in
 * the viewport to their model entries, which lets the caller fetch data only for those rows.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.infocable.model.core.NetObjectLocality;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

class SchrankAuswahlTable extends JTable {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    private static final long serialVersionUID = -4916221345772586163L;
    //</editor-fold>

    SchrankAuswahlTable(SchrankAuswahlFilter schrankAuswahlFilter) {
        super(new SchrankAuswahlTableModel());
        this.schrankAuswahlTableInit(schrankAuswahlFilter);
    }

    private void schrankAuswahlTableInit(SchrankAuswahlFilter schrankAuswahlFilter) {
        super.setAutoCreateRowSorter(true);
        super.setFillsViewportHeight(true);
        super.setDefaultRenderer(Object.class, new SchrankAuswahlTableCellRenderer());
        // setAutoCreateRowSorter(true) installs a TableRowSorter, so a sorter exists here and the
        // cast in getRowSorter holds.
        this.getRowSorter().setRowFilter(schrankAuswahlFilter);
        // sort re-applies the row filter, so each filter change updates the shown rows at once.
        schrankAuswahlFilter.addUpdate(() -> this.getRowSorter().sort());
    }

    @Override
    public TableRowSorter<?> getRowSorter() {
        return (TableRowSorter<?>) super.getRowSorter();
    }

    @Override
    public SchrankAuswahlTableModel getModel() {
        return (SchrankAuswahlTableModel) super.getModel();
    }

    Collection<NetObjectLocality> getVisibleNetObjectLocalities() {
        return this.getVisibleTableRows().mapToObj(this::convertRowIndexToModel).map(this.getModel().unmodifiableList()::get).collect(Collectors.toList());
    }

    private IntStream getVisibleTableRows() {
        Rectangle visibleRect = this.getVisibleRect();
        int firstRow = this.rowAtPoint(visibleRect.getLocation());

        visibleRect.translate(0, visibleRect.height);
        // Row at the bottom edge minus the first row. With 16-pixel rows, view top at 0 and height
        // 160, rows 0 and 10 give visibleRows 10 and the range 0 to 9.
        int visibleRows = this.rowAtPoint(visibleRect.getLocation()) - firstRow;

        // rowAtPoint gives -1 below the last row or on an empty table, which makes visibleRows
        // zero or negative and leads to the else branch.
        if (visibleRows > 0) {
            return IntStream.range(firstRow, visibleRows + firstRow);
        } else {
            // Unterkante liegt nach der letzten Zeile: alle Zeilen bis zum Ende
            return IntStream.range(Math.max(firstRow, 0), this.getRowCount());
        }
    }
}
