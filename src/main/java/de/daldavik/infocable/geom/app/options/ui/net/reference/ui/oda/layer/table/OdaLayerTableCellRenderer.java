/*
 * Draws each layer table cell from the DxfRefLayernameWrapper it holds. The name column shows the
 * layer name with the layer icon, and the visibility column shows only a black dot for visible
 * layers.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table;

import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.DxfRefLayernameWrapper;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerTableIcons;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer zum Darstellen des Layers des referenzierten Zeichnung.
 *
 */
class OdaLayerTableCellRenderer extends DefaultTableCellRenderer implements OdaLayerTableIcons {

	private static final long serialVersionUID = 2103526663285541247L;

	public OdaLayerTableCellRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// The superclass sets colours, borders and a text from the value's toString; the text and
		// icon are then replaced below.
		Component component = super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);

		// Every cell holds a wrapper, because the model puts the same one in both columns.
		DxfRefLayernameWrapper dxfRefLayernameWrapper = (DxfRefLayernameWrapper) value;
		String columnName = jTable.getColumnName(column);

		// The visibility column gets a null text, so only its icon is shown.
		setText(getText(dxfRefLayernameWrapper, columnName));
		setIcon(getIcon(dxfRefLayernameWrapper, columnName));

		return component;
	}

	private String getText(DxfRefLayernameWrapper dxfRefLayernameWrapper, String columName) {

		if (columName.equals(OdaLayerTableModel.COLUMN_LAYER_NAME)) {
			return dxfRefLayernameWrapper.getDrnName();
		}

		return null;
	}

	private Icon getIcon(DxfRefLayernameWrapper odaReferenceLayer, String columName) {

		if (columName.equals(OdaLayerTableModel.COLUMN_LAYER_NAME)) {
			return LAYER_ICON;

		} else if (columName.equals(OdaLayerTableModel.COLUMN_VISIBLE)) {
			// A hidden layer falls through to null and shows an empty cell.
			if (odaReferenceLayer.isVisible()) {
				return BLACK_DOT_ICON;
			}
		}

		return null;
	}
}
