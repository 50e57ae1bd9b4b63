// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** The graphics node of a database or entity; it leads to the graphics model. */
public class OdGsCache extends OdRxObject {

    private final OdGsModel model;

    public OdGsCache(OdGsModel model) {
        this.model = model;
    }

    public OdGsModel model() {
        return model;
    }
}
