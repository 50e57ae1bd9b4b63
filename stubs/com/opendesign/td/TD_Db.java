// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGsDevice;

/** Global functions of the drawing library. */
public final class TD_Db {

    private TD_Db() {
    }

    /** A device for the context's database showing its active layout in one view. */
    public static OdGsLayoutHelper setupActiveLayoutViews(OdGsDevice device, OdGiContextForDbDatabase context) {
        if (device == null || context == null || context.getDatabase() == null) {
            throw new OdError("eInvalidInput: no device or no database");
        }
        return new OdGsLayoutHelper(device, context);
    }
}
