package de.daldavik.cafm.ui.treetable;

import de.daldavik.core.ui.popup.support.AbstractPopupSupport;
import de.daldavik.core.ui.popup.support.PopupSupport;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeModel;

/**
 * A table whose rows are the visible nodes of a tree and whose first column shows the tree.
 * Clicking the handle in front of a node expands or collapses it; listeners may veto that.
 */
public class TreeTable extends JTable {

    private static final long serialVersionUID = 1L;

    private final transient List<TreeWillExpandListener> willExpandListeners = new CopyOnWriteArrayList<>();
    private transient PopupSupport popupSupport;

    public TreeTable(TreeTableModelAdapter model) {
        super(model);
        setAutoCreateRowSorter(true);
        setDefaultRenderer(TreeModel.class, new DefaultTreeTableCellRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                toggleAtHandle(e);
            }
        });
    }

    @Override
    public TreeTableModelAdapter getModel() {
        return (TreeTableModelAdapter) super.getModel();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TableRowSorter<TreeTableModelAdapter> getRowSorter() {
        return (TableRowSorter<TreeTableModelAdapter>) super.getRowSorter();
    }

    /**
     * The row sorter that the table makes for itself sorts as a tree: see {@link TreeRowSorter}.
     */
    @Override
    public void setRowSorter(RowSorter<? extends TableModel> sorter) {
        super.setRowSorter(sorter != null && sorter.getClass() == TableRowSorter.class ? new TreeRowSorter(getModel()) : sorter);
    }

    @Override
    public void setModel(TableModel model) {
        if (!(model instanceof TreeTableModelAdapter)) {
            throw new IllegalArgumentException("A tree table needs a TreeTableModelAdapter");
        }
        super.setModel(model);
    }

    /**
     * The node shown in the view row.
     */
    public Object getValueAt(int row) {
        return getModel().getNodeAt(convertRowIndexToModel(row));
    }

    public boolean isExpanded(Object node) {
        return getModel().isExpanded(node);
    }

    public boolean isLeaf(Object node) {
        return getModel().isLeaf(node);
    }

    /**
     * Expands the node after asking the listeners.
     *
     * @throws ExpandVetoException if a listener vetoes
     */
    public void expand(Object node) throws ExpandVetoException {
        if (isExpanded(node)) {
            return;
        }
        TreeExpansionEvent event = event(node);
        for (TreeWillExpandListener l : willExpandListeners) {
            l.treeWillExpand(event);
        }
        getModel().setExpanded(node, true);
    }

    /**
     * Collapses the node after asking the listeners.
     *
     * @throws ExpandVetoException if a listener vetoes
     */
    public void collapse(Object node) throws ExpandVetoException {
        if (!isExpanded(node)) {
            return;
        }
        TreeExpansionEvent event = event(node);
        for (TreeWillExpandListener l : willExpandListeners) {
            l.treeWillCollapse(event);
        }
        getModel().setExpanded(node, false);
    }

    private TreeExpansionEvent event(Object node) {
        Object[] path = getModel().getPath(node);
        return new TreeExpansionEvent(this, path == null ? new TreePath(node) : new TreePath(path));
    }

    public void addTreeWillExpandListener(TreeWillExpandListener listener) {
        willExpandListeners.add(listener);
    }

    public void removeTreeWillExpandListener(TreeWillExpandListener listener) {
        willExpandListeners.remove(listener);
    }

    /**
     * The popup support of the table; its popup data is the node of the row under the mouse.
     */
    public PopupSupport getPopupSupport() {
        if (popupSupport == null) {
            popupSupport = new TreeTablePopupSupport(this);
        }
        return popupSupport;
    }

    /**
     * Toggles the node if the press hit the handle in the tree column.
     */
    private void toggleAtHandle(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        if (row < 0 || column < 0 || convertColumnIndexToModel(column) != 0) {
            return;
        }
        Object node = getValueAt(row);
        if (isLeaf(node)) {
            return;
        }
        Rectangle cell = getCellRect(row, column, false);
        int x = e.getX() - cell.x;
        int level = getModel().getLevel(node);
        if (x >= level * DefaultTreeTableCellRenderer.INDENT && x < (level + 1) * DefaultTreeTableCellRenderer.INDENT) {
            try {
                if (isExpanded(node)) {
                    collapse(node);
                } else {
                    expand(node);
                }
            } catch (ExpandVetoException ex) {
                // the listener keeps the node as it is
            }
        }
    }

    /**
     * Sorts and filters the rows as a tree: the children of a node follow it, ordered among
     * themselves by the sort keys, and a row the filter leaves out is left out with its children.
     */
    private static final class TreeRowSorter extends TableRowSorter<TreeTableModelAdapter> {

        private int[] viewToModel = new int[0];
        private int[] modelToView = new int[0];

        TreeRowSorter(TreeTableModelAdapter model) {
            super(model);
            sort();
        }

        @Override
        public void sort() {
            TreeTableModelAdapter model = getModel();
            // The rows are the visible nodes in depth-first order: the parent of a row is the
            // last row before it one level up (-1 for the children of the root).
            Map<Integer, List<Integer>> children = new HashMap<>();
            int[] last = new int[model.getRowCount() + 1];
            last[0] = -1;
            for (int row = 0; row < model.getRowCount(); row++) {
                int level = model.getLevel(model.getNodeAt(row));
                children.computeIfAbsent(last[level], k -> new ArrayList<>()).add(row);
                last[level + 1] = row;
            }
            Comparator<Integer> order = (a, b) -> 0;
            for (SortKey key : getSortKeys()) {
                if (key.getSortOrder() == SortOrder.UNSORTED || !isSortable(key.getColumn())) {
                    continue;
                }
                int column = key.getColumn();
                @SuppressWarnings("unchecked")
                Comparator<Object> values = Comparator.nullsFirst((Comparator<Object>) getComparator(column));
                Comparator<Integer> byKey = Comparator.comparing(row -> useToString(column)
                        ? getModelWrapper().getStringValueAt(row, column) : model.getValueAt(row, column), values);
                order = order.thenComparing(key.getSortOrder() == SortOrder.DESCENDING ? byKey.reversed() : byKey);
            }
            List<Integer> view = new ArrayList<>();
            addRows(-1, children, order, view);
            int[] previous = viewToModel;
            viewToModel = view.stream().mapToInt(Integer::intValue).toArray();
            modelToView = new int[model.getRowCount()];
            Arrays.fill(modelToView, -1);
            for (int i = 0; i < viewToModel.length; i++) {
                modelToView[viewToModel[i]] = i;
            }
            fireRowSorterChanged(previous);
        }

        private void addRows(int parent, Map<Integer, List<Integer>> children, Comparator<Integer> order, List<Integer> view) {
            RowFilter<? super TreeTableModelAdapter, ? super Integer> filter = getRowFilter();
            for (int row : children.getOrDefault(parent, List.of()).stream().sorted(order).toList()) {
                if (filter == null || filter.include(new RowFilter.Entry<TreeTableModelAdapter, Integer>() {
                    @Override
                    public TreeTableModelAdapter getModel() {
                        return TreeRowSorter.this.getModel();
                    }

                    @Override
                    public int getValueCount() {
                        return getModel().getColumnCount();
                    }

                    @Override
                    public Object getValue(int index) {
                        return getModel().getValueAt(row, index);
                    }

                    @Override
                    public Integer getIdentifier() {
                        return row;
                    }
                })) {
                    view.add(row);
                    addRows(row, children, order, view);
                }
            }
        }

        @Override
        public int convertRowIndexToModel(int index) {
            return viewToModel[index];
        }

        @Override
        public int convertRowIndexToView(int index) {
            return modelToView[index];
        }

        @Override
        public int getViewRowCount() {
            return viewToModel.length;
        }

        @Override
        public void rowsInserted(int firstRow, int endRow) {
            allRowsChanged();
        }

        @Override
        public void rowsDeleted(int firstRow, int endRow) {
            allRowsChanged();
        }
    }

    private static final class TreeTablePopupSupport extends AbstractPopupSupport {

        private final TreeTable treeTable;

        TreeTablePopupSupport(TreeTable treeTable) {
            super(treeTable);
            this.treeTable = treeTable;
        }

        @Override
        public boolean canShowPopup(Point mouseEventPoint) {
            return treeTable.rowAtPoint(mouseEventPoint) >= 0;
        }

        @Override
        public Object[] getPopupData(Point mouseEventPoint) {
            int row = treeTable.rowAtPoint(mouseEventPoint);
            if (row < 0) {
                return new Object[0];
            }
            treeTable.getSelectionModel().setSelectionInterval(row, row);
            return new Object[] {treeTable.getValueAt(row)};
        }
    }
}
