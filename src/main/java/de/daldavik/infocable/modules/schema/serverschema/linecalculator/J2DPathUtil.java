/*
 * Helpers for the line calculators. joinPaths merges the two halves computed for each port node
 * into one group of paths. The other methods find a free y or x line beside a set of text areas;
 * the below, left and right variants are clamped one 7.0 cell away from the port area.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

public class J2DPathUtil {
    
    /**
     * Each node of the first map is looked up in the second, and a node missing there passes null
     * as the second half into joinPathes. Children are added in HashMap key order, which is
     * unspecified.
     */
    public static J2DGroup joinPaths(HashMap<J2DServerPortNodeImpl, J2DPath> firstPartOfPathes,HashMap<J2DServerPortNodeImpl, J2DPath> secondPartOfPathes ){
        J2DGroup pathes = new J2DGroup();
        for(J2DServerPortNodeImpl node : firstPartOfPathes.keySet()){
            J2DPath firstPart = firstPartOfPathes.get(node);
            J2DPath secondPart = secondPartOfPathes.get(node);
            J2DPath joinedPath = J2DPath.joinPathes(firstPart,secondPart);
            pathes.addChild(joinedPath);
        }
        return pathes;
    }
    
    //TODO smalest yCoordinate is in the highest level
    public static double calculateYCoordinateOfNearestTextAreaAbove( List<J2DServerPortNodeImpl> textAreasAbove ){
        // Takes the smallest y, which is the topmost text area since y grows downward. An empty
        // list throws NoSuchElementException.
        J2DServerPortNode node =  textAreasAbove.stream().min(Comparator.comparing(J2DServerPortNode::getYCoordinateOfTextArea)).orElseThrow(NoSuchElementException::new);
        return node.getYCoordinateOfTextArea();
    }
    
    //max of y coordinate => 0 is on top of the Drawing window
    public static double calculateYCoordinateOfNearestTextAreaBelow( List<J2DServerPortNodeImpl> textAreasBelow ,ServerSchemeComponent component){
        // Starts from the largest y, which is the lowest text area, moves to its bottom edge minus
        // one cell, and caps the result one cell above the port area's top. Example: y 100 with
        // text area height 21 gives 114; with the port area at y 110 the cap is 103, so 103 is
        // returned.
        J2DServerPortNode node =  textAreasBelow.stream().max(Comparator.comparing(J2DServerPortNode::getYCoordinateOfTextArea)).orElseThrow(NoSuchElementException::new);
        double yNearestBelow = node.getYCoordinateOfTextArea() + component.getConstants().getTextAreaHeight() - 7.0;
        if(yNearestBelow  >= component.getBoundsAroundPortArea().getY() - 7.0){
            yNearestBelow = component.getBoundsAroundPortArea().getY() - 7.0;
        }
        return yNearestBelow;
    }
    
    //TODO smalest xCoordinate is in the highest level
    public static double calculateXCoordinateOfNearestTextAreaLeft( List<J2DServerPortNodeImpl> textAreasLeft ,ServerSchemeComponent component){
        J2DServerPortNode node =  textAreasLeft.stream().min(Comparator.comparing(J2DServerPortNode::getXCoordinateOfTextArea)).orElseThrow(NoSuchElementException::new);
        // Takes the right edge of the leftmost text area plus one cell, less 0.001, capped one
        // cell left of the port area. Example: x 14 with width 35 gives 55.999; with the port area
        // at x 50 the cap is 43, so 43 is returned.
        double xNearestLeft = node.getXCoordinateOfTextArea() + component.getConstants().getTextAreaWidth() 
                + 7.0 - 0.001;
        if(xNearestLeft >= component.getBoundOfPortArea().getX() - 7.0){
            xNearestLeft = component.getBoundsForServerScheme().getBoundsOfPortArea().getX() - 7.0;
        }
        return xNearestLeft;
    }
    
    /**
     * Returns one cell left of the leftmost text area, kept at least one cell right of the port area's
     * right edge. An empty list throws.
     */
    public static double calculateXCoordinateOfNearestTextAreaRight( List<J2DServerPortNodeImpl> textAreasLeft ,ServerSchemeComponent component){
        J2DServerPortNode node =  textAreasLeft.stream().min(Comparator.comparing(J2DServerPortNode::getXCoordinateOfTextArea)).orElseThrow(NoSuchElementException::new);
        double xNearestRight = node.getXCoordinateOfTextArea() - 7.0;
        // Example: a leftmost text area at x 200 gives 193; a port area at x 100 with width 70
        // sets the floor at 177, so 193 stands.
        if(xNearestRight  <= component.getBoundsAroundPortArea().getX() + component.getBoundsAroundPortArea().getWidth() + 7.0){
            xNearestRight = component.getBoundsAroundPortArea().getX() + component.getBoundsAroundPortArea().getWidth() + 7.0;
        }
        return xNearestRight;
    }
    
}
