// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

import java.util.Map;
import java.util.TreeMap;

/** Objects by name (case-insensitive). */
public class OdDbDictionary extends OdDbObject {

    private Map<String, OdDbObject> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbDictionary.class);
    }

    public static OdDbDictionary cast(Object object) {
        return object instanceof OdDbDictionary ? (OdDbDictionary) object : null;
    }

    public static OdDbDictionary createObject() {
        return new OdDbDictionary();
    }

    /** Stores the object under the key (adding it to the database if needed) and returns its id. */
    public OdDbObjectId setAt(String key, OdDbObject object) {
        OdDbObject old = entries.get(key);
        if (old != null && old != object) {
            old.erase();
        }
        if (object.database() == null) {
            database.addObject(object, this);
        }
        entries.put(key, object);
        return object.objectId();
    }

    public boolean has(String key) {
        OdDbObject object = entries.get(key);
        return object != null && !object.isErased();
    }

    public OdDbObjectId getAt(String key) {
        return new OdDbObjectId(has(key) ? entries.get(key) : null);
    }

    /**
     * The mode is ignored in this stub, which returns the stored object as is; the ODA library
     * opens it for read or write.
     */
    public OdDbObject getAt(String key, OpenMode mode) {
        return has(key) ? entries.get(key) : null;
    }

    String keyOf(OdDbObject object) {
        return entries.entrySet().stream().filter(entry -> entry.getValue() == object).map(Map.Entry::getKey).findFirst()
                .orElse("*U" + object.handle());
    }

    @Override
    void copyFields() {
        entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }
}
