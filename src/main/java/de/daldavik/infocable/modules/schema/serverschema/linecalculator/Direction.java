/*
 * Names the four grid directions plus NONE and offers checks for axis and opposition. It also
 * derives the direction of travel between two view positions from their upper and left/lower
 * flags.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;

public enum Direction {
    LEFT, RIGHT, UP, DOWN, NONE;
    
    public static boolean isHorizontal(Direction direction){
        if( direction == LEFT || direction == RIGHT) return true;
        return false;
    }
    
    public static boolean isVertical(Direction direction){
        if( direction == UP || direction == DOWN) return true;
        return false;
    }
    
    /**
     * NONE is opposite to nothing, and no direction is opposite to itself.
     */
    public static boolean isOppositeDirection(Direction direction1, Direction direction2){
        /*horizontal*/
        if( direction1 == LEFT && direction2 == RIGHT)  return true; 
        if( direction1 == RIGHT && direction2 == LEFT) return true;
        /*vertical*/
        if( direction1 == UP && direction2 == DOWN)  return true;
        if( direction1 == DOWN && direction2 == UP) return true;
        return false;
    }
    
    /**
     * The move is horizontal when both positions give the same isUpper result; a left start then
     * goes RIGHT and any other start LEFT. Otherwise a lower start goes UP and any other DOWN.
     * Example: upper-left to upper-right gives RIGHT.
     */
    public static Direction calculateDirection(PositionInView position1, PositionInView position2){
        //horizontal
        boolean directionIsHorizontal = PositionInView.isUpper(position1) == PositionInView.isUpper(position2);
        if(directionIsHorizontal){
            if(PositionInView.isLeft(position1)){
                return RIGHT;
            }
            return LEFT;
        }else{//vertical
            if(PositionInView.isLower(position1)){
                return UP;
            }
            return DOWN;
        }
    }
}
