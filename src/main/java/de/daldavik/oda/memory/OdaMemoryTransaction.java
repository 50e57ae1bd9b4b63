package de.daldavik.oda.memory;

import com.opendesign.core.IDeletable;
import com.opendesign.core.MemoryManager;
import com.opendesign.core.MemoryTransaction;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A memory transaction of the ODA kernel for try-with-resources: the objects added while it is
 * open are released when it is closed. Transactions of one thread nest; the innermost open one is
 * the current one.
 */
public class OdaMemoryTransaction implements AutoCloseable {

    /**
     * One stack per thread; its head is the innermost open transaction.
     */
    private static final ThreadLocal<Deque<OdaMemoryTransaction>> OPEN_TRANSACTIONS =
            ThreadLocal.withInitial(ArrayDeque::new);

    private final MemoryTransaction memoryTransaction;

    private boolean closed;

    public OdaMemoryTransaction() {
        this.memoryTransaction = MemoryManager.GetMemoryManager().StartTransaction();
        // Pushed only after the kernel started the transaction, so a failing start leaves the
        // stack as it was.
        OPEN_TRANSACTIONS.get().push(this);
    }

    /**
     * Makes sure a memory transaction is open on this thread.
     *
     * @return a new transaction if none is open, closing it ends that transaction; otherwise a
     *         resource whose closing leaves the open transaction alone
     */
    public static AutoCloseable validateOdaMemoryTransaction() {
        if (OPEN_TRANSACTIONS.get().isEmpty()) {
            return new OdaMemoryTransaction();
        }
        // A do-nothing resource, so callers can always use try-with-resources whether or not a
        // transaction was open.
        return () -> {
        };
    }

    /**
     * @return true if a memory transaction is open on this thread
     */
    public static boolean isOpen() {
        return !OPEN_TRANSACTIONS.get().isEmpty();
    }

    /**
     * Hands objects to this transaction; they are released when it is closed.
     */
    public void addDeletables(IDeletable[] deletables) {
        for (IDeletable deletable : deletables) {
            // Null entries are skipped.
            if (deletable != null) {
                memoryTransaction.AddObject(deletable);
            }
        }
    }

    @Override
    public void close() {
        // A second close neither removes nor stops the kernel transaction again.
        if (!closed) {
            closed = true;
            // remove(this) rather than pop, so closing out of nesting order removes only this
            // transaction.
            OPEN_TRANSACTIONS.get().remove(this);
            MemoryManager.GetMemoryManager().StopTransaction(memoryTransaction);
        }
    }
}
