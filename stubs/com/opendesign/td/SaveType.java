// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

/** File type to write; the stand-in writes ASCII DXF for every type. */
public enum SaveType {
    kUnknown, kDwg, kDxf, kDxb
}
