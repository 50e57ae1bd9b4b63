// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** The linetype table: ByBlock, ByLayer, Continuous and the loaded linetypes. */
public class OdDbLinetypeTable extends OdDbSymbolTable {

    OdDbLinetypeTable() {
        super(OdDbLinetypeTableRecord.class);
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbLinetypeTable.class);
    }

    public static OdDbLinetypeTable cast(Object object) {
        return object instanceof OdDbLinetypeTable ? (OdDbLinetypeTable) object : null;
    }
}
