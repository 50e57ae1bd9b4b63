// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** The draw order of a block: entities drawn first lie at the bottom. */
public class OdDbSortentsTable extends OdDbObject {

    OdDbSortentsTable() {
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbSortentsTable.class);
    }

    public static OdDbSortentsTable cast(Object object) {
        return object instanceof OdDbSortentsTable ? (OdDbSortentsTable) object : null;
    }

    /** Moves the entities to the start of the draw order, keeping their order among each other. */
    public void moveToBottom(OdDbObjectIdArray ids) {
        List<OdDbEntity> moved = take(ids);
        entities().addAll(0, moved);
    }

    /** Moves the entities to the end of the draw order, keeping their order among each other. */
    public void moveToTop(OdDbObjectIdArray ids) {
        List<OdDbEntity> moved = take(ids);
        entities().addAll(moved);
    }

    private List<OdDbEntity> take(OdDbObjectIdArray ids) {
        List<OdDbEntity> moved = new ArrayList<>();
        for (OdDbObjectId id : ids) {
            OdDbObject object = id.object();
            if (object instanceof OdDbEntity && entities().remove(object)) {
                moved.add((OdDbEntity) object);
            }
        }
        return moved;
    }

    private List<OdDbEntity> entities() {
        return ((OdDbBlockTableRecord) owner).entities();
    }
}
