// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** The layer table, with layer 0. */
public class OdDbLayerTable extends OdDbSymbolTable {

    OdDbLayerTable() {
        super(OdDbLayerTableRecord.class);
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbLayerTable.class);
    }

    public static OdDbLayerTable cast(Object object) {
        return object instanceof OdDbLayerTable ? (OdDbLayerTable) object : null;
    }

    /** Marks every layer that a (not erased) entity of any block is on as in use. */
    public void generateUsageData() {
        for (OdDbSymbolTableRecord record : records()) {
            ((OdDbLayerTableRecord) record).setInUse(false);
        }
        OdDbSymbolTableIterator blocks = database.blockTable().newIterator();
        for (; !blocks.done(); blocks.step()) {
            OdDbObjectIterator entities = ((OdDbBlockTableRecord) blocks.getRecord()).newIterator();
            for (; !entities.done(); entities.step()) {
                OdDbObject layer = entities.entity().layerId().openObject();
                if (layer instanceof OdDbLayerTableRecord) {
                    ((OdDbLayerTableRecord) layer).setInUse(true);
                }
            }
        }
    }
}
