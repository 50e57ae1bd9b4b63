// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdEdBaseIO;
import com.opendesign.core.OdRxObject;

/** The context a command runs in: its input/output and database. */
public class OdDbCommandContext extends OdRxObject {

    private final OdEdBaseIO baseIO;
    private final OdDbDatabase database;

    OdDbCommandContext(OdEdBaseIO baseIO, OdDbDatabase database) {
        this.baseIO = baseIO;
        this.database = database;
    }

    public OdEdBaseIO baseIO() {
        return baseIO;
    }

    public OdDbDatabase database() {
        return database;
    }
}
