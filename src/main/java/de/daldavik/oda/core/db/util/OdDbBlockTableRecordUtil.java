package de.daldavik.oda.core.db.util;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDb3dPolyline;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OpenMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Finds, creates and copies block table records and the entities in them.
 */
public final class OdDbBlockTableRecordUtil {

    /** Picks the lines out of the entities of a block; other entities give {@code null}. */
    public static final Function<OdDbEntity, OdDbLine> OD_DB_LINE_FUNCTION = OdDbLine::cast;

    /** Picks the multiline texts out of the entities of a block; other entities give {@code null}. */
    public static final Function<OdDbEntity, OdDbMText> OD_DB_MTEXT_FUNCTION = OdDbMText::cast;

    private OdDbBlockTableRecordUtil() {
    }

    public static OdDbBlockTable getOdDbBlockTable(OdDbDatabase odDbDatabase, OpenMode openMode) {
        return OdDbBlockTable.cast(odDbDatabase.getBlockTableId().safeOpenObject(openMode));
    }

    public static OdDbBlockTableRecord getModelSpaceBlockTableRecord(OdDbDatabase odDbDatabase, OpenMode openMode) {
        return OdDbBlockTableRecord.cast(odDbDatabase.getModelSpaceId().safeOpenObject(openMode));
    }

    /**
     * @return the record with the given name, {@code null} if there is none
     */
    public static OdDbBlockTableRecord getOdDbBlockTableRecordByName(OdDbDatabase odDbDatabase, String name,
            OpenMode openMode) {
        OdDbBlockTable odDbBlockTable = getOdDbBlockTable(odDbDatabase, OpenMode.kForRead);
        // A null name gives null without a lookup.
        if (Objects.isNull(name) || !odDbBlockTable.has(name)) {
            return null;
        }
        // The record is opened in the caller's mode, although the table itself is only read.
        return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(name).safeOpenObject(openMode));
    }

    /**
     * @return all records of the block table that match the predicate
     */
    public static List<OdDbBlockTableRecord> getOdDbBlockTableRecords(OdDbDatabase odDbDatabase,
            Predicate<OdDbBlockTableRecord> predicate) {
        List<OdDbBlockTableRecord> records = new ArrayList<>(8);
        OdDbSymbolTableIterator iterator = getOdDbBlockTable(odDbDatabase, OpenMode.kForRead).newIterator();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            // Each record is opened for write before the predicate sees it. Entries that do not
            // cast to a record are skipped.
            OdDbBlockTableRecord record = OdDbBlockTableRecord.cast(iterator.getRecord(OpenMode.kForWrite));
            if (Objects.nonNull(record) && predicate.test(record)) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * Adds a new record to the block table; if a record of that name exists, that one is returned.
     */
    public static OdDbBlockTableRecord createOdDbBlockTableRecord(OdDbDatabase odDbDatabase, String name) {
        OdDbBlockTable odDbBlockTable = getOdDbBlockTable(odDbDatabase, OpenMode.kForWrite);
        // An existing record is returned as it is, without checking its content.
        if (odDbBlockTable.has(name)) {
            return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(name).safeOpenObject(OpenMode.kForWrite));
        }
        OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.createObject();
        odDbBlockTableRecord.setName(name);
        // Once added to the table, the record is owned by the database.
        odDbBlockTable.add(odDbBlockTableRecord);
        return odDbBlockTableRecord;
    }

    /**
     * @return the record the block reference inserts
     */
    public static OdDbBlockTableRecord getBlockTableRecord(OdDbBlockReference odDbBlockReference, OpenMode openMode) {
        return OdDbBlockTableRecord.cast(odDbBlockReference.blockTableRecord().safeOpenObject(openMode));
    }

    /**
     * @param odDbHandle the handle of a block reference or of a block table record
     * @return the record inserted by the reference or the record itself; {@code null} for a
     *         {@code null} handle, an unknown handle or another object
     */
    public static OdDbBlockTableRecord getBlockTableRecord(OdDbDatabase odDbDatabase, OdDbHandle odDbHandle,
            OpenMode openMode) {
        if (Objects.isNull(odDbDatabase) || Objects.isNull(odDbHandle)) {
            return null;
        }
        OdDbObjectId odDbObjectId = odDbDatabase.getOdDbObjectId(odDbHandle);
        // Unknown, invalid or erased ids give null before anything is opened.
        if (Objects.isNull(odDbObjectId) || !odDbObjectId.isValid() || odDbObjectId.isErased()) {
            return null;
        }
        OdDbObject odDbObject = odDbObjectId.safeOpenObject(openMode);
        if (odDbObject instanceof OdDbBlockReference) {
            // A reference resolves to the record it inserts, opened in the same mode.
            return getBlockTableRecord((OdDbBlockReference) odDbObject, openMode);
        }
        return OdDbBlockTableRecord.cast(odDbObject);
    }

    /**
     * @param function maps an entity to the wanted type, {@code null} for other entities (e.g.
     *            {@link #OD_DB_LINE_FUNCTION})
     * @return the entities of the record the function maps, in their order
     */
    public static <T> List<T> getBlockTableEntities(OdDbBlockTableRecord odDbBlockTableRecord, OpenMode openMode,
            Function<OdDbEntity, T> function) {
        List<T> entities = new ArrayList<>(4);
        OdDbObjectIterator iterator = odDbBlockTableRecord.newIterator();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            // Each entity is opened in the given mode. Entities the function maps to null are left
            // out.
            T entity = function.apply(iterator.entity(openMode));
            if (Objects.nonNull(entity)) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * @param odDbHandle the handle of a block reference or of a block table record
     * @return the lines of the record, an empty array if there is no record
     */
    public static OdDbLine[] getOdDbLines(OdDbDatabase odDbDatabase, OdDbHandle odDbHandle, OpenMode openMode) {
        OdDbBlockTableRecord odDbBlockTableRecord = getBlockTableRecord(odDbDatabase, odDbHandle, openMode);
        if (Objects.isNull(odDbBlockTableRecord)) {
            return new OdDbLine[0];
        }
        return getBlockTableEntities(odDbBlockTableRecord, openMode, OD_DB_LINE_FUNCTION).toArray(new OdDbLine[0]);
    }

    /**
     * @param odDbHandle the handle of a block reference or of a block table record
     * @return the first 3D polyline of the record, {@code null} if there is none
     */
    public static OdDb3dPolyline getOdDb3dPolyline(OdDbDatabase odDbDatabase, OdDbHandle odDbHandle,
            OpenMode openMode) {
        OdDbBlockTableRecord odDbBlockTableRecord = getBlockTableRecord(odDbDatabase, odDbHandle, openMode);
        if (Objects.isNull(odDbBlockTableRecord)) {
            return null;
        }
        // Returns the first 3D polyline in iteration order; any further ones are ignored.
        return getBlockTableEntities(odDbBlockTableRecord, openMode, OdDb3dPolyline::cast).stream()
                .findFirst().orElse(null);
    }

    /**
     * @return true if no block reference that is not erased inserts the record
     */
    public static boolean isUnReferenced(OdDbBlockTableRecord odDbBlockTableRecord) {
        OdDbObjectIdArray ids = new OdDbObjectIdArray();
        odDbBlockTableRecord.getBlockReferenceIds(ids);
        // A record without references counts as unreferenced. A reference counts as erased if
        // either its id or the opened object is erased.
        return ids.stream().allMatch(id -> id.isErased() || id.safeOpenObject(OpenMode.kForRead).isErased());
    }

    /**
     * @return a copy of the object, not added to a database, on the given layer if it is an entity
     *         and a layer is given
     */
    public static OdDbObject cloneOdDbObject(OdDbObject odDbObject, OdDbObjectId layerId) {
        // The copy is not in any database until it is appended.
        OdDbObject clone = odDbObject.clone();
        if (clone instanceof OdDbEntity && Objects.nonNull(layerId)) {
            ((OdDbEntity) clone).setLayer(layerId, true);
        }
        return clone;
    }

    /**
     * Appends copies of the entities of one record to another, on the given layer.
     */
    public static void cloneOdDbEntities(OdDbBlockTableRecord source, OdDbBlockTableRecord target,
            OdDbObjectId layerId) {
        OdDbObjectIterator iterator = source.newIterator();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            // Block record entries are entities, so the copy is cast back to an entity for the
            // append.
            target.appendOdDbEntity((OdDbEntity) cloneOdDbObject(iterator.entity(OpenMode.kForRead), layerId));
        }
    }

    /**
     * @return the name of the copy of a record made for a layer: the record name and the layer
     *         name
     */
    public static String createClonedBlockTableRecordName(OdDbBlockTableRecord odDbBlockTableRecord,
            OdDbObjectId layerId) {
        // Without a layer the name ends in "#". For example, record "A" gives "A#", and with layer
        // "L" it gives "A#L".
        String layerName = Objects.isNull(layerId) ? ""
                : OdDbLayerTableRecord.cast(layerId.safeOpenObject(OpenMode.kForRead)).getName();
        return odDbBlockTableRecord.getName() + "#" + layerName;
    }

    /**
     * Copies a record under a new name with the entities on the given layer and in the given
     * color and line weight; if a record of that name exists, that one is returned unchanged.
     *
     * @param color the color of all entities, {@code null} keeps their colors
     * @param lineWeight the line weight of all entities, {@code null} keeps theirs
     */
    public static OdDbBlockTableRecord copyOdDbBlockTableRecord(OdDbBlockTableRecord source, String name,
            OdDbObjectId layerId, OdCmColor color, Integer lineWeight) {
        OdDbDatabase odDbDatabase = source.database();
        // If the name exists, the earlier copy is reused, even if it was made with another color
        // or line weight.
        OdDbBlockTableRecord copy = getOdDbBlockTableRecordByName(odDbDatabase, name, OpenMode.kForWrite);
        if (Objects.isNull(copy)) {
            copy = createOdDbBlockTableRecord(odDbDatabase, name);
            cloneOdDbEntities(source, copy, layerId);
            // The layer is set again here, together with the color and line weight, on every
            // copied entity.
            OdDbBlockReferenceUtil.setOdaEntitiesAttributes(copy, layerId, color, lineWeight);
        }
        return copy;
    }
}
