// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import com.opendesign.td.OdDbViewportTableRecord;

/** View operations that work alike on graphics views and viewport records. */
public class OdAbstractViewPE extends OdRxObject {

    private OdAbstractViewPE() {
    }

    /** The protocol for a view or viewport; null for any other object. */
    public static OdAbstractViewPE cast(Object object) {
        return object instanceof OdGsView || object instanceof OdDbViewportTableRecord ? new OdAbstractViewPE() : null;
    }

    public void zoomExtents(Object view) {
        if (view instanceof OdGsView) {
            ((OdGsView) view).zoomExtents();
        } else if (view instanceof OdDbViewportTableRecord) {
            ((OdDbViewportTableRecord) view).zoomExtents();
        } else {
            throw new OdError("eNotApplicable: not a view");
        }
    }
}
