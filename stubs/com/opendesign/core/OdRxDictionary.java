// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named values, for example the properties of a graphics device. */
public class OdRxDictionary extends OdRxObject {

    private final Map<String, Object> entries = new LinkedHashMap<>();

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    public Object getAt(String key) {
        return entries.get(key);
    }

    public void putAt(String key, Object value) {
        entries.put(key, value);
    }

    public int numEntries() {
        return entries.size();
    }

    public String keyAt(int index) {
        return new ArrayList<>(entries.keySet()).get(index);
    }
}
