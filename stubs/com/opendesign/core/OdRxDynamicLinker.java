// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads modules by name. The stand-in knows the graphics modules (names ending in ".txv", a
 * headless device), the PDF export module and the raster services; every other module (SVG
 * export, DGN import ...) is absent and loading it gives null.
 */
public class OdRxDynamicLinker extends OdRxObject {

    private final Map<String, OdRxModule> loaded = new ConcurrentHashMap<>();

    OdRxDynamicLinker() {
    }

    @SuppressWarnings("unchecked")
    public <T extends OdRxModule> T getModule(String moduleName) {
        return (T) loaded.get(key(moduleName));
    }

    public OdRxModule loadModule(String moduleName) {
        return loadModule(moduleName, false);
    }

    public OdRxModule loadModule(String moduleName, boolean silent) {
        String key = key(moduleName);
        OdRxModule module = loaded.get(key);
        if (module == null) {
            module = create(key);
            if (module != null) {
                loaded.put(key, module);
            }
        }
        return module;
    }

    public OdRxModule loadApp(String appName) {
        return loadModule(appName, true);
    }

    public boolean unloadModule(String moduleName) {
        return loaded.remove(key(moduleName)) != null;
    }

    private static OdRxModule create(String key) {
        if (key.endsWith(".txv")) {
            return new OdGsModule(key);
        }
        if (key.equals("rxrasterservices")) {
            return new OdRxRasterServices(key);
        }
        if (key.equals("td_pdfexport")) {
            return new OdRxModule(key) {
            };
        }
        return null;
    }

    private static String key(String moduleName) {
        String name = moduleName.toLowerCase();
        return name.endsWith(".tx") ? name.substring(0, name.length() - 3) : name;
    }
}
