// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** An object whose native counterpart can be released; in Java there is nothing to free but buffers. */
public interface IDeletable {

    void delete();
}
