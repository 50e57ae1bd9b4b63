package de.daldavik.oda.core.db.util;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Creates, places and styles block references.
 */
public final class OdDbBlockReferenceUtil {

    private OdDbBlockReferenceUtil() {
    }

    /**
     * @return a block reference with the defaults of the database, not yet inserting a block nor
     *         added to the database
     */
    public static OdDbBlockReference createEmptyBlockReference(OdDbDatabase odDbDatabase) {
        OdDbBlockReference odDbBlockReference = OdDbBlockReference.createObject();
        // The reference takes layer, color and other defaults from the database before the
        // database owns it.
        odDbBlockReference.setDatabaseDefaults(odDbDatabase);
        return odDbBlockReference;
    }

    /**
     * @return a block reference of the record, added to the model space of the record's database
     */
    public static OdDbBlockReference createOdDbBlockReference(OdDbBlockTableRecord odDbBlockTableRecord) {
        OdDbDatabase odDbDatabase = odDbBlockTableRecord.database();
        OdDbBlockReference odDbBlockReference = newOdDbBlockReference(odDbBlockTableRecord);
        // The reference is appended before the notification, so it already belongs to the model
        // space when the graphics are told about it.
        getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite).appendOdDbEntity(odDbBlockReference);
        notifyAdded(odDbDatabase, odDbBlockReference);
        return odDbBlockReference;
    }

    /**
     * @return a block reference of the record, not yet added to the database
     */
    public static OdDbBlockReference newOdDbBlockReference(OdDbBlockTableRecord odDbBlockTableRecord) {
        OdDbBlockReference odDbBlockReference = createEmptyBlockReference(odDbBlockTableRecord.database());
        // This needs the record's object id, so the record must already be in a database.
        odDbBlockReference.setBlockTableRecord(odDbBlockTableRecord.objectId());
        return odDbBlockReference;
    }

    public static OdDbBlockTableRecord getModelSpaceBlockTableRecord(OdDbDatabase odDbDatabase, OpenMode openMode) {
        return OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, openMode);
    }

    /**
     * @return the record the block reference inserts
     */
    public static OdDbBlockTableRecord getOdDbBlockTableRecord(OdDbBlockReference odDbBlockReference,
            OpenMode openMode) {
        return OdDbBlockTableRecordUtil.getBlockTableRecord(odDbBlockReference, openMode);
    }

    /**
     * Adds a reference of the record at the given position to the model space.
     *
     * @return the id of the new reference
     */
    public static OdDbObjectId addOdDbBlockReference(OdDbDatabase odDbDatabase,
            OdDbBlockTableRecord odDbBlockTableRecord, Point3d position) {
        OdDbBlockReference odDbBlockReference = newOdDbBlockReference(odDbBlockTableRecord);
        // The position is set before the append, so the reference is added already in place.
        odDbBlockReference.setPosition(OdaGeomUtil.cnvToOdGePoint3d(position));
        OdDbObjectId odDbObjectId = getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite)
                .appendOdDbEntity(odDbBlockReference);
        notifyAdded(odDbDatabase, odDbBlockReference);
        return odDbObjectId;
    }

    /**
     * Adds a reference of the record at the origin, scaled, on the layer, to the model space.
     *
     * @return the handle of the new reference
     */
    public static OdDbHandle addOdDbBlockReference(OdDbDatabase odDbDatabase,
            OdDbBlockTableRecord odDbBlockTableRecord, OdDbObjectId layerId, boolean visible, Point3d scale) {
        // Inserted at the origin without rotation.
        return addBlockTableRecordAndTransform(odDbDatabase, odDbBlockTableRecord, layerId, visible, scale,
                new Point3d(), 0.0);
    }

    /**
     * Adds a reference of the record to the model space.
     *
     * @param layerId the layer of the reference, {@code null} for the current layer
     * @param scale the scale factors in x, y and z
     * @param position the insertion point
     * @param radians the rotation
     * @return the handle of the new reference
     */
    public static OdDbHandle addBlockTableRecordAndTransform(OdDbDatabase odDbDatabase,
            OdDbBlockTableRecord odDbBlockTableRecord, OdDbObjectId layerId, boolean visible, Point3d scale,
            Point3d position, double radians) {
        return addOdDbReferenceDrawingToDatabase(odDbDatabase, odDbBlockTableRecord, layerId, visible, scale,
                position, radians).getHandle();
    }

    /**
     * Adds a reference of the record (e.g. of an inserted drawing) to the model space.
     *
     * @return the id of the new reference
     */
    public static OdDbObjectId addOdDbReferenceDrawingToDatabase(OdDbDatabase odDbDatabase,
            OdDbBlockTableRecord odDbBlockTableRecord, OdDbObjectId layerId, boolean visible, Point3d scale,
            Point3d position, double radians) {
        OdDbBlockReference odDbBlockReference = newOdDbBlockReference(odDbBlockTableRecord);
        // A null layer keeps the layer from the database defaults.
        if (Objects.nonNull(layerId)) {
            odDbBlockReference.setLayer(layerId);
        }
        odDbBlockReference.setVisibility(visible ? Visibility.kVisible : Visibility.kInvisible);
        // A null scale keeps the default scale factors.
        if (Objects.nonNull(scale)) {
            odDbBlockReference.setScaleFactors(new OdGeScale3d(scale.getX(), scale.getY(), scale.getZ()));
        }
        // Position and rotation are set before the append, like the other attributes.
        transform(odDbBlockReference, position, radians);
        OdDbObjectId odDbObjectId = getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite)
                .appendOdDbEntity(odDbBlockReference);
        notifyAdded(odDbDatabase, odDbBlockReference);
        return odDbObjectId;
    }

    private static void notifyAdded(OdDbDatabase odDbDatabase, OdDbBlockReference odDbBlockReference) {
        // Sent after every append in this class, with the model space as the owner.
        OdGsModelNotification.onAdded(odDbDatabase, odDbBlockReference,
                getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForRead));
    }

    /**
     * Places the reference.
     *
     * @param position the insertion point, {@code null} keeps it
     * @param radians the rotation
     */
    public static void transform(OdDbBlockReference odDbBlockReference, Point3d position, double radians) {
        if (Objects.nonNull(position)) {
            odDbBlockReference.setPosition(OdaGeomUtil.cnvToOdGePoint3d(position));
        }
        // The rotation is always set, even when the position is kept.
        odDbBlockReference.setRotation(radians);
    }

    /**
     * Moves the reference to the top of the draw order of its owner.
     */
    public static void moveToTop(OdDbBlockReference odDbBlockReference) {
        // The owner is opened for write because the draw order table may have to be created.
        OdDbBlockTableRecord owner = OdDbBlockTableRecord.cast(odDbBlockReference.ownerId().safeOpenObject(OpenMode.kForWrite));
        OdDbObjectIdArray ids = new OdDbObjectIdArray();
        ids.add(odDbBlockReference.objectId());
        // The true argument creates the draw order table if the owner has none yet.
        owner.getSortentsTable(true).moveToTop(ids);
    }

    /**
     * Sets layer, color and line weight of an entity; {@code null} values are left as they are.
     */
    public static void setOdDbEntityAttributes(OdDbEntity odDbEntity, OdDbObjectId layerId, OdCmColor color,
            Integer lineWeight) {
        if (Objects.nonNull(layerId)) {
            // The true argument also applies the value to sub-entities.
            odDbEntity.setLayer(layerId, true);
        }
        if (Objects.nonNull(color)) {
            odDbEntity.setColor(color, true);
        }
        if (Objects.nonNull(lineWeight)) {
            odDbEntity.setLineWeight(lineWeight);
        }
    }

    /**
     * Sets layer, color and line weight of all entities of the record; {@code null} values are
     * left as they are.
     */
    public static void setOdaEntitiesAttributes(OdDbBlockTableRecord odDbBlockTableRecord, OdDbObjectId layerId,
            OdCmColor color, Integer lineWeight) {
        OdDbObjectIterator iterator = odDbBlockTableRecord.newIterator();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            // Every entity is opened for write, even when all three values are null.
            setOdDbEntityAttributes(iterator.entity(OpenMode.kForWrite), layerId, color, lineWeight);
        }
    }
}
