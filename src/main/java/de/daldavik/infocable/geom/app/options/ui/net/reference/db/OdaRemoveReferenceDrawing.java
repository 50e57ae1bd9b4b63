/*
 * Deletes an ODA drawing reference from the database, optionally after asking the user. The result
 * is true only when the deletion was confirmed or not asked for, and OdaReferenceDatabaseMethods
 * then reported success.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import java.awt.Component;

import javax.swing.JOptionPane;

public class OdaRemoveReferenceDrawing {

    private OdaRemoveReferenceDrawing() {
	// do nothing
    }

    public static boolean deleteOdaDrawingReference(final Component parentComponent, final IfcaDatabase database, final DxfReference dxfReference, final boolean confirm) {
	boolean remove = true;
	// With confirm false no dialog appears and the deletion runs directly.
	if (confirm) {
	    final var msg = String.format(DxfReferencesResourceUtil.getString("dcbfabe0-d8a5-47ee-91f3-dba7a5922ea3"), dxfReference.getDrName());
	    // OK counts as consent because JOptionPane.OK_OPTION equals YES_OPTION; Cancel or closing
	    // the dialog returns false without touching the database.
	    remove = JOptionPane.showConfirmDialog(parentComponent, msg, DxfReferencesResourceUtil.getString("2b613497-4eae-45fd-adce-5877838339a0"),
		    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION;
	}
	if (remove) {
	    final var odaReferenceDatabaseMethods = OdaReferenceDatabaseMethods.getInstance(database);
	    remove = odaReferenceDatabaseMethods.deleteReferences(dxfReference);
	}
	return remove;
    }
}
