/*
 * Removes an external sub-reference from its parent drawing and then updates the application
 * database to match. deleteSubReference works on the caller's thread first: it exports the parent
 * reference to the ifca folder, opens the parent drawing from the operator directory, erases the
 * matching xref block table records and their block references from model space, and saves the
 * parent as DXF. It then starts a background task that deletes the sub-reference record and
 * updates the parent's main reference inside one database transaction. Whether that succeeds or
 * fails, the task drops the child drawing, deletes the rewritten file, clears the progress and
 * calls the update callback.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import com.opendesign.core.DwgVersion;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;
import com.opendesign.td.SaveType;

import de.daldavik.core.app.Application;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.ExportedFiles;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.OdaDXFReferenceExport;
import de.daldavik.infocable.geom.oda.file.OdaDxfFilePathUtil;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.util.DgnImportUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

public class OdaDeleteSubReference {

    /**
     * All members are static, so the class is never instantiated.
     */
    private OdaDeleteSubReference() {
    }

    private static File currentDirectory = new File(System.getProperty("user.home")
            + System.getProperty("file.separator")
            + "Documents");

    private static Progress progress;
    private static boolean confirmation;

    /**
     * The export, the erase and the file write all finish before this method returns, but the
     * database update runs on its own thread. The method therefore returns without waiting for it,
     * and the caller learns that the task has finished only through update.
     */
    public static void deleteSubReference(final Component parent,
                                          final IfcaDatabase database,
                                          final Locality locality,
                                          final OdaReferenceLoaderUtil odaReferenceLoadUtil,
                                          final DxfReference originalReference,
                                          final Update update) {

        confirmation = true;

        if (confirmation) {

            // export the parent reference to the ifca folder
            OdaDXFReferenceExport.odaExportSingleReferenceToIfcaFolder(database, originalReference.getParentDxfReference());

            // delete reference from parent dxf/dwg/dgn-file
            final File parentUpdateFile = deleteXrefFromParent(database, originalReference);

            if (!Objects.isNull(originalReference)) {

                // create Thread
                final Thread task = createDeleteSubDXFDrawingReferenceTask(database, originalReference,
                        parentUpdateFile, odaReferenceLoadUtil, update);

                task.start();

                // show Progress Dialog
                OdaCreateCompressedReference.setProgress(ProgressObserver.getInstance().createProgress(
                        DxfReferencesResourceUtil.getString("3305f495-af75-4b95-9ba5-59a3285fc669"),
                        true));
            }
        }
    }

    /**
     * The OdaMemoryTransaction is closed by try-with-resources only after the parent has been
     * written. The in-memory parent database is therefore loaded, edited and saved inside that one
     * scope, and only the resulting File leaves it.
     */
    private static File deleteXrefFromParent(final IfcaDatabase database,
                                             final DxfReference originalReference) {
        try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {

            // load parent database
            OdDbDatabase odDbDatabase;

            // The parent reference is loaded here, not the sub-reference; the reference being
            // removed is located inside the parent's model space.
            odDbDatabase = loadDatabase(originalReference.getParentDxfReference());

            deleteExternalReference(odDbDatabase, originalReference);

            ExportedFiles.deleteAll();

            // write updated parent database to File
            return writeDatabaseToFile(originalReference.getParentDxfReference(), odDbDatabase);

        }
    }

    /**
     * Looks for the file in the "Operator" folder under the temp folder, in the subfolder derived
     * from the reference's name.
     */
    private static OdDbDatabase loadDatabase(final DxfReference originalReference) {
        // The folder is built as <operator directory>/<getFilepathOfDxf(drName)>, and getFilePath
        // then picks the file inside it. writeDatabaseToFile builds the same folder, so the
        // rewritten file lands next to the file it came from.
        final OdDbDatabase odDbDatabase;

        final String directoryRoot = OdaDXFReferenceExport.getOperatorDirectory();
        final String extractedFilePath = OdaDxfFilePathUtil
                .getFilepathOfDxf(originalReference.getDrName());
        final String path = (directoryRoot + File.separator + extractedFilePath);
        final File directory = new File(path);

        // The import mode is passed through to createDatabase, which uses it only for the dgn
        // branch.
        odDbDatabase = createDatabase(getFilePath(directory, originalReference.getDrName()), 2);

        return odDbDatabase;
    }

    /**
     * The loader is chosen by the exact, case-sensitive extension "dgn". getFilePath always
     * appends lowercase extensions, so a dgn file found there always takes the import path, and
     * dwg and dxf files go to loadOdaDatabaseFromFile.
     */
    private static OdDbDatabase createDatabase(String filePath, int xRefImportMode) {
        OdDbDatabase odDbDatabase = null;

        if ((FilenameUtils.getExtension(filePath).equals("dgn"))) {
            odDbDatabase = DgnImportUtil.importDgn(odDbDatabase, filePath, xRefImportMode);
        } else {
            odDbDatabase = OdaSystemServices.loadOdaDatabaseFromFile(filePath);
        }
        return odDbDatabase;
    }

    /**
     * Existence is checked in a fixed order: dwg first, then dgn. Neither check looks at dxf; it
     * is returned as the fallback without a check. Example: if the folder holds only a.dgn and
     * a.dxf, the result is <folder>/a.dgn. If it holds both a.dwg and a.dgn, the dwg wins. With
     * NOFOLLOW_LINKS, a symbolic link counts as present even when its target is missing.
     */
    private static String getFilePath(File file, String referenceName) {
        final String actualName = OdaDxfFilePathUtil
                .getNameFromOperatorFileName(referenceName);

        final String pathWithoutExtension = file.getPath()
                + File.separator + actualName;
        if (Files.exists(new File(pathWithoutExtension + ".dwg").toPath(), LinkOption.NOFOLLOW_LINKS)) {
            return pathWithoutExtension + ".dwg";
        } else if (Files.exists(new File(pathWithoutExtension + ".dgn").toPath(), LinkOption.NOFOLLOW_LINKS)) {
            return pathWithoutExtension + ".dgn";
        }
        return pathWithoutExtension + ".dxf";
    }


    /**
     * Only block references placed directly in model space are examined. For each one whose block
     * table record comes from an external reference, the name derived from the record's pathName
     * is compared with the name derived from the sub-reference's drName. Every record that matches
     * is erased, together with all of its block references.
     */
    private static void deleteExternalReference(OdDbDatabase odDbDatabase, DxfReference originalReference) {
        OdDbBlockTableRecord odDbBlockTableRecord;
        OdDbBlockTableRecord modelSpaceRecord;

        // iterate over the model space entities and erase every external reference record
        // whose name matches the original reference, together with its block references
        OdDbObjectId modelSpaceId = odDbDatabase.getModelSpaceId();

        modelSpaceRecord = (OdDbBlockTableRecord) modelSpaceId.safeOpenObject(OpenMode.kForWrite);

        OdDbObjectId entityId;

        OdDbObjectIterator entityIter = modelSpaceRecord.newIterator();

        OdDbObject odaObject;
        entityIter.start();
        // The iterator is advanced by step() at the end of each pass, whether or not anything was
        // erased.
        while (!entityIter.done()) {
            entityId = entityIter.objectId();

            odaObject = entityId.safeOpenObject(OpenMode.kForWrite);

            if (odaObject.isKindOf(OdDbBlockReference.desc())) {
                OdDbBlockReference ref = (OdDbBlockReference) odaObject;

                OdDbObjectId recordId = ref.blockTableRecord();

                // A block reference whose record id is not valid is skipped without being opened.
                if (recordId.isValid()) {
                    // get BlockTableRecord from blockTable
                    odDbBlockTableRecord = (OdDbBlockTableRecord) recordId.safeOpenObject(OpenMode.kForWrite);

                    // check if reference is from External reference
                    if (odDbBlockTableRecord.isFromExternalReference()) {
                        // get name
                        final String recordName = OdaDxfFilePathUtil
                                .getSubReferenceName(odDbBlockTableRecord.pathName());

                        // Only the record name is lowercased before the comparison; the name from
                        // getNameFromOperatorFileName is compared exactly as returned.
                        if (OdaDxfFilePathUtil
                                .getNameFromOperatorFileName(originalReference.getDrName())
                                .equals(recordName.toLowerCase())) {

                            // delete inner references
                            deleteReferences(odDbBlockTableRecord);

                            // erase record
                            odDbBlockTableRecord.erase();
                        }
                    }
                }
            }
            entityIter.step();
        }
    }

    /**
     * getBlockReferenceIds fills a fresh array with the ids of all block references to the record,
     * and each one is opened for write and erased. Each id is cast to OdDbBlockReference without a
     * type check.
     */
    private static void deleteReferences(OdDbBlockTableRecord odDbBlockTableRecord) {
        OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();

        odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray);

        odDbObjectIdArray.forEach(referenceId -> {
            OdDbBlockReference odDbBlockReference = (OdDbBlockReference) referenceId.safeOpenObject(OpenMode.kForWrite);
            odDbBlockReference.erase();
        });
    }

    /**
     * Writes the parent into the folder loadDatabase reads from, always under the .dxf name, since
     * it is saved as DXF; a dwg or dgn source keeps its file.
     */
    private static File writeDatabaseToFile(DxfReference reference, OdDbDatabase odDbDatabase) {
        // The path is <operator
        // directory>/<getFilepathOfDxf(drName)>/<getNameFromOperatorFileName(drName)>.dxf. This is
        // the same folder and base name that loadDatabase resolves against.
        final String directoryRoot = OdaDXFReferenceExport.getOperatorDirectory();
        final String extractedFilePath = OdaDxfFilePathUtil
                .getFilepathOfDxf(reference.getDrName());
        final String path = (directoryRoot + File.separator + extractedFilePath);
        final File directory = new File(path);
        final String fullFilePath = directory.getPath() + File.separator
                + OdaDxfFilePathUtil.getNameFromOperatorFileName(reference.getDrName()) + ".dxf";

        // write parent database as DXF
        odDbDatabase.writeFile(fullFilePath, SaveType.kDxf, DwgVersion.vAC27, true);

        // The returned File is handed to the task as the new parent content, and the task's
        // finally block deletes it.
        return new File(fullFilePath);
    }

    /**
     * The thread is only created here; deleteSubReference starts it.
     */
    private static Thread createDeleteSubDXFDrawingReferenceTask(final IfcaDatabase database,
                                                                 final DxfReference originalReference,
                                                                 final File parentUpdateFile,
                                                                 final OdaReferenceLoaderUtil dxfReferenceLoadUtil,
                                                                 final Update update) {
        // create Runnable
        final CreateDeleteOdaSubDrawingReferenceTask loadDXFDrawingReferenceTask
                = new CreateDeleteOdaSubDrawingReferenceTask(database, originalReference, parentUpdateFile,
                dxfReferenceLoadUtil, update);
        // create thread
        return new Thread(loadDXFDrawingReferenceTask,
                OdaCreateCompressedReference.class.getName() + "#createLoadDXFDrawingReferenceTask");
    }

    /**
     * Carries everything the update needs to the worker thread. origReference is not final because
     * the error handler clears it before the finally block runs.
     */
    private static class CreateDeleteOdaSubDrawingReferenceTask implements Runnable {

        private final IfcaDatabase database;
        private DxfReference origReference;
        private final File dxfFileParent;
        private final OdaReferenceLoaderUtil dxfReferenceLoadUtil;

        private final Update update;

        public CreateDeleteOdaSubDrawingReferenceTask(IfcaDatabase database,
                                                      DxfReference origRef,
                                                      File dxfFileParent,
                                                      OdaReferenceLoaderUtil dxfReferenceLoadUtil,
                                                      Update update) {
            this.database = database;
            this.origReference = origRef;
            this.dxfFileParent = dxfFileParent;
            this.dxfReferenceLoadUtil = dxfReferenceLoadUtil;
            this.update = update;
        }

        @Override
        public void run() {
            try {
                final OdaReferenceDatabaseMethods referenceMethods
                        = OdaReferenceDatabaseMethods.getInstance(database);
                // A transaction is started here and committed once both updates succeed.
                database.startTransaction();
                // The sub-reference record is deleted first, and only after that is the parent's
                // main reference updated from the rewritten DXF file. Both calls share the
                // transaction.
                referenceMethods.deleteSub_DXF_XRef(origReference);
                referenceMethods.updateMainReference(origReference.getParentDxfReference(), dxfFileParent);
                database.commitTransaction();
            } catch (Exception ex) {
                OdaCreateCompressedReference.setProgress(null);
                database.rollbackTransaction();
                Logger.getLogger(OdaCreateCompressedReference.class.getName()).log(Level.SEVERE, null, ex);
                // Because of this, the finally block passes null to removeChildDrawing after a
                // failure.
                origReference = null;
                String msg = String.format(DxfReferencesResourceUtil.getString("750d9793-8a50-486f-aff7-d26ec3ba69c0"),
                        ex.getLocalizedMessage());
                JOptionPane.showMessageDialog(Application.getInstance()
                                .getMainFrame().orElse(null),
                        msg,
                        DxfReferencesResourceUtil.getString("98be7156-9f72-4d0d-a4dc-c88568d27194"),
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                // This cleanup runs in its own memory transaction, and any Throwable it raises is
                // only logged. The progress reset and the update callback below therefore run even
                // if removal or file deletion fails.
                try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    OdaDxfReferenceFactory.getInstance().removeChildDrawing(origReference);
                    // The rewritten parent file is deleted in every case.
                    dxfFileParent.delete();
                } catch (Throwable ex) {
                    OdErrorLogger.logThrowable(ex);
                }

                OdaCreateCompressedReference.setProgress(null);

                // Called last, on the worker thread, after the progress has been cleared.
                update.update();
            }
        }

    }
}
