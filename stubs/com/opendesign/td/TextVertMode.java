// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

/** Vertical text alignment. */
public enum TextVertMode {
    kTextBase, kTextBottom, kTextVertMid, kTextTop
}
