// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** A circular arc, counter-clockwise from the start to the end angle (radians). */
public class OdDbArc extends OdDbEntity {

    private OdGePoint3d center = new OdGePoint3d();
    private double radius;
    private double startAngle;
    private double endAngle = 2.0 * Math.PI;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbArc.class);
    }

    public static OdDbArc cast(Object object) {
        return object instanceof OdDbArc ? (OdDbArc) object : null;
    }

    public static OdDbArc createObject() {
        return new OdDbArc();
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

    public double startAngle() {
        return startAngle;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    public double endAngle() {
        return endAngle;
    }

    public void setEndAngle(double endAngle) {
        this.endAngle = endAngle;
    }

    /** The point at the angle param (radians, from the x axis). */
    public void getPointAtParam(double param, OdGePoint3d point) {
        point.set(center.getX() + radius * Math.cos(param), center.getY() + radius * Math.sin(param), center.getZ());
    }

    /**
     * This stub keeps no normal vector, so the arc always lies in a plane parallel to xy: only how
     * the matrix turns and stretches the x axis within xy is applied, and any tilt is dropped. The
     * real OdDbArc stores a normal that transformBy updates.
     */
    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        OdGeVector3d xAxis = OdGeVector3d.getKXAxis().transformBy(matrix);
        OdGeVector3d yAxis = OdGeVector3d.getKYAxis().transformBy(matrix);
        double turn = Math.atan2(xAxis.getY(), xAxis.getX());
        center.transformBy(matrix);
        radius *= xAxis.length();
        if (xAxis.crossProduct(yAxis).getZ() < 0.0) {
            double start = startAngle;
            startAngle = turn - endAngle;
            endAngle = turn - start;
        } else {
            startAngle += turn;
            endAngle += turn;
        }
    }

    @Override
    List<OdGePoint3d> outline() {
        return arcPoints(center, radius, startAngle, endAngle);
    }

    @Override
    void copyFields() {
        super.copyFields();
        center = new OdGePoint3d(center);
    }

    /** Points along a counter-clockwise arc, at most 5 degrees apart, both ends included. */
    static List<OdGePoint3d> arcPoints(OdGePoint3d center, double radius, double start, double end) {
        double sweep = end - start;
        while (sweep <= 0.0) {
            sweep += 2.0 * Math.PI;
        }
        int steps = Math.max(1, (int) Math.ceil(sweep / Math.toRadians(5.0)));
        List<OdGePoint3d> points = new ArrayList<>(steps + 1);
        for (int i = 0; i <= steps; i++) {
            double angle = start + sweep * i / steps;
            points.add(new OdGePoint3d(center.getX() + radius * Math.cos(angle), center.getY() + radius * Math.sin(angle),
                    center.getZ()));
        }
        return points;
    }

    /** The arc of a polyline segment from p1 to p2 with the given bulge (tan of a quarter of the sweep). */
    static OdDbArc fromBulge(double x1, double y1, double x2, double y2, double bulge, double z) {
        double theta = 4.0 * Math.atan(bulge);
        double dx = x2 - x1;
        double dy = y2 - y1;
        double chord = Math.hypot(dx, dy);
        double h = chord / 2.0 / Math.tan(theta / 2.0);
        double cx = (x1 + x2) / 2.0 - dy / chord * h;
        double cy = (y1 + y2) / 2.0 + dx / chord * h;
        OdDbArc arc = new OdDbArc();
        arc.center = new OdGePoint3d(cx, cy, z);
        arc.radius = Math.hypot(x1 - cx, y1 - cy);
        double a1 = Math.atan2(y1 - cy, x1 - cx);
        double a2 = Math.atan2(y2 - cy, x2 - cx);
        arc.startAngle = bulge > 0.0 ? a1 : a2;
        arc.endAngle = bulge > 0.0 ? a2 : a1;
        return arc;
    }
}
