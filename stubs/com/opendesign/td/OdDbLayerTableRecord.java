// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** A layer: colour, linetype, line weight, on/off, frozen, locked. Layer 0 cannot be erased. */
public class OdDbLayerTableRecord extends OdDbSymbolTableRecord {

    private OdCmColor color = new OdCmColor();
    private OdDbLinetypeTableRecord linetype;
    private int lineWeight = -3;
    private boolean off;
    private boolean frozen;
    private boolean locked;
    private boolean plottable = true;
    private boolean inUse = true;

    public OdDbLayerTableRecord() {
        color.setColorIndex(7);
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbLayerTableRecord.class);
    }

    public static OdDbLayerTableRecord cast(Object object) {
        return object instanceof OdDbLayerTableRecord ? (OdDbLayerTableRecord) object : null;
    }

    public static OdDbLayerTableRecord createObject() {
        return new OdDbLayerTableRecord();
    }

    public boolean isOff() {
        return off;
    }

    public void setIsOff(boolean off) {
        this.off = off;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setIsFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setIsLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isPlottable() {
        return plottable;
    }

    public void setIsPlottable(boolean plottable) {
        this.plottable = plottable;
    }

    /** Whether entities use this layer, as of the last OdDbLayerTable.generateUsageData. */
    public boolean isInUse() {
        return inUse;
    }

    void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public OdCmColor color() {
        return new OdCmColor(color);
    }

    public void setColor(OdCmColor color) {
        this.color = new OdCmColor(color);
    }

    public OdDbObjectId linetypeObjectId() {
        return new OdDbObjectId(linetype);
    }

    public void setLinetypeObjectId(OdDbObjectId linetypeId) {
        OdDbObject object = linetypeId.openObject();
        linetype = object instanceof OdDbLinetypeTableRecord ? (OdDbLinetypeTableRecord) object : null;
    }

    /** Line weight in 1/100 mm; -3 is the default weight. */
    public int lineWeight() {
        return lineWeight;
    }

    public void setLineWeight(int lineWeight) {
        this.lineWeight = lineWeight;
    }

    @Override
    boolean canBeErased() {
        return !"0".equals(getName());
    }

    @Override
    void copyFields() {
        color = new OdCmColor(color);
    }

    @Override
    void remap(OdDbCloner cloner) {
        linetype = cloner.map(linetype);
    }
}
