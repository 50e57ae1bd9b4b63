// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.ArrayList;

/** A list of kernel objects, for example the parts of an exploded entity. */
public class OdRxObjectPtrArray extends ArrayList<OdRxObject> {

    private static final long serialVersionUID = 1L;
}
