package de.daldavik.dxf.core.section.entities.model;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFGroupCodes;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * An LWPOLYLINE or a POLYLINE with its VERTEX entities. Segments with a bulge (42) are arcs; flag
 * bit 1 of group code 70 closes the polyline.
 */
public class DXFPolylineEntity extends AbstractDXFEntity {

    private final List<Point3d> vertices;

    private final List<Double> bulges;

    private final boolean closed;

    /**
     * @param codes the codes of the polyline
     * @param vertexCodes the codes of the VERTEX entities of a POLYLINE; for an LWPOLYLINE the
     *            vertices are read from {@code codes}
     */
    public DXFPolylineEntity(DXFDocument dxfDocument, DXFGroupCodes codes, List<DXFGroupCodes> vertexCodes) {
        super(dxfDocument, codes);
        // Only bit 1 of group code 70 is read; other bits are ignored here.
        this.closed = (codes.getInt(70, 0) & 1) != 0;
        this.vertices = new ArrayList<>(8);
        this.bulges = new ArrayList<>(8);
        // No VERTEX codes means an LWPOLYLINE, whose vertices are in its own codes.
        if (vertexCodes.isEmpty()) {
            readLightweightVertices(codes);
        } else {
            for (DXFGroupCodes vertex : vertexCodes) {
                vertices.add(vertex.getPoint(10));
                bulges.add(vertex.getDouble(42, 0));
            }
        }
    }

    private void readLightweightVertices(DXFGroupCodes codes) {
        double elevation = codes.getDouble(38, 0);
        Point3d vertex = null;
        for (int i = 0; i < codes.size(); i++) {
            int code = codes.getCode(i);
            // Every value is parsed, and text that is no number gives 0. Only codes 10, 20 and 42
            // use the value.
            double value = DXFGroupCodes.parseDouble(codes.getValue(i), 0);
            if (code == 10) {
                // Each 10 starts a vertex whose y is 0 until its 20 follows; all vertices get the
                // elevation (38) as z.
                vertex = new Point3d(value, 0, elevation);
                vertices.add(vertex);
                bulges.add(0.0);
            } else if (code == 20 && vertex != null) {
                vertex.y = value;
            } else if (code == 42 && !bulges.isEmpty()) {
                // A 42 belongs to the last vertex read; one before any vertex is dropped. This
                // keeps bulges as long as vertices.
                bulges.set(bulges.size() - 1, value);
            }
        }
    }

    public List<Point3d> getVertices() {
        List<Point3d> copy = new ArrayList<>(vertices.size());
        vertices.forEach(v -> copy.add(new Point3d(v)));
        return copy;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public Shape getShape(double scale) {
        Path2D.Double path = new Path2D.Double();
        if (vertices.isEmpty()) {
            return path;
        }
        path.moveTo(vertices.get(0).x * scale, vertices.get(0).y * scale);
        // A closed polyline has one more segment, from the last vertex back to the first through
        // the modulo.
        int segments = closed ? vertices.size() : vertices.size() - 1;
        for (int i = 0; i < segments; i++) {
            Point3d p1 = vertices.get(i);
            Point3d p2 = vertices.get((i + 1) % vertices.size());
            double bulge = bulges.get(i);
            if (bulge == 0) {
                path.lineTo(p2.x * scale, p2.y * scale);
            } else {
                // true joins the arc to the current point instead of starting a new subpath.
                path.append(bulgeArc(p1, p2, bulge, scale), true);
            }
        }
        if (closed) {
            path.closePath();
        }
        return path;
    }

    /**
     * The arc from p1 to p2 whose included angle is 4 * atan(bulge), counterclockwise for a
     * positive bulge.
     */
    private static Shape bulgeArc(Point3d p1, Point3d p2, double bulge, double scale) {
        double chord = p1.distance(p2);
        double angle = 4 * Math.atan(bulge);
        // Bulge 1 gives an angle of pi (a half circle) and a radius of half the chord.
        double radius = chord / (2 * Math.sin(Math.abs(angle) / 2));
        // The center lies on the perpendicular bisector of the chord, on the left for a positive
        // bulge.
        double mx = (p1.x + p2.x) / 2;
        double my = (p1.y + p2.y) / 2;
        // h is the signed distance from the chord midpoint to the center. For bulge 1 it is 0, so
        // the center is the midpoint.
        double h = radius * Math.cos(angle / 2) * Math.signum(bulge);
        double dx = (p2.x - p1.x) / chord;
        double dy = (p2.y - p1.y) / chord;
        double cx = mx - dy * h;
        double cy = my + dx * h;
        double start = Math.toDegrees(Math.atan2(p1.y - cy, p1.x - cx));
        return DXFArcEntity.arc(cx * scale, cy * scale, radius * scale, start, Math.toDegrees(angle));
    }
}
