/*
 * Orders 2D points by their distance from the reference point given to the constructor, nearer
 * first.
 */
package de.daldavik.infocable.geom.app.view.picking;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class Point2DDistanceComparator implements Comparator<Point2D>
{
    private final static double DISTANCE_SCALE = 1000.0;

    private final Point2D point2d;

    public Point2DDistanceComparator( Point2D p )
    {
        point2d = p;
    }

    @Override
    public int compare( Point2D o1, Point2D o2 )
    {
        // The difference is scaled by 1000 and truncated to int, so points less than 0.001 apart
        // in distance compare as equal.
        return (int) ((o1.distance( point2d ) - o2.distance( point2d )) * DISTANCE_SCALE);
    }
}
