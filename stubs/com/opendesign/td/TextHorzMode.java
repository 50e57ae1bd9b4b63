// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

/** Horizontal text alignment. */
public enum TextHorzMode {
    kTextLeft, kTextCenter, kTextRight, kTextAlign, kTextMid, kTextFit
}
