// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.ArrayList;

/** A list of doubles (for example the bulges of a polyline loop). */
public class OdGeDoubleArray extends ArrayList<Double> {

    private static final long serialVersionUID = 1L;
}
