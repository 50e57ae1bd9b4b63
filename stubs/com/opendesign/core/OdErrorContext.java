// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Describes a kernel error. */
public class OdErrorContext extends OdRxObject {

    private final String description;

    public OdErrorContext(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }

    public String completeDescription() {
        return "OdError: " + description;
    }
}
