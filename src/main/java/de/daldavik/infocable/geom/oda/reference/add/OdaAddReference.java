package de.daldavik.infocable.geom.oda.reference.add;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.app.view.export.ExportType;
import de.daldavik.cafm.geom.app.view.export.FileChoosing;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.core.app.Application;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.editDialog.OdaEditDataDialog;
import de.daldavik.infocable.geom.oda.file.IfcaProjects;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.vecmath.Point3d;

/**
 * Adds a drawing reference to a locality of the ODA net view: the user picks a DXF file and edits
 * the reference data, then the reference is stored with its layers and external references on a
 * background thread and, when it is to be shown, loaded into the drawing of the view.
 */
public class OdaAddReference {

    /**
     * Remembers the last chooser directory for the whole session, starting in the user's Documents
     * folder.
     */
    private static File currentDirectory = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "Documents");
    /**
     * Only one creation progress is tracked; a new one cancels the one before.
     */
    private static Progress progress;

    // non-public constructor disables instantiation
    private OdaAddReference() {
    }

    /**
     * Does nothing when the file choice or the data dialog is cancelled; otherwise the consumer is
     * always called on the event thread, with null on failure.
     */
    public static void addDXFDrawing(Component parent, IfcaDatabase database, Locality locality,
            OdaReferenceLoaderUtil odaReferenceLoaderUtil, Consumer<DxfReference> dxfReferenceConsumer,
            OdDbDatabase odDbDatabase) {
        final File dxfFile = getDxfFile(parent);
        if (Objects.nonNull(dxfFile)) {
            final DxfReference dxfReference = getDxfReference(parent, locality, dxfFile);
            if (Objects.nonNull(dxfReference)) {
                // The progress is set before the thread starts, so a quick task cannot clear it
                // first and leave a new one open.
                setProgress(ProgressObserver.getInstance()
                        .createProgress(DxfReferencesResourceUtil.getString("3305f495-af75-4b95-9ba5-59a3285fc669"), true));
                // Storing and loading run on their own named thread; this method returns on the
                // event thread at once.
                new Thread(() -> createDxfReference(database, dxfReference, dxfFile, odaReferenceLoaderUtil,
                        dxfReferenceConsumer, odDbDatabase), OdaAddReference.class.getName() + "#CreateReferenceTask").start();
            }
        }
    }

    private static File getDxfFile(Component parent) {
        File dxfFile = null;
        // The chooser opens in the directory remembered from the last approved choice of any
        // caller.
        final JFileChooser filechooser = FileChoosing.getFileChooser(parent, currentDirectory, ExportType.DXF);
        // Single selection, so getSelectedFile holds the one chosen file.
        filechooser.setMultiSelectionEnabled(false);
        if (filechooser.showOpenDialog(SwingUtilities.getWindowAncestor(parent)) == JFileChooser.APPROVE_OPTION) {
            // The directory is kept even when the file is rejected below.
            currentDirectory = filechooser.getCurrentDirectory();
            try {
                // The canonical path resolves relative parts before the filter check and the name
                // derivation; when it fails the error is logged and no reference is made.
                dxfFile = filechooser.getSelectedFile().getCanonicalFile();
                // Typed names can bypass the chooser filter, so the filter is checked again.
                final FileFilter fileFilter = filechooser.getFileFilter();
                if (!fileFilter.accept(dxfFile)) {
                    JOptionPane.showMessageDialog(parent,
                            DxfReferencesResourceUtil.getString("9ecd1304-8da5-48cd-b360-d6ab217a5f2b"),
                            filechooser.getUI().getDialogTitle(filechooser),
                            JOptionPane.ERROR_MESSAGE);
                    // A rejected file ends the add after the message; no data dialog opens.
                    dxfFile = null;
                }
            } catch (IOException ex) {
                Logger.getLogger(OdaAddReference.class.getName()).log(Level.SEVERE, null, ex);
                dxfFile = null;
            }
        }
        return dxfFile;
    }

    /**
     * A new reference has no offset, no rotation and scale 1; on a floor its origin lies at the
     * floor's view height. Cancelling the dialog gives null.
     */
    private static DxfReference getDxfReference(Component parent, Locality locality, File dxfFile) {
        // The reference name is derived from the file path.
        final DxfReference reference = new DxfReference(0L, IfcaProjects.getDrName(dxfFile.getPath()), "", locality);
        final Point3d origin = new Point3d();
        if (locality instanceof Floor) {
            // Other localities keep the origin at height 0.
            origin.setZ(LocalityUtil.getViewFloorZHeightInMeter(locality));
        }
        reference.setOrigin(origin);
        reference.setAngle(0d);
        reference.setScale(1d);

        final OdaEditDataDialog dialog = new OdaEditDataDialog(parent,
                DxfReferencesResourceUtil.getString("bb88f859-2c3b-47bd-a302-a7d9887224d3"));
        if (dialog.openModalCreationTask(reference, true) == JOptionPane.OK_OPTION) {
            // The dialog's edits are written into the reference only on OK.
            dialog.editReferenceForCreationTask(reference);
            // This flag decides later whether the stored reference is loaded into the drawing.
            reference.setVisible(dialog.isVisiable());
            return reference;
        }
        return null;
    }

    /**
     * Stores the reference in one transaction; a visible reference is then loaded into the drawing
     * and the drawing shown anew.
     */
    private static void createDxfReference(IfcaDatabase database, DxfReference dxfReference, File dxfFile,
            OdaReferenceLoaderUtil odaReferenceLoaderUtil, Consumer<DxfReference> dxfReferenceConsumer,
            OdDbDatabase odDbDatabase) {
        // Set to null on failure, which skips the loading below and hands null to the consumer.
        DxfReference createdReference = dxfReference;
        try {
            final OdaReferenceDatabaseMethods referenceMethods = OdaReferenceDatabaseMethods.getInstance(database);
            database.startTransaction();
            referenceMethods.createDXFReference(dxfReference, dxfFile);
            database.commitTransaction();
        } catch (SQLException | IOException | RuntimeException ex) {
            // Rolls back so that no partial reference stays stored.
            database.rollbackTransaction();
            Logger.getLogger(OdaAddReference.class.getName()).log(Level.SEVERE, null, ex);
            createdReference = null;
            final String msg = String.format(DxfReferencesResourceUtil.getString("750d9793-8a50-486f-aff7-d26ec3ba69c0"), ex.getLocalizedMessage());
            // The message is shown on the event thread, over the main frame when there is one.
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(
                    (Component) Application.getInstance().getMainFrame().orElse(null), msg,
                    DxfReferencesResourceUtil.getString("98be7156-9f72-4d0d-a4dc-c88568d27194"),
                    JOptionPane.ERROR_MESSAGE));
        }
        // The finally below runs even when reading the document throws, so the progress is cleared
        // and the consumer is called in every case.
        try {
            if (Objects.nonNull(createdReference) && createdReference.isVisible()
                    && odaReferenceLoaderUtil.readDXFDocument(createdReference)) {
                // The drawing is shown anew only when reading the document reports success.
                OpenGLPainted.display(odDbDatabase);
            }
        } finally {
            // Clears and cancels the progress both on success and on failure.
            setProgress(null);
            // A final copy, since the lambda cannot capture createdReference, which is reassigned
            // above.
            final DxfReference result = createdReference;
            SwingUtilities.invokeLater(() -> dxfReferenceConsumer.accept(result));
        }
    }

    /*
     * Sets the progress and cancels a previously set progress.
     */
    private static synchronized void setProgress(Progress newProgress) {
        // Both the event thread and the worker thread call this, hence synchronized.
        Optional.ofNullable(progress).ifPresent(Progress::cancel);
        progress = newProgress;
    }
}
