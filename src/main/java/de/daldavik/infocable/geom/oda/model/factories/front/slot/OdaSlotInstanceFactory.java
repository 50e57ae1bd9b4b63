/*
 * Places each slot instance as a front symbol: a block reference to one of two shared symbol
 * definitions, chosen by whether the slot holds an object. Position comes from the slot's mounting
 * point converted from millimetres, falling back to the base class position when none is set.
 * Rotation is the mounting angle turned from degrees to radians. Symbol block records are cached
 * by name as handles and reopened for reading on later calls. They are created through
 * OdaSlotSymbolUtil on the first miss.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.slot;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.factories.front.AbstractOdaFrontSymbolFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.slot.OdaSlotInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaSlotInstanceFactory extends AbstractOdaFrontSymbolFactory<SlotInstance, OdaSlotInstance> {
    /**
     * Maps symbol name to the handle of its block record; the factory only ever uses the free and
     * occupied names.
     */
    private final Map<String, OdDbHandle> symbolBlockTableRecords = new HashMap<>(2);

    public OdaSlotInstanceFactory(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        super(odaMemoryTransaction, odaIfcaSceneRootObject);
    }

    @Override
    protected OdaSlotInstance create(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, SlotInstance slotInstance) {
        return new OdaSlotInstance(odaSceneCategory, odDbHandle, slotInstance);
    }

    @Override
    protected Point3d getPositionM(SlotInstance slotInstance) {
        // A slot with no mounting point falls through to the inherited position.
        return Optional.ofNullable(slotInstance.getMountingPoint())
                .map(this::cnvMilimeterToWorld)
                .orElseGet(() -> super.getPositionM(slotInstance));
    }

    @Override
    protected double getAnrad(SlotInstance slotInstance) {
        // For example, a mounting angle of 90 becomes about 1.5708 radians.
        return java.lang.Math.toRadians(slotInstance.getMountingAngle());
    }

    @Override
    protected OdDbBlockReference addSymbolReference(SlotInstance slotInstance, Object... additional) throws SQLException, IOException {
        String symbolName = getSymbolName(slotInstance);
        OdDbObjectId layerObjectId = getOdaSymbolBlockTableRecords().getObjectLayerId(getOdDbDatabase(), slotInstance);
        OdDbBlockTableRecord symbolTableRecord = getSymbolBlockTableRecord(getOdDbDatabase(), symbolName);
        OdDbBlockReference symbolBlockReference = OdDbBlockReferenceUtil.createEmptyBlockReference(getOdDbDatabase());
        // The layer is set on the shared record's sub-entities, so it changes the definition that
        // every reference to this symbol shows.
        getOdaSymbolBlockTableRecords().setSubEntityLayer(symbolTableRecord, layerObjectId);
        symbolBlockReference.setBlockTableRecord(symbolTableRecord.objectId());
        return symbolBlockReference;
    }

    @Override
    public OdaLayer getOdaLayer(SlotInstance slotInstance) {
        return OdaLayer.SlotLayer;
    }

    /**
     * A slot with a null slot object gets the free symbol; any slot with an object gets the
     * occupied one.
     */
    private String getSymbolName(SlotInstance slotInstance) throws SQLException {
        if (Objects.isNull(slotInstance.getSlotObject()))
            return OdaSlotSymbolUtil.ODA_SLOT_SYMBOL;
        else
            return OdaSlotSymbolUtil.ODA_OCCUPIED_SLOT_SYMBOL;
    }

    private OdDbBlockTableRecord getSymbolBlockTableRecord(OdDbDatabase destOdaDatabase, String symbolName) throws SQLException, IOException {
        // Locking the cache makes the lookup and the put below one step, so two threads cannot
        // create the same symbol record twice.
        synchronized (symbolBlockTableRecords) {
            OdDbBlockTableRecord symbolBlockTableRecord = Optional.ofNullable(symbolBlockTableRecords.get(symbolName))
                    .map(getOdDbDatabase()::getOdDbObjectId)
                    .map(odDbObjectId -> odDbObjectId.safeOpenObject(OpenMode.kForRead))
                    .map(OdDbBlockTableRecord::cast)
                    .orElse(null);
            // Null when the name has no cached handle or when the handle no longer resolves to an
            // openable block record.
            if (Objects.isNull(symbolBlockTableRecord)) {
                symbolBlockTableRecord = OdaSlotSymbolUtil.getSlotSymbolRecord(destOdaDatabase, symbolName);
                if (Objects.nonNull(symbolBlockTableRecord)) symbolBlockTableRecords.put(symbolName, symbolBlockTableRecord.getDbHandle());
            }
            return symbolBlockTableRecord;
        }
    }
}
