package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.renderer;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableCellRenderer;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.OdaDrawingReferenceTreeNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerTreeIcons;

import java.awt.Component;
import java.util.Locale;
import java.util.Objects;

import javax.swing.JTable;

/**
 * Renders the tree column of the ODA layer tree table: the name of the drawing reference with the
 * icon of its file type, indented by the depth of its node.
 */
public class OdaLayerTreeCellRenderer extends DefaultTreeTableCellRenderer implements OdaLayerTreeIcons {

	/**
	 * The superclass prepares the cell first; the text and icon set below replace whatever it put
	 * there.
	 */
	private static final long serialVersionUID = -3000563371893413374L;

	@Override
	public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component component = super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
		// Values other than reference nodes keep the text the superclass gave them, without icon.
		if (value instanceof OdaDrawingReferenceTreeNode) {
			// A null name leaves the cell without text and icon. Lower-casing uses Locale.ROOT, so
			// a locale such as Turkish cannot turn "I" into a dotless i and miss the extension.
			String name = ((OdaDrawingReferenceTreeNode) value).getName();
			setText(name);
			// The file type is read from the name, whatever case its extension is written in.
			setIcon(Objects.isNull(name) ? null : getOdaLayerTreeIcon(name.toLowerCase(Locale.ROOT)));
		} else {
			// The renderer is reused for every row, so the icon left by a previous node must be
			// cleared here.
			setIcon(null);
		}
		return component;
	}
}
