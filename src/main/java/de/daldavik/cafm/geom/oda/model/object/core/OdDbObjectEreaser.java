/*
 * Erases database entities and reports each erase to the graphics model through
 * OdGsModelNotification.onErased. The static method works from a list of handles, and the default
 * methods erase every entity of one block table record. For each erased entity, the handle-based
 * path also opens its owner, and for a block reference its block definition. The owner is passed
 * to the graphics model, and the definition can be erased once nothing inserts it any more.
 */
package de.daldavik.cafm.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Erases entities of a database and tells its graphics model.
 */
public interface OdDbObjectEreaser extends OdaConverter {

    /**
     * Erases the entities with the given handles; unknown and erased ones are skipped.
     *
     * @param eraseUnreferencedBlockTableRecords also erase the block table record of an erased
     *            block reference once no other reference inserts it
     */
    static void eraseOdDbHandlesWithOdGsModelNotification(OdaMemoryTransaction odaMemoryTransaction,
            OdDbDatabase odDbDatabase, boolean eraseUnreferencedBlockTableRecords, List<OdDbHandle> odDbHandles) {
        // Null entries in the list are skipped.
        for (OdDbHandle odDbHandle : odDbHandles) {
            if (Objects.isNull(odDbHandle)) {
                continue;
            }
            OdDbObjectId odDbObjectId = odDbDatabase.getOdDbObjectId(odDbHandle);
            // Handles with no object, an invalid id or an already erased object are skipped, so a
            // handle that appears twice in the list is erased only once.
            if (Objects.isNull(odDbObjectId) || !odDbObjectId.isValid() || odDbObjectId.isErased()) {
                continue;
            }
            OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);
            // The block definition is looked up before the erase so it is at hand for the
            // unreferenced check afterwards; any other entity yields null and skips that check.
            OdDbBlockTableRecord blockTableRecord = odDbObject instanceof OdDbBlockReference
                    ? OdDbBlockTableRecordUtil.getBlockTableRecord((OdDbBlockReference) odDbObject, OpenMode.kForWrite)
                    : null;
            // The owner is opened for write before the erase and handed to onErased; an entity
            // without a valid owner id passes null.
            OdDbObject owner = odDbObject.ownerId().isValid() ? odDbObject.ownerId().safeOpenObject(OpenMode.kForWrite) : null;
            odDbObject.erase();
            OdGsModelNotification.onErased(odDbObject, owner);
            // Runs after the reference is erased; a record already erased because of an earlier
            // handle in the list is skipped by the isErased check.
            if (eraseUnreferencedBlockTableRecords && Objects.nonNull(blockTableRecord) && !blockTableRecord.isErased()
                    && OdDbBlockTableRecordUtil.isUnReferenced(blockTableRecord)) {
                blockTableRecord.erase();
            }
        }
    }

    /**
     * @return the ids of the entities of the record
     */
    default List<OdDbObjectId> getOdDbEntityIds(OdDbBlockTableRecord odDbBlockTableRecord) {
        // The ids are collected into a list first, so eraseAllOdDbEntities walks a fixed copy
        // instead of the live iterator of the record it is changing.
        List<OdDbObjectId> ids = new ArrayList<>(8);
        OdDbObjectIterator iterator = odDbBlockTableRecord.newIterator();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            ids.add(iterator.objectId());
        }
        return ids;
    }

    /**
     * Erases all entities of the record.
     */
    default void eraseAllOdDbEntities(OdaMemoryTransaction odaMemoryTransaction, OdDbDatabase odDbDatabase,
            OdDbBlockTableRecord odDbBlockTableRecord) {
        for (OdDbObjectId odDbObjectId : getOdDbEntityIds(odDbBlockTableRecord)) {
            OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);
            // Entities already erased are neither erased nor reported again; the record itself is
            // passed as the owner to onErased.
            if (!odDbObject.isErased()) {
                odDbObject.erase();
                OdGsModelNotification.onErased(odDbObject, odDbBlockTableRecord);
            }
        }
    }
}
