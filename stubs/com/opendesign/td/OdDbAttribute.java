// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** A text attached to a block reference. */
public class OdDbAttribute extends OdDbText {

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbAttribute.class);
    }

    public static OdDbAttribute cast(Object object) {
        return object instanceof OdDbAttribute ? (OdDbAttribute) object : null;
    }
}
