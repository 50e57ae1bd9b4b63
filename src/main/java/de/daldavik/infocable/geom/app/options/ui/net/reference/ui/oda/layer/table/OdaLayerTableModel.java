/*
 * Table model with two columns, layer name and visibility, both headed by texts from the resource
 * bundle. Each layer wrapper fills one row.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table;

import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.DxfRefLayernameWrapper;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerResourceUtil;

import java.util.Collection;
import java.util.Collections;

import javax.swing.table.DefaultTableModel;

class OdaLayerTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 870740706546385350L;

	/**
	 * Resolved from the bundle when the class loads; the table and renderer compare column names
	 * against these values.
	 */
	final static String COLUMN_LAYER_NAME = OdaLayerResourceUtil.getString("79053326-f3a8-4195-9937-a0b49252eb5a");
	final static String COLUMN_VISIBLE = OdaLayerResourceUtil.getString("bf8af424-d89d-416a-9f64-9edb37cd1aa8");

	OdaLayerTableModel() {
		// Used for the table's first model, before any tree node is selected.
		this(Collections.emptyList());
	}

	OdaLayerTableModel(Collection<DxfRefLayernameWrapper> odaLayerDataCollection) {

		setColumnIdentifiers(new Object[] { OdaLayerTableModel.COLUMN_LAYER_NAME, OdaLayerTableModel.COLUMN_VISIBLE });

		// Each row holds the same wrapper in both columns; the renderer picks what to show per column
		odaLayerDataCollection.forEach(odaLayerData -> {
			addRow(new Object[] { odaLayerData, odaLayerData });
		});
	}
}
