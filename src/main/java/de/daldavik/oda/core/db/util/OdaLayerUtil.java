package de.daldavik.oda.core.db.util;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLinetypeTable;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Finds, creates, deletes and switches the layers of a database.
 */
public final class OdaLayerUtil {

    /** Line type of the layers created without one. */
    private static final String CONTINUOUS = "CONTINUOUS";

    private OdaLayerUtil() {
    }

    private static OdDbLayerTable getLayerTable(OdDbDatabase odDbDatabase, OpenMode openMode) {
        return OdDbLayerTable.cast(odDbDatabase.getLayerTableId().safeOpenObject(openMode));
    }

    /**
     * Adds a layer with the given line type; a layer of that name that exists already is kept.
     *
     * @param linetypeName line type of the new layer; a name the line type table does not know
     *            leaves the default line type
     * @return the id of the layer
     */
    public static OdDbObjectId addLayer(OdDbDatabase odDbDatabase, String layerName, String linetypeName) {
        OdDbLayerTable odDbLayerTable = getLayerTable(odDbDatabase, OpenMode.kForWrite);
        // For an existing layer the line type argument is not used and the layer stays as it is.
        if (odDbLayerTable.has(layerName)) {
            return odDbLayerTable.getAt(layerName);
        }
        OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.createObject();
        odDbLayerTableRecord.setName(layerName);
        // The line type table is only read here, to look up the id of the name.
        OdDbLinetypeTable odDbLinetypeTable =
                OdDbLinetypeTable.cast(odDbDatabase.getLinetypeTableId().safeOpenObject(OpenMode.kForRead));
        // A null or unknown line type name leaves the new record with its default line type.
        if (Objects.nonNull(linetypeName) && odDbLinetypeTable.has(linetypeName)) {
            odDbLayerTableRecord.setLinetypeObjectId(odDbLinetypeTable.getAt(linetypeName));
        }
        return odDbLayerTable.add(odDbLayerTableRecord);
    }

    /**
     * @return the id of the layer, created with a continuous line type if it does not exist
     */
    public static OdDbObjectId createLayerIdIfNeeded(OdDbDatabase odDbDatabase, String layerName) {
        // The layer table is read first; it is opened for write only when the layer is missing.
        return Optional.ofNullable(getLayerObjectId(odDbDatabase, layerName))
                .orElseGet(() -> addLayer(odDbDatabase, layerName, CONTINUOUS));
    }

    /**
     * @return the id of the layer, {@code null} if the database has no such layer
     */
    public static OdDbObjectId getLayerObjectId(OdDbDatabase odDbDatabase, String layerName) {
        OdDbLayerTable odDbLayerTable = getLayerTable(odDbDatabase, OpenMode.kForRead);
        // has() is asked before getAt(), so an unknown name gives null.
        return odDbLayerTable.has(layerName) ? odDbLayerTable.getAt(layerName) : null;
    }

    public static Optional<OdDbLayerTableRecord> getOdDbLayerTableRecord(OdDbDatabase odDbDatabase, String layerName,
            OpenMode openMode) {
        // The record is opened in the given mode; changing or erasing it needs kForWrite.
        return Optional.ofNullable(getLayerObjectId(odDbDatabase, layerName))
                .map(id -> OdDbLayerTableRecord.cast(id.safeOpenObject(openMode)));
    }

    /**
     * Erases the layers with the given names; layer "0" and names the database does not know are
     * skipped.
     */
    public static void deleteOdDbLayers(OdDbDatabase odDbDatabase, List<String> layerNames) {
        for (String layerName : layerNames) {
            // Layer "0" is never erased by this method; the name must match exactly.
            if (!"0".equals(layerName)) {
                getOdDbLayerTableRecord(odDbDatabase, layerName, OpenMode.kForWrite)
                        .filter(layer -> !layer.isErased())
                        .ifPresent(OdDbLayerTableRecord::erase);
            }
        }
    }

    /**
     * @return true if the layer exists and is switched off
     */
    public static boolean getIsOff(OdDbDatabase odDbDatabase, String layerName) {
        return getOdDbLayerTableRecord(odDbDatabase, layerName, OpenMode.kForRead)
                .map(OdDbLayerTableRecord::isOff).orElse(false);
    }

    /**
     * Switches the layer off or on if it exists.
     *
     * @return true if the state of the layer changed
     */
    public static boolean setIsOff(OdDbDatabase odDbDatabase, String layerName, boolean isOff) {
        return getOdDbLayerTableRecord(odDbDatabase, layerName, OpenMode.kForWrite)
                .filter(layer -> layer.isOff() != isOff)
                .map(layer -> {
                    setIsOff(layer, isOff);
                    return true;
                }).orElse(false);
    }

    public static void setIsOff(OdDbLayerTableRecord odDbLayerTableRecord, boolean isOff) {
        odDbLayerTableRecord.setIsOff(isOff);
    }

    /**
     * Freezes or thaws the layer if it exists.
     */
    public static void setIsFrozen(OdDbDatabase odDbDatabase, String layerName, boolean isFrozen) {
        getOdDbLayerTableRecord(odDbDatabase, layerName, OpenMode.kForWrite)
                .filter(layer -> layer.isFrozen() != isFrozen)
                .ifPresent(layer -> layer.setIsFrozen(isFrozen));
    }
}
