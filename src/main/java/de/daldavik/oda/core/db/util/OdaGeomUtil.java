package de.daldavik.oda.core.db.util;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbEntity;

import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Converts between the points of the ODA kernel and of vecmath and gives the extents of entities.
 */
public final class OdaGeomUtil {

    private OdaGeomUtil() {
    }

    /**
     * @return the point, {@code null} for {@code null}
     */
    public static OdGePoint3d cnvToOdGePoint3d(Point3d point3d) {
        // Null passes through as null, so callers can chain conversions without checks.
        return Objects.isNull(point3d) ? null : new OdGePoint3d(point3d.getX(), point3d.getY(), point3d.getZ());
    }

    /**
     * @return the point, {@code null} for {@code null}
     */
    public static Point3d cnvToPoint3d(OdGePoint3d odGePoint3d) {
        return Objects.isNull(odGePoint3d) ? null : new Point3d(odGePoint3d.getX(), odGePoint3d.getY(), odGePoint3d.getZ());
    }

    /**
     * @return the geometric extents of the entity in world coordinates
     */
    public static OdGeExtents3d getOdGeExtents3d(OdDbEntity odDbEntity) {
        // getGeomExtents fills the passed object, so a new one is made on each call and returned.
        OdGeExtents3d odGeExtents3d = new OdGeExtents3d();
        odDbEntity.getGeomExtents(odGeExtents3d);
        return odGeExtents3d;
    }
}
