// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** The text style table, with the Standard style. */
public class OdDbTextStyleTable extends OdDbSymbolTable {

    OdDbTextStyleTable() {
        super(OdDbTextStyleTableRecord.class);
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbTextStyleTable.class);
    }

    public static OdDbTextStyleTable cast(Object object) {
        return object instanceof OdDbTextStyleTable ? (OdDbTextStyleTable) object : null;
    }
}
