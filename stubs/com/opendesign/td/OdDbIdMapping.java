// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The pairs (source id, copy id) a cloning produced, in cloning order. */
public class OdDbIdMapping extends OdRxObject {

    private final Map<OdDbObjectId, OdDbObjectId> pairs = new LinkedHashMap<>();
    private OdDbDatabase destDb;

    public static OdDbIdMapping createObject() {
        return new OdDbIdMapping();
    }

    public OdDbDatabase destDb() {
        return destDb;
    }

    public void setDestDb(OdDbDatabase destDb) {
        this.destDb = destDb;
    }

    public void assign(OdDbIdPair pair) {
        pairs.put(pair.key(), pair.value());
    }

    public OdDbIdMappingIter newIterator() {
        return new OdDbIdMappingIter(pairs);
    }
}
