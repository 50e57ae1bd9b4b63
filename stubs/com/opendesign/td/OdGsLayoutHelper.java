// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGsDevice;
import com.opendesign.core.OdGsView;

/** A device set up for the active layout of a database, with one view showing that layout. */
public class OdGsLayoutHelper extends OdGsDevice {

    private final OdGiContextForDbDatabase context;

    OdGsLayoutHelper(OdGsDevice device, OdGiContextForDbDatabase context) {
        super(device);
        this.context = context;
        OdDbDatabase db = context.getDatabase();
        OdGsView view = createView();
        OdDbObject layout = db.getActiveLayoutBTRId().safeOpenObject();
        view.add((OdDbBlockTableRecord) layout, db.gsNode().model());
        addView(view);
        view.zoomExtents();
    }

    public OdGiContextForDbDatabase giContext() {
        return context;
    }
}
