package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * The points of a port line in drawing order. getPoints hands out the list itself, so changes to
 * it change the path.
 */
public class Path {

    private final ArrayList<Point2D.Double> points;

    public Path() {
        // Starts empty, with room for two points.
        this(new ArrayList<>(2));
    }

    public Path(ArrayList<Point2D.Double> points) {
        // The list is kept, not copied, so the caller and the path share it.
        this.points = points;
    }

    public ArrayList<Point2D.Double> getPoints() {
        return points;
    }

    public void addPoint(int index, Point2D.Double point) {
        // Inserts before the point now at index; index must lie between 0 and size(), else the
        // list throws.
        points.add(index, point);
    }

    public void addPointToEndOfPath(Point2D.Double point) {
        points.add(point);
    }

    public int size() {
        return points.size();
    }
}
