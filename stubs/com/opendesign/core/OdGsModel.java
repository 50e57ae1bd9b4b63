// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/**
 * Graphics cache of a database. There is no cache to keep in the headless stand-in, so the
 * notifications change nothing; the linetype switch is kept.
 */
public class OdGsModel extends OdRxObject {

    /** What to invalidate. */
    public enum InvalidationHint {
        kInvalidateIsolines, kInvalidateViewportCache, kInvalidateAll, kInvalidateMaterials, kInvalidateLinetypes
    }

    private boolean enableLinetypes = true;

    public void invalidate(InvalidationHint hint) {
        // no cached graphics to drop
    }

    public void onAdded(OdRxObject added, OdRxObject parent) {
        // no cached graphics to extend
    }

    public void onModified(OdRxObject modified, OdRxObject parent) {
        // no cached graphics to refresh
    }

    public void onErased(OdRxObject erased, OdRxObject parent) {
        // no cached graphics to drop
    }

    public void setEnableLinetypes(boolean enable) {
        this.enableLinetypes = enable;
    }

    public boolean enableLinetypes() {
        return enableLinetypes;
    }
}
