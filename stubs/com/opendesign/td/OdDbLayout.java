// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** A layout (Model or a paper layout) with its block and plot settings. */
public class OdDbLayout extends OdDbPlotSettings {

    private String layoutName;
    private OdDbBlockTableRecord block;
    private boolean scaleLineweights;

    OdDbLayout(String layoutName, OdDbBlockTableRecord block) {
        this.layoutName = layoutName;
        this.block = block;
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbLayout.class);
    }

    public static OdDbLayout cast(Object object) {
        return object instanceof OdDbLayout ? (OdDbLayout) object : null;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public OdDbObjectId getBlockTableRecordId() {
        return new OdDbObjectId(block);
    }

    public boolean scaleLineweights() {
        return scaleLineweights;
    }

    public void setScaleLineweights(boolean scaleLineweights) {
        this.scaleLineweights = scaleLineweights;
    }

    @Override
    boolean canBeErased() {
        // Paper layouts stay unerased here too; the kernel can erase them.
        return false;
    }
}
