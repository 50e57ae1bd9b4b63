/*
 * Reads a drawing file from disk and extracts layer or external-reference information from it.
 * Every method loads the file anew into a temporary database. getDxfRefLayernames returns one
 * entry per layer in table order. getExternalReferences hands each model-space block reference
 * whose block comes from an external reference to a consumer, and getLogicalNames collects those
 * blocks' names. The two list methods run inside a memory transaction and log failures, returning
 * what was gathered before the failure. getExternalReferences uses no transaction and lets errors
 * propagate.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.reference;

import com.opendesign.core.OdError;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class OdaAddReferenceUtil {

    /**
     * The drawing file that every method reloads; nothing from a load is kept between calls.
     */
    private final File file;

    public OdaAddReferenceUtil(File file) {
        this.file = file;
    }

    //==============================================================================================
    // references with layer names
    //==============================================================================================
    public List<DxfRefLayername> getDxfRefLayernames(long drId) {
        // The list is returned even when loading or iteration fails part way, so it may hold only
        // the layers read before the failure.
        List<DxfRefLayername> dxfRefLayernames = new ArrayList<>(2);
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdDbDatabase odaTempDatabase = OdaSystemServices.loadOdaDatabaseFromFile(file.getPath());
            OdDbLayerTable odDbLayerTable = OdDbLayerTable.cast(
                    odaTempDatabase.getLayerTableId().safeOpenObject(OpenMode.kForWrite));
            odDbLayerTable.generateUsageData();
            OdDbSymbolTableIterator odDbSymbolTableIterator = odDbLayerTable.newIterator();
            // Position of the layer in table iteration order: the first record gets 0, the second
            // 1, and so on.
            int drnLayer = 0;
            odDbSymbolTableIterator.start();
            while (!odDbSymbolTableIterator.done()) {
                OdDbLayerTableRecord odDbLayerTableRecord
                        = OdDbLayerTableRecord.cast(odDbSymbolTableIterator.getRecordId().safeOpenObject(OpenMode.kForWrite));
                // A layer counts as visible only if it is neither off nor frozen. For example, a
                // layer that is on but frozen gives false.
                boolean visible = !(odDbLayerTableRecord.isOff() || odDbLayerTableRecord.isFrozen());
                DxfRefLayername dxfRefLayername = new DxfRefLayername(drId, odDbLayerTableRecord.getName(), drnLayer, visible);
                dxfRefLayernames.add(dxfRefLayername);
                drnLayer++;
                odDbSymbolTableIterator.step();
            }
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return dxfRefLayernames;
    }

    /**
     * Prefix match, not equality. For example, a layer named "XREF1|WALLS" matches the entry
     * "XREF1", while "WALLS" matches nothing in that list. An empty list gives false.
     */
    boolean containsListLogical(String layerName, List<String> modifiedList) {
        Iterator<String> iter = modifiedList.iterator();
        while (iter.hasNext()) {
            String currentName = iter.next();
            if (layerName.startsWith(currentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caller's open mode is used for model space, each entity and each block record; the
     * loaded database is not kept after the walk.
     */
    public void getExternalReferences(OpenMode openMode, Consumer<OdDbBlockReference> odDbBlockReferenceConsumer) {
        OdDbDatabase odaTempDatabase = OdaSystemServices.loadOdaDatabaseFromFile(file.getPath());
        OdDbObjectId modelSpaceId = odaTempDatabase.getModelSpaceId();
        OdDbBlockTableRecord modelSpaceRecord = (OdDbBlockTableRecord) modelSpaceId.safeOpenObject(openMode);
        OdDbObjectIterator odDbObjectIterator = modelSpaceRecord.newIterator();
        odDbObjectIterator.start();
        while (!odDbObjectIterator.done()) {
            OdDbEntity ode = odDbObjectIterator.entity(openMode);
            // Only block references are considered; every other entity is skipped.
            if (ode.isKindOf(OdDbBlockReference.desc())) {
                OdDbBlockReference odDbBlockReference = (OdDbBlockReference) ode;
                OdDbObjectId odDbObjectId = odDbBlockReference.blockTableRecord();
                // References whose block record id is invalid are skipped instead of being opened.
                if (odDbObjectId.isValid()) {
                    OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(openMode));
                    if (odDbBlockTableRecord.isFromExternalReference()) {
                        // The consumer is called once per external-reference block reference, in
                        // model-space iteration order.
                        odDbBlockReferenceConsumer.accept(odDbBlockReference);
                    }
                }
            }
            odDbObjectIterator.step();
        }
    }

    /**
     * Returns the block names of the external references inserted in model space. A name appears
     * once per insertion, so two references to the same block give the name twice.
     */
    public List<String> getLogicalNames() {
        List<String> listOfXRefs = new ArrayList<>(2);
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdDbDatabase odaTempDatabase = OdaSystemServices.loadOdaDatabaseFromFile(file.getPath());
            OdDbObjectId modelSpaceId = odaTempDatabase.getModelSpaceId();
            OdDbBlockTableRecord modelSpaceRecord = (OdDbBlockTableRecord) modelSpaceId.safeOpenObject(OpenMode.kForWrite);
            OdDbObjectIterator entityIter = modelSpaceRecord.newIterator();
            entityIter.start();
            while (!entityIter.done()) {
                OdDbObject odaObject = entityIter.objectId().safeOpenObject(OpenMode.kForWrite);
                if (odaObject.isKindOf(OdDbBlockReference.desc())) {
                    OdDbBlockReference ref = (OdDbBlockReference) odaObject;
                    OdDbObjectId recordId = ref.blockTableRecord();
                    // The record is opened to test for an external reference and opened again to
                    // read its name; the id is checked first so that invalid ids are never opened.
                    if (recordId.isValid()
                            && ((OdDbBlockTableRecord) recordId.safeOpenObject(OpenMode.kForWrite)).isFromExternalReference()) {
                        listOfXRefs.add(((OdDbBlockTableRecord) recordId.safeOpenObject(OpenMode.kForWrite)).getName());
                    }
                }
                entityIter.step();
            }
        } catch (OdError err) {
            OdErrorLogger.logOdError(err);
        }

        return listOfXRefs;
    }

}
