/*
 * Renders the tree column of the object info table as text. The cell value is unwrapped from its
 * tree node, and any non-string object is shown by the short name that the information plugin
 * support gives for it.
 */
package de.daldavik.infocable.geom.oda.view.event.info.ui;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableCellRenderer;
import de.daldavik.infocable.geom.oda.view.event.info.plugins.AbstractOdaInformationPluginSupport;

import java.io.Serial;
import java.util.Objects;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the tree column by the short name of the drawing object a node holds.
 */
class OdDbObjectInfoTreeTableCellRenderer extends DefaultTreeTableCellRenderer {
	@Serial
	private static final long serialVersionUID = 3342908133385437166L;

	private final AbstractOdaInformationPluginSupport odaInformationPluginSupport;

	OdDbObjectInfoTreeTableCellRenderer(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		this.odaInformationPluginSupport = Objects.requireNonNull(odaInformationPluginSupport);
	}

	@Override
	protected void setValue(Object value) {
		// The model returns the node itself for the tree column, so its user object is taken.
		if (value instanceof DefaultMutableTreeNode) {
			value = ((DefaultMutableTreeNode) value).getUserObject();
		}
		// Null, such as the hidden root's user object, and strings go to the base renderer
		// unchanged.
		if (Objects.nonNull(value) && !(value instanceof String)) {
			value = odaInformationPluginSupport.getShortName(value);
		}
		super.setValue(value);
	}
}
