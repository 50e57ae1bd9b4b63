/*
 * Builds the drawing-database blocks that show one catalog item (a catalog object, slot, port or
 * pin) and inserts a reference to them into an owner block record. createCatalogSymbolReference
 * resolves the item's layer and gets or creates a block definition named per item and scene type.
 * It then appends a reference to that definition to the owner and returns the reference reopened
 * for write. A new definition is filled by addSymbolBlockReference, whose default nests a
 * reference to the record from createSymbolBlockTableRecord after moving that record's entities
 * onto the item's layer. Implementors supply loadSymbolReference and may override any step.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.modules.symbol.geom.oda.oddb.SymbolLayer;
import de.daldavik.oda.core.OdDbDatabaseCompound;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public interface CatalogSymbolLoader<T extends IfcaDatabaseObject> extends OdDbBlockTableRecords, IfcaDatabaseCompound, OdDbDatabaseCompound, OdaConverter {

    OdDbBlockReference loadSymbolReference(OdaMemoryTransaction transaction,
                                           OdDbBlockTableRecord modelSpaceTableRecord,
                                           T ifcaObject, SceneType sceneType) throws Exception;

    default OdDbBlockReference createCatalogSymbolReference(OdaMemoryTransaction transaction,
                                                            OdDbBlockTableRecord modelSpaceTableRecord,
                                                            T ifcaObject, SceneType sceneType) throws Exception {
        OdDbDatabase odDbDatabase = modelSpaceTableRecord.database();
        // The reference starts empty and is bound to its definition and layer only after the owner
        // has taken it.
        OdDbBlockReference catalogSymbolReference = OdDbBlockReferenceUtil.createEmptyBlockReference(odDbDatabase);
        // Resolved before the definition is built so the same layer id reaches both its contents
        // and the outer reference.
        OdDbObjectId layerObjectId = getLayerObjectId(ifcaObject);
        OdDbBlockTableRecord catalogBlockTableRecord = createCatalogBlockTableRecord(transaction,
                layerObjectId, ifcaObject, sceneType);
        OdDbObjectId referenceObjectId = modelSpaceTableRecord.appendOdDbEntity(catalogSymbolReference);
        catalogSymbolReference.setBlockTableRecord(catalogBlockTableRecord.objectId());
        catalogSymbolReference.setLayer(layerObjectId);
        // Reopening by the id the owner returned gives a database-resident handle opened for
        // write, which callers such as the slot loader then transform.
        return OdDbBlockReference.cast(referenceObjectId.safeOpenObject(OpenMode.kForWrite));
    }

    default OdDbBlockTableRecord createCatalogBlockTableRecord(OdaMemoryTransaction odaMemoryTransaction,
                                                               OdDbObjectId layerObjectId,
                                                               T ifcaObject, SceneType sceneType) throws Exception {
        OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(getOdDbDatabase(), OpenMode.kForWrite);
        // Base name N and scene type S give the key "N#S", so one definition exists per pair; a
        // repeated pair takes the branch below.
        String blockTableRecordName = getBlockTableRecordName(ifcaObject) + "#" + sceneType.name();
        if (odDbBlockTable.has(blockTableRecordName)) {
            // An existing definition is returned as is: its contents are not rebuilt and
            // layerObjectId is not applied to them again.
            return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(blockTableRecordName, OpenMode.kForWrite));
        }

        OdDbBlockTableRecord catalogBlockTableRecord = OdDbBlockTableRecord.createObject();
        catalogBlockTableRecord.setName(blockTableRecordName);
        catalogBlockTableRecord = OdDbBlockTableRecord.cast(
                odDbBlockTable.add(catalogBlockTableRecord)
                        .safeOpenObject(OpenMode.kForWrite));

        addSymbolBlockReference(odaMemoryTransaction, catalogBlockTableRecord, layerObjectId, ifcaObject, sceneType);
        return catalogBlockTableRecord;
    }

    default void addSymbolBlockReference(OdaMemoryTransaction odaMemoryTransaction,
                                         OdDbBlockTableRecord catalogBlockTableRecord,
                                         OdDbObjectId layerObjectId, T ifcaObject, SceneType sceneType) throws Exception {
        OdDbBlockReference symbolReference = OdDbBlockReferenceUtil.createEmptyBlockReference(getOdDbDatabase());
        OdDbBlockTableRecord symbolBlockTableRecord = createSymbolBlockTableRecord(odaMemoryTransaction, ifcaObject, sceneType);
        // Relayering edits the shared symbol record in place, so every other reference to that
        // record shows the new layer as well.
        setSubEntityLayer(symbolBlockTableRecord, layerObjectId);
        symbolReference.setBlockTableRecord(symbolBlockTableRecord.objectId());
        catalogBlockTableRecord.appendOdDbEntity(symbolReference);
    }

    default OdDbBlockTableRecord createSymbolBlockTableRecord(OdaMemoryTransaction odaMemoryTransaction,
                                                              T ifcaObject, SceneType sceneType) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Walks every entity depth first: a block reference first has its referenced definition
     * relayered recursively, then gets the layer itself, so nested definitions at any depth end up
     * on layerOdDbObjectId; an empty record is left unchanged.
     */
    default void setSubEntityLayer(OdDbBlockTableRecord odDbBlockTableRecord, OdDbObjectId layerOdDbObjectId) {
        OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
        odDbObjectIterator.start();
        while (!odDbObjectIterator.done()) {
            OdDbEntity odDbEntity = OdDbEntity.cast(odDbObjectIterator.objectId().safeOpenObject(OpenMode.kForWrite));
            if (odDbEntity.isKindOf(OdDbBlockReference.desc())) {
                OdDbBlockReference reference = OdDbBlockReference.cast(odDbEntity);
                OdDbBlockTableRecord subRecord = OdDbBlockTableRecord.cast(reference.blockTableRecord()
                        .safeOpenObject(OpenMode.kForWrite));
                setSubEntityLayer(subRecord, layerOdDbObjectId);
            }
            odDbEntity.setLayer(layerOdDbObjectId);
            odDbObjectIterator.step();
        }
    }

    /**
     * Checks run in the order catalog object, slot, port, pin, and the first match wins; the
     * matching symbol layer is created in getOdDbDatabase() when it is missing.
     */
    default OdDbObjectId getLayerObjectId(T ifcaObject) {
        if (ifcaObject instanceof CatalogObject) {
            return OdaLayerUtil.createLayerIdIfNeeded(getOdDbDatabase(), SymbolLayer.CatalogObjectLayer.name());
        }
        if (ifcaObject instanceof Slot) {
            return OdaLayerUtil.createLayerIdIfNeeded(getOdDbDatabase(), SymbolLayer.SlotObjectLayer.name());
        }
        if (ifcaObject instanceof Port) {
            return OdaLayerUtil.createLayerIdIfNeeded(getOdDbDatabase(), SymbolLayer.PortLayer.name());
        }
        if (ifcaObject instanceof Pin) {
            return OdaLayerUtil.createLayerIdIfNeeded(getOdDbDatabase(), SymbolLayer.PinLayer.name());
        }
        // Any other type ends here, as does null, for which every instanceof test is false; the
        // message is the object's string form or "null".
        throw new IllegalArgumentException(Objects.toString(ifcaObject));
    }

    /**
     * Copies the millimetre point and multiplies each coordinate by
     * SceneViewConstants.SCALE_MILLI_TO_METER, so the caller's point stays unscaled; a null point
     * becomes the origin (0,0,0), which scales to itself.
     */
    static Point3d getMountingPointM(Point3d mountingPointMM) {
        Point3d mountingPointM = Optional.ofNullable(mountingPointMM)
                .map(Point3d::new)
                .orElseGet(() -> new Point3d());
        mountingPointM.scale(SceneViewConstants.SCALE_MILLI_TO_METER);
        return mountingPointM;
    }

}
