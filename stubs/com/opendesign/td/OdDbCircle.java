// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdRxClass;

import java.util.List;

/** A circle in a plane parallel to xy. */
public class OdDbCircle extends OdDbEntity {

    private OdGePoint3d center = new OdGePoint3d();
    private double radius;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbCircle.class);
    }

    public static OdDbCircle cast(Object object) {
        return object instanceof OdDbCircle ? (OdDbCircle) object : null;
    }

    public static OdDbCircle createObject() {
        return new OdDbCircle();
    }

    public OdGePoint3d center() {
        return new OdGePoint3d(center);
    }

    public void setCenter(OdGePoint3d center) {
        this.center = new OdGePoint3d(center);
    }

    public double radius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /** The point at the angle param (radians, from the x axis). */
    public void getPointAtParam(double param, OdGePoint3d point) {
        point.set(center.getX() + radius * Math.cos(param), center.getY() + radius * Math.sin(param), center.getZ());
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        center.transformBy(matrix);
        // The new radius comes only from the image of the x axis, and a non-uniform scale or a
        // turn out of the xy plane is accepted here; the library's circle refuses non-uniform
        // scaling and carries its normal along.
        radius = new OdGeVector3d(radius, 0.0, 0.0).transformBy(matrix).length();
    }

    @Override
    public void getGeomExtents(OdGeExtents3d extents) {
        extents.reset();
        extents.addPoint(center.getX() - radius, center.getY() - radius, center.getZ());
        extents.addPoint(center.getX() + radius, center.getY() + radius, center.getZ());
    }

    @Override
    List<OdGePoint3d> outline() {
        return OdDbArc.arcPoints(center, radius, 0.0, 2.0 * Math.PI);
    }

    @Override
    void copyFields() {
        super.copyFields();
        center = new OdGePoint3d(center);
    }
}
