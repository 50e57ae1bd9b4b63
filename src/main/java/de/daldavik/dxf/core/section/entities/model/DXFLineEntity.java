/*
 * A LINE entity that keeps its two endpoints in drawing units and gives the base class a scaled
 * segment to outline and paint.
 */
package de.daldavik.dxf.core.section.entities.model;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFGroupCodes;

import java.awt.Shape;
import java.awt.geom.Line2D;

import javax.vecmath.Point3d;

/**
 * A LINE: start point (10/20/30) and end point (11/21/31).
 */
public class DXFLineEntity extends AbstractDXFEntity {

    private final Point3d start;

    private final Point3d end;

    public DXFLineEntity(DXFDocument dxfDocument, DXFGroupCodes codes) {
        super(dxfDocument, codes);
        this.start = codes.getPoint(10);
        this.end = codes.getPoint(11);
    }

    public Point3d getStart() {
        // A copy, so callers cannot move the stored point.
        return new Point3d(start);
    }

    public Point3d getEnd() {
        return new Point3d(end);
    }

    @Override
    public Shape getShape(double scale) {
        // Only x and y are scaled and z is dropped, e.g. start (1, 2, 5) at scale 10 becomes (10,
        // 20).
        return new Line2D.Double(start.x * scale, start.y * scale, end.x * scale, end.y * scale);
    }
}
