package de.daldavik.cafm.ui.treetable;

import javax.swing.tree.TreeModel;

/**
 * The tree shown by a {@link TreeTable}, one row per visible node.
 */
public interface TreeTableModel extends TreeModel {
}
