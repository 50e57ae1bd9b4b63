// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** A region; the stand-in keeps no region geometry (the DXF subset has none). */
public class OdDbRegion extends OdDbEntity {

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbRegion.class);
    }

    public static OdDbRegion cast(Object object) {
        return object instanceof OdDbRegion ? (OdDbRegion) object : null;
    }
}
