/*
 * Wraps one layer entry of a drawing reference so the layer table can show it, together with the
 * reference and drawing names it belongs to. Visibility is read from the wrapped layer entry, and
 * toggleLayer changes both the database layer and that entry.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaReferenceFactory;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import java.util.Objects;

import javax.swing.Icon;
import javax.swing.UIManager;

public class DxfRefLayernameWrapper {

	private final String drawingName;
	private final String drawingLogName;
	private final DxfReference dxfReference;
	private final DxfRefLayername dxfRefLayername;

	public DxfRefLayernameWrapper(DxfRefLayername dxfRefLayername, 
								  DxfReference dxfReference,
			                      String drawingName, 
			                      String drawingLogName) {

		this.dxfRefLayername = Objects.requireNonNull(dxfRefLayername);
		// A log name of exactly one space is stored as an empty string, so a blank name shows as
		// nothing; a null log name throws here.
		this.drawingLogName = drawingLogName.equals(" ") ? "" : drawingLogName;
		this.drawingName = drawingName;
		this.dxfReference = dxfReference;
	}

	public String getDrnName() {
		return dxfRefLayername.getDrnName();
	}

	public boolean isVisible() {
		return dxfRefLayername.isVisible();
	}

	public DxfReference getDxfReference() {
		return dxfReference;
	}

	public String getDrawingName() {
		return drawingName;
	}

	public String getDrawingLogName() {
		return drawingLogName;
	}

	/**
	 * Flips the layer in the given database by its unique record name, then inverts the cached
	 * flag so isVisible and getIcon match the database. The two steps are not linked, so calling
	 * only one would put the cached flag and the database out of step.
	 */
	public void toggleLayer(OdDbDatabase odDbDatabase) {
		OdaReferenceFactory.toggleLayerByName(odDbDatabase, dxfRefLayername.getUniqueOdDbLayerTableRecordName());
		dxfRefLayername.setVisible(!dxfRefLayername.isVisible());
	}

	public Icon getIcon() {
		// Only visible layers get the look-and-feel leaf icon; hidden layers return null, so no
		// icon is drawn.
		return dxfRefLayername.isVisible() ? UIManager.getIcon("Tree.leafIcon") : null;
	}
}
