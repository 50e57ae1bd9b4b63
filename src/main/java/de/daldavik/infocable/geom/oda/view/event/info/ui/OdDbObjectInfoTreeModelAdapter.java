package de.daldavik.infocable.geom.oda.view.event.info.ui;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableModel;
import de.daldavik.cafm.ui.treetable.TreeTableModelAdapter;
import de.daldavik.infocable.geom.oda.view.event.info.plugins.AbstractOdaInformationPluginSupport;

import java.io.Serial;
import java.util.Objects;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the objects of one database as a tree: the database is the only row at first, the
 * children of a node are read when it is expanded (see {@link OdDbObjectInfoTreeWillExpandListener}).
 * Column 0 holds the tree node, column 1 the object of the Ifca database attached to the drawing
 * object, column 2 its layer name.
 */
class OdDbObjectInfoTreeModelAdapter extends TreeTableModelAdapter {
	@Serial
	private static final long serialVersionUID = -7460133766271393870L;

	/**
	 * These indexes follow the order of the column identifiers set in the constructor.
	 */
	static final int COLUMN_OBJECT = 0;
	static final int COLUMN_IFCA_OBJECT = 1;
	static final int COLUMN_LAYER = 2;

	private final AbstractOdaInformationPluginSupport odaInformationPluginSupport;

	OdDbObjectInfoTreeModelAdapter(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		// The model is built in a static method because super must be called before fields are
		// set.
		super(createTreeTableModel(odaInformationPluginSupport));
		this.odaInformationPluginSupport = odaInformationPluginSupport;
		setColumnIdentifiers(new Object[] { "OdDbObject", "IfcaDatabaseObject", "Layer" });
	}

	/**
	 * The root is not shown; its only child is the node of the database. Nodes are leaves only
	 * once they are known to have no children, so unread nodes can be expanded.
	 */
	private static DefaultTreeTableModel<DefaultMutableTreeNode> createTreeTableModel(
			AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		final var root = new DefaultMutableTreeNode(null, true);
		// A null plugin support fails here, before the adapter exists.
		root.add(new DefaultMutableTreeNode(Objects.requireNonNull(odaInformationPluginSupport).getOdDbDatabase(), true));
		final var treeTableModel = new DefaultTreeTableModel<>(root);
		treeTableModel.setAsksAllowsChildren(true);
		return treeTableModel;
	}

	@Override
	public Object getValue(Object node, int column) {
		final Object userObject = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
		switch (column) {
			case COLUMN_IFCA_OBJECT:
				// A null user object, as the root has, gives null without asking the plugin
				// support.
				return Objects.isNull(userObject) ? null : odaInformationPluginSupport.getIfcaDatabaseObject(userObject);
			case COLUMN_LAYER:
				return odaInformationPluginSupport.getLayerName(userObject);
			default:
				// Column 0, and any other index, returns the node itself; the cell renderer turns
				// it into a name.
				return node;
		}
	}

	/**
	 * The information is read only; edits are discarded.
	 */
	@Override
	public void setValue(Object node, int column, Object value) {
		// values are not editable
	}
}
