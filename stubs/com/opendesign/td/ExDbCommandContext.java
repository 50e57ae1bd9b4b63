// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdEdBaseIO;

/** The sample command context. */
public class ExDbCommandContext extends OdDbCommandContext {

    private ExDbCommandContext(OdEdBaseIO baseIO, OdDbDatabase database) {
        super(baseIO, database);
    }

    public static OdDbCommandContext createObject(OdEdBaseIO baseIO, OdDbDatabase database) {
        return new ExDbCommandContext(baseIO, database);
    }
}
