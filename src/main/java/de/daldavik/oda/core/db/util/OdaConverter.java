package de.daldavik.oda.core.db.util;

import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Converts between the points of the ODA kernel and those of vecmath and AWT.
 */
public interface OdaConverter {

    /** Millimetres in one world unit: the ODA models are drawn in metres. */
    double MILLIMETERS_PER_WORLD_UNIT = 1000.0;

    /**
     * The static variants pass null through as null, like OdaGeomUtil.
     */
    static Point3d cnvTo(OdGePoint3d odGePoint3d) {
        return OdaGeomUtil.cnvToPoint3d(odGePoint3d);
    }

    static OdGePoint3d cnvTo(Point3d point3d) {
        return OdaGeomUtil.cnvToOdGePoint3d(point3d);
    }

    /**
     * @return the point, {@code null} for {@code null}
     */
    static OdGePoint2d cnvTo(Point2D point2D) {
        return Objects.isNull(point2D) ? null : new OdGePoint2d(point2D.getX(), point2D.getY());
    }

    /**
     * @return the device point rounded to whole pixels, {@code null} for {@code null}
     */
    static Point cnvTo(OdGePoint2d odGePoint2d) {
        // Math.round rounds halves upwards, e.g. 2.5 to 3 and -2.5 to -2.
        return Objects.isNull(odGePoint2d) ? null
                : new Point((int) Math.round(odGePoint2d.getX()), (int) Math.round(odGePoint2d.getY()));
    }

    /**
     * The instance variants give implementing classes the same conversions as the static ones.
     */
    default OdGePoint3d cnvToOdGePoint3d(Point3d point3d) {
        return OdaGeomUtil.cnvToOdGePoint3d(point3d);
    }

    default Point3d cnvToPoint3d(OdGePoint3d odGePoint3d) {
        return OdaGeomUtil.cnvToPoint3d(odGePoint3d);
    }

    /**
     * @return the point, {@code null} for {@code null}
     */
    default Point2D cnvToPoint2D(OdGePoint2d odGePoint2d) {
        return Objects.isNull(odGePoint2d) ? null : new Point2D.Double(odGePoint2d.getX(), odGePoint2d.getY());
    }

    /**
     * @return the point, {@code null} for {@code null}
     */
    default OdGePoint2d cnvToOdGePoint2d(Point2D point2D) {
        return cnvTo(point2D);
    }

    /**
     * Converts a point given in millimetres into world units (metres), e.g. (1500, 0, 20) into
     * (1.5, 0, 0.02).
     *
     * @return a new point, {@code null} for {@code null}
     */
    default Point3d cnvMilimeterToWorld(Point3d millimeterPoint3d) {
        if (Objects.isNull(millimeterPoint3d)) {
            return null;
        }
        // The copy is scaled, so the argument keeps its millimetre values.
        Point3d world = new Point3d(millimeterPoint3d);
        world.scale(1.0 / MILLIMETERS_PER_WORLD_UNIT);
        return world;
    }
}
