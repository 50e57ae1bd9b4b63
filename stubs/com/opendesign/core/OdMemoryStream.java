// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** A stream held in memory only. */
public class OdMemoryStream extends OdStreamBuf {

    private OdMemoryStream(byte[] content) {
        super(null, content);
    }

    public static OdStreamBuf createNew() {
        return new OdMemoryStream(null);
    }

    public static OdStreamBuf createNew(byte[] content) {
        return new OdMemoryStream(content);
    }
}
