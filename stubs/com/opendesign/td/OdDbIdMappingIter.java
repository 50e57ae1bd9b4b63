// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Walks the pairs of an id mapping. */
public class OdDbIdMappingIter extends OdRxObject {

    private final List<Map.Entry<OdDbObjectId, OdDbObjectId>> pairs;
    private int index;

    OdDbIdMappingIter(Map<OdDbObjectId, OdDbObjectId> pairs) {
        this.pairs = new ArrayList<>(pairs.entrySet());
    }

    public void start() {
        index = 0;
    }

    public boolean done() {
        return index >= pairs.size();
    }

    public void next() {
        index++;
    }

    public void getMap(OdDbIdPair pair) {
        pair.setKey(pairs.get(index).getKey());
        pair.setValue(pairs.get(index).getValue());
    }
}
