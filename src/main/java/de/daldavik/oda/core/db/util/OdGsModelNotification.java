package de.daldavik.oda.core.db.util;

import com.opendesign.core.OdGsCache;
import com.opendesign.core.OdGsModel;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import java.util.Objects;
import java.util.Optional;

/**
 * Tells the graphics model of a database that objects were added, changed or erased, so the views
 * draw them anew. Objects of a database without a graphics model need no notification.
 */
public final class OdGsModelNotification {

    private OdGsModelNotification() {
    }

    private static Optional<OdGsModel> getModel(OdDbDatabase odDbDatabase) {
        // A null at any step (no database, no graphics node, no model) gives an empty Optional,
        // and the notification is dropped.
        return Optional.ofNullable(odDbDatabase).map(OdDbDatabase::gsNode).map(OdGsCache::model);
    }

    /**
     * @return the owner of the object, {@code null} if it has none
     */
    private static OdDbObject getOwner(OdDbObject odDbObject) {
        OdDbObjectId ownerId = odDbObject.ownerId();
        // A missing or invalid owner id gives null as parent; the owner is only opened for
        // reading.
        return (Objects.nonNull(ownerId) && ownerId.isValid()) ? ownerId.openObject(OpenMode.kForRead) : null;
    }

    public static void onAdded(OdGsCache odGsCache, OdDbObject parent) {
        // The object named parent is reported as the added one, with its own owner as parent; a
        // null cache drops the notification.
        Optional.ofNullable(odGsCache).map(OdGsCache::model)
                .ifPresent(model -> model.onAdded(parent, getOwner(parent)));
    }

    public static void onAdded(OdDbDatabase odDbDatabase, OdDbObject added, OdDbObject parent) {
        getModel(odDbDatabase).ifPresent(model -> model.onAdded(added, parent));
    }

    public static void onErased(OdDbObject erased, OdDbObject parent) {
        // The model is taken from the database of the erased object; parent may be null.
        getModel(erased.database()).ifPresent(model -> model.onErased(erased, parent));
    }

    /**
     * Notifies the change of an object in its owner.
     */
    public static void onModified(OdDbObject modified) {
        onModified(modified, getOwner(modified));
    }

    public static void onModified(OdDbObject modified, OdDbObject parent) {
        getModel(modified.database()).ifPresent(model -> model.onModified(modified, parent));
    }
}
