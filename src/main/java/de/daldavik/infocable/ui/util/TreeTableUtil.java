package de.daldavik.infocable.ui.util;

import de.daldavik.cafm.ui.subjecttree.SubjectTreeNode;
import de.daldavik.cafm.ui.treetable.TreeTable;
import de.daldavik.cafm.ui.treetable.TreeTableModelAdapter;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;

import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.tree.ExpandVetoException;

/**
 * Utilities to perform some actions on the {@link TreeTable}.
 *
 */
public class TreeTableUtil {

    private TreeTableUtil() {
    }

    /**
     * Checks whether a object is a cable instance, i.e. an {@link Instance} whose
     * structure is of type KABEL or KKABEL.
     *
     * @param netObject {@link NetObject} which is checked to be a cable instance
     * @return true if the object is a cable instance, false if else
     */
    public static boolean isCableInstance(NetObject netObject) {
        // Assumes the instance has a catalog object with a structure; a null there throws.
        boolean isCable = false;
        if (netObject instanceof Instance) {
            Structure st = ((Instance) netObject).getCatalogObject().getStructure();
            isCable = st.isType("KABEL") || st.isType("KKABEL");
        }
        return isCable;
    }

    /**
     * Checks whether a object is a {@link Instance} that is neither a pathway,
     * an opening nor a cable instance.
     *
     * @param netObject {@link NetObject} which is checked to be an Instance
     * @return true if the object is an Instance, false if else
     */
    public static boolean isInstance(NetObject netObject) {
        boolean isInstance = false;
        if (netObject instanceof Instance) {
            // Pathways, openings and cables are excluded even though they are Instances.
            isInstance = !(netObject instanceof PathWay) && !(netObject instanceof Opening) && !isCableInstance(netObject);
        }
        return isInstance;
    }

    /**
     * Collapses sub tree recursively
     *
     * @param tree   {@link TreeTable} source tree
     * @param parent {@link SubjectTreeNode} sub tree
     */
    public static void doCollapse(TreeTable tree, SubjectTreeNode parent) {
        // The try wraps the whole loop, so a single veto ends the collapse of all remaining
        // children.
        try {
            for (int i = 0; i < parent.getChildCount(); i++) {
                SubjectTreeNode node = (SubjectTreeNode) parent.getChildAt(i);
                // Children are collapsed before the parent (post-order), so the whole subtree is
                // collapsed and not just hidden.
                doCollapse(tree, node);
            }
            if (tree.isExpanded(parent)) {
                tree.collapse(parent);
            }
        } catch (ExpandVetoException e) {
            // veto is ignored
        }
    }

    /**
     * Collapses sub tree
     *
     * @param tree {@link TreeTable} source tree
     */
    public static void doCollapse(TreeTable tree) {
        int[] rows = tree.getSelectedRows();
        TreeTableModelAdapter model = tree.getModel();
        // The selected rows are read once up front. Working from the last row backwards keeps the
        // lower view indices valid while subtrees change the row count.
        for (int r = rows.length - 1; r >= 0; r--) {
            SubjectTreeNode node = (SubjectTreeNode) model.getValueAt(tree.convertRowIndexToModel(rows[r]), 0);
            doCollapse(tree, node);
        }
    }

    /**
     * Expands sub tree recursively
     *
     * @param tree   {@link TreeTable} source tree
     * @param parent {@link SubjectTreeNode} sub tree
     */
    public static void doExpand(final TreeTable tree, final SubjectTreeNode parent) {
        // Leaves are skipped because there is nothing to expand.
        if (!tree.isLeaf(parent)) {
            // Expands every ancestor on the path and the node itself, so it becomes visible; nodes
            // already expanded are filtered out.
            Arrays.stream(parent.getPath()).filter(path -> !tree.isExpanded(path)).forEach(path -> {
                try {
                    tree.expand(path);
                } catch (final ExpandVetoException e) {
                    // veto is ignored
                }
            });

            // Recurses into every child, expanding the full subtree.
            IntStream.range(0, parent.getChildCount()).mapToObj(parent::getChildAt).map(SubjectTreeNode.class::cast)
                    .forEach(t -> doExpand(tree, t));
        }
    }

    /**
     * Expands sub tree
     *
     * @param tree {@link TreeTable} source tree
     */
    public static void doExpand(TreeTable tree) {
        int[] rows = tree.getSelectedRows();
        TreeTableModelAdapter model = tree.getModel();
        // The rows are processed in reverse for the same index-stability reason as in doCollapse.
        for (int r = rows.length - 1; r >= 0; r--) {
            SubjectTreeNode node = (SubjectTreeNode) model.getValueAt(tree.convertRowIndexToModel(rows[r]), 0);
            TreeTableUtil.doExpand(tree, node);
        }
    }

}
