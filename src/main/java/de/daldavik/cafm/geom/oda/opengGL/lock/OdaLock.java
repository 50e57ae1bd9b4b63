package de.daldavik.cafm.geom.oda.opengGL.lock;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.oda.core.exception.OdaException;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per database, for all threads that change or draw it. The lock is reentrant: a thread
 * that holds it may lock again. A write lock waits for the lock, a weak lock gives up at once if
 * another thread holds it (e.g. a repaint is skipped while the database is changed).
 */
public final class OdaLock {

    /** How long a write lock waits for another thread. */
    private static final long WRITE_LOCK_TIMEOUT_SECONDS = 60;

    /**
     * Weak keys drop a lock once its database is unreachable. The map is used only under the class
     * monitor, through getLock and removeOdDbDatabase.
     */
    private static final Map<OdDbDatabase, ReentrantLock> LOCKS = new WeakHashMap<>(4);

    private OdaLock() {
    }

    private static synchronized ReentrantLock getLock(OdDbDatabase odDbDatabase) {
        // Every caller gets the same lock for a database until it is removed.
        return LOCKS.computeIfAbsent(odDbDatabase, db -> new ReentrantLock());
    }

    /**
     * Locks the database for changes.
     *
     * @return the lock, to be closed to unlock
     * @throws OdaException if the lock is not free within a minute or the thread is interrupted
     */
    public static AutoCloseable writeLock(OdDbDatabase odDbDatabase) throws OdaException {
        ReentrantLock lock = getLock(odDbDatabase);
        try {
            // A thread that already holds the lock gets it at once; each lock must then be closed
            // once.
            if (!lock.tryLock(WRITE_LOCK_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new OdaException("database locked: " + odDbDatabase);
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that tryLock cleared before the exception is thrown.
            Thread.currentThread().interrupt();
            throw new OdaException(ex);
        }
        // Must be closed on the locking thread; ReentrantLock throws IllegalMonitorStateException
        // otherwise.
        return lock::unlock;
    }

    /**
     * Locks the database if no other thread holds it.
     *
     * @return the lock, to be closed to unlock
     * @throws OdaException if another thread holds the lock
     */
    public static AutoCloseable weakLock(OdDbDatabase odDbDatabase) throws OdaException {
        ReentrantLock lock = getLock(odDbDatabase);
        // Succeeds at once for the thread that already holds the lock, without waiting for others.
        if (!lock.tryLock()) {
            throw new OdaException("database locked: " + odDbDatabase);
        }
        return lock::unlock;
    }

    /**
     * @return true if the current thread holds the lock of the database
     */
    public static boolean isWriteLocked(OdDbDatabase odDbDatabase) {
        // Creates the lock if the database has none yet. Another thread holding it gives false.
        return getLock(odDbDatabase).isHeldByCurrentThread();
    }

    /**
     * Forgets the lock of a database that is no longer used.
     */
    public static synchronized void removeOdDbDatabase(OdDbDatabase odDbDatabase) {
        // A later getLock creates a new lock, so this is meant for when no thread holds or waits
        // for the old one.
        LOCKS.remove(odDbDatabase);
    }
}
