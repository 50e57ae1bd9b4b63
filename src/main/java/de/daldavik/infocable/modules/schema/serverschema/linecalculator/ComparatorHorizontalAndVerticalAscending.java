/*
 * Orders points by ascending x and, where x is equal, by ascending y, so a sorted list runs left
 * to right and, within one x, by rising y.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class ComparatorHorizontalAndVerticalAscending implements Comparator<Point2D>{
    @Override
    public int compare(Point2D t1, Point2D t2) {
        if(t1.getX() == t2.getX()){
            return Double.compare(t1.getY(), t2.getY());
        }
        return Double.compare(t1.getX(), t2.getX());
    }
}
