// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** A point entity. */
public class OdDbPoint extends OdDbEntity {

    private OdGePoint3d position = new OdGePoint3d();

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbPoint.class);
    }

    public static OdDbPoint cast(Object object) {
        return object instanceof OdDbPoint ? (OdDbPoint) object : null;
    }

    public static OdDbPoint createObject() {
        return new OdDbPoint();
    }

    public OdGePoint3d position() {
        return new OdGePoint3d(position);
    }

    public void setPosition(OdGePoint3d position) {
        this.position = new OdGePoint3d(position);
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        position.transformBy(matrix);
    }

    @Override
    List<OdGePoint3d> outline() {
        List<OdGePoint3d> points = new ArrayList<>();
        points.add(position());
        return points;
    }

    @Override
    void copyFields() {
        super.copyFields();
        position = new OdGePoint3d(position);
    }
}
