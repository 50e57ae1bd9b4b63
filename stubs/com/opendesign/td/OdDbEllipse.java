// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/** An ellipse (arc): centre, major axis, minor/major ratio, start and end parameter. */
public class OdDbEllipse extends OdDbEntity {

    private OdGePoint3d center = new OdGePoint3d();
    private OdGeVector3d majorAxis = OdGeVector3d.getKXAxis();
    private double radiusRatio = 1.0;
    private double startAngle;
    private double endAngle = 2.0 * Math.PI;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbEllipse.class);
    }

    public static OdDbEllipse cast(Object object) {
        return object instanceof OdDbEllipse ? (OdDbEllipse) object : null;
    }

    public static OdDbEllipse createObject() {
        return new OdDbEllipse();
    }

    public void set(OdGePoint3d center, OdGeVector3d majorAxis, double radiusRatio, double startAngle, double endAngle) {
        this.center = new OdGePoint3d(center);
        this.majorAxis = new OdGeVector3d(majorAxis.getX(), majorAxis.getY(), majorAxis.getZ());
        this.radiusRatio = radiusRatio;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public OdGePoint3d center() {
        return new OdGePoint3d(center);
    }

    public OdGeVector3d majorAxis() {
        return new OdGeVector3d(majorAxis.getX(), majorAxis.getY(), majorAxis.getZ());
    }

    public OdGeVector3d minorAxis() {
        // The minor axis is always the Z axis crossed with the major axis and scaled by the ratio,
        // so this stub keeps no normal and treats every ellipse as lying parallel to the XY plane;
        // the ODA class instead crosses its stored unit normal with the major axis.
        return OdGeVector3d.getKZAxis().crossProduct(majorAxis).multiply(radiusRatio);
    }

    public double radiusRatio() {
        return radiusRatio;
    }

    public double startAngle() {
        return startAngle;
    }

    public double endAngle() {
        return endAngle;
    }

    /** The curve parameter of the point that lies at the given angle from the major axis. */
    public double paramAtAngle(double angle) {
        double param = Math.atan2(Math.sin(angle), radiusRatio * Math.cos(angle));
        return param < 0.0 ? param + 2.0 * Math.PI : param;
    }

    public void getPointAtParam(double param, OdGePoint3d point) {
        OdGeVector3d minor = minorAxis();
        point.set(center.getX() + majorAxis.getX() * Math.cos(param) + minor.getX() * Math.sin(param),
                center.getY() + majorAxis.getY() * Math.cos(param) + minor.getY() * Math.sin(param),
                center.getZ() + majorAxis.getZ() * Math.cos(param) + minor.getZ() * Math.sin(param));
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        OdGeVector3d minor = minorAxis().transformBy(matrix);
        center.transformBy(matrix);
        majorAxis.transformBy(matrix);
        radiusRatio = majorAxis.length() > 0.0 ? minor.length() / majorAxis.length() : 1.0;
    }

    @Override
    List<OdGePoint3d> outline() {
        double startParam = paramAtAngle(startAngle);
        double sweep = paramAtAngle(endAngle) - startParam;
        while (sweep <= 0.0) {
            sweep += 2.0 * Math.PI;
        }
        int steps = Math.max(1, (int) Math.ceil(sweep / Math.toRadians(5.0)));
        List<OdGePoint3d> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            OdGePoint3d point = new OdGePoint3d();
            getPointAtParam(startParam + sweep * i / steps, point);
            points.add(point);
        }
        return points;
    }

    @Override
    void copyFields() {
        super.copyFields();
        center = new OdGePoint3d(center);
        majorAxis = majorAxis();
    }
}
