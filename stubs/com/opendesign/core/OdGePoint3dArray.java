// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.ArrayList;

/** A list of 3D points. */
public class OdGePoint3dArray extends ArrayList<OdGePoint3d> {

    private static final long serialVersionUID = 1L;

    public OdGePoint3dArray() {
    }

    public OdGePoint3dArray(Iterable<? extends OdGePoint3d> points) {
        points.forEach(this::add);
    }
}
