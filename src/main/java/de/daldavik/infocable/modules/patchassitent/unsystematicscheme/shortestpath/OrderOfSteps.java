/*
 * Supplies two neighbour orders for GridShortestPathCalculator.setSteps, vertical moves first or
 * horizontal moves first; each call builds a new array.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

public class OrderOfSteps {

    public static Step[] getVerticalFirst(){
        Step[] steps = new Step[]{Step.DOWN, Step.UP, Step.LEFT, Step.RIGHT};
        return steps;
    }

    public static Step[] getHorizontalFirst(){
        Step[] steps = new Step[]{Step.LEFT, Step.RIGHT, Step.UP, Step.DOWN};
        return steps;
    }
}
