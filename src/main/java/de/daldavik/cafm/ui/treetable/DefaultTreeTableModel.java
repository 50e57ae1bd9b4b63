package de.daldavik.cafm.ui.treetable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A {@link DefaultTreeModel} for a {@link TreeTable}.
 *
 * @param <T> the node type
 */
public class DefaultTreeTableModel<T extends TreeNode> extends DefaultTreeModel implements TreeTableModel {

    private static final long serialVersionUID = 1L;

    public DefaultTreeTableModel(T root) {
        super(root);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getRoot() {
        return (T) super.getRoot();
    }
}
