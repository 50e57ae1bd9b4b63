// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** How a file stream is opened. */
public enum FileAccessMode {
    kFileRead, kFileWrite
}
