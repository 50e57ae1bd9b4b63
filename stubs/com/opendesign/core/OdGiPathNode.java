// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;

/**
 * One step of the path to a selected entity: the innermost entity first, parent() leads out
 * through the block references that contain it.
 */
public class OdGiPathNode {

    private final OdGiPathNode parent;
    private final OdRxObject drawable;

    OdGiPathNode(OdGiPathNode parent, OdRxObject drawable) {
        this.parent = parent;
        this.drawable = drawable;
    }

    public OdGiPathNode parent() {
        return parent;
    }

    /** The id of the database-resident drawable, or null for a transient one. */
    public OdDbObjectId persistentDrawableId() {
        if (drawable instanceof OdDbObject) {
            OdDbObjectId id = ((OdDbObject) drawable).objectId();
            return id.isNull() ? null : id;
        }
        return null;
    }

    /** The drawable when it is transient, null for a database-resident one. */
    public OdRxObject transientDrawable() {
        return persistentDrawableId() == null ? drawable : null;
    }
}
