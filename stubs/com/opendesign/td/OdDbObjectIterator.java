// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxObject;

import java.util.List;

/** Walks the entities of a block (or the vertices of a polyline), by default skipping erased ones. */
public class OdDbObjectIterator extends OdRxObject {

    private final List<? extends OdDbEntity> entities;
    private int index;

    OdDbObjectIterator(List<? extends OdDbEntity> entities) {
        this.entities = entities;
    }

    public static OdDbObjectIterator cast(Object object) {
        return object instanceof OdDbObjectIterator ? (OdDbObjectIterator) object : null;
    }

    public void start() {
        start(true, true);
    }

    public void start(boolean atBeginning, boolean skipErased) {
        index = atBeginning ? 0 : entities.size() - 1;
        skip(atBeginning, skipErased);
    }

    public void step() {
        step(true, true);
    }

    public void step(boolean forward, boolean skipErased) {
        index += forward ? 1 : -1;
        skip(forward, skipErased);
    }

    public boolean done() {
        return index < 0 || index >= entities.size();
    }

    public OdDbEntity entity() {
        return entities.get(index);
    }

    public OdDbEntity entity(OpenMode mode) {
        return entity();
    }

    /** The entity, or null for an erased one unless openErased. */
    public OdDbEntity entity(OpenMode mode, boolean openErased) {
        return entity().isErased() && !openErased ? null : entity();
    }

    public OdDbObjectId objectId() {
        return entity().objectId();
    }

    private void skip(boolean forward, boolean skipErased) {
        while (skipErased && !done() && entities.get(index).isErased()) {
            index += forward ? 1 : -1;
        }
    }
}
