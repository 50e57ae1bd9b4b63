package de.daldavik.oda.core.db.util;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import java.util.Objects;

/**
 * Works on database entities given by their handles.
 */
public interface OdDbHandles {

    /**
     * Shows or hides the entity with the handle and tells the graphics model; a handle that is
     * unknown, erased or no entity is skipped.
     */
    default void setVisibility(OdDbDatabase odDbDatabase, OdDbHandle odDbHandle, Visibility visibility) {
        OdDbObjectId odDbObjectId = odDbDatabase.getOdDbObjectId(odDbHandle);
        // An unknown handle gives a null or invalid id, and an erased entity is not opened at all.
        if (Objects.nonNull(odDbObjectId) && odDbObjectId.isValid() && !odDbObjectId.isErased()) {
            OdDbEntity odDbEntity = OdDbEntity.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
            // An unchanged visibility leaves the entity and the graphics model alone, so no redraw
            // is triggered.
            if (Objects.nonNull(odDbEntity) && odDbEntity.visibility() != visibility) {
                odDbEntity.setVisibility(visibility);
                OdGsModelNotification.onModified(odDbEntity);
            }
        }
    }
}
