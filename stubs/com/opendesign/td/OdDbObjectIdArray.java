// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import java.util.ArrayList;

/** A list of object ids. */
public class OdDbObjectIdArray extends ArrayList<OdDbObjectId> {

    private static final long serialVersionUID = 1L;
}
