package de.daldavik.infocable.ui.util;

import de.daldavik.cafm.ui.treetable.TreeTable;
import de.daldavik.cafm.ui.treetable.TreeTableModelAdapter;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;

/**
 * An {@link RowFilter} which filters a {@link TreeTable}. Nodes which do not
 * match themselves are expanded so that their children can be checked.
 *
 */
public class IfcaTreeTableRowFilter extends RowFilter<TreeTableModelAdapter, Object> {

    private static final Logger LOG = Logger.getLogger(IfcaTreeTableRowFilter.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private final TreeTable treeTable;

    private final Pattern pattern;

    /**
     * Filters the given {@link TreeTable} by the given {@link Pattern}.
     * 
     * @param treeTable {@link TreeTable} to be filtered.
     * @param pattern {@link Pattern} to filter the {@link TreeTable}.
     */
    public IfcaTreeTableRowFilter(final TreeTable treeTable, final Pattern pattern) {
        this.treeTable = treeTable;
        this.pattern = pattern;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.RowFilter#include(javax.swing.RowFilter.Entry)
     */
    @Override
    public boolean include(Entry<? extends TreeTableModelAdapter, ? extends Object> entry) {
        // Only column 0 is checked; it holds the tree node in a tree table.
        final Object value = entry.getValue(0);
        if (value instanceof DefaultMutableTreeNode) {
            return this.includeTreeNode((DefaultMutableTreeNode) value);
        }
        // find() means a partial match anywhere in the text is enough.
        return this.pattern.matcher(getStringValue(value))
            .find();
    }

    /**
     * Has a side effect: every non-matching node that is visited gets expanded. anyMatch stops at
     * the first matching child, so later siblings are neither checked nor expanded.
     */
    protected boolean includeTreeNode(final DefaultMutableTreeNode treeNode) {
        // Does the current node match the pattern?
        if (this.pattern.matcher(getStringValue(treeNode.getUserObject()))
            .find()) {
            return true;
        }

        // Expand TreeNode
        expandTreeNode(treeNode);

        // Does any child node match the pattern?
        return IntStream.range(0, treeNode.getChildCount())
            .mapToObj(index -> (DefaultMutableTreeNode) treeNode.getChildAt(index))
            .anyMatch(this::includeTreeNode);
    }

    /**
     * A veto is only logged and filtering continues; the children are still examined through the
     * model.
     */
    protected void expandTreeNode(final DefaultMutableTreeNode treeNode) {
        if (!this.treeTable.isExpanded(treeNode)) {
            try {
                this.treeTable.expand(treeNode);
            } catch (ExpandVetoException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Gets the string value of an object.
     * 
     * @param value {@link Object} whose string value should be obtained.
     * @return {@link String} representation of the given {@link Object}.
     */
    protected String getStringValue(final Object value) {
        // Falls back to Objects.toString, so a null user object is matched as the text "null".
        return IfcaStringConverter.getText(value)
            .orElseGet(() -> Objects.toString(value));
    }

}
