/*
 * Tree of chosen structures under a hidden, empty root node. Dropping a tree node, or a collection
 * of nodes, whose user object is a Structure passes each structure to the consumer given at
 * construction; the tree does not insert the nodes itself. findTreeNode looks up a child by its
 * structure and creates it when missing, so callers can build paths without duplicates. clear
 * removes all top-level nodes and notifies the model listeners in a single event. Each row shows
 * the structure label and an icon named after the structure.
 */
package de.daldavik.infocable.geom.app.options.ui.structure;

import de.daldavik.core.ui.dnd.SwingDropTargetListener;
import de.daldavik.core.ui.dnd.TreeTransferHandler;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.model.catalog.Structure;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class StructureChoiceTree extends JTree {

	private static final long serialVersionUID = -2756204999882053721L;

	StructureChoiceTree(Consumer<Structure> structureConsumer) {
		super(new DefaultMutableTreeNode());
		initStructureChoiceTree(structureConsumer);
		setRootVisible(false);
		// The root is hidden, so it is expanded here to make its children visible as rows.
		expandPath(new TreePath(getModel().getRoot()));
	}

	private void initStructureChoiceTree(Consumer<Structure> structureConsumer) {

		setDragEnabled(true);

		// Node and node-list flavors are the only data the drop listener is given to accept.
		Collection<DataFlavor> dataFlavors = new ArrayList<>(2);
		dataFlavors.add(TreeTransferHandler.TreeTransferable.treeNodeDataFlavor);
		dataFlavors.add(TreeTransferHandler.TreeTransferable.treeNodesDataFlavor);

		setTransferHandler(new TreeTransferHandler());
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new SwingDropTargetListener(dataFlavors) {

			@Override
			public void handleDragAndDrop(Object object, int dropAction, Component component, Point location) {

				if (object instanceof DefaultMutableTreeNode
						&& ((DefaultMutableTreeNode) object).getUserObject() instanceof Structure) {

					var structure = (Structure) ((DefaultMutableTreeNode) object).getUserObject();
					structureConsumer.accept(structure);

				} else {

					// Anything that is not a single node is treated as a collection of nodes
					// carrying Structure user objects.
					for (DefaultMutableTreeNode tn : (Collection<DefaultMutableTreeNode>) object) {
						var structure = (Structure) tn.getUserObject();
						structureConsumer.accept(structure);
					}

				}

			}

			@Override
			public boolean canDrop(Object object, int dropAction, Component component, Point location) {
				// A collection is judged by its first element, through a recursive call with that
				// element.
				boolean bRet = object instanceof DefaultMutableTreeNode
						&& ((DefaultMutableTreeNode) object).getUserObject() instanceof Structure;

				if (!bRet)
					bRet = object instanceof Collection
							&& canDrop(((Collection<?>) object).iterator().next(), dropAction, component, location);

				return bRet;
			}

		}, true);

	}

	@Override
	public String convertValueToText(Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// Nodes whose user object is not a Structure show as an empty string.
		var text = "";

		if (value instanceof DefaultMutableTreeNode) {
			var userObject = ((DefaultMutableTreeNode) value).getUserObject();

			if (userObject instanceof Structure) {
				text = ((Structure) userObject).getLabel();

				// DefaultTreeCellRenderer asks for the text before it picks the leaf, open or
				// closed icon, so setting all three here gives each row the icon for its own
				// structure, scaled to the row height.
				var defaultTreeCellRenderer = (DefaultTreeCellRenderer) getCellRenderer();
				var dim = new Dimension(getRowHeight(), getRowHeight());
				var icon = ImgUtil.createIcon(
						((Structure) userObject).getName().toLowerCase() + ".gif", dim);
				defaultTreeCellRenderer.setLeafIcon(icon);
				defaultTreeCellRenderer.setOpenIcon(icon);
				defaultTreeCellRenderer.setClosedIcon(icon);
			}

		} else
			text = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);

		return text;
	}

	/**
	 * Returns the first child whose user object equals the structure; when none matches, a new
	 * child is inserted and returned, so the result is never null.
	 */
	TreeNode findTreeNode(TreeNode parentNode, Structure structure) {
		return IntStream
				.range(0, parentNode.getChildCount())
				.mapToObj(parentNode::getChildAt)
				.filter(DefaultMutableTreeNode.class::isInstance)
				.filter(treeNode -> Objects
						.equals(((DefaultMutableTreeNode) treeNode).getUserObject(),
								structure))
				.findFirst()
				.orElseGet(() -> addNewTreeNode(parentNode, structure));
	}

	private TreeNode addNewTreeNode(TreeNode parentNode, Structure structure) {
		TreeNode newTreeNode = new DefaultMutableTreeNode(structure, true);
		// Inserts before the current last child, or at 0 when there are no children: with three
		// children the index is 2, and the former last child stays last.
		var childIndex = Math.max(parentNode.getChildCount() - 1, 0);
		((DefaultTreeModel) getModel()).insertNodeInto((MutableTreeNode) newTreeNode,
				(MutableTreeNode) parentNode, childIndex);
		return newTreeNode;
	}

	void clear() {

		var root = (DefaultMutableTreeNode) getModel().getRoot();
		// Children are collected before removal because each removal shifts the indices of the
		// rest.
		var children = IntStream
				.range(0, root.getChildCount())
				.mapToObj(root::getChildAt)
				.toArray();

		if (children.length > 0) {
			Arrays.stream(children).forEach(child -> root.remove((MutableTreeNode) child));

			((DefaultTreeModel) getModel()).nodesWereRemoved(root,
					IntStream.range(0, children.length).toArray(), children);
		}

	}

}
