// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** A 4x4 affine matrix acting on column vectors (p' = M p). */
public class OdGeMatrix3d {

    private final double[][] m = new double[4][4];

    public OdGeMatrix3d() {
        setToIdentity();
    }

    public OdGeMatrix3d(OdGeMatrix3d matrix) {
        for (int r = 0; r < 4; r++) {
            System.arraycopy(matrix.m[r], 0, m[r], 0, 4);
        }
    }

    public static OdGeMatrix3d getKIdentity() {
        return new OdGeMatrix3d();
    }

    public static OdGeMatrix3d translation(OdGeVector3d vector) {
        return new OdGeMatrix3d().setToTranslation(vector);
    }

    public static OdGeMatrix3d scaling(double factor) {
        return new OdGeMatrix3d().setToScaling(factor);
    }

    public double GetItem(int row, int column) {
        return m[row][column];
    }

    public void SetItem(int row, int column, double value) {
        m[row][column] = value;
    }

    /** The translation part of this matrix. */
    public OdGeVector3d translation() {
        return new OdGeVector3d(m[0][3], m[1][3], m[2][3]);
    }

    public OdGeMatrix3d setToIdentity() {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                m[r][c] = r == c ? 1.0 : 0.0;
            }
        }
        return this;
    }

    public OdGeMatrix3d setToTranslation(OdGeVector3d vector) {
        setToIdentity();
        m[0][3] = vector.getX();
        m[1][3] = vector.getY();
        m[2][3] = vector.getZ();
        return this;
    }

    public OdGeMatrix3d setToScaling(double factor) {
        return setToScaling(factor, new OdGePoint3d());
    }

    public OdGeMatrix3d setToScaling(double factor, OdGePoint3d center) {
        return setToScaling(new OdGeScale3d(factor, factor, factor), center);
    }

    public OdGeMatrix3d setToScaling(OdGeScale3d scale, OdGePoint3d center) {
        setToIdentity();
        m[0][0] = scale.getSx();
        m[1][1] = scale.getSy();
        m[2][2] = scale.getSz();
        m[0][3] = center.getX() * (1.0 - scale.getSx());
        m[1][3] = center.getY() * (1.0 - scale.getSy());
        m[2][3] = center.getZ() * (1.0 - scale.getSz());
        return this;
    }

    public OdGeMatrix3d setToRotation(double angle, OdGeVector3d axis) {
        return setToRotation(angle, axis, new OdGePoint3d());
    }

    /** Rotation by angle (radians, right-handed) about the axis through center. */
    public OdGeMatrix3d setToRotation(double angle, OdGeVector3d axis, OdGePoint3d center) {
        OdGeVector3d u = axis.normal();
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double t = 1.0 - c;
        double x = u.getX();
        double y = u.getY();
        double z = u.getZ();
        setToIdentity();
        m[0][0] = t * x * x + c;
        m[0][1] = t * x * y - s * z;
        m[0][2] = t * x * z + s * y;
        m[1][0] = t * x * y + s * z;
        m[1][1] = t * y * y + c;
        m[1][2] = t * y * z - s * x;
        m[2][0] = t * x * z - s * y;
        m[2][1] = t * y * z + s * x;
        m[2][2] = t * z * z + c;
        double[] rc = apply(center.getX(), center.getY(), center.getZ(), 0.0);
        m[0][3] = center.getX() - rc[0];
        m[1][3] = center.getY() - rc[1];
        m[2][3] = center.getZ() - rc[2];
        return this;
    }

    /** Sets this matrix to the one mapping the world axes onto the given coordinate system. */
    public OdGeMatrix3d setCoordSystem(OdGePoint3d origin, OdGeVector3d xAxis, OdGeVector3d yAxis, OdGeVector3d zAxis) {
        setToIdentity();
        double[][] axes = { { xAxis.getX(), xAxis.getY(), xAxis.getZ() }, { yAxis.getX(), yAxis.getY(), yAxis.getZ() },
                { zAxis.getX(), zAxis.getY(), zAxis.getZ() }, { origin.getX(), origin.getY(), origin.getZ() } };
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 3; r++) {
                m[r][c] = axes[c][r];
            }
        }
        return this;
    }

    /** Sets this matrix to a * b. */
    public OdGeMatrix3d setToProduct(OdGeMatrix3d a, OdGeMatrix3d b) {
        double[][] result = new double[4][4];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                double sum = 0.0;
                for (int k = 0; k < 4; k++) {
                    sum += a.m[r][k] * b.m[k][c];
                }
                result[r][c] = sum;
            }
        }
        for (int r = 0; r < 4; r++) {
            System.arraycopy(result[r], 0, m[r], 0, 4);
        }
        return this;
    }

    /** this = left * this: left is applied after this matrix. */
    public OdGeMatrix3d preMultBy(OdGeMatrix3d left) {
        return setToProduct(left, new OdGeMatrix3d(this));
    }

    /** this = this * right: right is applied before this matrix. */
    public OdGeMatrix3d postMultBy(OdGeMatrix3d right) {
        return setToProduct(new OdGeMatrix3d(this), right);
    }

    /** The inverse; a singular matrix raises OdError. */
    public OdGeMatrix3d inverse() {
        double[][] a = new double[4][8];
        for (int r = 0; r < 4; r++) {
            System.arraycopy(m[r], 0, a[r], 0, 4);
            a[r][4 + r] = 1.0;
        }
        for (int c = 0; c < 4; c++) {
            int pivot = c;
            for (int r = c + 1; r < 4; r++) {
                if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                    pivot = r;
                }
            }
            if (Math.abs(a[pivot][c]) < 1.0e-300) {
                throw new OdError("eDegenerateGeometry: matrix is singular");
            }
            double[] swap = a[c];
            a[c] = a[pivot];
            a[pivot] = swap;
            double d = a[c][c];
            for (int k = 0; k < 8; k++) {
                a[c][k] /= d;
            }
            for (int r = 0; r < 4; r++) {
                if (r != c && a[r][c] != 0.0) {
                    double f = a[r][c];
                    for (int k = 0; k < 8; k++) {
                        a[r][k] -= f * a[c][k];
                    }
                }
            }
        }
        OdGeMatrix3d inverse = new OdGeMatrix3d();
        for (int r = 0; r < 4; r++) {
            System.arraycopy(a[r], 4, inverse.m[r], 0, 4);
        }
        return inverse;
    }

    public OdGeMatrix3d invert() {
        OdGeMatrix3d inverse = inverse();
        for (int r = 0; r < 4; r++) {
            System.arraycopy(inverse.m[r], 0, m[r], 0, 4);
        }
        return this;
    }

    public boolean isEqualTo(OdGeMatrix3d matrix, OdGeTol tol) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (Math.abs(m[r][c] - matrix.m[r][c]) > tol.equalVector()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEqual(OdGeMatrix3d matrix) {
        return isEqualTo(matrix, new OdGeTol());
    }

    /** Applies the matrix to (x, y, z, w); w = 1 for points, 0 for vectors. */
    public double[] apply(double x, double y, double z, double w) {
        double[] in = { x, y, z, w };
        double[] out = new double[4];
        for (int r = 0; r < 4; r++) {
            out[r] = m[r][0] * in[0] + m[r][1] * in[1] + m[r][2] * in[2] + m[r][3] * in[3];
        }
        if (w != 0.0 && out[3] != 0.0 && out[3] != 1.0) {
            for (int r = 0; r < 3; r++) {
                out[r] /= out[3];
            }
        }
        return out;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (double[] row : m) {
            text.append(java.util.Arrays.toString(row));
        }
        return text.toString();
    }
}
