/*
 * Adds a DXF drawing as a reference of a locality in three steps: the user picks a DXF file, edits
 * the new reference's data in a modal dialog, and a background thread stores it. Cancelling or
 * rejecting at either of the first two steps ends the call with nothing created. A static progress
 * tracks the running store; each new one cancels the one before it, and the task clears it when it
 * ends.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.cafm.geom.app.view.export.ExportType;
import de.daldavik.cafm.geom.app.view.export.FileChoosing;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.EditDataDialog;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.vecmath.Point3d;

public class AddDXFReferenceNode {

    /**
     * Shared by all calls; starts at the Documents folder under the user's home and then follows
     * the folder of the last approved dialog.
     */
    private static File currentDirectory = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "Documents");
    private static Progress progress;

    // non-public constructor disables instantiation
    private AddDXFReferenceNode() {
    }

    /**
     * uniqueLogNameFunction is passed to the edit dialog; drawingReferenceConsumer receives the
     * stored reference, or null on failure, on the worker thread.
     */
    public static void addDXFDrawing(Component parent, IfcaDatabase database, Locality locality, DXFReferenceLoaderUtil dxfReferenceLoadUtil,
            BiFunction<String, DrawingReference, Boolean> uniqueLogNameFunction, Consumer<DrawingReference> drawingReferenceConsumer) {

        File dxfFile = getDxfFile(parent);

        if (Objects.nonNull(dxfFile)) {
            DrawingReference dxfReference = getDrawingReference(parent, locality, dxfFile, uniqueLogNameFunction);
            if (Objects.nonNull(dxfReference)) {
                Thread task = createLoadDXFDrawingReferenceTask(database, dxfReference, dxfFile, dxfReferenceLoadUtil, drawingReferenceConsumer);
                task.start();
                // The task is already running when its progress is set here; its finally block
                // later calls setProgress(null), which cancels this progress and clears the field.
                setProgress(ProgressObserver.getInstance()
                        .createProgress(DxfReferencesResourceUtil.getString("3305f495-af75-4b95-9ba5-59a3285fc669"), true));
            }
        }
    }

    private static Thread createLoadDXFDrawingReferenceTask(IfcaDatabase database, DrawingReference dxfReference, File dxfFile,
            DXFReferenceLoaderUtil dxfReferenceLoadUtil, Consumer<DrawingReference> drawingReferenceConsumer) {
        CreateDXFDrawingReferenceTask loadDXFDrawingReferenceTask = new CreateDXFDrawingReferenceTask(database, dxfReference, dxfFile, dxfReferenceLoadUtil, drawingReferenceConsumer);
        return new Thread(loadDXFDrawingReferenceTask, AddDXFReferenceNode.class.getName() + "#CreateReferenceTask");
    }

    private static File getDxfFile(Component parent) {
        File dxfFile = null;
        JFileChooser filechooser = FileChoosing.getFileChooser(parent, currentDirectory, ExportType.DXF);
        filechooser.setMultiSelectionEnabled(false);

        // User pressed accept (the open button).
        if (filechooser.showOpenDialog(SwingUtilities.getWindowAncestor(parent)) == JFileChooser.APPROVE_OPTION) {
            // Kept even when the chosen file is rejected afterwards.
            currentDirectory = filechooser.getCurrentDirectory();
            File file = filechooser.getSelectedFile();

            try {
                // If this throws, dxfFile stays null and the only result is a log entry.
                dxfFile = file.getCanonicalFile();

                FileFilter fileFilter = filechooser.getFileFilter();
                // A name typed into the dialog can fall outside the active filter, so the file is
                // checked again; on a mismatch an error dialog is shown and null is returned.
                if (!fileFilter.accept(dxfFile)) {
                    FileChooserUI ui = filechooser.getUI();
                    JOptionPane.showMessageDialog(parent,
                            DxfReferencesResourceUtil.getString("9ecd1304-8da5-48cd-b360-d6ab217a5f2b"),
                            ui.getDialogTitle(filechooser),
                            JOptionPane.ERROR_MESSAGE);
                    dxfFile = null;
                }

            } catch (IOException ex) {
                Logger.getLogger(AddDXFReferenceNode.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return dxfFile;
    }

    private static DrawingReference getDrawingReference(Component parent, Locality locality, File dxfFile,
            BiFunction<String, DrawingReference, Boolean> uniqueLogNameFunction) {
        // Defaults are an origin at zero, no rotation and scale 1; on a Floor the origin's z
        // becomes the floor's view height in meters.
        Point3d origin = new Point3d();
        double angle = 0d;
        double scale = 1d;

        if (locality instanceof Floor) {
            origin.setZ(LocalityUtil.getViewFloorZHeightInMeter(locality));
        }

        // Starts with id 0 and the file's name, extension included, such as plan.dxf.
        DrawingReference reference = new DrawingReference(0L, dxfFile.getName(), "", locality);
        reference.setOrigin(origin);
        reference.setAngle(angle);
        reference.setScale(scale);

        EditDataDialog dialog = new EditDataDialog(parent, DxfReferencesResourceUtil.getString("bb88f859-2c3b-47bd-a302-a7d9887224d3"), uniqueLogNameFunction);
        // Only OK copies the dialog's values into the reference; any other result returns null, so
        // no task is started.
        if (dialog.openModal(reference, true) == JOptionPane.OK_OPTION) {
            dialog.updateReference(reference);
        } else {
            reference = null;
        }
        return reference;
    }

    /*
     * The progress of creating a new DrawingReference.
     */
    static Progress getProgress() {
        return progress;
    }

    /*
     * Sets the progress => and cancels a previously set progress!
     */
    static void setProgress(Progress progress) {
        // Cancels the previous progress, if there is one, before replacing it; passing null just
        // cancels and clears.
        Optional.ofNullable(AddDXFReferenceNode.progress).ifPresent(Progress::cancel);
        AddDXFReferenceNode.progress = progress;
    }
}
