// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** An axis-aligned box; a new one is empty (invalid) until points are added. */
public class OdGeExtents3d {

    private final double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
    private final double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };

    public OdGeExtents3d() {
    }

    public OdGeExtents3d(OdGePoint3d minPoint, OdGePoint3d maxPoint) {
        set(minPoint, maxPoint);
    }

    public boolean isValidExtents() {
        return min[0] <= max[0] && min[1] <= max[1] && min[2] <= max[2];
    }

    public void set(OdGePoint3d minPoint, OdGePoint3d maxPoint) {
        min[0] = minPoint.getX();
        min[1] = minPoint.getY();
        min[2] = minPoint.getZ();
        max[0] = maxPoint.getX();
        max[1] = maxPoint.getY();
        max[2] = maxPoint.getZ();
    }

    /** Makes this box empty again. */
    public void reset() {
        for (int i = 0; i < 3; i++) {
            min[i] = Double.MAX_VALUE;
            max[i] = -Double.MAX_VALUE;
        }
    }

    /** A copy of the lower corner. */
    public OdGePoint3d minPoint() {
        return new OdGePoint3d(min[0], min[1], min[2]);
    }

    /** A copy of the upper corner. */
    public OdGePoint3d maxPoint() {
        return new OdGePoint3d(max[0], max[1], max[2]);
    }

    public OdGeExtents3d addPoint(OdGePoint3d point) {
        return addPoint(point.getX(), point.getY(), point.getZ());
    }

    public OdGeExtents3d addPoint(double x, double y, double z) {
        double[] p = { x, y, z };
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(min[i], p[i]);
            max[i] = Math.max(max[i], p[i]);
        }
        return this;
    }

    /** Grows this box by the other one (an empty one changes nothing) and returns this box. */
    public OdGeExtents3d addExt(OdGeExtents3d extents) {
        if (extents.isValidExtents()) {
            addPoint(extents.min[0], extents.min[1], extents.min[2]);
            addPoint(extents.max[0], extents.max[1], extents.max[2]);
        }
        return this;
    }

    public OdGePoint3d center() {
        return new OdGePoint3d((min[0] + max[0]) / 2.0, (min[1] + max[1]) / 2.0, (min[2] + max[2]) / 2.0);
    }

    /** The vector from the lower to the upper corner (zero for an empty box). */
    public OdGeVector3d diagonal() {
        return isValidExtents() ? new OdGeVector3d(max[0] - min[0], max[1] - min[1], max[2] - min[2]) : new OdGeVector3d();
    }

    public boolean contains(OdGePoint3d point, OdGeTol tol) {
        double[] p = { point.getX(), point.getY(), point.getZ() };
        for (int i = 0; i < 3; i++) {
            if (p[i] < min[i] - tol.equalPoint() || p[i] > max[i] + tol.equalPoint()) {
                return false;
            }
        }
        return true;
    }

    public boolean contains(OdGeExtents3d extents, OdGeTol tol) {
        return extents.isValidExtents() && contains(extents.minPoint(), tol) && contains(extents.maxPoint(), tol);
    }

    /** Replaces this box by the box around its eight transformed corners. */
    public void transformBy(OdGeMatrix3d matrix) {
        if (!isValidExtents()) {
            return;
        }
        double[] lo = min.clone();
        double[] hi = max.clone();
        reset();
        for (int corner = 0; corner < 8; corner++) {
            double[] p = matrix.apply((corner & 1) == 0 ? lo[0] : hi[0], (corner & 2) == 0 ? lo[1] : hi[1],
                    (corner & 4) == 0 ? lo[2] : hi[2], 1.0);
            addPoint(p[0], p[1], p[2]);
        }
    }

    @Override
    public String toString() {
        return isValidExtents() ? minPoint() + " - " + maxPoint() : "(empty)";
    }
}
