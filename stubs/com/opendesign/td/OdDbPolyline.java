// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObjectPtrArray;

import java.util.ArrayList;
import java.util.List;

/** A lightweight 2D polyline at an elevation: vertices with bulges (arc segments). */
public class OdDbPolyline extends OdDbEntity {

    private List<double[]> vertices = new ArrayList<>();
    private double elevation;
    private boolean closed;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbPolyline.class);
    }

    public static OdDbPolyline cast(Object object) {
        return object instanceof OdDbPolyline ? (OdDbPolyline) object : null;
    }

    public static OdDbPolyline createObject() {
        return new OdDbPolyline();
    }

    public int numVerts() {
        return vertices.size();
    }

    public void addVertexAt(int index, OdGePoint2d point, double bulge) {
        vertices.add(Math.min(index, vertices.size()), new double[] { point.getX(), point.getY(), bulge });
    }

    public void addVertexAt(int index, OdGePoint2d point) {
        addVertexAt(index, point, 0.0);
    }

    public void getPointAt(long index, OdGePoint3d point) {
        double[] vertex = vertex(index);
        point.set(vertex[0], vertex[1], elevation);
    }

    public void getPointAt(long index, OdGePoint2d point) {
        double[] vertex = vertex(index);
        point.set(vertex[0], vertex[1]);
    }

    public double getBulgeAt(long index) {
        return vertex(index)[2];
    }

    public void setBulgeAt(long index, double bulge) {
        vertex(index)[2] = bulge;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public double elevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    /** Lines for straight segments, arcs for bulged ones. */
    @Override
    public void explode(OdRxObjectPtrArray entities) {
        int segments = closed ? vertices.size() : vertices.size() - 1;
        for (int i = 0; i < segments; i++) {
            double[] a = vertices.get(i);
            double[] b = vertices.get((i + 1) % vertices.size());
            OdDbEntity part;
            if (a[2] == 0.0) {
                OdDbLine line = new OdDbLine();
                line.setStartPoint(new OdGePoint3d(a[0], a[1], elevation));
                line.setEndPoint(new OdGePoint3d(b[0], b[1], elevation));
                part = line;
            } else {
                part = OdDbArc.fromBulge(a[0], a[1], b[0], b[1], a[2], elevation);
            }
            copyPropertiesTo(part);
            entities.add(part);
        }
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        OdGeVector3d xAxis = OdGeVector3d.getKXAxis().transformBy(matrix);
        boolean mirrored = xAxis.crossProduct(OdGeVector3d.getKYAxis().transformBy(matrix)).getZ() < 0.0;
        // No normal is kept here: a transform that tilts the plane drops each vertex's new z and
        // takes the elevation from the last vertex, where the kernel turns the normal instead.
        double z = elevation;
        for (double[] vertex : vertices) {
            OdGePoint3d point = new OdGePoint3d(vertex[0], vertex[1], z).transformBy(matrix);
            vertex[0] = point.getX();
            vertex[1] = point.getY();
            vertex[2] = mirrored ? -vertex[2] : vertex[2];
            elevation = point.getZ();
        }
    }

    @Override
    List<OdGePoint3d> outline() {
        List<OdGePoint3d> points = new ArrayList<>();
        OdRxObjectPtrArray parts = new OdRxObjectPtrArray();
        explode(parts);
        parts.forEach(part -> points.addAll(((OdDbEntity) part).outline()));
        if (vertices.size() == 1) {
            points.add(new OdGePoint3d(vertices.get(0)[0], vertices.get(0)[1], elevation));
        }
        return points;
    }

    @Override
    void copyFields() {
        super.copyFields();
        List<double[]> copy = new ArrayList<>();
        vertices.forEach(vertex -> copy.add(vertex.clone()));
        vertices = copy;
    }

    private double[] vertex(long index) {
        if (index < 0 || index >= vertices.size()) {
            throw new OdError("eInvalidIndex: " + index);
        }
        return vertices.get((int) index);
    }
}
