/*
 * Supplies the reference table's columns and cell values from a list of DXFReferenceNode. The
 * column set depends on the debug flag, and the ID column exists only in debug mode. getValue
 * picks the value by comparing the column's name with the constants, so it stays correct whether
 * or not the debug column is present. Edits are ignored.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.table;

import de.daldavik.cafm.ui.table.AbstractListTableModel;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;

import java.util.Objects;

public class DXFReferenceNodeTableModel extends AbstractListTableModel<DXFReferenceNode> {

	private static final long serialVersionUID = -4050700535861362134L;

	/**
	 * Resolved once when the class loads; the table also uses this text as the identifier to find
	 * the logical-name column.
	 */
	public static final String COLUMN_LOGICAL_NAME = DxfReferencesResourceUtil.getString("ca8624e8-ac03-420d-ad24-69880f4b1edb");
	public static final String COLUMN_FILE_NAME = DxfReferencesResourceUtil.getString("654a69d0-5873-47a9-9830-742add4b5d11");
	public static final String COLUMN_DR_ID = DxfReferencesResourceUtil.getString("0e797fdd-976b-4bc0-9be3-e458b85fb9fa");
    
    public DXFReferenceNodeTableModel() {
		if (DebugUtil.isDebug()) {
            setColumnIdentifiers(new String[] { COLUMN_LOGICAL_NAME, COLUMN_FILE_NAME, COLUMN_DR_ID });
		} else {
            setColumnIdentifiers(new String[] { COLUMN_LOGICAL_NAME, COLUMN_FILE_NAME });
		}
    }

	@Override
    public Object getValue(DXFReferenceNode dxfReferenceNode, int columnIndex) {
		if (Objects.equals(getColumnName(columnIndex), COLUMN_LOGICAL_NAME)) {
			// Returns the node itself, which both the cell renderer and the table's click and
			// popup handling need.
			return dxfReferenceNode;
		} else if (Objects.equals(getColumnName(columnIndex), COLUMN_FILE_NAME)) {
			return dxfReferenceNode.getInstance().getName();
		}
		// Any column not matched above yields the instance id, which in practice is only the
		// debug-mode column.
		return dxfReferenceNode.getInstance().getId();
    }

	@Override
    public void setValue(DXFReferenceNode t, int columnIndex, Object value) {
    }
}
