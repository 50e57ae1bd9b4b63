// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** The 64-bit handle of a database object, written in hex in files. */
public class OdDbHandle {

    private final long value;

    public OdDbHandle() {
        this(0L);
    }

    public OdDbHandle(long value) {
        this.value = value;
    }

    public long ToUInt64() {
        return value;
    }

    public boolean isEqual(long other) {
        return value == other;
    }

    public boolean isEqual(OdDbHandle other) {
        return other != null && value == other.value;
    }

    public String ascii() {
        return Long.toHexString(value).toUpperCase();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof OdDbHandle && ((OdDbHandle) object).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return ascii();
    }
}
