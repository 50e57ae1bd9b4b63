package de.daldavik.infocable.geom.oda.view.event.info.ui;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OpenMode;

import java.util.Objects;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;

/**
 * Reads the children of a node of the object tree when it is expanded for the first time. A node
 * without children becomes a leaf. Nothing is vetoed, so expanding the whole tree goes on past
 * the leaves.
 */
class OdDbObjectInfoTreeWillExpandListener implements TreeWillExpandListener {

	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		final Object lastPathComponent = event.getPath().getLastPathComponent();
		if (!(lastPathComponent instanceof DefaultMutableTreeNode)) {
			return;
		}
		final var node = (DefaultMutableTreeNode) lastPathComponent;
		// Children read once stay; a node is read again only in a new model (F5 in the dialog).
		if (node.getAllowsChildren() && node.getChildCount() == 0) {
			// Null children are left out, so a node whose children are all null becomes a leaf.
			for (OdDbObject child : getChildren(node.getUserObject())) {
				if (Objects.nonNull(child)) {
					// New nodes allow children, so they show as expandable until read.
					node.add(new DefaultMutableTreeNode(child, true));
				}
			}
		}
		// Once set, getAllowsChildren is false, so this node is not read again.
		if (node.getChildCount() == 0) {
			node.setAllowsChildren(false);
		}
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		// collapsing is always allowed
	}

	/**
	 * The database holds its block table and its layer table; every other object gets its children
	 * from the {@link OdDbObjectHierarchy}.
	 */
	private static OdDbObject[] getChildren(Object userObject) {
		if (userObject instanceof OdDbDatabase) {
			final var odDbDatabase = (OdDbDatabase) userObject;
			// Block table first, then layer table, both opened for read.
			return new OdDbObject[] { odDbDatabase.getBlockTableId().safeOpenObject(OpenMode.kForRead),
					odDbDatabase.getLayerTableId().safeOpenObject(OpenMode.kForRead) };
		}
		if (userObject instanceof OdDbObject) {
			return OdDbObjectHierarchy.getChildren((OdDbObject) userObject);
		}
		// Any other user object, such as the null of the root, has no children.
		return new OdDbObject[0];
	}
}
