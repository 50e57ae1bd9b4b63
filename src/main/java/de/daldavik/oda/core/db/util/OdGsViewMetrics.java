package de.daldavik.oda.core.db.util;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsView;
import com.opendesign.core.OdGsViewImpl;

import java.awt.Point;
import java.awt.geom.Point2D;

import javax.vecmath.Point3d;

/**
 * Converts between device (pixel) and world coordinates of a view.
 */
public interface OdGsViewMetrics extends OdaConverter {

    /**
     * @return the device point of the world point
     */
    default Point2D cnvWorldToView(OdGsView odGsView, OdGePoint3d worldPoint) {
        // Only x and y of the device point are kept; its depth is dropped.
        OdGePoint3d devicePoint = new OdGePoint3d(worldPoint).transformBy(odGsView.worldToDeviceMatrix());
        return new Point2D.Double(devicePoint.getX(), devicePoint.getY());
    }

    /**
     * @return the world point shown at the device point, on the plane at height {@code z}
     */
    default Point3d cnvViewToWorldZ(OdGsView odGsView, Point viewPoint, double z) {
        OdGeMatrix3d deviceToWorld = odGsView.worldToDeviceMatrix().inverse();
        // Depths 0 and 1 of the pixel give two world points on its line of sight.
        OdGePoint3d near = new OdGePoint3d(viewPoint.getX(), viewPoint.getY(), 0.0).transformBy(deviceToWorld);
        OdGePoint3d far = new OdGePoint3d(viewPoint.getX(), viewPoint.getY(), 1.0).transformBy(deviceToWorld);
        double dz = far.getZ() - near.getZ();
        // Along the view direction to the plane; a view parallel to the plane keeps the point.
        double t = Math.abs(dz) < 1e-12 ? 0.0 : (z - near.getZ()) / dz;
        return new Point3d(near.getX() + t * (far.getX() - near.getX()),
                near.getY() + t * (far.getY() - near.getY()), z);
    }

    /**
     * @return the length of the diagonal of the visible area at height {@code z}, in world units
     *         (meters)
     */
    default double getDiagonalMeter(OdGsView odGsView, double z) {
        OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(odGsView);
        OdGePoint2d min = odGsViewImpl.dcScreenMin();
        OdGePoint2d max = odGsViewImpl.dcScreenMax();
        // The screen corners are rounded to whole pixels before they are converted.
        Point3d worldMin = cnvViewToWorldZ(odGsView, OdaConverter.cnvTo(min), z);
        Point3d worldMax = cnvViewToWorldZ(odGsView, OdaConverter.cnvTo(max), z);
        return worldMin.distance(worldMax);
    }
}
