package de.daldavik.cafm.geom.app.view.monitor.tentativ;

import javax.vecmath.Point3d;

/**
 * The tentative point of a view: a world point the user marked before accepting it. With
 * precision it must be used exactly, without it it is a hint.
 */
public class Tentativ {

    private Point3d coordinate;
    private boolean precision;

    public Point3d getCoordinate() {
        // Returns a copy, so callers cannot move the stored point.
        return coordinate == null ? null : new Point3d(coordinate);
    }

    public boolean isPrecision() {
        // Precision is reported only while a coordinate is set.
        return coordinate != null && precision;
    }

    public void set(Point3d coordinate, boolean precision) {
        // Stores a copy; null clears the point.
        this.coordinate = coordinate == null ? null : new Point3d(coordinate);
        this.precision = precision;
    }

    public void clear() {
        set(null, false);
    }
}
