// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxObject;

import java.util.List;

/** Walks the records of a symbol table, by default skipping erased ones. */
public class OdDbSymbolTableIterator extends OdRxObject {

    private final List<OdDbSymbolTableRecord> records;
    private int index;

    OdDbSymbolTableIterator(List<OdDbSymbolTableRecord> records) {
        this.records = records;
    }

    public void start() {
        start(true, true);
    }

    public void start(boolean atBeginning, boolean skipDeleted) {
        index = atBeginning ? 0 : records.size() - 1;
        skip(atBeginning, skipDeleted);
    }

    public void step() {
        step(true, true);
    }

    public void step(boolean forward, boolean skipDeleted) {
        index += forward ? 1 : -1;
        skip(forward, skipDeleted);
    }

    public boolean done() {
        return index < 0 || index >= records.size();
    }

    public OdDbSymbolTableRecord getRecord() {
        return records.get(index);
    }

    public OdDbSymbolTableRecord getRecord(OpenMode mode) {
        return getRecord();
    }

    public OdDbObjectId getRecordId() {
        return getRecord().objectId();
    }

    private void skip(boolean forward, boolean skipDeleted) {
        while (skipDeleted && !done() && records.get(index).isErased()) {
            index += forward ? 1 : -1;
        }
    }
}
