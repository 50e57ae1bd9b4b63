/*
 * Maps drawing points to grid cell indices and gathers the cells of a path. A point's offset from
 * the component's location is divided by a fixed cell size of 7.0 on both axes, giving row i from
 * y and column j from x, and each quotient is cast to an int.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

public class CoordinateUtil {
    
    public static Coordinate calculateCoordinateFromPoint(Point2D actualPoint, Point2D locationOfComponent  ){
        int i = calculateIFromY(actualPoint.getY(), locationOfComponent.getY());
        int j = calculateJFromX(actualPoint.getX(), locationOfComponent.getX());
        return new Coordinate(i,j);
    }
    
    public static int calculateIFromY(double y, double locationOfComponentY){
        double height = 7.0; 
        // Example: y 30 with location y 9 gives 21/7 = 3. The cast truncates toward zero, so any
        // offset from -6.99 to 6.99 lands in cell 0.
        return (int) ((y - locationOfComponentY)/height);
    }
    
    public static int calculateJFromX(double x, double locationOfComponentX){
        double width = 7.0;
        return (int) ((x - locationOfComponentX)/width);
    }
    
    public static double calculateXFromJ(int j){
        return 0.0D;
    }
    
    public static List<Coordinate> getCoordinates(List<LineComponent> pathComponents){
        List<Coordinate> coordinates = new LinkedList<>();
        // Keeps the order of pathComponents and adds one coordinate per component, duplicates
        // included.
        pathComponents.forEach((p)-> {
            coordinates.add(p.getCoordinate());
        });
        return coordinates;
    }

}
