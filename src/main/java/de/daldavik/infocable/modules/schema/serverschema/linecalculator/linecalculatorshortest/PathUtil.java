package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.LineComponent;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Utillity - Algorithmen für einen abgespeicherten Pfad
 */
public class PathUtil {
    public static ArrayList<Point2D.Double> rectanglesToPoints(List<LineComponent> path, J2DRectangleServerSchema[][] rectangles) {
        ArrayList<Point2D.Double> pathPoints = new ArrayList<Point2D.Double>(2);

        for (LineComponent lineComponent : path) {
            // One point per path component, in path order; an empty path gives an empty list.
            pathPoints.add(getPoint(lineComponent.getCoordinate(), rectangles));
        }
        return pathPoints;
    }

    public static Point2D.Double getPoint(Coordinate coordinate, J2DRectangleServerSchema[][] rectangles) {
        /**
         * Ein Rechteck hat den Punkt oben links. Dies verrutscht die Line.
         * Deswegen addieren wir es auf dem Punkt des Mittelpunktes.
         * Mittelpunkt = 3,5;
         */
        Point2D p = rectangles[coordinate.getI()][coordinate.getJ()].getLocation();
        // The grid rectangle's location is its top-left corner; adding 3.5 on both axes moves the
        // point to the centre, e.g. (10, 20) becomes (13.5, 23.5).
        double x = p.getX() + 3.5;
        double y = p.getY() + 3.5;

        return new Point2D.Double(x, y);
    }

}
