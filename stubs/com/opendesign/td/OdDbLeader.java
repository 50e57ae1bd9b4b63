// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** A leader: a polyline of vertices ending in an arrow. */
public class OdDbLeader extends OdDbEntity {

    private List<OdGePoint3d> vertices = new ArrayList<>();

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbLeader.class);
    }

    public static OdDbLeader cast(Object object) {
        return object instanceof OdDbLeader ? (OdDbLeader) object : null;
    }

    public static OdDbLeader createObject() {
        return new OdDbLeader();
    }

    public int numVertices() {
        return vertices.size();
    }

    public OdGePoint3d vertexAt(int index) {
        if (index < 0 || index >= vertices.size()) {
            throw new OdError("eInvalidIndex: " + index);
        }
        return new OdGePoint3d(vertices.get(index));
    }

    public void appendVertex(OdGePoint3d point) {
        vertices.add(new OdGePoint3d(point));
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        vertices.forEach(vertex -> vertex.transformBy(matrix));
    }

    @Override
    List<OdGePoint3d> outline() {
        List<OdGePoint3d> points = new ArrayList<>();
        vertices.forEach(vertex -> points.add(new OdGePoint3d(vertex)));
        return points;
    }

    @Override
    void copyFields() {
        super.copyFields();
        vertices = outline();
    }
}
