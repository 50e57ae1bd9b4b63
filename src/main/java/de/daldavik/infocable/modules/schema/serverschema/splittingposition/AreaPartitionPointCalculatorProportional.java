/*
 * Splits a bound into areas whose sizes follow the port counts of a server scheme component.
 * calculatePoints first stores the four area counts in fields. It then computes the upper point
 * from them, and finally the lower point from the upper one. Widths and heights are rounded to
 * whole text-area multiples from the constants, so the split lines fall between text areas.
 */
package de.daldavik.infocable.modules.schema.serverschema.splittingposition;

import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class AreaPartitionPointCalculatorProportional implements AreaPartitionPointCalculator<J2DServerPortNodeImpl> {
    
    /**
     * These counts are state shared between calls. If calculateUpperPoint or calculateLowerPoint
     * is called directly, it uses the counts from the last calculatePoints call, or 0 before any
     * call.
     */
    private int countLeftUpper;
    private int countLeftLower;
    private int countRightLower;
    private int countRightUpper;

    /**
     * the sum of the numbers of ports in the four areas
     */
    private int countOccupiedNodes;
    
    private SchemeGroupConstants constants;

    public AreaPartitionPointCalculatorProportional(SchemeGroupConstants constants) {
        this.constants = constants;
    }

    @Override
    public AreaPartitionPoints calculatePoints(ServerSchemeComponent serverSchemeComponent, Rectangle2D bound) {
        // The counters must be filled before the two point calculations read them.
        calculateCounter(serverSchemeComponent);
        Point2D upper = calculateUpperPoint(bound);
        Point2D lower = calculateLowerPoint(bound, upper);
        // Only the lower and upper points are set; the middle point and the count stay null.
        return new AreaPartitionPoints(lower, null, upper, null);
    }

    /**
     * Calculates the number of ports in each of the four areas.
     * @param serverSchemeComponent
     */
    private void calculateCounter(ServerSchemeComponent serverSchemeComponent) {
        countLeftUpper = serverSchemeComponent.numberOfPortsInLeftUpperArea();
        countLeftLower = serverSchemeComponent.numberOfPortsInLeftLowerArea();
        countRightLower = serverSchemeComponent.numberOfPortsInRightLowerArea();
        countRightUpper = serverSchemeComponent.numberOfPortsInRightUpperArea();
        countOccupiedNodes = countLeftLower + countLeftUpper + countRightLower + countRightUpper;
    }

    /** ------------------------------------------------------------------------
     * Calculates the lower partition point.
     * -------------------------------------------------------------------------
     */
    @Override
    public Point2D calculateLowerPoint(Rectangle2D bound, Point2D upper) {
        // Example: width 400 with 3 left-lower and 1 right-lower ports gives 300. With a text-area
        // step of 110, that rounds to 330. If both counts are 0, the result is NaN, and the
        // rounding then returns a single step.
        double lowerWidthLeft = bound.getWidth() * countLeftLower / (countLeftLower + countRightLower);
        lowerWidthLeft = roundToTextAreaMultiple(lowerWidthLeft, bound);
        double xLeft = bound.getX() + lowerWidthLeft;
        // The lower point shares the upper point's y; only its x differs.
        return new Point2D.Double(xLeft, upper.getY());
    }

    /** ------------------------------------------------------------------------
     * Calculates the upper partition point.
     * -------------------------------------------------------------------------
     */
    @Override
    public Point2D calculateUpperPoint(Rectangle2D bound) {
        // width
        double width = bound.getWidth();
        double upperWidthLeft = width * countLeftUpper / (countLeftUpper + countRightUpper);
        upperWidthLeft = roundToTextAreaMultiple(upperWidthLeft, bound);
        double xRight = bound.getX() + upperWidthLeft;
        // height
        double heightLower = bound.getHeight() * (countLeftLower + countRightLower) / countOccupiedNodes;
        heightLower = roundToTextAreaMultipleVertical(heightLower, bound);
        double yMiddle = bound.getY() + heightLower;
        return new Point2D.Double(xRight, yMiddle);
    }
    
    private double roundToTextAreaMultipleVertical(double height, Rectangle2D bound) {
        double sizeTextArea = ServerSchemeConstants.TEXTAREA_HEIGHT + constants.getVerticalSpaceBetweenTextareas();
        // This rounds to the nearest count of text areas, with exactly .5 rounding down. It forces
        // at least one area, then drops areas while the total exceeds the bound's bottom
        // coordinate y + height, not its height alone.
        int numOfTextAreas = (int)(height / sizeTextArea);
        if ((height / sizeTextArea - numOfTextAreas) > 0.5) {
            numOfTextAreas++;
        }
        if (numOfTextAreas == 0) {
            numOfTextAreas = 1;
        }
        while (sizeTextArea * numOfTextAreas > bound.getY() + bound.getHeight()) {
            numOfTextAreas--;
        }
        return sizeTextArea * numOfTextAreas;
            
    }
    
    private double roundToTextAreaMultiple(double width, Rectangle2D bound) {
        // A width above the bound's width returns the bound's width unrounded.
        if (width > bound.getWidth()) {
            return bound.getWidth();
        }
        double sizeTextArea = constants.getTextAreaWidth() + constants.getHorizonalSpaceBetweenTextareas();
        int numOfTextAreas = (int)(width / sizeTextArea);
        if ((width / sizeTextArea - numOfTextAreas) > 0.5) {
            numOfTextAreas++;
        }
        if (numOfTextAreas == 0) {
            numOfTextAreas = 1;
        }
        // This shrinks the width until it fits inside the bound's width, down to 0 if even one
        // step is too wide.
        while (sizeTextArea * numOfTextAreas > bound.getWidth()) {
            numOfTextAreas--;
        }
        return sizeTextArea * numOfTextAreas;
            
    }

    /**
     * Replaces the constants that later rounding reads.
     */
    public void setConstants(SchemeGroupConstants constants) {
        this.constants = constants;
    }
    
}
