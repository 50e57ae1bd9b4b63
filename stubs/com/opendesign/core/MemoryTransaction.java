// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.ArrayList;
import java.util.List;

/** Collects objects that are released when the transaction stops. */
public class MemoryTransaction {

    private final List<IDeletable> objects = new ArrayList<>();

    public synchronized void AddObject(IDeletable object) {
        objects.add(object);
    }

    synchronized void release() {
        objects.forEach(IDeletable::delete);
        objects.clear();
    }
}
