// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** File format versions; the stand-in writes ASCII DXF for all of them. */
public enum DwgVersion {
    vAC12, vAC14, vAC15, vAC18, vAC21, vAC24, vAC27, vAC32
}
