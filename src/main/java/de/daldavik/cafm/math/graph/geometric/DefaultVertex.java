package de.daldavik.cafm.math.graph.geometric;

import javax.vecmath.Point3d;

/**
 * A vertex at a point in space.
 */
public class DefaultVertex extends Vertex {

    private final Point3d center;

    public DefaultVertex(Point3d center) {
        // The point is stored as given, so changing it later moves the vertex.
        this.center = center;
    }

    public Point3d getCenter() {
        return center;
    }
}
