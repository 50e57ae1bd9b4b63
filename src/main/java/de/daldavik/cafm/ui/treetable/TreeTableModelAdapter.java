package de.daldavik.cafm.ui.treetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Shows a tree as a table: one row for every node whose ancestors are all expanded, in the order
 * of a depth-first walk. The root itself is not shown and counts as expanded. Column 0 is the tree
 * column; subclasses say what each column shows of a node.
 */
public abstract class TreeTableModelAdapter extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final TreeTableModel treeTableModel;
    private final transient Set<Object> expanded = Collections.newSetFromMap(new IdentityHashMap<>());
    private transient List<Object> rows = new ArrayList<>();
    private Object[] columnIdentifiers = new Object[] {""};

    public TreeTableModelAdapter(TreeTableModel treeTableModel) {
        this.treeTableModel = treeTableModel;
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                fireTableDataChanged();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                fireTableDataChanged();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                fireTableDataChanged();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                fireTableDataChanged();
            }
        });
        rows = buildRows();
    }

    public TreeTableModel getTreeTableModel() {
        return treeTableModel;
    }

    /**
     * The value of the column for the node.
     */
    public abstract Object getValue(Object node, int column);

    /**
     * Applies an edit of the column to the node.
     */
    public abstract void setValue(Object node, int column, Object value);

    public void setColumnIdentifiers(Object[] columnIdentifiers) {
        this.columnIdentifiers = columnIdentifiers.clone();
        fireTableStructureChanged();
    }

    @Override
    public int getColumnCount() {
        return columnIdentifiers.length;
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(columnIdentifiers[column]);
    }

    /**
     * The tree column has the class {@link TreeModel}, so a renderer for it can be set by that
     * class.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? TreeModel.class : Object.class;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return getValue(rows.get(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        setValue(rows.get(row), column, value);
        fireTableCellUpdated(row, column);
    }

    /**
     * The node shown in the model row.
     */
    public Object getValueAt(int row) {
        return rows.get(row);
    }

    /**
     * The node shown in the model row.
     */
    public Object getNodeAt(int row) {
        return rows.get(row);
    }

    /**
     * The model row of the node, or -1 if it is not shown.
     */
    public int indexOf(Object node) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == node) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The depth of the node below the root: 0 for the children of the root.
     */
    public int getLevel(Object node) {
        List<Object> path = pathTo(treeTableModel.getRoot(), node, new ArrayList<>());
        return path == null ? 0 : Math.max(0, path.size() - 2);
    }

    /**
     * The nodes from the root down to the node, or null if it is not in the tree.
     */
    public Object[] getPath(Object node) {
        List<Object> path = pathTo(treeTableModel.getRoot(), node, new ArrayList<>());
        return path == null ? null : path.toArray();
    }

    private List<Object> pathTo(Object current, Object node, List<Object> path) {
        if (node instanceof TreeNode) {
            // Tree nodes know their parents, so the path is read upward instead of searched.
            List<Object> up = new ArrayList<>();
            for (TreeNode n = (TreeNode) node; n != null; n = n.getParent()) {
                up.add(0, n);
            }
            return up.get(0) == current ? up : null;
        }
        return searchPath(current, node, path);
    }

    private List<Object> searchPath(Object current, Object node, List<Object> path) {
        path.add(current);
        if (current == node) {
            return path;
        }
        for (int i = 0; i < treeTableModel.getChildCount(current); i++) {
            List<Object> found = searchPath(treeTableModel.getChild(current, i), node, path);
            if (found != null) {
                return found;
            }
        }
        path.remove(path.size() - 1);
        return null;
    }

    public boolean isLeaf(Object node) {
        return treeTableModel.isLeaf(node);
    }

    public boolean isExpanded(Object node) {
        return node == treeTableModel.getRoot() || expanded.contains(node);
    }

    /**
     * Expands or collapses the node. The rows of its children appear or disappear if the node
     * itself is shown.
     */
    public void setExpanded(Object node, boolean expand) {
        if (isExpanded(node) == expand || node == treeTableModel.getRoot()) {
            return;
        }
        int before = rows.size();
        if (expand) {
            expanded.add(node);
        } else {
            expanded.remove(node);
        }
        List<Object> newRows = buildRows();
        int row = indexOf(node);
        rows = newRows;
        int diff = newRows.size() - before;
        if (row < 0 || diff == 0) {
            if (diff != 0) {
                super.fireTableDataChanged();
            }
            return;
        }
        if (diff > 0) {
            fireTableRowsInserted(row + 1, row + diff);
        } else {
            fireTableRowsDeleted(row + 1, row - diff);
        }
    }

    /**
     * Builds the rows anew from the tree before telling the listeners, so nodes added or removed
     * behind the model's back show up.
     */
    @Override
    public void fireTableDataChanged() {
        rows = buildRows();
        super.fireTableDataChanged();
    }

    private List<Object> buildRows() {
        List<Object> list = new ArrayList<>();
        Object root = treeTableModel.getRoot();
        if (root != null) {
            addChildren(root, list);
        }
        return list;
    }

    private void addChildren(Object parent, List<Object> list) {
        for (int i = 0; i < treeTableModel.getChildCount(parent); i++) {
            Object child = treeTableModel.getChild(parent, i);
            list.add(child);
            if (expanded.contains(child)) {
                addChildren(child, list);
            }
        }
    }
}
