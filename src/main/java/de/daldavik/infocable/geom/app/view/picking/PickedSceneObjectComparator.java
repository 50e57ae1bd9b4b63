/*
 * Base ordering for picked scene objects. Hits whose intersection point is an OdaProjection3d line
 * end come first, and ties are broken by comparing distanceToWorld.
 */
package de.daldavik.infocable.geom.app.view.picking;

import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.oda.core.db.math.OdaProjection3d;

import java.util.Comparator;

import javax.vecmath.Point3d;

/**
 * Generischer Comparator für gepickte Szenenobjekte.
 * Linienenden werden bevorzugt, danach entscheidet der
 * Picking-Vergleich (Distanz).
 */
class PickedSceneObjectComparator implements Comparator<PickedSceneObject>
{
    /**
     * Distance differences are multiplied by this before the int cast, which fixes the resolution
     * at 0.001 world units.
     */
    private final static double DISTANCE_SCALE = 1000.0;

    @Override
    public int compare( PickedSceneObject o1, PickedSceneObject o2 )
    {
        Point3d p1 = o1.getGeometryIntersectionPoint3d();
        Point3d p2 = o2.getGeometryIntersectionPoint3d();
        int rc = compareLineEnds( p1, p2 );
        if( rc == 0 )
            rc = compareDistanceToWorld( o1, o2 );
        return rc;
    }

    private int compareLineEnds( Point3d p1, Point3d p2 )
    {
        boolean e1 = isLineEnd( p1 );
        boolean e2 = isLineEnd( p2 );
        if( e1 && !e2 )
            return -1;
        else if( !e1 && e2 )
            return 1;
        else
            return 0;
    }

    private boolean isLineEnd( Point3d point3d )
    {
        return point3d instanceof OdaProjection3d && ((OdaProjection3d) point3d).isLineEnd();
    }

    private int compareDistanceToWorld( PickedSceneObject o1, PickedSceneObject o2 )
    {
        try
        {
            // The cast truncates toward zero, so 0.0104 against 0.0101 gives 0.3, which becomes 0
            // and counts as a tie. Any RuntimeException from distanceToWorld also counts the pair
            // as equal.
            return (int) ((o1.distanceToWorld() - o2.distanceToWorld()) * DISTANCE_SCALE);
        }
        catch( RuntimeException e )
        {
            return 0;
        }
    }
}
