// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdRxClass;

/** The active model space viewport: view centre and size in the xy plane. */
public class OdDbViewportTableRecord extends OdDbSymbolTableRecord {

    private OdGePoint2d centerPoint = new OdGePoint2d();
    private double height = 9.0;
    private double width = 12.0;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbViewportTableRecord.class);
    }

    public OdGePoint2d centerPoint() {
        return new OdGePoint2d(centerPoint.getX(), centerPoint.getY());
    }

    public double height() {
        return height;
    }

    public double width() {
        return width;
    }

    /** Fits the viewport around the extents of model space; an empty model space changes nothing. */
    public void zoomExtents() {
        OdGeExtents3d extents = new OdGeExtents3d();
        database.modelSpace().getGeomExtents(extents);
        if (extents.isValidExtents()) {
            centerPoint = new OdGePoint2d(extents.center().getX(), extents.center().getY());
            width = Math.max(extents.diagonal().getX(), 1.0e-6);
            height = Math.max(extents.diagonal().getY(), 1.0e-6);
        }
    }

    @Override
    boolean canBeErased() {
        return false;
    }
}
