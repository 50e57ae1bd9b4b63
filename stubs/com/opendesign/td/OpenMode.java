// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

/** How an object is opened (the stand-in hands out the object itself in every mode). */
public enum OpenMode {
    kNotOpen, kForRead, kForWrite, kForNotify
}
