package de.daldavik.cafm.ui.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model with one row per element of a list. Subclasses say what each column shows of an
 * element and what an edit does to it. Cells are not editable unless a subclass or the table says
 * so.
 *
 * @param <T> the element type
 */
public abstract class AbstractListTableModel<T> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<T> delegate = new ArrayList<>();
    /**
     * With no identifiers there are no columns, so the table shows nothing until
     * setColumnIdentifiers is called.
     */
    private String[] columnIdentifiers = new String[0];

    /**
     * The value shown in the column for the element.
     */
    public abstract Object getValue(T t, int columnIndex);

    /**
     * Applies an edit of the column to the element.
     */
    public abstract void setValue(T t, int columnIndex, Object value);

    /**
     * The list behind the model; changes must be followed by the matching table event.
     */
    protected List<T> getDelegate() {
        return delegate;
    }

    public void setColumnIdentifiers(String[] columnIdentifiers) {
        // Copied so that later writes to the caller's array cannot rename columns without a
        // structure event.
        this.columnIdentifiers = columnIdentifiers.clone();
        // A structure event lets the table rebuild its columns for the new count and names.
        fireTableStructureChanged();
    }

    @Override
    public String getColumnName(int column) {
        // Outside the identifiers, the name falls back to AbstractTableModel's letters A, B, C,
        // and so on.
        return column >= 0 && column < columnIdentifiers.length ? columnIdentifiers[column] : super.getColumnName(column);
    }

    @Override
    public int getColumnCount() {
        return columnIdentifiers.length;
    }

    @Override
    public int getRowCount() {
        return delegate.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row throws IndexOutOfBoundsException.
        return getValue(delegate.get(rowIndex), columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        setValue(delegate.get(rowIndex), columnIndex, value);
        // The event is fired here, after setValue, so subclasses must not fire it themselves.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * The element of the row.
     */
    public T get(int rowIndex) {
        return delegate.get(rowIndex);
    }

    /**
     * Replaces the rows by the elements of the list.
     */
    public void setList(List<T> list) {
        delegate.clear();
        // A null list leaves the model empty.
        if (list != null) {
            delegate.addAll(list);
        }
        // A data-changed event is used because the row count may change in any direction.
        fireTableDataChanged();
    }

    public List<T> unmodifiableList() {
        // A read-only view that follows later changes to the rows.
        return Collections.unmodifiableList(delegate);
    }

    public void add(T t) {
        delegate.add(t);
        // The new element is the last row, at index size - 1.
        fireTableRowsInserted(delegate.size() - 1, delegate.size() - 1);
    }

    public int indexOf(T t) {
        return delegate.indexOf(t);
    }

    /**
     * Removes the row and returns its element.
     */
    public T removeIndex(int index) {
        // Removed first so the event reports the row's old index, which is the one the table still
        // shows.
        T t = delegate.remove(index);
        fireTableRowsDeleted(index, index);
        return t;
    }

    /**
     * Removes the row of the element, if there is one.
     */
    public void removeValue(T t) {
        // Matches by equals, and only the first equal element is removed.
        int index = delegate.indexOf(t);
        if (index >= 0) {
            removeIndex(index);
        }
    }

    public void clear() {
        // The size is taken before clearing because the event needs the old last index. When the
        // list is already empty no event is sent, since (0, -1) is no valid range.
        int size = delegate.size();
        delegate.clear();
        if (size > 0) {
            fireTableRowsDeleted(0, size - 1);
        }
    }
}
