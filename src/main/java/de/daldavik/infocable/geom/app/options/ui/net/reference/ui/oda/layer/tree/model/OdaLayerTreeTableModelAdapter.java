/*
 * Wraps a drawing-reference tree in a tree-table model with name, logical name and loaded columns,
 * plus a fourth DR_ID column when DebugUtil reports debug mode. getValue computes a value only for
 * the DR_ID column and otherwise returns the row object itself; setValue ignores every edit.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.model;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableModel;
import de.daldavik.cafm.ui.treetable.TreeTableModelAdapter;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.OdaDrawingReferenceTreeNode;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import java.util.Optional;

/**
 * A class to display the drawing data in a table
 */
public class OdaLayerTreeTableModelAdapter extends TreeTableModelAdapter {

	private static final long serialVersionUID = 1L;

	/** Column Name. */
	public static final int COLUMN_NAME = 0;

	/** Column LogName. */
	public static final int COLUMN_LOG_NAME = 1;

	/** Column Loaded. */
	public static final int COLUMN_LOADED = 2;

	/** Column DxfReference ID, only shown in debug mode. */
	private static final int COLUMN_DR_ID = 3;

	/**
	 * Constructor.
	 *
	 * @param odaReferenceDataNode The root node of the tree.
	 */
	public OdaLayerTreeTableModelAdapter(final OdaDrawingReferenceTreeNode odaReferenceDataNode) {
		super(new DefaultTreeTableModel(odaReferenceDataNode));
		// The headers come from the resource labels in enum order, so their positions match
		// COLUMN_NAME, COLUMN_LOG_NAME and COLUMN_LOADED (0 to 2).
		setColumnIdentifiers(getColumnIdentifiers());
	}

	private String[] getColumnIdentifiers() {
		if (DebugUtil.isDebug()) {
			return new String[] { //
					OdaLayerTreeTableColumns.NAME.getLabel(), //
					OdaLayerTreeTableColumns.LOG_NAME.getLabel(), //
					OdaLayerTreeTableColumns.LOADED.getLabel(), //
					"DR_ID" //
			};
		}
		return new String[] { //
				OdaLayerTreeTableColumns.NAME.getLabel(), //
				OdaLayerTreeTableColumns.LOG_NAME.getLabel(), //
				OdaLayerTreeTableColumns.LOADED.getLabel() //
		};
	}

	@Override
	public Object getValue(final Object object, final int columnIndex) {
		// For the debug column, a node whose DxfReference has drId 42 yields 42, and a node
		// without a DxfReference yields -1L; other row objects are returned unchanged.
		if (columnIndex==COLUMN_DR_ID) {
			if (object instanceof OdaDrawingReferenceTreeNode) {
				return Optional.ofNullable(((OdaDrawingReferenceTreeNode)object).getDxfReference()) //
						.map(DxfReference::getDrId) //
						.orElse(-1L);
			}
			return object;
		}
		// Every other column gets the row object itself, not a value specific to that column.
		return object;
	}

	@Override
	public void setValue(final Object object, final int index, final Object value) {
		// values are not editable
	}

}
