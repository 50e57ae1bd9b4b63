package de.daldavik.cafm.math.model;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * A quadrilateral given by its four corners in the order they are walked round.
 */
public class Square3d {

    private final Point3d[] corners;

    public Square3d(Point3d p1, Point3d p2, Point3d p3, Point3d p4) {
        this.corners = new Point3d[] {p1, p2, p3, p4};
    }

    public List<Point3d> getCorners() {
        // The array is cloned so that set() on the returned fixed-size list cannot swap the
        // corners. The points themselves are shared and stay mutable.
        return Arrays.asList(corners.clone());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(corners);
    }
}
