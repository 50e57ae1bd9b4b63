package de.daldavik.cafm.ui.treetable;

import de.daldavik.core.ui.popup.support.AbstractPopupSupport;
import de.daldavik.core.ui.popup.support.PopupSupport;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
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
