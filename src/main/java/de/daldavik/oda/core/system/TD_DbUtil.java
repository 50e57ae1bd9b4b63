package de.daldavik.oda.core.system;

import com.opendesign.core.MemoryManager;
import com.opendesign.core.MemoryTransaction;
import com.opendesign.td.OdDbHostAppServices;

import de.daldavik.oda.core.db.OdaSystemServices;

/**
 * The services of the ODA kernel the program runs with: the system services (file access), the
 * application services (databases) and the main memory transaction, which holds objects for the
 * whole run.
 */
public final class TD_DbUtil {

    /**
     * Static fields are made in the written order: system services, host services, then the memory
     * transaction.
     */
    private static final OdaSystemServices SYSTEM_SERVICES = new OdaSystemServices();

    private static final OdDbHostAppServices HOST_APP_SERVICES = new OdDbHostAppServices();

    private static final MemoryTransaction MAIN_MEMORY_TRANSACTION =
            MemoryManager.GetMemoryManager().StartTransaction();

    private TD_DbUtil() {
    }

    /**
     * @return the memory transaction that lives as long as the program
     */
    public static MemoryTransaction getMainMemoryTransaction() {
        return MAIN_MEMORY_TRANSACTION;
    }

    public static OdaSystemServices getSystemServices() {
        return SYSTEM_SERVICES;
    }

    public static OdDbHostAppServices getHostAppServices() {
        return HOST_APP_SERVICES;
    }
}
