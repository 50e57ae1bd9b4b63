// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Hands out memory transactions; stopping one releases what was added to it. */
public class MemoryManager {

    private static final MemoryManager INSTANCE = new MemoryManager();

    private MemoryManager() {
    }

    public static MemoryManager GetMemoryManager() {
        return INSTANCE;
    }

    public MemoryTransaction StartTransaction() {
        return new MemoryTransaction();
    }

    public void StopTransaction(MemoryTransaction transaction) {
        if (transaction != null) {
            transaction.release();
        }
    }
}
