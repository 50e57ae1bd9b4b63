// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.ArrayList;

/** A list of 2D points. */
public class OdGePoint2dArray extends ArrayList<OdGePoint2d> {

    private static final long serialVersionUID = 1L;

    public OdGePoint2dArray() {
    }

    public OdGePoint2dArray(Iterable<? extends OdGePoint2d> points) {
        points.forEach(this::add);
    }
}
