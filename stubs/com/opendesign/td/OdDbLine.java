// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A line segment. */
public class OdDbLine extends OdDbEntity {

    private OdGePoint3d start = new OdGePoint3d();
    private OdGePoint3d end = new OdGePoint3d();

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbLine.class);
    }

    public static OdDbLine cast(Object object) {
        return object instanceof OdDbLine ? (OdDbLine) object : null;
    }

    public static OdDbLine createObject() {
        return new OdDbLine();
    }

    public OdGePoint3d startPoint() {
        return new OdGePoint3d(start);
    }

    public OdGePoint3d endPoint() {
        return new OdGePoint3d(end);
    }

    public void setStartPoint(OdGePoint3d point) {
        start = new OdGePoint3d(point);
    }

    public void setEndPoint(OdGePoint3d point) {
        end = new OdGePoint3d(point);
    }

    public void getStartPoint(OdGePoint3d point) {
        point.set(start.getX(), start.getY(), start.getZ());
    }

    public void getEndPoint(OdGePoint3d point) {
        point.set(end.getX(), end.getY(), end.getZ());
    }

    public double length() {
        return start.distanceTo(end);
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        start.transformBy(matrix);
        end.transformBy(matrix);
    }

    @Override
    List<OdGePoint3d> outline() {
        return new ArrayList<>(Arrays.asList(startPoint(), endPoint()));
    }

    @Override
    void copyFields() {
        super.copyFields();
        start = new OdGePoint3d(start);
        end = new OdGePoint3d(end);
    }
}
