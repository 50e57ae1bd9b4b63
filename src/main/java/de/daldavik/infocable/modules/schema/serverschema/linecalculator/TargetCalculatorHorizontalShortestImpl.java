/*
 * Chooses whether a port's line should reach a text area at its left edge or its right edge. A
 * side is valid only if its edge lies inside the component bounds and the spaces between text
 * areas leave room there. The right side also needs enough free spaces for the port nodes still to
 * be assigned. If both sides are valid, the edge nearer the port's middle wins; if only one is
 * valid, that side is chosen; otherwise the result is NONE.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest.SpacesBetweenTextAreas;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

//target point for the whole port.
//Targetpoint for the textarea has to be universal ?? for veridal and horizontal
public class TargetCalculatorHorizontalShortestImpl  {
    
    /**
     * Overwritten on each bestValidTargetIsOntheleft call and read by isEnoughSpaceLeftOnRight, so
     * concurrent calls on one instance would share it.
     */
    SchemeGroupConstants constants;
    
    /**
     * Calculates the nearest target for the line for portAreas on the left side
     */
    public BestValidTarget bestValidTargetIsOntheleft(J2DServerPortNode portNode, J2DRectangleServerSchema rectangle ,SpacesBetweenTextAreas spacesBetweenTextarea,
            int numberOfPortNodesToAssign ,ServerSchemeComponent component, SchemeGroupConstants constants ){
        // Must be stored before the right-side check, which reads this field.
        this.constants = constants;
        boolean leftTargetIsValid = leftTargetIsValid( rectangle ,component,spacesBetweenTextarea);
        boolean rightTargetIsValid = rightTargetIsValid(rectangle ,component, spacesBetweenTextarea, numberOfPortNodesToAssign );
        /*check for shortest path*/
        if(leftTargetIsValid && rightTargetIsValid){
            return calculateNearestTarget(portNode , rectangle );
        }else if(leftTargetIsValid){
            return BestValidTarget.LEFT;
        }else if(rightTargetIsValid){
            return BestValidTarget.RIGHT;
        }
        return BestValidTarget.NONE;
    }
    
    //Valid if junctionPiont is left of textarea and enough space left
    private boolean leftTargetIsValid(J2DRectangleServerSchema rectangle ,ServerSchemeComponent<J2DServerPortNode> component , 
            SpacesBetweenTextAreas spacesBetweenTextarea) {
        boolean leftTargetIsInBounds = leftTargetIsInComponentBounds(rectangle , component);
        boolean enoughSpaceOnLeft = spacesBetweenTextarea.checkIfEnougSpace(rectangle.getLocation().getX() , component);
        return leftTargetIsInBounds && enoughSpaceOnLeft;
    }

    //Valid if junctionPoint is right of textarea and enough space left and right
    private boolean rightTargetIsValid(J2DRectangleServerSchema rectangle , ServerSchemeComponent<J2DServerPortNode> component, 
            SpacesBetweenTextAreas spacesBetweenTextarea ,  int numberOfPortNodesToAssign ){
        boolean rightTargetIsInBounds = rightTargetIsInComponentBounds(rectangle ,component);
        // Adding 0.001 places the probe just past the right edge rather than on the boundary.
        boolean enoughSpaceOnRight = spacesBetweenTextarea.checkIfEnougSpace(rectangle.getLocation().getX() + rectangle.getRectangle().getWidth() + 0.001, component);
        boolean enoughSpacesLeftOnRight = isEnoughSpaceLeftOnRight( rectangle, spacesBetweenTextarea, numberOfPortNodesToAssign , component);
        return rightTargetIsInBounds && enoughSpaceOnRight && enoughSpacesLeftOnRight;
    }
    
    private BestValidTarget calculateNearestTarget(J2DServerPortNode portNode ,J2DRectangleServerSchema rectangle) {
        // Example: a rectangle at x 100 with width 40 has its middle at 120; a port middle at x
        // 115 gives LEFT, and one at 120 or more gives RIGHT.
        if(portNode.getMiddlePoint().getX() < rectangle.getLocation().getX() + (rectangle.getRectangle().getWidth() * (1.0D/2.0D))){
            return BestValidTarget.LEFT;
        }else{
            return BestValidTarget.RIGHT;
        }
    }

    // uses 0.001 correction for being on the right side
    private boolean isEnoughSpaceLeftOnRight(J2DRectangleServerSchema rectangle, SpacesBetweenTextAreas spacesBetweenTextarea, 
    int numberOfPortNodesToAssign ,ServerSchemeComponent component) {
        // Finds the right edge from the constant text area width, not this rectangle's width.
        // Example: 2 free spaces with 3 port nodes left to assign makes the right side invalid.
        int countRightLeft = spacesBetweenTextarea.countLeftSpaceOnRight(rectangle.getLocation().getX() + constants.getTextAreaWidth() + 0.001, component);
        boolean enougSpacesLeftOnRight = true;
        if (countRightLeft < numberOfPortNodesToAssign) { //because of competition between different textareas for a path , a crossing of a textarea should be avoided
            enougSpacesLeftOnRight = false;
        }
        return enougSpacesLeftOnRight;
    }
    
    private boolean leftTargetIsInComponentBounds(J2DRectangleServerSchema rectangle , ServerSchemeComponent<J2DServerPortNode> component){
        // Example: with the component at x 0 and the rectangle at x 0, -0.001 < 0 holds, so a
        // rectangle touching the left bound is invalid.
        if((rectangle.getLocation().getX() - 0.001) < component.getBoundsOfComponent().getX()){
            return false;
        }else{
            return true;
        }
    }
    
    private boolean rightTargetIsInComponentBounds(J2DRectangleServerSchema rectangle , ServerSchemeComponent<J2DServerPortNode> component){
        // A right edge that lies within 0.001 of the component's right bound, or beyond it, is
        // invalid.
        if(((rectangle.getLocation().getX() + rectangle.getRectangle().getWidth() ) + 0.001) >= 
                ((component.getBoundsOfComponent().getX() + component.getBoundsOfComponent().getWidth()))){
            return false;
        }else{
            return true;
        }
    }
    
}
