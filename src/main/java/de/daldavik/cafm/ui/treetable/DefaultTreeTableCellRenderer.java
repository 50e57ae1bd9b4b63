package de.daldavik.cafm.ui.treetable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the tree column of a {@link TreeTable}: the value indented by the depth of its node,
 * with the expand or collapse handle in front of nodes that have children.
 */
public class DefaultTreeTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /** Indent per tree level in pixels. */
    public static final int INDENT = 16;

    private transient Icon handle;
    private int level;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The renderer is one component reused for every cell, so state from the previous cell
        // must be cleared.
        handle = null;
        level = 0;
        // Tables other than a TreeTable, or a negative row, get level 0 and no handle.
        if (table instanceof TreeTable && row >= 0) {
            TreeTable treeTable = (TreeTable) table;
            Object node = treeTable.getValueAt(row);
            level = treeTable.getModel().getLevel(node);
            if (!treeTable.isLeaf(node)) {
                // A look and feel without these icons gives null, and then no handle is painted.
                handle = UIManager.getIcon(treeTable.isExpanded(node) ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            }
        }
        // The extra INDENT keeps a slot for the handle before the text. At level 2 the border is
        // 48 pixels and the handle slot is 32..48.
        setBorder(new EmptyBorder(0, (level + 1) * INDENT, 0, 0));
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (handle != null) {
            // Centres the icon in its slot. At level 2 with a 9-pixel icon, x = 32 + (16 - 9) / 2
            // = 35.
            int x = level * INDENT + (INDENT - handle.getIconWidth()) / 2;
            int y = (getHeight() - handle.getIconHeight()) / 2;
            handle.paintIcon(this, g, x, y);
        }
    }
}
