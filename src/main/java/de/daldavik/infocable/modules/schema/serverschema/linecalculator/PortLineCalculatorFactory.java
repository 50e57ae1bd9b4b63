/*
 * Wires up the orthogonal port line calculator. One simple orthogonal path builder, given a
 * neighbour validator and a rectangle invalidator, and one horizontal-shortest target calculator
 * are shared by three calculators: the text-area-to-middle calculator, the port-node-to-middle
 * calculator, and the outer orthogonal calculator that holds the other two.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest.PortLineCalculatorFromTextAreaToMiddle;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest.PortLineCalculatorOrthogonal;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest.PortLineCalculatorPathFromPortNodeToMiddle;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest.TargetCalculatorHorizontalShortest;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.RectangleInvalidatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.shortestpath.NeighbourValidator;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.PathBuilderOrthogonalSimple;

/**
 * Creates the port line calculators with the faktory pattern
 */
public class PortLineCalculatorFactory {
    
    /**
     * Each call builds a new set of objects, so calculators returned by separate calls share no
     * state.
     */
    public static  PortLineCalculator createCalculatorShortestPathOrthogonal(){
        /*Builds an orthogonal path*/
        NeighbourValidator neighbourValidator = new NeighbourValidator<>(false,null);
        PathBuilderOrthogonalSimple pathBuilderOrthogonalSimple = new PathBuilderOrthogonalSimple<>();
        pathBuilderOrthogonalSimple.setValdidator(neighbourValidator);
        /*Invalidates the textAreas for the path*/
        RectangleInvalidatorImpl invalidator = new RectangleInvalidatorImpl();
        pathBuilderOrthogonalSimple.setInvalidator(invalidator);
        PortLineCalculatorFromTextAreaToMiddle firstPartCalculator = new PortLineCalculatorFromTextAreaToMiddle();
        /*calculates the target within the nearest textArea*/
        TargetCalculatorHorizontalShortest targetCalculator = new TargetCalculatorHorizontalShortest();
        firstPartCalculator.setTargetCalculator(targetCalculator);
        firstPartCalculator.setPathBuilder(pathBuilderOrthogonalSimple);
        //assembling the path.
        PortLineCalculatorOrthogonal portLineCalculator = new PortLineCalculatorOrthogonal();
        // The outer calculator gets the same target calculator and path builder as its first part,
        // so any state the builder keeps is seen by all three calculators.
        portLineCalculator.setPortLineCalculatorFromTextAreaToMiddle(firstPartCalculator);
        portLineCalculator.setTargetCalculator(targetCalculator);
        portLineCalculator.setPathBuilder(pathBuilderOrthogonalSimple);
        PortLineCalculatorPathFromPortNodeToMiddle secondPartCalculator = new PortLineCalculatorPathFromPortNodeToMiddle();
        secondPartCalculator.setPathBuilder(pathBuilderOrthogonalSimple);
        portLineCalculator.setPortLineCalculatorPathFromPortNodeToMiddle(secondPartCalculator);
        
        return portLineCalculator;
        
    }
    
}
