/*
 * Builds a reduced copy of a sub-drawing reference and registers it as a new external reference of
 * its parent drawing. addDXFDrawing first asks the user for the new names. It then exports the
 * original and its parent into the operator directory. Next it loads the original, strips the
 * layers that are switched off in the file or marked not visible in the reference's layer list,
 * and saves the result as a new DXF. The parent is reloaded, given an xref block that points at
 * that file and takes the placement of the original xref insert, and saved again. A background
 * thread records both files in the database, loads the new reference, deletes the written files
 * and calls the caller's update, while a shared static progress tracks the run.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import com.opendesign.core.DwgVersion;
import com.opendesign.core.OdError;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OdDbXRefManExt;
import com.opendesign.td.OpenMode;
import com.opendesign.td.SaveType;

import de.daldavik.core.app.Application;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.core.util.SwingUtil;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.ExportedFiles;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.OdaDXFReferenceExport;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.OdaReferenceChoicePanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.editDialog.OdaLogNameDialog;
import de.daldavik.infocable.geom.oda.file.OdaDxfFilePathUtil;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.util.DgnImportUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.vecmath.Point3d;

import org.apache.commons.io.FilenameUtils;

public class OdaCreateCompressedReference {

    private static File currentDirectory
            = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "Documents");

    /**
     * Progress shown while the background task runs. It is shared by all calls and replaced only
     * through setProgress, so any previous progress is cancelled before a new one is stored.
     */
    private static Progress progress;
    private static boolean confirmation;
    
    private OdaCreateCompressedReference() {
    }

    /**
     * Dialog, export, compression and parent update all run on the caller's thread. Only database
     * registration and reloading happen on the new thread. A dialog closed without OK returns
     * before anything is exported. Failures in compress or updateParent surface as an Error, which
     * stops the method before the thread is started.
     */
    public static void addDXFDrawing(Component parent, IfcaDatabase database, Locality locality,
            OdaReferenceLoaderUtil odaReferenceLoadUtil, DxfReference originalSubReference, Update update) {

        confirmation = true;
        if (confirmation) {

            DxfReference dxfReference = getDrawingReference(parent, locality, originalSubReference, database);
            if (Objects.isNull(dxfReference)) {
                return;
            }

            // Both the sub-reference and its parent are exported first, because loadDatabase reads
            // their files from the operator directory that this export fills.
            OdaDXFReferenceExport.odaExportReferenceToIfcaFolder(database, originalSubReference);
            OdaDXFReferenceExport.odaExportSingleReferenceToIfcaFolder(database,
                    originalSubReference.getParentDxfReference());

            // compress writes the reduced drawing under the new reference's name. updateParent
            // then writes the parent back to its own path with an xref pointing at a file of that
            // name.
            File subDxfFile = compress(database, originalSubReference, dxfReference);

            File parentUpdateFile = updateParent(database, originalSubReference, dxfReference);

            if (Objects.nonNull(dxfReference)) {
                // The thread is started before the progress is created. setProgress cancels any
                // progress still held from an earlier run.
                Thread task
                        = createLoadDXFDrawingReferenceTask(database, originalSubReference,
                                dxfReference, subDxfFile,parentUpdateFile,
                                odaReferenceLoadUtil, update);
                task.start();
                setProgress(ProgressObserver.getInstance()
                        .createProgress(DxfReferencesResourceUtil.getString("3305f495-af75-4b95-9ba5-59a3285fc669"),
                                true));
            }
        }
    }

    /**
     * Returns a new, not yet stored reference derived from the original, with names edited by the
     * user, or null when the dialog does not return OK.
     */
    private static DxfReference getDrawingReference(Component parent, Locality locality,
            DxfReference originalSubReference, IfcaDatabase database) {
        Point3d origin = new Point3d();

        if (locality instanceof Floor) {
            origin.setZ(LocalityUtil.getViewFloorZHeightInMeter(locality));
        }

        // copyReferenceData does not set the operator database file name, so it is carried over
        // here from the original.
        DxfReference reference = copyReferenceData(originalSubReference);
        reference.setOperatorDatabaseFileName(originalSubReference.getOperatorDatabaseFileName());

        OdaLogNameDialog dialog = new OdaLogNameDialog(parent,
                DxfReferencesResourceUtil.getString("bb88f859-2c3b-47bd-a302-a7d9887224d3"));
        
        if (dialog.openModalCreationTask(reference, true) == JOptionPane.OK_OPTION) {
            dialog.changeReferenceNames(reference, originalSubReference.getDrName());
        } else {
            reference = null;
        }
        
        return reference;
    }

    /**
     * Example: an original whose DR name resolves to the file name "net" and whose log name is
     * "Ground" yields DR name "netSmall" and log name "Ground_S", with id 0. Parent, angle and
     * origin are copied so that the new xref sits where the original did. The origin is taken from
     * the original's virtual origin.
     */
    private static DxfReference copyReferenceData(DxfReference originalSubReference) {
        String name = OdaDxfFilePathUtil.getNameFromOperatorFileName(originalSubReference.getDrName());
        DxfReference reference = new DxfReference(0L,
                name + "Small",
                originalSubReference.getLogName() + "_S", originalSubReference.getLocality());
        reference.setParentDxfReference(originalSubReference.getParentDxfReference());
        reference.setOrigin(originalSubReference.getVirtualOrigin());
        reference.setAngle(originalSubReference.getAngle());
        return reference;
    }

    /**
     * Loads the original's exported file, removes hidden layers together with their model-space
     * entities, and saves the result under the new reference's name. All library work happens
     * inside an OdaMemoryTransaction that try-with-resources closes even on failure. Every
     * Throwable is logged and rethrown as an Error, so the caller never receives null.
     */
    private static File compress(IfcaDatabase database, DxfReference originalReference,
            DxfReference newreference) {
        try {
            try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {
                OdDbDatabase odDbDatabase = loadDatabase(originalReference);
                compressLayers(odDbDatabase,originalReference, newreference);
                return writeDatabaseToFile(newreference, odDbDatabase);
            }
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
            // An OdError also carries a context, and its complete description is printed in
            // addition to the logged throwable.
            if (ex instanceof OdError) {
                System.out.println(((OdError)ex).context().completeDescription());
            }
            throw new Error("Error in : OdaCreateCompressedReference.compress check LogFile");
        }
    }

    /**
     * Loads the parent's exported drawing and adds an xref to the reduced file, placed like the
     * original xref. It then writes the parent back to its path in the operator directory and
     * returns that file. Failures are handled the same way as in compress.
     */
    private static File updateParent(IfcaDatabase database, DxfReference originalReference,
            DxfReference newreference) {
        try {
            try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {
                OdDbDatabase odDbDatabase
                        = loadDatabase(originalReference.getParentDxfReference());
                addExternalReference(odDbDatabase, originalReference, newreference);
                ExportedFiles.deleteAll();
                return writeDatabaseToFile(originalReference.getParentDxfReference(), odDbDatabase);
            }
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
            if (ex instanceof OdError) {
                System.out.println(((OdError)ex).context().completeDescription());
            }
            throw new Error("Error in : OdaCreateCompressedReference.updateParent check LogFile");
        }
    }

    /**
     * Finds the block record of the original's xref in the parent. It defines a new xref block in
     * the same folder as that xref but naming the reduced file, and inserts it once into model
     * space. Scale, position and rotation are then copied from the original xref's first insert.
     * If no xref record matches, record is null, the pathName call in getNewExternalReferencePath
     * throws, and updateParent turns this into an Error.
     */
    private static void addExternalReference(OdDbDatabase odDbDatabase,
            DxfReference originalReference, DxfReference newreference) {
        OdDbBlockTableRecord record = getExternalOdDbBlockTableRecord(odDbDatabase, originalReference);
        String externalReferencePath = getNewExternalReferencePath(newreference, record);

        OdDbBlockTableRecord pXRef =
                OdDbXRefManExt.addNewXRefDefBlock(odDbDatabase, externalReferencePath,
                        newreference.getLogName(), false);

        OdDbBlockTableRecord modelSpaceRecord =
                OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite);

        // Unit scale is only provisional; applyOriginalReferenceTransfrom overwrites it with the
        // original insert's scale factors.
        OdDbObjectId id = addOdDbBlockReference(modelSpaceRecord, pXRef.objectId(), 1.0, 1.0);

        final OdDbBlockReference newReference = (OdDbBlockReference) id.safeOpenObject(OpenMode.kForWrite);

        applyOriginalReferenceTransfrom(newReference, record);
    }

    /**
     * Walks model-space entities and returns the first xref block record that is referenced by a
     * block reference and whose file name matches the original's name. Returns null when nothing
     * matches. Records without a valid id and block references to ordinary, non-xref blocks are
     * skipped.
     */
    private static OdDbBlockTableRecord getExternalOdDbBlockTableRecord(OdDbDatabase odDbDatabase,
            DxfReference originalReference) {

        OdDbBlockTableRecord modelSpaceRecord =
                OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite);

        OdDbObjectIterator entityIter = modelSpaceRecord.newIterator();

        for (entityIter.start(); !entityIter.done(); entityIter.step()) {

            OdDbObject odaObject = entityIter.objectId().safeOpenObject(OpenMode.kForWrite);

            if (odaObject.isKindOf(OdDbBlockReference.desc())) {
                OdDbBlockReference ref = (OdDbBlockReference) odaObject;
                OdDbObjectId recordId = ref.blockTableRecord();

                if (recordId.isValid()) {
                    OdDbBlockTableRecord record =
                            (OdDbBlockTableRecord) recordId.safeOpenObject(OpenMode.kForWrite);
                    if (record.isFromExternalReference()) {
                        String recordName = OdaDxfFilePathUtil.getSubReferenceName(record.pathName());
                        recordName = getModifiedRecordName(recordName);
                        // Only the record name is lowercased, so a match needs the name taken from
                        // the original's DR name to be lowercase already.
                        if (OdaDxfFilePathUtil.getNameFromOperatorFileName(originalReference.getDrName())
                                .equals(recordName.toLowerCase())) {
                            return record;
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * Keeps only the text after the last dot, or the whole name when there is none. Example: in
     * "grid.Sub" the last dot is at index 4 and the length is 8, so substring(5, 8) gives "Sub".
     * "Sub" alone comes back unchanged, and a trailing dot as in "grid." gives an empty string.
     */
    private static String getModifiedRecordName(String recordName) {
        int lastDotPosition = recordName.lastIndexOf(".");
        int length = recordName.length();
        if (lastDotPosition == -1) {
            return recordName;
        } else {
            return recordName.substring(lastDotPosition + 1, length);
        }
    }

    /**
     * Places the new xref file beside the original xref. FilenameUtils.getPath keeps the directory
     * part of the xref path without its prefix, and the new name plus ".dxf" is appended. Example:
     * xref path "C:\dir\net.dxf" with new name "netSmall" gives "dir\netSmall.dxf", without the
     * drive prefix.
     */
    private static String getNewExternalReferencePath(DxfReference newreference,
            OdDbBlockTableRecord externalRecord) {
        String actualName = OdaDxfFilePathUtil.getNameFromOperatorFileName(newreference.getDrName());

        String basePath = FilenameUtils.getPath(externalRecord.pathName());
        String path = basePath + actualName + ".dxf";

        return path;
    }
    /**
     * Appends a new block reference to the given block record, points it at the given block
     * definition, and sets the given x and y scale with z fixed at 1.0. Database defaults come
     * from the owning record's database and are applied before appending. Block record and scale
     * are set after the entity has been appended.
     */
    static OdDbObjectId addOdDbBlockReference(OdDbBlockTableRecord bBTR, OdDbObjectId symbolBlockTableRecordId,
            double xscale, double yscale) {

        final OdDbBlockReference odDbBlockReference = OdDbBlockReference.createObject();

        odDbBlockReference.setDatabaseDefaults(bBTR.database());

        final OdDbObjectId odDbBlockReferenceId = bBTR.appendOdDbEntity(odDbBlockReference);
        
        odDbBlockReference.setBlockTableRecord(symbolBlockTableRecordId);
        odDbBlockReference.setScaleFactors(new OdGeScale3d(xscale, yscale, 1.0));

        return odDbBlockReferenceId;
    }


    /**
     * Copies scale, position and rotation from the original xref's insert, so the new xref lands
     * in the same place in the parent's model space.
     */
    private static void applyOriginalReferenceTransfrom(OdDbBlockReference newReference,
            OdDbBlockTableRecord record) {
        OdDbBlockReference oldInsert = getOriginalReference(record);
        newReference.setScaleFactors(oldInsert.scaleFactors());
        newReference.setPosition(oldInsert.position());
        newReference.setRotation(oldInsert.rotation());
    }

    /**
     * Only the first insert of the record is used. Further inserts of the same xref are ignored,
     * and a record with no inserts makes get(0) fail.
     */
    private static OdDbBlockReference getOriginalReference(OdDbBlockTableRecord record) {
        OdDbObjectIdArray referenceIds = new OdDbObjectIdArray();
        record.getBlockReferenceIds(referenceIds);
        return (OdDbBlockReference) referenceIds.get(0).safeOpenObject(OpenMode.kForWrite);
    }

    private static OdDbDatabase loadDatabase(DxfReference originalReference) {
        // The export writes the files there, and the path must match writeDatabaseToFile.
        final String directoryRoot = OdaDXFReferenceExport.getOperatorDirectory();
        String extractedFilePath = OdaDxfFilePathUtil.getFilepathOfDxf(originalReference.getDrName());
        String path = directoryRoot + File.separator + extractedFilePath;
        final File directory = new File(path);
        OdDbDatabase odDbDatabase;

        // The file name is resolved by getFilePath, so an exported .dwg or .dgn is preferred over
        // a .dxf of the same name. The value 2 is passed through only for DGN import.
        odDbDatabase = createDatabase(getFilePath(directory, originalReference.getDrName()),2);
        return odDbDatabase;
    }

    /**
     * A path ending in ".dgn" is imported through DgnImportUtil, starting from a null database.
     * Any other extension, .dwg and .dxf included, is loaded directly. The extension test is
     * case-sensitive.
     */
    private static OdDbDatabase createDatabase(String filePath,int xRefImportMode) {
        OdDbDatabase odDbDatabase = null;
        if (FilenameUtils.getExtension(filePath).equals("dgn")) {
            odDbDatabase = DgnImportUtil.importDgn(odDbDatabase, filePath,xRefImportMode);
        } else {
            odDbDatabase = OdaSystemServices.loadOdaDatabaseFromFile(filePath);
        }
        return odDbDatabase;
    }

    /**
     * Collects the layers to drop from two sources: layers switched off in the drawing and layers
     * whose entry in the original reference is not visible. The new reference receives the visible
     * entries plus any entry named "0", so its layer list describes what remains. Entities on the
     * dropped layers are erased first, then the layer records themselves.
     */
    private static void compressLayers(OdDbDatabase odaTempDatabase, DxfReference originalReference,
            DxfReference newReference) {

        // erase entities on hidden layers, then the hidden layers themselves (except 0 and Defpoints)
        List<String> offLayers = new ArrayList<>();

        final OdDbLayerTable odDbLayerTable
                = OdDbLayerTable.cast(odaTempDatabase.getLayerTableId().safeOpenObject(OpenMode.kForWrite));
        odDbLayerTable.generateUsageData();

        final OdDbSymbolTableIterator odDbSymbolTableIterator = odDbLayerTable.newIterator();

        List<String> off = getOnOffLayerEntries(originalReference, false)
                .map(layerEntry -> layerEntry.getDrnName())
                .collect(Collectors.toList());

        List<DxfRefLayername> listOfLayers = new ArrayList<>();
        // The list holds the same DxfRefLayername objects as the original reference, so the new
        // reference shares them rather than owning copies.
        listOfLayers.addAll(getOnOffLayerEntries(originalReference, true).collect(Collectors.toList()));
        newReference.setDxfRefLayernames(listOfLayers);

        for (odDbSymbolTableIterator.start(); !odDbSymbolTableIterator.done(); odDbSymbolTableIterator.step()) {
            final OdDbLayerTableRecord record = OdDbLayerTableRecord.cast(odDbSymbolTableIterator.getRecordId()
                    .safeOpenObject(OpenMode.kForWrite));

            if (record.isOff()) {
                offLayers.add(record.getName());
            }
        }
        offLayers.addAll(off);
        
        deleteModelspaceEntities(odaTempDatabase, offLayers);

        // Layer "0" and the Defpoints names are filtered out only after entity deletion. Their
        // entities are still erased, but their layer records are kept.
        offLayers = offLayers.stream()
                .filter(name -> !name.equals("0") && !name.contains("Defpoints") && !name.contains("DEFPOINTS"))
                .collect(Collectors.toList());

        OdDbLayerTableRecord odDbLayerTableRecord = null;

        for (String s : offLayers) {
            System.out.println(s);
            // Names listed in the reference but absent from the drawing give a null or null-valued
            // id and are skipped.
            OdDbObjectId odDbObjectId = odDbLayerTable.getAt(s);
            if (Objects.nonNull(odDbObjectId) && !odDbObjectId.isNull()) {
                odDbLayerTableRecord
                        = OdDbLayerTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
                odDbLayerTableRecord.erase();
            }
        }
    }

    /**
     * With onOff false, returns the entries that are not visible. With onOff true, returns the
     * visible entries plus entry "0" even when it is hidden. Example: A visible, B hidden and 0
     * hidden give [A, 0] for true and [B, 0] for false.
     */
    private static Stream<DxfRefLayername> getOnOffLayerEntries(DxfReference reference, boolean onOff) {
        return reference.getDxfRefLayernames().stream()
                .filter(layerEntry -> layerEntry.isVisible() == onOff
                || (onOff && layerEntry.getDrnName().equals("0")));
    }

    /**
     * Only entities directly in model space are checked; entities in other blocks or layouts stay.
     * Layer names are matched by exact, case-sensitive equality.
     */
    private static void deleteModelspaceEntities(OdDbDatabase odaDatabase, List<String> offLayers) {
        OdDbObjectId modelspaceId = odaDatabase.getModelSpaceId();
        OdDbBlockTableRecord modelspace = (OdDbBlockTableRecord) modelspaceId.safeOpenObject(OpenMode.kForWrite);
        OdDbObjectIterator iterator = modelspace.newIterator();

        for (iterator.start(); !iterator.done(); iterator.step()) {

            OdDbObject odaObject = iterator.objectId().safeOpenObject(OpenMode.kForWrite);

            if (odaObject.isKindOf(OdDbEntity.desc())) {
                OdDbEntity odDbEntity = (OdDbEntity) odaObject;
                if (offLayers.contains(odDbEntity.layer())) {
                    odDbEntity.erase();
                }
            }
        }
    }

    /**
     * Builds the folder under the operator directory the same way loadDatabase does, so a
     * reference's output lands where its input was read from. Any file with the same name in that
     * folder is overwritten. The drawing is saved as DXF with version constant vAC12.
     */
    private static File writeDatabaseToFile(DxfReference reference, OdDbDatabase odDbDatabase) {
        final String directoryRoot = OdaDXFReferenceExport.getOperatorDirectory();
        String extractedFilePath = OdaDxfFilePathUtil.getFilepathOfDxf(reference.getDrName());
        String path = directoryRoot + File.separator + extractedFilePath;

        final File directory = new File(path);

        // Always saves as DXF, so the file gets the .dxf name even when a .dwg or .dgn source was
        // loaded.
        String fullFilePath = directory.getPath() + File.separator
                + OdaDxfFilePathUtil.getNameFromOperatorFileName(reference.getDrName()) + ".dxf";
        odDbDatabase.writeFile(fullFilePath,
                SaveType.kDxf, DwgVersion.vAC12, true);
        return new File(fullFilePath);
    }

    /**
     * Prefers an existing .dwg, then an existing .dgn, and otherwise returns the .dxf path without
     * checking that it exists. Links are not followed, so a symbolic link counts as present even
     * when its target is missing.
     */
    private static String getFilePath(File file, String referenceName) {
        String actualName = OdaDxfFilePathUtil.getNameFromOperatorFileName(referenceName);
        String pathWithoutExtension = file.getPath() + File.separator
                + actualName;
        if (Files.exists(new File(pathWithoutExtension + ".dwg").toPath(), LinkOption.NOFOLLOW_LINKS)) {
            return pathWithoutExtension + ".dwg";
        } else if (Files.exists(new File(pathWithoutExtension + ".dgn").toPath(), LinkOption.NOFOLLOW_LINKS)) {
            return pathWithoutExtension + ".dgn";
        } else {
            return pathWithoutExtension + ".dxf";
        }
    }

    /**
     * Wraps the registration work in a thread that is named after this class and method and is not
     * yet started.
     */
    private static Thread createLoadDXFDrawingReferenceTask(IfcaDatabase database,
            DxfReference originalReference, DxfReference subDrawingReference,
            File dxfFile, File parentUpdateFile, OdaReferenceLoaderUtil dxfReferenceLoadUtil,
            Update update) {

        CreateOdaSubDrawingReferenceTask loadDXFDrawingReferenceTask =
                new CreateOdaSubDrawingReferenceTask(database, originalReference,
                        subDrawingReference,dxfFile,parentUpdateFile,
                        dxfReferenceLoadUtil,
                        update);

        return new Thread(loadDXFDrawingReferenceTask,
                OdaCreateCompressedReference.class
                        .getName() + "#createLoadDXFDrawingReferenceTask");
    }

    private static void confirmAddReference(Component parent, Locality locality, String filename,
            IfcaDatabase database)
            throws SQLException {

        String sql
                = "select r.DR_NAME, r.DR_ID from DXF_REFERENCE r, DXF_REF_LOGICAL l, CPF_DXF c where "
                + "c.ETG_ID=? and c.CPF_ID=? and c.DR_ID=l.DR_ID and l.DR_ID=r.DR_ID";
        PreparedStatement ps
                = database.getPreparedStatement(
                        OdaCreateCompressedReference.class.getName() + ".confirmAddReference", sql);

        synchronized (ps) {
            ps.setLong(1, locality.getEtgId());
            ps.setLong(2, locality.getCpfId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String string = rs.getString(1);
                    long drId = rs.getLong(2);
                    if (filename.equals(string)) {
                        confirmationDialog(parent, drId, database);
                    }
                }
            }
        }
    }

    private static void confirmationDialog(Component parent, long drId, IfcaDatabase database) {
        String title = DxfReferencesResourceUtil.getString("ec17cda2-47d3-4e7d-b466-72adfcbdeb84");
        String message = DxfReferencesResourceUtil.getString("bf6b7d8c-ae30-4237-bb4e-b7a1a99876d7");
        if (JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            deleteDXFReferenece(parent, drId, database);
        } else {
            confirmation = false;
        }
    }

    private static void deleteDXFReferenece(Component parent, long drId, IfcaDatabase database) {
        DxfReference reference = OdaDxfReferenceFactory.getInstance().getDxfReference(drId);
        OdaReferenceChoicePanel panel = (OdaReferenceChoicePanel) parent;
        panel.removeOdaDrawingReference(reference, true);
    }

    /**
     * Registers the reduced reference and the updated parent file in one database transaction.
     * Afterwards it reloads the new reference and deletes both written files, and it clears the
     * progress and calls update in every case.
     */
    private static class CreateOdaSubDrawingReferenceTask implements Runnable {

        private final IfcaDatabase database;
        private DxfReference origReference;
        private DxfReference subDrawingReference;
        private final File dxfFile;
        private final File dxfFileParent;
        private final OdaReferenceLoaderUtil dxfReferenceLoadUtil;
        private final Update update;

        public CreateOdaSubDrawingReferenceTask(IfcaDatabase database,
                DxfReference origRef, DxfReference subRef,
                File dxfFile,File dxfFileParent,
                OdaReferenceLoaderUtil dxfReferenceLoadUtil, Update update) {
            this.database = database;
            this.origReference = origRef;
            this.subDrawingReference = subRef;
            this.dxfFile = dxfFile;
            this.dxfFileParent = dxfFileParent;
            this.dxfReferenceLoadUtil = dxfReferenceLoadUtil;
            this.update = update;
        }

        /**
         * On failure the transaction is rolled back and an error dialog is shown. Because the
         * return sits inside try, the finally block still reloads, deletes, clears the progress
         * and calls update.
         */
        @Override
        public void run() {
            try {
                final OdaReferenceDatabaseMethods referenceMethods = OdaReferenceDatabaseMethods.getInstance(database);
                database.startTransaction();
                // Both database calls share one transaction, so a failure while updating the main
                // reference also undoes the sub-reference insert.
                referenceMethods.createSub_DXF_XRef(origReference, subDrawingReference,dxfFile);
                referenceMethods.updateMainReference(origReference.getParentDxfReference(), dxfFileParent);
                database.commitTransaction();
            } catch (Exception ex) {
                setProgress(null);
                database.rollbackTransaction();
                Logger.getLogger(OdaCreateCompressedReference.class.getName()).log(Level.SEVERE, null, ex);
                origReference = null;
                String msg = String.format(
                        DxfReferencesResourceUtil.getString("750d9793-8a50-486f-aff7-d26ec3ba69c0"),
                        ex.getLocalizedMessage());
                JOptionPane.showMessageDialog((Component) Application.getInstance().getMainFrame().orElse(null), msg,
                        DxfReferencesResourceUtil.getString("98be7156-9f72-4d0d-a4dc-c88568d27194"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                // Reload and file deletion are guarded together. If loading throws, the deletions
                // after it are skipped and the error is only logged. The progress reset and update
                // below still run.
                try (final OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    OdaReferenceLoaderUtil.loadReferenceWhenClicked(subDrawingReference.getDrName(),
                            subDrawingReference.getLogName(),
                                    dxfReferenceLoadUtil.getOdDbDatabase());
                    dxfFile.delete();
                    dxfFileParent.delete();
                } catch (Throwable ex) {
                    OdErrorLogger.logThrowable(ex);
                }
                setProgress(null);
                update.update();
            }
        }
    }

    
    static Progress getProgress() {
        return progress;
    }

    /**
     * Cancels the progress currently held, if any, before storing the new one, so passing null
     * cancels and clears it. The task calls this with null on failure and again in finally; the
     * second call then finds null and cancels nothing.
     */
    static void setProgress(Progress progress) {
        Optional.ofNullable(OdaCreateCompressedReference.progress)
                .ifPresent(Progress::cancel);
        OdaCreateCompressedReference.progress = progress;
    }

    private static Window getMainWindow() {
        return Optional.ofNullable(Application.getInstance())
                .map(application -> application.getMainFrame())
                .filter(optinalJFrame -> optinalJFrame.isPresent())
                .map(optinalJFrame -> optinalJFrame.get())
                .filter(Window.class::isInstance)
                .map(Window.class::cast)
                .orElseGet(() -> SwingUtil.getActiveWindow());
    }


}
