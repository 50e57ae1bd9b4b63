// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** The block table: *Model_Space, *Paper_Space and the named blocks. */
public class OdDbBlockTable extends OdDbSymbolTable {

    OdDbBlockTable() {
        super(OdDbBlockTableRecord.class);
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbBlockTable.class);
    }

    public static OdDbBlockTable cast(Object object) {
        return object instanceof OdDbBlockTable ? (OdDbBlockTable) object : null;
    }
}
