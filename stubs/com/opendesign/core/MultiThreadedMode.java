// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Threading mode of a database (kept, no effect). */
public enum MultiThreadedMode {
    kSTMode, kMTRendering, kMTLoading
}
