// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Origin of a stream seek. */
public enum FilerSeekType {
    kSeekFromStart, kSeekFromCurrent, kSeekFromEnd
}
