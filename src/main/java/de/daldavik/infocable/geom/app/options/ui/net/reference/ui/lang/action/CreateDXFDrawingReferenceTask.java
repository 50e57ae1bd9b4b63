/*
 * Stores a new DXF drawing reference with its file in the database inside one transaction, on the
 * worker thread that AddDXFReferenceNode starts. On success the reference, now holding a fresh
 * DXFDocument wired to the reference loader, goes to the consumer. On failure the transaction is
 * rolled back, the error is logged and shown, and the consumer gets null. In both cases the shared
 * progress is cleared before the consumer runs.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.core.app.Application;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.DXFReferenceMethods;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

class CreateDXFDrawingReferenceTask implements Runnable {

    private final IfcaDatabase database;
    /**
     * Not final because the failure path replaces it with null.
     */
    private DrawingReference dxfReference;
    private final File dxfFile;
    private final DXFReferenceLoaderUtil dxfReferenceLoadUtil;
    private final Consumer<DrawingReference> loader;

    CreateDXFDrawingReferenceTask(IfcaDatabase database, DrawingReference reference, File dxfFile,
            DXFReferenceLoaderUtil dxfReferenceLoadUtil, Consumer<DrawingReference> drawingReferenceConsumer) {
        this.database = database;
        this.dxfReference = reference;
        this.dxfFile = dxfFile;
        this.dxfReferenceLoadUtil = dxfReferenceLoadUtil;
        this.loader = drawingReferenceConsumer;
    }

    @Override
    public void run() {
        try {
            DXFReferenceMethods referenceMethods = DXFReferenceMethods.getInstance(database);
            // Every step up to the commit belongs to one transaction, so a failure leaves nothing
            // stored.
            database.startTransaction();

            // creates the initial document of the reference
            dxfReference.setDocument(new DXFDocument());

            // set reference-loader for loading referenced entities
            ((DXFDocument) dxfReference.getDocument()).setReferenceLoader(dxfReferenceLoadUtil.getDXFReferenceLoader());

            // Runs after the document and its reference loader are attached to the reference.
            referenceMethods.createDXFReference(dxfReference, dxfFile);
            database.commitTransaction();

        } catch (SQLException | IOException | RuntimeException ex) {
            database.rollbackTransaction();
            Logger.getLogger(AddDXFReferenceNode.class.getName()).log(Level.SEVERE, null, ex);

            // the consumer receives null on failure
            dxfReference = null;

            // The localized text is a format pattern, and the exception's own message is inserted
            // into it.
            String msg = String.format(DxfReferencesResourceUtil.getString("750d9793-8a50-486f-aff7-d26ec3ba69c0"), ex.getLocalizedMessage());
            // With no main frame, the dialog has a null parent.
            JOptionPane.showMessageDialog((Component) Application.getInstance().getMainFrame().orElse(null),
                    msg,
                    DxfReferencesResourceUtil.getString("98be7156-9f72-4d0d-a4dc-c88568d27194"),
                    JOptionPane.ERROR_MESSAGE);

        } finally {
            AddDXFReferenceNode.setProgress(null);
            // The consumer is called on this worker thread, not on the Swing event thread.
            loader.accept(dxfReference);
        }
    }
}
