// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdRxClass;

/** A named record of a symbol table. */
public class OdDbSymbolTableRecord extends OdDbObject {

    private String name = "";

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbSymbolTableRecord.class);
    }

    public static OdDbSymbolTableRecord cast(Object object) {
        return object instanceof OdDbSymbolTableRecord ? (OdDbSymbolTableRecord) object : null;
    }

    public String getName() {
        return name;
    }

    /** Renames the record; a name another record of its table has raises OdError. */
    public void setName(String name) {
        if (name == null || name.isEmpty()) {
            throw new OdError("eInvalidInput: empty name");
        }
        if (owner instanceof OdDbSymbolTable) {
            OdDbSymbolTableRecord other = ((OdDbSymbolTable) owner).find(name);
            if (other != null && other != this) {
                throw new OdError("eDuplicateRecordName: " + name);
            }
        }
        this.name = name;
    }

    /** Whether the record comes from an external reference (its name holds a '|'). */
    public boolean isDependent() {
        // Judged from the name only; ODA reads the record's xref-dependent flag.
        return name.indexOf('|') >= 0;
    }
}
