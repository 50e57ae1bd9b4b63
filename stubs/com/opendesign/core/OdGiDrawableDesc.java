// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Describes a drawable reached during selection. */
public class OdGiDrawableDesc {

    private final OdRxObject drawable;

    public OdGiDrawableDesc(OdRxObject drawable) {
        this.drawable = drawable;
    }

    public OdRxObject drawable() {
        return drawable;
    }
}
