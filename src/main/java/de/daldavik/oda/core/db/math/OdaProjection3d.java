package de.daldavik.oda.core.db.math;

import javax.vecmath.Point3d;

/**
 * The projection of a point onto a line path; it knows whether it is an end point (a vertex) of
 * the path, which is preferred when snapping.
 */
public class OdaProjection3d extends Point3d {

    private static final long serialVersionUID = -3270233993616311262L;

    /**
     * Set only at construction. Vertices get true and segment projections false, even where the
     * two coincide.
     */
    private final boolean lineEnd;

    public OdaProjection3d(Point3d point3d, boolean lineEnd) {
        super(point3d);
        this.lineEnd = lineEnd;
    }

    public boolean isLineEnd() {
        return lineEnd;
    }
}
