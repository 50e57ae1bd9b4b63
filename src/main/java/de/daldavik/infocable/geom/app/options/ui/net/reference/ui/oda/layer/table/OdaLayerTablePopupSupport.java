/*
 * Decides whether a click on the layer table may open a popup and supplies the popup's data: the
 * click must hit a cell, the clicked row is added to the current selection, and the popup gets the
 * column-0 value of every selected row. The table is reached by casting getMouseEventComponent(),
 * so that component must be an OdaLayerTable.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table;

import de.daldavik.core.ui.popup.support.AbstractPopupSupport;

import java.awt.Point;
import java.util.stream.IntStream;

/**
 * Supports popup menus for the {@link OdaLayerTable}.
 */
class OdaLayerTablePopupSupport extends AbstractPopupSupport {

	/**
	 * Constructor.
	 *
	 * @param odaLayerTable A {@link OdaLayerTable}.
	 */
	OdaLayerTablePopupSupport(final OdaLayerTable odaLayerTable) {
		super(odaLayerTable);
	}

	@Override
	public boolean canShowPopup(final Point mouseEventPoint) {
		// JTable returns -1 for a point outside all rows or columns, so a click on the empty area
		// below the last row opens no popup.
		return rowAtPoint(mouseEventPoint) >= 0 && columnAtPoint(mouseEventPoint) >= 0;
	}

	@Override
	public Object[] getPopupData(final Point mouseEventPoint) {
		final var row = rowAtPoint(mouseEventPoint);
		selectRow(row);
		return getSelectedValues();
	}

	private void selectRow(final int row) {
		if (row != getOdaLayerTable().getSelectedRow()) {
			// addSelectionInterval extends the selection rather than replacing it, so an existing
			// multi-row selection survives a click on another row; nothing changes if the row is
			// already the first selected row.
			getOdaLayerTable().getSelectionModel().addSelectionInterval(row, row);
		}
	}

	private Object[] getSelectedValues() {
		// Reads column 0 of each selected row; e.g. with rows 1 and 4 selected the popup gets a
		// two-element array.
		return IntStream.of(getOdaLayerTable().getSelectedRows()) //
				.mapToObj(selectedRowIndex -> getOdaLayerTable().getValueAt(selectedRowIndex, 0)) //
				.toArray();
	}

	private int columnAtPoint(final Point mouseEventPoint) {
		return getOdaLayerTable().columnAtPoint(mouseEventPoint);
	}

	private int rowAtPoint(final Point mouseEventPoint) {
		return getOdaLayerTable().rowAtPoint(mouseEventPoint);
	}

	private OdaLayerTable getOdaLayerTable() {
		return (OdaLayerTable) getMouseEventComponent();
	}

}
