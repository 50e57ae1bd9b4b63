// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Receives what OdGsView.select finds. The answer of selected steers the selection. */
public class OdGsSelectionReactor {

    /** Go on with the next drawable. */
    public static final long kContinue = 0L;
    /** Stop the selection. */
    public static final long kBreak = 1L;
    /** Go on with the next top-level drawable (skip the rest of this one's contents). */
    public static final long kSkipDrawable = 2L;

    public OdGsSelectionReactor() {
    }

    public boolean selected(OdGiDrawableDesc drawableDesc) {
        return true;
    }

    public long selected(OdGiPathNode pathNode, OdGiViewport viewport) {
        return kContinue;
    }
}
