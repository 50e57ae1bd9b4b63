package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table;

import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.DxfRefLayernameWrapper;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerTableIcons;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the visible column: starting the edit of a cell toggles the visibility of its layer
 * and ends the edit at once. The cell shows the state the layer is switched to while the toggle
 * runs in the background.
 */
class OdaLayerTableCellEditor extends AbstractCellEditor implements TableCellEditor, OdaLayerTableIcons {

	private static final long serialVersionUID = -1405815738009457232L;

	private final OdaLayerVisibilitySupport odaLayerVisibilitySupport;

	private final JLabel jLabel = new JLabel();

	private Object value;

	OdaLayerTableCellEditor(OdaLayerVisibilitySupport odaLayerVisibilitySupport) {
		this.odaLayerVisibilitySupport = odaLayerVisibilitySupport;
		// A JLabel is not opaque by default and would not paint the background set below.
		this.jLabel.setOpaque(true);
	}

	@Override
	public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int column) {
		this.value = value;
		jLabel.setBackground(jTable.getSelectionBackground());
		jLabel.setForeground(jTable.getSelectionForeground());
		// Cleared so that a value that is not a wrapper shows empty instead of the icon of an
		// earlier cell.
		jLabel.setIcon(null);

		if (value instanceof DxfRefLayernameWrapper) {
			DxfRefLayernameWrapper dxfRefLayernameWrapper = (DxfRefLayernameWrapper) value;
			boolean visible = dxfRefLayernameWrapper.isVisible();
			// While another toggle runs the click is dropped and the cell keeps its state.
			if (odaLayerVisibilitySupport.isEnabled()) {
				// The wrapper still reports the old state while the toggle runs, so the cell shows
				// the state it is switched to.
				visible = !visible;
				odaLayerVisibilitySupport.toggleLayerVisibility(dxfRefLayernameWrapper);
			}
			jLabel.setIcon(visible ? BLACK_DOT_ICON : null);
		}

		// The edit ends after the table has installed the editor.
		SwingUtilities.invokeLater(this::stopCellEditing);
		return jLabel;
	}

	/**
	 * The wrapper itself goes back into the model, so the row keeps its layer.
	 */
	@Override
	public Object getCellEditorValue() {
		return value;
	}
}
