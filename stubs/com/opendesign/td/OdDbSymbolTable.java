// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** A table of records looked up by name (case-insensitive); erased records do not count. */
public class OdDbSymbolTable extends OdDbObject {

    private List<OdDbSymbolTableRecord> records = new ArrayList<>();
    private final Class<? extends OdDbSymbolTableRecord> recordType;

    OdDbSymbolTable(Class<? extends OdDbSymbolTableRecord> recordType) {
        this.recordType = recordType;
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbSymbolTable.class);
    }

    public static OdDbSymbolTable cast(Object object) {
        return object instanceof OdDbSymbolTable ? (OdDbSymbolTable) object : null;
    }

    public boolean has(String name) {
        return find(name) != null;
    }

    /** The id of the named record, or a null id. */
    public OdDbObjectId getAt(String name) {
        return new OdDbObjectId(find(name));
    }

    /** The named record, or null. */
    public OdDbSymbolTableRecord getAt(String name, OpenMode mode) {
        return find(name);
    }

    /** Adds a record that is not yet in a database and returns its id. */
    public OdDbObjectId add(OdDbSymbolTableRecord record) {
        if (!recordType.isInstance(record)) {
            throw new OdError("eWrongObjectType: " + record.getClass().getSimpleName());
        }
        if (database == null) {
            throw new OdError("eNoDatabase");
        }
        if (record.getName().isEmpty()) {
            throw new OdError("eInvalidInput: record without a name");
        }
        if (has(record.getName())) {
            throw new OdError("eDuplicateRecordName: " + record.getName());
        }
        database.addObject(record, this);
        records.add(record);
        return record.objectId();
    }

    public OdDbSymbolTableIterator newIterator() {
        OdDbSymbolTableIterator iterator = new OdDbSymbolTableIterator(records);
        iterator.start();
        return iterator;
    }

    OdDbSymbolTableRecord find(String name) {
        for (OdDbSymbolTableRecord record : records) {
            if (!record.isErased() && record.getName().equalsIgnoreCase(name)) {
                return record;
            }
        }
        return null;
    }

    List<OdDbSymbolTableRecord> records() {
        return records;
    }

    @Override
    boolean canBeErased() {
        return false;
    }

    @Override
    void copyFields() {
        records = new ArrayList<>();
    }
}
