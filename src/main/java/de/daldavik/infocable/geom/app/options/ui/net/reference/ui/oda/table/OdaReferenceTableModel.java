/*
 * Provides the rows of the reference table as a list of DxfReference, with column identifiers
 * taken from localized labels. getValue chooses the cell content by comparing the column name with
 * those labels. In debug mode a third column with the DR id is added.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.table;

import de.daldavik.cafm.ui.table.AbstractListTableModel;
import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.oda.file.OdaDxfFilePathUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import java.util.Objects;

public class OdaReferenceTableModel extends AbstractListTableModel<DxfReference> {

	private static final long serialVersionUID = 6062175742268873138L;

	/**
	 * Each label is both the column identifier and the key getValue compares against, so the
	 * labels must differ or the later columns would never be reached.
	 */
	public static final String COLUMN_LOGICAL_NAME = DxfReferencesResourceUtil
			.getString("ca8624e8-ac03-420d-ad24-69880f4b1edb");

	public static final String COLUMN_FILE_NAME = DxfReferencesResourceUtil
			.getString("654a69d0-5873-47a9-9830-742add4b5d11");

	public static final String COLUMN_DR_ID = DxfReferencesResourceUtil
			.getString("0e797fdd-976b-4bc0-9be3-e458b85fb9fa");

	public OdaReferenceTableModel() {
		if (DebugUtil.isDebug()) {			
			setColumnIdentifiers(
					new String[] { COLUMN_LOGICAL_NAME, COLUMN_FILE_NAME, COLUMN_DR_ID }
			);			
		}
		else {			
			setColumnIdentifiers(
					new String[] { COLUMN_LOGICAL_NAME, COLUMN_FILE_NAME }
			);
		}
	}

	@Override
	public Object getValue(DxfReference odaReference, int columnIndex) {
		// The whole reference is returned, not just its name, so the renderer and the table's
		// toggle code can read its busy and visible state.
		if (Objects.equals(getColumnName(columnIndex), COLUMN_LOGICAL_NAME)) {
			return odaReference;
		}
		else if (Objects.equals(getColumnName(columnIndex), COLUMN_FILE_NAME)) {
			// The file column shows only the file name taken from the DR name, without its path.
			return OdaDxfFilePathUtil.getFilenameWithoutPath(odaReference.getDrName());
		}
		// else DEBUG: COLUMN_DR_ID
		else {
			// Every column other than the first two lands here; with the identifiers set above,
			// that is only the debug DR id column.
			return odaReference.getDrId();
		}
	}

	/**
	 * Cell edits are discarded; visibility changes go through the table's toggle on the
	 * DxfReference instead.
	 */
	@Override
	public void setValue(DxfReference odaReference , int columnIndex, Object anObject) {
		// currently we only show the data, no editing
	}

}
