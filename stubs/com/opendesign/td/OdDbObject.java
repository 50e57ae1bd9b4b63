// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdError;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObject;

/** An object that can live in a database: it has a handle, an owner and an erased flag. */
public class OdDbObject extends OdRxObject {

    OdDbDatabase database;
    long handle;
    OdDbObject owner;
    private boolean erased;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbObject.class);
    }

    public static OdDbObject cast(Object object) {
        return object instanceof OdDbObject ? (OdDbObject) object : null;
    }

    /** The database holding this object, or null while it is not added to one. */
    public OdDbDatabase database() {
        return database;
    }

    /** The id of this object (a null id while it is not in a database). */
    public OdDbObjectId objectId() {
        return new OdDbObjectId(database == null ? null : this);
    }

    public OdDbHandle handle() {
        return new OdDbHandle(handle);
    }

    public OdDbHandle getDbHandle() {
        return handle();
    }

    public OdDbObjectId ownerId() {
        return new OdDbObjectId(owner);
    }

    public boolean isErased() {
        return erased;
    }

    public void erase() {
        erase(true);
    }

    /** Erases (or with false restores) the object; records the kernel keeps stay unerased. */
    public void erase(boolean erasing) {
        if (!erasing || canBeErased()) {
            erased = erasing;
        }
    }

    public void assertReadEnabled() {
        if (erased) {
            throw new OdError("eWasErased: " + handle());
        }
    }

    public void assertWriteEnabled() {
        // Only erasure is checked here; the kernel also throws eNotOpenForWrite for an object
        // opened for read.
        assertReadEnabled();
    }

    /** Objects without geometry have empty extents. */
    public void getGeomExtents(OdGeExtents3d extents) {
        extents.reset();
    }

    /** A copy that is not in any database; it still refers to the same layers, blocks and styles. */
    @Override
    public OdDbObject clone() {
        OdDbObject copy = (OdDbObject) super.clone();
        copy.database = null;
        copy.handle = 0L;
        copy.owner = null;
        copy.erased = false;
        copy.copyFields();
        return copy;
    }

    boolean canBeErased() {
        return true;
    }

    /** Replaces mutable fields of a fresh clone by copies. */
    void copyFields() {
        // nothing mutable here
    }

    /** Lets a clone in another database refer to the cloned counterparts of its references. */
    void remap(OdDbCloner cloner) {
        // no references here
    }

    /** Called once the object has its handle in a database. */
    void addedToDatabase() {
        // nothing owned to add
    }
}
