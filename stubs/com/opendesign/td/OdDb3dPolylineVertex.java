// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** A vertex of a 3D polyline. */
public class OdDb3dPolylineVertex extends OdDbEntity {

    private OdGePoint3d position = new OdGePoint3d();

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDb3dPolylineVertex.class);
    }

    public static OdDb3dPolylineVertex cast(Object object) {
        return object instanceof OdDb3dPolylineVertex ? (OdDb3dPolylineVertex) object : null;
    }

    public static OdDb3dPolylineVertex createObject() {
        return new OdDb3dPolylineVertex();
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
