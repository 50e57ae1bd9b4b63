/*
 * Asks the user to confirm, then deletes a drawing reference through DXFReferenceMethods; unlike
 * the ODA variant, the question cannot be skipped. It shares the message and title texts with that
 * variant and fills the reference name into the message.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.DXFReferenceMethods;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * L&ouml;scht einen DXF-Referenzeintrag in der Datenbank.<br />
 * Dazu wird noch einmal best&auml;tigungsabfrage gestellt
 *
 */
public class RemoveDrawingReference {

    private RemoveDrawingReference() {
	// do nothing
    }

    public static boolean remove(final Component parent, final DrawingReference reference, final IfcaDatabase database) {
	final var msg = String.format(DxfReferencesResourceUtil.getString("dcbfabe0-d8a5-47ee-91f3-dba7a5922ea3"), reference.getName());
	// Only OK, whose value equals YES_OPTION, leads to deletion; otherwise false is returned at
	// once.
	boolean removed = JOptionPane.showConfirmDialog(parent, msg, DxfReferencesResourceUtil.getString("2b613497-4eae-45fd-adce-5877838339a0"),
		JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION;

	if (removed) {
	    final var referenceMethods = DXFReferenceMethods.getInstance(database);
	    // The result then mirrors what deleteReferences reports.
	    removed = referenceMethods.deleteReferences(reference);
	}

	return removed;
    }
}
