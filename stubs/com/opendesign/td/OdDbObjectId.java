// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdError;

/** Refers to a database object; opening gives the object itself. */
public class OdDbObjectId {

    private final OdDbObject object;

    public OdDbObjectId() {
        this((OdDbObject) null);
    }

    public OdDbObjectId(OdDbObjectId id) {
        this(id == null ? null : id.object);
    }

    OdDbObjectId(OdDbObject object) {
        this.object = object;
    }

    public boolean isNull() {
        return object == null;
    }

    /** Not null and not erased. */
    public boolean isValid() {
        return object != null && !object.isErased();
    }

    public boolean isErased() {
        return object != null && object.isErased();
    }

    public OdDbHandle getHandle() {
        return object == null ? new OdDbHandle() : object.handle();
    }

    public OdDbDatabase database() {
        return object == null ? null : object.database();
    }

    public OdDbObject openObject() {
        return openObject(OpenMode.kForRead, false);
    }

    public OdDbObject openObject(OpenMode mode) {
        return openObject(mode, false);
    }

    /** The object, or null for a null id or an erased object (unless openErased). */
    public OdDbObject openObject(OpenMode mode, boolean openErased) {
        // The open mode is ignored here and the object is handed out as is; the kernel opens it in
        // that mode.
        return object == null || object.isErased() && !openErased ? null : object;
    }

    public OdDbObject safeOpenObject() {
        return safeOpenObject(OpenMode.kForRead, false);
    }

    public OdDbObject safeOpenObject(OpenMode mode) {
        return safeOpenObject(mode, false);
    }

    /** The object; a null id or an erased object raises OdError. */
    public OdDbObject safeOpenObject(OpenMode mode, boolean openErased) {
        if (object == null) {
            throw new OdError("eNullObjectId");
        }
        if (object.isErased() && !openErased) {
            throw new OdError("eWasErased: " + object.handle());
        }
        return object;
    }

    public boolean isEqual(OdDbObjectId id) {
        return equals(id);
    }

    public boolean isNotEqual(OdDbObjectId id) {
        return !equals(id);
    }

    OdDbObject object() {
        return object;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OdDbObjectId && ((OdDbObjectId) other).object == object;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(object);
    }

    @Override
    public String toString() {
        return object == null ? "Null" : object.handle().toString();
    }
}
