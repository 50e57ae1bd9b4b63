// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** The viewport a selection runs in. */
public class OdGiViewport extends OdRxObject {

    private final OdGsView view;

    OdGiViewport(OdGsView view) {
        this.view = view;
    }

    public OdGsView gsView() {
        return view;
    }
}
