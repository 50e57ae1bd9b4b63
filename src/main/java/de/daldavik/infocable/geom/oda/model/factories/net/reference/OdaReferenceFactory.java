package de.daldavik.infocable.geom.oda.model.factories.net.reference;

import com.opendesign.core.DwgVersion;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbRegion;
import com.opendesign.td.OdDbSortentsTable;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OpenMode;
import com.opendesign.td.SaveType;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdDbObjectEreaser;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.event.zoom.OdaLineWidthScaler;
import de.daldavik.core.app.properties.OperatorProperties;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.ExportedFiles;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.OdaDXFReferenceExport;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.table.OdaProgress;
import de.daldavik.infocable.geom.oda.file.OdaDxfFilePathUtil;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderImpl;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.oda.model.object.dxf.UniqueOdDbLayerTableRecordName;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.util.DgnImportUtil;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

import org.apache.commons.io.FilenameUtils;

public class OdaReferenceFactory implements UniqueOdDbLayerTableRecordName, OdDbObjectEreaser {

    private static final Logger LOGGER = Logger.getLogger(OdaReferenceFactory.class.getName());

    public static final String PROJEKTE_ODA = "projekte_oda";
    private static final String REFERENCE_DELETE_OPTION = "deleteReferences";

    public void insertReferenceToOdDbDatabase(OdDbDatabase mainOdDbdatabase, IfcaDatabase ifcaDatabase,
            InputStream dxfFileInputStream, DxfReference dxfReference) throws Exception {

        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdDbBlockTableRecord blockTableRecord = getMainReference(ifcaDatabase, dxfReference, dxfFileInputStream);
            // Only a root reference gathers sub-references; a child reference is inserted alone.
            if (!dxfReference.hasParentDxfReference()) {
                //lese alle subreferences der mutterreference
                collectSubReferences(blockTableRecord, dxfReference, ifcaDatabase);
            }
            // Drawing databases are added only when the export into the temporary operator folder
            // succeeds; the exported files are removed right after use.
            if (exportToIfcaFolder(ifcaDatabase, dxfReference)) {
                addDrawingOdDbDatabases(mainOdDbdatabase, dxfReference);
                ExportedFiles.deleteAll();
            }
            // Runs even when export fails, applying the stored visibility of this reference and
            // all its descendants to the main database layers.
            setLayerVisibility(mainOdDbdatabase, getDxfRefLayernames(dxfReference));
            OdaProgress.setProgress(null);
        }
    }

    /**
     * The method extracts the operator reference file in the running machine.
     *
     * @param ifcaDatabase IfcaDatabase.
     * @param odaDrawingReference DxfReference.
     * @param zipDxfFileInputStream InputStream.
     * @return OdDbBlockTableRecord of the inserted reference.
     * @throws SQLException for database problems.
     */
    public OdDbBlockTableRecord getMainReference(IfcaDatabase ifcaDatabase, DxfReference odaDrawingReference, InputStream zipDxfFileInputStream) throws SQLException {

        // The input database is inserted as a block named after the drawing into a fresh empty
        // database, and that block record is returned for scanning of its inserts.
        var odaInputDatabase = OdaSystemServices.loadOdaDatabaseFromInputStreamReference(zipDxfFileInputStream);
        var tempDb = OdaSystemServices.createEmptyOdDbDatabase();
        tempDb.insert(odaDrawingReference.getDrName(), odaInputDatabase);
        OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(tempDb, OpenMode.kForWrite);
        List<DxfRefLayername> dxfRefLayernames = OdaReferenceLoaderImpl.getDxfRefLayernames(ifcaDatabase, odaDrawingReference, odaDrawingReference.getDrId());
        odaDrawingReference.setDxfRefLayernames(dxfRefLayernames);
        return (OdDbBlockTableRecord) odDbBlockTable.getAt(odaDrawingReference.getDrName(), OpenMode.kForWrite);
    }

    public void convertDgnToDwg(String filePath, int xRefImportMode) {
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdDbDatabase odDbDatabase = createDatabase(filePath, xRefImportMode);
            if (FilenameUtils.getExtension(filePath).equals("dgn")) {
                String dwgPathName = getDwgPath(filePath);
                odDbDatabase.writeFile(dwgPathName, SaveType.kDwg, DwgVersion.vAC24, false);
            }
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * The method collects the sub-references found as block references in the
     * given block table record and adds each one loaded from the database as a
     * child to the given reference.
     *
     * @param blockTableRecord OdDbBlockTableRecord.
     * @param reference DxfReference.
     * @param ifcaDB IfcaDatabase.
     * @return List<String> path names of the found sub-references.
     */
    private List<String> collectSubReferences(OdDbBlockTableRecord blockTableRecord, DxfReference reference,
            IfcaDatabase ifcaDB) {

        // Collects only direct block references of the given record; nested references inside
        // those blocks are not walked.
        OdDbObjectIterator entityIter = OdDbObjectIterator.cast(blockTableRecord.newIterator());

        //Sammelt die Pfadnamen der gefundenen referenzen
        List<String> listOfSubReferences = new ArrayList<>(1);

        while (!entityIter.done()) {

            OdDbObject obj = entityIter.objectId().openObject();

            /*Look for and store OdDbBlockReferences --> sub reference*/
            if (obj.getClass().equals(OdDbBlockReference.class)) {
                OdDbBlockReference blockRef = OdDbBlockReference.cast(obj);
                OdDbObjectId blockId = blockRef.blockTableRecord();

                if (blockId.isValid()) {
                    var btrR = OdDbBlockTableRecord.cast(blockId.safeOpenObject(OpenMode.kForWrite));

                    //Überspringe bereits gesammelte Pfadnamen
                    if (!listOfSubReferences.contains(btrR.pathName())) {
                        listOfSubReferences.add(btrR.pathName());
                        String subReferenceString = OdaDxfFilePathUtil.getSubReferenceName(btrR.pathName());

                        //Konstruiere eine neue refenz und lade sie aus der datenbank
                        OdaReferenceLoaderImpl odaImpl = new OdaReferenceLoaderImpl(ifcaDB, reference.getLocality());
                        DxfReference childReference = odaImpl.getSubReferenceDrawing(reference.getDrName(),
                                subReferenceString, reference);

                        // A sub-reference not found in the database is skipped silently; its
                        // transform is taken from the first insert that resolves to it.
                        if (Objects.nonNull(childReference)) {
                            //berechne transformationswerte
                            setChildTransform(blockRef, childReference);

                            // entferne mehrfache referenzen
                            if (reference.getChildOdaDxfReferences().stream().noneMatch(
                                    child -> child.getDrName().equals(childReference.getDrName()))) {
                                reference.addChild(childReference);
                            }

                        }

                    }

                }
            }

            entityIter.step();
        }

        return listOfSubReferences;

    }

    private void setChildTransform(OdDbBlockReference blockReference, DxfReference childReference) {
        //extrahiere skalierungswerte
        OdGeScale3d geScale3d = blockReference.scaleFactors();

        Point3d scalePoint = new Point3d(geScale3d.getSx(), geScale3d.getSy(), geScale3d.getSz());
        childReference.setChildReferenceScalePoint(scalePoint);

        //extrahiere positions werte translation
        Point3d childTransLation = readChildTranslation(blockReference.position());
        childReference.setChildTranslation(childTransLation);

        // The block reference rotation is in radians; it is stored in degrees, so pi/2 becomes 90,
        // matching the degree values that addInsertToModelSpace converts back.
        childReference.setChildRotation(blockReference.rotation() * 180 / Math.PI);
    }

    private Point3d readChildTranslation(OdGePoint3d position) {
        // A null position gives the origin (0, 0, 0), not null.
        Point3d newPoint = new Point3d(0, 0, 0);
        if (Objects.nonNull(position)) {
            newPoint.set(position.getX(), position.getY(), position.getZ());
        }
        return newPoint;
    }

    /**
     * The method exports the reference file into the Ifca folder.
     *
     * @param ifcaDB IfcaDatabase.
     * @param reference DxfReference.
     * @return boolean.
     */
    private boolean exportToIfcaFolder(IfcaDatabase ifcaDB, DxfReference reference) {
        return OdaDXFReferenceExport.odaExportReferenceToIfcaFolder(ifcaDB, reference);
    }

    /**
     * The method search the correct path of the operator references folder and
     * loops through a list of references and checks if each reference is
     * visible or not if yes than it will add the block reference to the model
     * space of the main database.
     *
     * @param mainOdDbDatabase OdDbDatabase.
     * @param odaDrawingReference DxfReference.
     */
    private void addDrawingOdDbDatabases(OdDbDatabase mainOdDbDatabase, DxfReference odaDrawingReference) {

        // The export writes the files there.
        String directoryRoot = OdaDXFReferenceExport.getOperatorDirectory();
        String extractedFilePath = OdaDxfFilePathUtil.getFilepathOfDxf(odaDrawingReference.getDrName());
        String path = directoryRoot + File.separator + extractedFilePath;
        File directory = new File(path);
        addDrawingOdDbDatabase(mainOdDbDatabase, directory, odaDrawingReference);

        List<DxfReference> odaDrawingList = odaDrawingReference.getChildOdaDxfReferences();
        DxfReference currentReference;
        String childPath;
        File childDirectory;
        // Only children listed on the reference are added, and only visible ones; grandchildren
        // are not reached from here.
        if (!odaDrawingList.isEmpty()) {
            for (int i = 0; i < odaDrawingList.size(); i++) {
                currentReference = odaDrawingList.get(i);
                if (currentReference.isVisible()) {
                    childPath = directoryRoot + File.separator
                            + OdaDxfFilePathUtil.getFilepathOfDxf(currentReference.getDrName());
                    childDirectory = new File(childPath);
                    addDrawingOdDbDatabase(mainOdDbDatabase, childDirectory, currentReference);
                }
            }
        }
    }

    /**
     * The method inserts the reference as a block into the main database, creating
     * the block table record if it does not exist yet, and moves the insert to the
     * background of the model space.
     *
     * @param mainOdDbDatabase OdDbDatabase database already loaded in Oda
     * reading process and current viewport.
     * @param directory File directory containing the files to be added to the
     * database.
     * @param odaDrawingReference DxfReference DxfReference entity.
     */
    private void addDrawingOdDbDatabase(OdDbDatabase mainOdDbDatabase, File directory, DxfReference odaDrawingReference) {
        // Block names are keyed by drId, so an existing block for the same drawing is reused and
        // only a new insert is added.
        String blockTableRecordName = "REFERENCE_ID_" + Long.toString(odaDrawingReference.getDrId());

        OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecordUtil
                .getOdDbBlockTableRecordByName(mainOdDbDatabase, blockTableRecordName, OpenMode.kForWrite);

        //  Create Block
        if (odDbBlockTableRecord == null) {
            odDbBlockTableRecord = createRecord(directory, odaDrawingReference, mainOdDbDatabase);
        }

        OdDbObjectId referenceId = addInsertToModelSpace(odaDrawingReference, mainOdDbDatabase, odDbBlockTableRecord);
        // The new insert is sent to the bottom of the draw order so the main drawing paints above
        // the reference.
        putReferenceToBackground(referenceId, mainOdDbDatabase);
    }

    /**
     * The method loads the reference file, prepares its database and inserts it as
     * a block table record into the main database.
     *
     * @param directory File.
     * @param odaDrawingReference DxfReference.
     * @param mainOdDbDatabase OdDbDatabase.
     * @return OdDbBlockTableRecord.
     */
    private OdDbBlockTableRecord createRecord(File directory, DxfReference odaDrawingReference,
            OdDbDatabase mainOdDbDatabase) {

        String filePath = getFilePath(directory, odaDrawingReference.getDrName());

        // Mode 2 is passed through to the DGN import as the xref import mode.
        OdDbDatabase tmpOdDbDatabase = createDatabase(filePath, 2);

        //Prüfe ob ein Einschubsbasis vorliegt
        Point3d insbase = OdaGeomUtil.cnvToPoint3d(tmpOdDbDatabase.getINSBASE());

        // Insbase is kept when X or Y is non-zero and the reference is a root; sub-references
        // never take one.
        if ((insbase.getX() != 0 || insbase.getY() != 0)
                && !odaDrawingReference.hasParentDxfReference()) {
            odaDrawingReference.setInsbase(insbase);
        }

        setupDxfReferenceOdDbDatabase(odaDrawingReference, tmpOdDbDatabase);

        // Uses the same "REFERENCE_ID_" plus drId name that addDrawingOdDbDatabase looks up, so a
        // later call finds this block instead of inserting again.
        OdDbObjectId odDbObjectId = mainOdDbDatabase.insert(
                "REFERENCE_ID_" + Long.toString(odaDrawingReference.getDrId()), tmpOdDbDatabase, false);

        return OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));

    }

    private void writeFileIfKeepEnabled(String filePath, OdDbDatabase odDbDatabase) {
        // Only a DXF or DGN source is converted, and only when the deleteReferences option is
        // "keep"; a missing option falls back to "delete" and writes nothing.
        if ((FilenameUtils.getExtension(filePath).equals("dxf")
                || FilenameUtils.getExtension(filePath).equals("dgn"))
                && getDeleteReferencesValue("delete").equals("keep")) {
            String dwgPathName = getDwgPath(filePath);
            odDbDatabase.writeFile(dwgPathName, SaveType.kDwg, DwgVersion.vAC18, true);
        }
    }

    private void setupDxfReferenceOdDbDatabase(DxfReference dxfReference, OdDbDatabase tmpOdDbDatabase) {
        // Order matters: xrefs and region-bearing inserts are erased first, then layers are
        // renamed, then layer-0 entities are moved to the per-reference fake 0 layer, which is
        // created after renaming and so keeps its own name.
        eraseExternalReferences(tmpOdDbDatabase);
        deleteAllOdDbBlockReferences(tmpOdDbDatabase, dxfReference);
        // Every non-Oda layer of the reference is switched off here, including layer "0";
        // visibility is restored afterwards only by setLayerVisibility from the stored layer
        // names.
        setUniqueOdDbLayerTableRecordNames(tmpOdDbDatabase, dxfReference.getDrId());
        // Runs after renaming so that the fake layer built from "0" and the drId is added as a new
        // layer and not renamed again by the loop above.
        moveOdDbEntitiesFrom0LayerToFake0Layer(tmpOdDbDatabase, dxfReference);
        OdaLineWidthScaler.setWidthToZero(tmpOdDbDatabase);
        OdaLineWidthScaler.setBlockTableLineWidth(1, tmpOdDbDatabase);
    }

    /**
     * The method adds a block reference of the given block table record to the
     * model space of the main database on the reference layer.
     *
     * @param odaDrawingReference DxfReference.
     * @param mainOdDbDatabase OdDbDatabase.
     * @param odDbBlockTableRecord OdDbBlockTableRecord.
     * @return OdDbObjectId.
     */
    private OdDbObjectId addInsertToModelSpace(DxfReference odaDrawingReference, OdDbDatabase mainOdDbDatabase,
            OdDbBlockTableRecord odDbBlockTableRecord) {

        Point3d scale = odaDrawingReference.getTotalScale();
        //Basis der Referenz
        Point3d referenceOrigin;

        // Evaluate if inserting subreferences or root references.
        if (odaDrawingReference.hasInsBase() && !odaDrawingReference.hasParentDxfReference()) {
            referenceOrigin = new Point3d(
                    //versetze um insertBase
                    odaDrawingReference.getVirtualOrigin().getX() + odaDrawingReference.getInsbase().getX(),
                    odaDrawingReference.getVirtualOrigin().getY() + odaDrawingReference.getInsbase().getY(),
                    odaDrawingReference.getVirtualOrigin().getZ() + odaDrawingReference.getInsbase().getZ()
            );
        } else {
            //sonst Virtual Origin
            referenceOrigin = new Point3d(odaDrawingReference.getVirtualOrigin());
        }

        double angle;
        if (odaDrawingReference.hasParentDxfReference()) {
            // For a sub-reference the origin computed above is discarded; the child's own
            // translation, scaled by the parent scale and offset by the parent virtual origin,
            // takes its place.
            referenceOrigin = subReferenceInsertOrigin(odaDrawingReference);
            // Angles are stored in degrees and summed before conversion; a parent at 90 and a
            // child at 30 give 120 degrees, about 2.094 radians.
            angle = odaDrawingReference.getParentDxfReference().getAngle()
                    * Math.PI / 180 //konvertiere grad in radians
                    + odaDrawingReference.getChildRotation() * Math.PI / 180; //addiere child rotation
            // wenn die mutterreferenz eine Rotation besitzt
            if (odaDrawingReference.getParentDxfReference().getAngle() != 0.00) {
                // Only rotates when the parent angle is non-zero, since with a zero angle the
                // rotation would leave the point where subReferenceInsertOrigin put it.
                rotateInsertionPointByParentRotation(odaDrawingReference, referenceOrigin);
            }
        } else {
            angle = odaDrawingReference.getAngle() * Math.PI / 180;
        }

        //layer der neuen reference
        OdDbObjectId layerId = OdaLayerUtil.addLayer(mainOdDbDatabase, OdaLayer.ReferenceLayer.name(), "CONTINUOUS");
        return OdDbBlockReferenceUtil.addOdDbReferenceDrawingToDatabase(
                mainOdDbDatabase, odDbBlockTableRecord, layerId, true, scale, new Point3d(referenceOrigin), angle);
    }

    private Point3d subReferenceInsertOrigin(DxfReference odaDrawingReference) {
        //berechne mutterreference
        DxfReference parent = odaDrawingReference.getParentDxfReference();
        //hole die dreh und an punkt
        Point3d pivot = parent.getVirtualOrigin();
        //hole skalierungswert
        double parentScale = parent.getScale();

        Point3d childTranslation = odaDrawingReference.getChildTranslation();
        //neuen basispunkt für kind reference mittels translation
        odaDrawingReference.setOrigin(
                new Point3d(
                        childTranslation.getX() * parentScale + pivot.getX(),
                        childTranslation.getY() * parentScale + pivot.getY(),
                        childTranslation.getZ() * parentScale + pivot.getZ()
                )
        );
        // Ermittle den Start Punkt neu. Virtual Origin neu.
        Point3d referenceOrigin = new Point3d(odaDrawingReference.getVirtualOrigin());
        return referenceOrigin;
    }

    private void rotateInsertionPointByParentRotation(DxfReference odaDrawingReference, Point3d referenceOrigin) {
        //berechne mutterreference
        DxfReference parent = odaDrawingReference.getParentDxfReference();
        //rotationspunkt    
        Point3d pivot = parent.getVirtualOrigin();
        //ursprüngliche einfügung
        Point3d origin = odaDrawingReference.getVirtualOrigin();
        //rotationswinkel um die z achse
        double pivotAngle = odaDrawingReference.getParentDxfReference().getAngle() * Math.PI / 180;
        //rotieren
        double x1 = pivot.getX() + (origin.getX() - pivot.getX()) * Math.cos(pivotAngle)
                - (origin.getY() - pivot.getY()) * Math.sin(pivotAngle);
        // Example: pivot (0, 0), origin (10, 0), angle 90 degrees give (0, 10).
        double y1 = pivot.getY() + (origin.getX() - pivot.getX()) * Math.sin(pivotAngle)
                + (origin.getY() - pivot.getY()) * Math.cos(pivotAngle);
        //neuer referenzbasispunkt für kind reference mittels rotation
        referenceOrigin.set(new Point3d(x1, y1, origin.getZ()));
    }

    /**
     * The method set bottom of ModelSpace blockTableRecord.
     *
     * @param referenceId OdDbObjectId.
     * @param mainOdDbDatabase OdDbDatabase.
     */
    private void putReferenceToBackground(OdDbObjectId referenceId, OdDbDatabase mainOdDbDatabase) {
        // Set Reference to bottom of modelspace
        OdDbBlockTableRecord modelSpaceRecord = OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(mainOdDbDatabase, OpenMode.kForWrite);
        // Passing true creates the sort table if the model space does not yet have one.
        OdDbSortentsTable sortEntsTable = modelSpaceRecord.getSortentsTable(true);
        OdDbObjectIdArray array = new OdDbObjectIdArray();
        array.add(referenceId);
        sortEntsTable.moveToBottom(array);
    }

    private String getDeleteReferencesValue(String defaultValue) {
        // A missing option is logged as a warning and the given default is used.
        String value = OperatorProperties.getInstance().getProperty(REFERENCE_DELETE_OPTION);
        if (Objects.isNull(value)) {
            String msg = "Missing option ''{0}'' in ''{1}''. Defaults to ''{2}''.";
            Logger.getLogger(OdaReferenceFactory.class.getName()).log(Level.WARNING, msg, new Object[]{REFERENCE_DELETE_OPTION, "operator.properties", defaultValue});
            return defaultValue;
        }

        return value;
    }

    /**
     * The method constructs the file path of a file in the given directory,
     * stripping all extensions from the referenceName and appending either ".dwg",
     * ".dgn" or ".dxf" based on the file's existence.
     *
     * @param directory File containing the files
     * @param referenceName String
     * @return String
     */
    private String getFilePath(File directory, String referenceName) {
        String actualName = OdaDxfFilePathUtil.getNameFromOperatorFileName(referenceName);

        String pathWithoutExtension = directory.getPath() + File.separator + actualName;

        //Überprüfe ob eine dwg vorliegt
        if (Files.exists(new File(pathWithoutExtension + ".dwg").toPath(), LinkOption.NOFOLLOW_LINKS)) {
            return pathWithoutExtension + ".dwg";
        }

        if (Files.exists(new File(pathWithoutExtension + ".dgn").toPath(), LinkOption.NOFOLLOW_LINKS)) {
            return pathWithoutExtension + ".dgn";
        }
        
        return pathWithoutExtension + ".dxf";
    }

    private OdDbDatabase createDatabase(String filePath, int xRefImportMode) {
        OdDbDatabase odDbDatabase = null;

        if (FilenameUtils.getExtension(filePath).equals("dgn")) {
            // The DGN import receives a null database and returns the one it creates.
            odDbDatabase = DgnImportUtil.importDgn(odDbDatabase, filePath, xRefImportMode);
        } else {
            odDbDatabase = OdaSystemServices.loadOdaDatabaseFromFile(filePath);
        }
        return odDbDatabase;
    }

    private String getDwgPath(String pathName) {
        return FilenameUtils.removeExtension(pathName) + ".dwg";
    }

    /*
     * The method sets unique layer names for the OdDbLayerTableRecords of the reference
     * (except layer "0") and turns all of them off.
     */
    private void setUniqueOdDbLayerTableRecordNames(OdDbDatabase tmpOdDbDatabase, long drId) {
        OdDbObjectId odDbObjectId = tmpOdDbDatabase.getLayerTableId();
        OdDbLayerTable odDbLayerTable = OdDbLayerTable.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
        OdDbSymbolTableIterator odDbSymbolTableIterator = odDbLayerTable.newIterator();

        for (odDbSymbolTableIterator.start(); !odDbSymbolTableIterator.done(); odDbSymbolTableIterator.step()) {
            OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbSymbolTableIterator.getRecordId().safeOpenObject(OpenMode.kForWrite));
            if (!OdaLayer.isOdaLayer(odDbLayerTableRecord)) {
                String odDbLayerTableRecordName = odDbLayerTableRecord.getName();
                // Layer "0" keeps its name because the drawing format requires it; its entities
                // are moved to a per-reference fake layer instead.
                if (!Objects.equals(odDbLayerTableRecordName, "0")) {
                    String uniqueOdDbLayerTableRecordName = createUniqueOdDbLayerTableRecordName(odDbLayerTableRecordName, drId);
                    odDbLayerTableRecord.setName(uniqueOdDbLayerTableRecordName);
                }
                odDbLayerTableRecord.setIsOff(true); //turn off visibility of all reference layer
            }
        }
    }

    private void eraseExternalReferences(OdDbDatabase odDbDatabase) {
        // Erase external reference from modelspace of blockTableRecord that is going to be inserted. 
        OdDbObjectId modelSpaceId = odDbDatabase.getModelSpaceId();
        OdDbBlockTableRecord modelSpaceRecord = (OdDbBlockTableRecord) modelSpaceId.safeOpenObject(OpenMode.kForWrite);
        var entityIter = modelSpaceRecord.newIterator();
        for (entityIter.start(); !entityIter.done(); entityIter.step()) {
            OdDbObject odaObject = entityIter.objectId().safeOpenObject(OpenMode.kForWrite);

            if (odaObject.isKindOf(OdDbBlockReference.desc())) {
                OdDbBlockReference odDbBlockReference = (OdDbBlockReference) odaObject;

                OdDbObjectId odDbObjectId = odDbBlockReference.blockTableRecord();

                if (odDbObjectId.isValid()) {
                    OdDbBlockTableRecord odDbBlockTableRecord = (OdDbBlockTableRecord) odDbObjectId.safeOpenObject(OpenMode.kForWrite);
                    if (odDbBlockTableRecord.isFromExternalReference()) {
                        odDbBlockReference.erase();
                    }

                }
            }
        }
    }

    private List<DxfRefLayername> getDxfRefLayernames(DxfReference dxfReference) {
        List<DxfRefLayername> dxfRefLayernames = new ArrayList<>(2);
        List<DxfReference> dxfReferences = new ArrayList<>(2);
        dxfReferences.add(dxfReference);
        // Breadth-first walk over the list as it grows, collecting layer names of the reference
        // and every descendant; a reference listed as its own descendant would loop forever.
        for (int i = 0; i < dxfReferences.size(); i++) {
            dxfRefLayernames.addAll(dxfReferences.get(i).getDxfRefLayernames());
            dxfReferences.addAll(dxfReferences.get(i).getChildOdaDxfReferences());
        }
        return dxfRefLayernames;
    }

    /**
     * The method preset layer visibility of the layer table records according to
     * the references layer status.
     *
     * @param odDbDatabase OdDbDatabase.
     * @param dxfRefLayernames List<DxfRefLayername>.
     */
    private void setLayerVisibility(OdDbDatabase odDbDatabase, List<DxfRefLayername> dxfRefLayernames) {
        OdDbObjectId odDbObjectId = odDbDatabase.getLayerTableId();
        OdDbLayerTable odDbLayerTable = OdDbLayerTable.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
        OdDbSymbolTableIterator odDbSymbolTableIterator = odDbLayerTable.newIterator();

        for (odDbSymbolTableIterator.start(); !odDbSymbolTableIterator.done(); odDbSymbolTableIterator.step()) {
            OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbSymbolTableIterator.getRecordId().safeOpenObject(OpenMode.kForWrite));
            if (!OdaLayer.isOdaLayer(odDbLayerTableRecord)) {

                dxfRefLayernames.stream() // filter layername ob gleich
                        .filter(dxfRef -> Objects.equals(dxfRef.getDrnName(), odDbLayerTableRecord.getName())
                                || Objects.equals(dxfRef.getUniqueOdDbLayerTableRecordName(), odDbLayerTableRecord.getName())
                        )
                        .findFirst()
                        .filter(dxfRefLayername -> dxfRefLayername.isVisible() == odDbLayerTableRecord.isOff())
                        .ifPresent(dxfRefLayername -> odDbLayerTableRecord.setIsOff(!dxfRefLayername.isVisible()));
            }
        }

        //OpenGL Viewport update
        OpenGLPainted.getOpenGLPainted(odDbDatabase).forEach(openGLPainted
                -> openGLPainted.getOpenGLEventHandler().setInvalidateMainViewCachedViewportGeometry(true)
        );
    }

    /**
     * The method swap the visibility of a layer inside the layerTable of the
     * given database.
     *
     * @param odDbDatabase OdDbDatabase.
     * @param layerName String.
     */
    public static void toggleLayerByName(OdDbDatabase odDbDatabase, String layerName) {
        // Takes its own write lock and memory transaction, so it can be called from outside an
        // insert or delete run.
        try (AutoCloseable autoCloseable = OdaLock.writeLock(odDbDatabase);
                AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
            OdDbLayerTable odDbLayerTable = OdDbLayerTable.cast(odDbDatabase.getLayerTableId().safeOpenObject(OpenMode.kForRead));
            OdDbObjectId odDbObjectId = odDbLayerTable.getAt(layerName);
            if (Objects.nonNull(odDbObjectId) && odDbObjectId.isValid()) {
                OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);
                OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbObject);
                odDbLayerTableRecord.setIsOff(!odDbLayerTableRecord.isOff());
            }
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /*
     * ----------------------------------------- 
     *               Deleting Reference
     * -----------------------------------------
     */
    /**
     * The method deletes the reference with its child references, its block table
     * record and its layer table entries from the given database.
     *
     * @param odDbDatabase OdDbDatabase.
     * @param dxfReference DxfReference.
     * @param visible boolean.
     */
    public void deleteDxfReference(OdDbDatabase odDbDatabase, DxfReference dxfReference, boolean visible) {

        // Reuses a write lock already held by this thread path, since recursive deletion of
        // children calls back into this method.
        try (AutoCloseable autoClosableLock = writeLock(odDbDatabase)) {
            // Children are deleted first, each recursively, before the parent block and layers.
            deleteChildDxfReferences(odDbDatabase, dxfReference);
            dxfReference.setVisible(visible);
            deleteDxfReferenceBlockTableRecord(odDbDatabase, dxfReference);
            deleteDxfReferenceLayerTablesEntries(odDbDatabase, dxfReference);
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * The method check lock state of the given OdDbDatabase. It a write lock is
     * already set the returned AutoCloseable will release nothing on call. If
     * not a write lock is obained and returned.
     *
     * @param odDbDatabase
     * @return OdaAutoCloseable
     * @throws de.daldavik.oda.core.exception.OdaException
     */
    private AutoCloseable writeLock(OdDbDatabase odDbDatabase) throws OdaException {
        if (OdaLock.isWriteLocked(odDbDatabase)) {
            // The empty closeable leaves an existing lock in place for its outer owner to release.
            return () -> {
            };
        } else {
            return OdaLock.writeLock(odDbDatabase);
        }
    }

    /**
     * The method erases the block reference of the reference from the model space
     * together with its block table record.
     *
     * @param odDbDatabase OdDbDatabase.
     * @param dxfReference DxfReference.
     * @throws Exception.
     */
    public void deleteDxfReferenceBlockTableRecord(OdDbDatabase odDbDatabase, DxfReference dxfReference) throws Exception {
        boolean odGsModelNotification = false;
        try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
            OdDbObjectId odDbObjectId = odDbDatabase.getModelSpaceId();
            OdDbBlockTableRecord modelSpacekTableRecord = OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
            OdDbObjectIterator odDbObjectIterator = modelSpacekTableRecord.newIterator();
            String dxfReferenceBlockTableRecordName = "REFERENCE_ID_" + dxfReference.getDrId();

            for (odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
                OdDbEntity odDbEntity = odDbObjectIterator.entity(OpenMode.kForWrite);
                if (!odDbEntity.isErased() && odDbEntity.isKindOf(OdDbBlockReference.desc())) {
                    OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbEntity);
                    OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(
                            odDbBlockReference.blockTableRecord().safeOpenObject(OpenMode.kForWrite));

                    if (Objects.equals(odDbBlockTableRecord.getName(), dxfReferenceBlockTableRecordName)) {
                        odGsModelNotification = eraseOdDbBlockReference(odDbBlockReference);
                        // Stops at the first insert of this reference's block; the block record
                        // itself is erased with it, so further inserts of it are not searched.
                        break;
                    }
                }

            }
        }
        // Redraw is requested only when something was actually erased.
        if (odGsModelNotification) {
            OpenGLPainted.getOpenGLPainted(odDbDatabase).forEach(openGLPainted
                    -> openGLPainted.getOpenGLEventHandler().setInvalidateMainViewCachedViewportGeometry(true)
            );
        }
    }

    private boolean eraseOdDbBlockReference(OdDbBlockReference odDbBlockReference) {
        if (!odDbBlockReference.isErased()) {
            OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecordUtil.getBlockTableRecord(odDbBlockReference, OpenMode.kForWrite);
            // The record is fetched before erasing the insert so it can still be reached
            // afterwards.
            odDbBlockReference.erase();
            if (Objects.nonNull(odDbBlockTableRecord)) {
                eraseOdDbBlockTableRecord(odDbBlockTableRecord);
            }
            return true;
        }
        return false;
    }

    private void eraseOdDbBlockTableRecord(OdDbBlockTableRecord odDbBlockTableRecord) {
        if (!odDbBlockTableRecord.isErased()) {
            // Nested inserts are erased together with their blocks, recursively, before the
            // containing record is erased.
            for (var odDbObjectId : getOdDbEntityIds(odDbBlockTableRecord)) {
                OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);
                if (odDbObject.isKindOf(OdDbBlockReference.desc())) {
                    eraseOdDbBlockReference(OdDbBlockReference.cast(odDbObject));
                } else if (odDbObject.isKindOf(OdDbBlockTableRecord.desc())) {
                    eraseOdDbBlockTableRecord(OdDbBlockTableRecord.cast(odDbObject));
                } else if (!odDbObject.isErased()) {
                    odDbObject.erase();
                }
            }
            odDbBlockTableRecord.erase();
        }
    }

    /**
     * The method erases the layer table entries belonging to the reference.
     *
     * @param odDbDatabase OdDbDatabase the databases of the initial Oda File.
     * @param dxfReference DxfReference the reference that will be deleted.
     * @throws java.lang.Exception
     */
    public void deleteDxfReferenceLayerTablesEntries(OdDbDatabase odDbDatabase, DxfReference dxfReference) throws Exception {
        try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
            for (OdDbObjectId recordObjectId : getDxfReferenceLayerTablesEntries(odDbDatabase, dxfReference)) {
                OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(
                        recordObjectId.safeOpenObject(OpenMode.kForWrite));

                if (!odDbLayerTableRecord.isErased()) {
                    odDbLayerTableRecord.erase();
                }
            }
        }
    }

    /**
     * The method provide the ids of the layer table entries corresponding to the
     * given reference containing in the database taken as parameter.
     *
     * @param odDbDatabase OdDbDatabase.
     * @param dxfReference DxfReference.
     * @return OdDbObjectIdArray.
     */
    private OdDbObjectIdArray getDxfReferenceLayerTablesEntries(OdDbDatabase odDbDatabase,
            DxfReference dxfReference) {
        OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();

        OdDbObjectId layerTableId = odDbDatabase.getLayerTableId();
        OdDbLayerTable odDbLayerTable = OdDbLayerTable.cast(layerTableId.safeOpenObject(OpenMode.kForWrite));
        OdDbSymbolTableIterator odDbSymbolTableIterator = odDbLayerTable.newIterator();

        for (odDbSymbolTableIterator.start(); !odDbSymbolTableIterator.done(); odDbSymbolTableIterator.step()) {
            OdDbObjectId odDbObjectId = odDbSymbolTableIterator.getRecordId();
            OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(
                    odDbObjectId.safeOpenObject(OpenMode.kForWrite));

            if (test(dxfReference, odDbLayerTableRecord)) {
                odDbObjectIdArray.add(odDbObjectId);
            }

        }

        return odDbObjectIdArray;
    }

    private void deleteChildDxfReferences(OdDbDatabase odDbDatabase, DxfReference dxfReference) {
        List<DxfReference> childDxfReferences = dxfReference.getChildOdaDxfReferences();

        if (!childDxfReferences.isEmpty()) {
            childDxfReferences.stream()
                    .filter(child -> !child.equals(dxfReference))
                    .forEach(child -> deleteDxfReference(odDbDatabase, child, child.isVisible()));
        }
    }

    /**
     * The method erases the OdDbRegions of the model space of the given database
     * and every OdDbBlockReference that contains an OdDbRegion.
     *
     * @param odDbDatabase OdDbDatabase.
     * @param odaDrawingReference DxfReference.
     */
    private void deleteAllOdDbBlockReferences(OdDbDatabase odDbDatabase, DxfReference odaDrawingReference) {

        OdDbBlockTableRecord modelSpace = (OdDbBlockTableRecord) odDbDatabase.getModelSpaceId().safeOpenObject(OpenMode.kForWrite);

        var entityIter = modelSpace.newIterator();
        for (entityIter.start(); !entityIter.done(); entityIter.step()) {

            OdDbObject odaObject = entityIter.objectId().safeOpenObject(OpenMode.kForWrite);
            // Regions in model space are erased directly; inserts are erased only when their
            // block, at any nesting depth, holds a region.
            if (odaObject.isKindOf(OdDbBlockReference.desc()) || odaObject.isKindOf(OdDbRegion.desc())) {

                //erase every OdDbBlockRefence of a sub reference that contains an OdDbRegion 
                if (odaObject.isKindOf(OdDbBlockReference.desc())) {

                    OdDbBlockReference odaReference = OdDbBlockReference.cast(odaObject);
                    if (Objects.nonNull(odaReference)) {
                        eraseReferencesWithOdDbRegions(odaReference);

                    }

                } else if (odaObject.isKindOf(OdDbRegion.desc())) {
                    odaObject.erase();
                }

            }
        }
    }

    /**
     * The method erase every OdDbBlockReference of a sub reference that contains an
     * OdDbRegion.
     *
     * @param odaReference OdDbBlockReference.
     */
    private void eraseReferencesWithOdDbRegions(OdDbBlockReference odaReference) {
        OdDbObjectId oddbRecordId = odaReference.blockTableRecord();

        // A reference without a block record has nothing to inspect.
        if (oddbRecordId.isNull()) {
            return;
        }
        var rec = (OdDbBlockTableRecord) oddbRecordId.safeOpenObject(OpenMode.kForWrite);
        var iterator = rec.newIterator();

        for (iterator.start(); !iterator.done(); iterator.step()) {
            var entity = iterator.entity(OpenMode.kForWrite);
            if (entity.isKindOf(OdDbRegion.desc())) {
                // One region anywhere in the block is enough to erase the insert; nested inserts
                // are checked recursively and erased themselves when they contain one.
                odaReference.erase();
                break;
            } else if (entity.isKindOf(OdDbBlockReference.desc())) {
                var newRef = OdDbBlockReference.cast(entity);
                eraseReferencesWithOdDbRegions(newRef);
            }
        }

    }

    private void moveOdDbEntitiesFrom0LayerToFake0Layer(OdDbDatabase odDbDatabase, DxfReference dxfReference) {
        // Only done when layer "0" is among the stored layer names of the reference; otherwise
        // layer-0 entities stay on layer "0".
        if (dxfReference.getDxfRefLayernames().stream()
                .anyMatch(dxfRefLayername -> Objects.equals(dxfRefLayername.getDrnName(), "0"))
                ) {

            OdDbBlockTableRecord modelSpace = (OdDbBlockTableRecord) odDbDatabase.getModelSpaceId()
                    .safeOpenObject(OpenMode.kForWrite);
            OdDbObjectIterator odDbObjectIterator = modelSpace.newIterator();

            String fakeLayerName = createUniqueOdDbLayerTableRecordName("0", dxfReference.getDrId());

            OdDbObjectId layerObjectId = OdaLayerUtil.addLayer(odDbDatabase, fakeLayerName, "CONTINUOUS");
            OdDbLayerTableRecord fakeLayerTableRecord = OdDbLayerTableRecord.cast(layerObjectId.safeOpenObject(OpenMode.kForWrite));

            for (odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
                OdDbEntity odDbEntity = odDbObjectIterator.entity(OpenMode.kForWrite);
                // Only model-space entities are moved; entities on layer "0" inside blocks keep
                // that layer.
                if (odDbEntity.layer().equals("0")) {
                    odDbEntity.setLayer(fakeLayerName);
                }
            }

            // Starts switched off like the other reference layers; setLayerVisibility turns it on
            // by its unique name.
            fakeLayerTableRecord.setIsOff(true);
        }
    }

}
