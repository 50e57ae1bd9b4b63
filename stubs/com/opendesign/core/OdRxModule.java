// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** A loaded kernel module. getCPtr gives a module's registry key, as the binding's pointer does. */
public class OdRxModule extends OdRxObject {

    private static final AtomicLong NEXT_KEY = new AtomicLong(1);
    private static final Map<Long, OdRxModule> REGISTRY = new ConcurrentHashMap<>();

    private final String moduleName;
    private final long key;

    protected OdRxModule(String moduleName) {
        this.moduleName = moduleName;
        this.key = NEXT_KEY.getAndIncrement();
        REGISTRY.put(key, this);
    }

    /** The module behind a key made by getCPtr (another wrapper of the same module). */
    protected OdRxModule(long cPtr) {
        OdRxModule module = REGISTRY.get(cPtr);
        if (module == null) {
            throw new OdError("eNullPtr: no module");
        }
        this.moduleName = module.moduleName;
        this.key = cPtr;
    }

    public static long getCPtr(OdRxModule module) {
        return module == null ? 0L : module.key;
    }

    public static OdRxModule cast(Object object) {
        return object instanceof OdRxModule ? (OdRxModule) object : null;
    }

    public String moduleName() {
        return moduleName;
    }
}
