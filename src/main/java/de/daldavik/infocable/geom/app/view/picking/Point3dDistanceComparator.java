/*
 * Orders 3D points by distance to a reference point, nearer first and nulls last. closestPoint
 * uses this order to return the nearest point of a list.
 */
package de.daldavik.infocable.geom.app.view.picking;

import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class Point3dDistanceComparator implements Comparator<Point3d>
{
    private final static double DISTANCE_SCALE = 1000.0;

    private final Point3d point3d;

    public Point3dDistanceComparator( Point3d p )
    {
        // A null reference point becomes a new Point3d, which is the origin, so distances are then
        // measured from (0,0,0).
        point3d = Optional.ofNullable( p ).orElseGet( Point3d::new );
    }

    /**
     * An empty list returns the reference point itself rather than null. The whole list is sorted
     * even though only the first element is used.
     */
    public static Point3d closestPoint( List<Point3d> point3ds, Point3d referencePoint3d )
    {
        Point3dDistanceComparator point3dDistanceComparator = new Point3dDistanceComparator( referencePoint3d );
        return point3ds.stream()
                       .sorted( point3dDistanceComparator )
                       .findFirst()
                       .orElse( referencePoint3d );
    }

    @Override
    public int compare( Point3d o1, Point3d o2 )
    {
        try
        {
            // A null o1 returns 1 before o2 is checked, so when both are null the result is 1.
            if( Objects.isNull( o1 ) )
                return 1;
            if( Objects.isNull( o2 ) )
                return -1;

            // The distance difference is scaled by 1000 and truncated, so distances within 0.001
            // of each other tie.
            return (int) ((o1.distance( point3d ) - o2.distance( point3d )) * DISTANCE_SCALE);
        }
        catch( Exception ex )
        {
            // Any exception is logged, and the pair is treated as equal so the sort can continue.
            OdErrorLogger.logThrowable( ex );
            return 0;
        }
    }
}
