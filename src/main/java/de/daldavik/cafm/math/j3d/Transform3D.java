package de.daldavik.cafm.math.j3d;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * An affine transform in 3D space, held as a 4x4 matrix. A new transform is the identity.
 */
public class Transform3D {

    private final Matrix4d matrix = new Matrix4d();

    public Transform3D() {
        // A new Matrix4d is all zeros, and a zero matrix would send every point to the origin.
        matrix.setIdentity();
    }

    /**
     * Replaces this transform by a rotation about the z axis by the angle in radians.
     */
    public void rotZ(double anrad) {
        // This overwrites the whole matrix, so any earlier rotation or translation is lost.
        matrix.rotZ(anrad);
    }

    /**
     * Transforms the point in place.
     */
    public void transform(Point3d point) {
        matrix.transform(point);
    }
}
