/*
 * Places a slot's symbol and, when a catalog object sits in the slot, that object's symbol inside
 * the slot's definition. The slot definition nests either an empty-slot or an occupied-slot
 * record, chosen by whether the slot has an object. The reference returned to the caller is then
 * moved to the slot's mounting point and rotated by its mounting angle.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.symbol;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.SlotMethods;
import de.daldavik.infocable.geom.oda.model.factories.front.slot.OdaSlotSymbolUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

import javax.vecmath.Point3d;

public class SlotSymbolLoader extends AbstractCatalogSymbolLoader<Slot> {

    public SlotSymbolLoader(IfcaDatabase database, OdDbDatabase odDbDatabase) {
        super(database, odDbDatabase);
    }

    @Override
    public OdDbBlockReference loadSymbolReference(OdaMemoryTransaction transaction,
                                                  OdDbBlockTableRecord modelSpaceTableRecord,
                                                  Slot slot, SceneType sceneType) throws Exception {
        OdDbBlockReference slotReference = createCatalogSymbolReference(transaction, modelSpaceTableRecord, slot, sceneType);
        SlotMethods slotMethods = SlotMethods.getInstance(getDatabase());
        slotMethods.getSlotEinbau(slot);
        transform(slotReference, slot);
        return slotReference;
    }

    /**
     * Turns the 2D mounting point into a 3D point scaled to scene units and the angle from degrees
     * to radians, for example 90 degrees to about 1.5708, before OdDbBlockReferenceUtil.transform
     * applies both.
     */
    private void transform(OdDbBlockReference slotBlockReference, Slot slot) {
        Point3d mountingPointMM = Convert2D3d.getPoint3d(slot.getMountingPoint());
        double anrad = Math.toRadians(slot.getMountingAngle());
        OdDbBlockReferenceUtil.transform(slotBlockReference, CatalogSymbolLoader.getMountingPointM(mountingPointMM), anrad);
    }

    @Override
    public OdDbBlockTableRecord createCatalogBlockTableRecord(OdaMemoryTransaction odaMemoryTransaction,
                                                              OdDbObjectId layerObjectId, Slot slot, SceneType sceneType) throws Exception {
        // The shared step either returns an existing definition or builds a new one with the
        // chosen slot record nested in it.
        OdDbBlockTableRecord catalogTableRecord = super.createCatalogBlockTableRecord(odaMemoryTransaction, layerObjectId, slot, sceneType);
        CatalogObject slotObject = slot.getSlotObject();
        if (Objects.nonNull(slotObject)) {
            // The slot's definition acts as the owner record for the object's reference, so the
            // object is placed in the slot's own coordinates and moves with the slot reference.
            CatalogObjectSymbolLoader catalogObjectSymbolLoader = new CatalogObjectSymbolLoader(getDatabase(), getOdDbDatabase());
            catalogObjectSymbolLoader.loadSymbolReference(odaMemoryTransaction, catalogTableRecord, slotObject, sceneType);
        }
        return catalogTableRecord;
    }

    /**
     * Picks the record that the default addSymbolBlockReference nests: the empty-slot record when
     * no object is assigned, otherwise the occupied-slot record; sceneType does not affect the
     * choice.
     */
    @Override
    public OdDbBlockTableRecord createSymbolBlockTableRecord(OdaMemoryTransaction odaMemoryTransaction,
                                                             Slot slot, SceneType sceneType) throws Exception {
        if (Objects.isNull(slot.getSlotObject())) {
            return OdaSlotSymbolUtil.getSlotBlockTableRecord(getOdDbDatabase());
        }
        return OdaSlotSymbolUtil.getOccupiedSlotBlockTableRecord(getOdDbDatabase());
    }

}
