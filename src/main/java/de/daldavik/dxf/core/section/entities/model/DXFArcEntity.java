package de.daldavik.dxf.core.section.entities.model;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFGroupCodes;

import java.awt.Shape;
import java.awt.geom.Arc2D;

import javax.vecmath.Point3d;

/**
 * A CIRCLE (center 10/20/30, radius 40) or an ARC, which also has a start (50) and an end angle
 * (51) in degrees, counterclockwise.
 */
public class DXFArcEntity extends AbstractDXFEntity {

    private final Point3d center;

    private final double radius;

    private final double startAngle;

    private final double endAngle;

    public DXFArcEntity(DXFDocument dxfDocument, DXFGroupCodes codes) {
        super(dxfDocument, codes);
        this.center = codes.getPoint(10);
        this.radius = codes.getDouble(40, 0);
        boolean circle = "CIRCLE".equals(codes.getType());
        // A CIRCLE ignores 50 and 51 and always spans 0 to 360 degrees.
        this.startAngle = circle ? 0 : codes.getDouble(50, 0);
        this.endAngle = circle ? 360 : codes.getDouble(51, 360);
    }

    public Point3d getCenter() {
        // Returns a copy, so callers cannot move the stored center.
        return new Point3d(center);
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public Shape getShape(double scale) {
        double extent = endAngle - startAngle;
        if (extent <= 0) {
            // An end at or below the start wraps around: 350 to 10 gives an extent of 20, and
            // equal angles give a full circle.
            extent += 360;
        }
        return arc(center.x * scale, center.y * scale, radius * scale, startAngle, extent);
    }

    /**
     * An arc in coordinates whose y axis points up; angles in degrees, counterclockwise.
     */
    static Shape arc(double cx, double cy, double r, double startDegrees, double extentDegrees) {
        // Arc2D measures angles towards negative y, so both angles are negated.
        int type = extentDegrees >= 360 ? Arc2D.CHORD : Arc2D.OPEN;
        // A full turn uses CHORD, so the outline is closed.
        return new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, -startDegrees, -extentDegrees, type);
    }
}
