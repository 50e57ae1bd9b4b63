// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

/** Visibility of an entity. */
public enum Visibility {
    kInvisible, kVisible
}
