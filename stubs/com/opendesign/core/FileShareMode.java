// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Sharing mode of a file stream (no effect in the stand-in). */
public enum FileShareMode {
    kShareDenyReadWrite, kShareDenyWrite, kShareDenyRead, kShareDenyNo
}
