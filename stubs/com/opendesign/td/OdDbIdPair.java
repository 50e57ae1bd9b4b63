// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

/** A source id and the id of its copy. */
public class OdDbIdPair {

    private OdDbObjectId key = new OdDbObjectId();
    private OdDbObjectId value = new OdDbObjectId();

    public OdDbIdPair() {
    }

    public OdDbIdPair(OdDbObjectId key, OdDbObjectId value) {
        this.key = key;
        this.value = value;
    }

    public OdDbObjectId key() {
        return key;
    }

    public OdDbObjectId value() {
        return value;
    }

    public void setKey(OdDbObjectId key) {
        this.key = key;
    }

    public void setValue(OdDbObjectId value) {
        this.value = value;
    }
}
