/*
 * Places the middle point of a server component's port area from how its occupied port nodes are
 * spread over four quadrants, then keeps it inside the component's bounds. calculateMiddlePoint is
 * the entry point: calculateCounter first loads the per-quadrant counts into fields, and the x/y
 * and min/max helpers read those fields afterwards. The x position follows the share of ports on
 * the left and the y position follows the share of ports in the lower areas. Range checks then
 * pull the point back inside the component and at least high enough to leave room for the lower
 * text areas. If that room cannot fit, NoValidServerSchemeFoundException is thrown.
 */
package de.daldavik.infocable.modules.schema.serverschema.splittingposition;

import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.NoValidServerSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class MiddlePointCalculatorPortArea {

    /**
     * Quadrant counts written by calculateCounter; they are not reset when a component has no
     * occupied ports, so they can hold values from an earlier call.
     */
    private int countLeftUpper;
    private int countLeftLower;
    private int countRightLower;
    private int countRightUpper;
    private int countOccupiedNodes;

    /**
     * Stores the proportional point on the component and returns what the component reports as its
     * view middle point after that update.
     */
    public Point2D calculateMiddlePoint(ServerSchemeComponent serverSchemeComponent) throws NoValidServerSchemeFoundException {
        Point2D middlePointProportional = calculateMiddlePointProportional(serverSchemeComponent);
        serverSchemeComponent.setMiddlePoint(middlePointProportional);
        return serverSchemeComponent.getMiddlePointOfView();
    }

    private Point2D calculateMiddlePointProportional(ServerSchemeComponent serverSchemeComponent) throws NoValidServerSchemeFoundException {
        // With no occupied ports the counters are never filled, and the point is simply the centre
        // of the bounds.
        if (serverSchemeComponent.getNumberOfOccupiedPortNodes() == 0) {
            return calculateForZeroOccupiedPorts(serverSchemeComponent);
        }
        // Must run before the helpers below, because they all divide by or sum the counter fields.
        calculateCounter(serverSchemeComponent);
        Rectangle2D boundOfComponent = serverSchemeComponent.getBoundsOfComponent();
        Dimension sizeOfPortArea = serverSchemeComponent.getSizeOfPortArea();
        double xMiddleProportional = calculateXOfMiddlePoint(boundOfComponent, serverSchemeComponent.getBoundOfPortArea());
        double yMiddleProportional = calculateYOfMiddlePoint(boundOfComponent);
        // A port area sticking out on the right is moved so that its right edge sits on the
        // component's right edge.
        if (!portAreaIsInRightBound(xMiddleProportional, sizeOfPortArea, boundOfComponent)) {
            xMiddleProportional = calculateMaximalHorizontal(serverSchemeComponent);
        }
        // True here means the area plus the minimum bound spacing would pass the bottom edge, so y
        // is moved up to the lowest allowed value.
        if (portAreaIsInBoundsVertical(yMiddleProportional, boundOfComponent, sizeOfPortArea)) {
            yMiddleProportional = calculateMaximalVertical(boundOfComponent, sizeOfPortArea);
        }
        // Checked after the right-edge move, so a port area wider than the component ends up
        // left-aligned with the bounds.
        if (portAreaIsInLeftBound(xMiddleProportional, sizeOfPortArea, boundOfComponent)) {
            xMiddleProportional = boundOfComponent.getX() + sizeOfPortArea.getWidth() * 1 / 2;
        }

        double minY = calculateMinY(serverSchemeComponent);
        double maxY = calculateMaxY(serverSchemeComponent);
        // maxY is only used for this check, and the point is not clamped to it. If neither fits,
        // there is no valid layout.
        if (maxY < minY) throw new NoValidServerSchemeFoundException(null);
        if (yMiddleProportional < minY) {
            yMiddleProportional = minY;
        }


        return new Point2D.Double(xMiddleProportional, yMiddleProportional);
    }

    /**
     * Lowest allowed y: the rows of text areas needed for the lower ports, plus half the port
     * area, plus the spacing below. Example: with 5 lower ports and 2 areas per row, 5 % 2 != 0,
     * so 5/2+1 = 3 rows, and 3 rows of (text height + vertical spacing - 1) are added to the
     * bound's y.
     */
    private double calculateMinY(ServerSchemeComponent serverSchemeComponent) {
        int numberOfOccupiedNodesInLowerAreas = countLeftLower + countRightLower;
        int numberOfTextAreasPerColumn = calculateNumberOfAreasPerColumn(serverSchemeComponent);
        // Avoids dividing by zero when not even one text area fits the width; minY is then 0.
        if (numberOfTextAreasPerColumn == 0) return 0;
        int minimalNumberOfColumn = 0;
        if (numberOfOccupiedNodesInLowerAreas % numberOfTextAreasPerColumn == 0) {
            minimalNumberOfColumn = numberOfOccupiedNodesInLowerAreas / numberOfTextAreasPerColumn;
        } else {
            minimalNumberOfColumn = numberOfOccupiedNodesInLowerAreas / numberOfTextAreasPerColumn + 1;
        }
        double minY = serverSchemeComponent.getConstants().getTextAreaHeight() * minimalNumberOfColumn + (serverSchemeComponent.getConstants().getVerticalSpaceBetweenTextareas() - 1.0) * minimalNumberOfColumn;
        minY += serverSchemeComponent.getBoundsOfComponent().getY();
        minY += serverSchemeComponent.getHeightOfPortArea() * 1.0 / 2.0;
        minY += calculateMinSpaceBelow(serverSchemeComponent);
        return minY;
    }

    /**
     * Mirror of calculateMinY, measured down from the bottom edge using the upper ports. Returning
     * 0 when no area fits together with minY's 0 means the check in the caller cannot throw in
     * that case.
     */
    private double calculateMaxY(ServerSchemeComponent serverSchemeComponent) {
        int numberOfOccupiedNodesInUpperAreas = countLeftUpper + countRightUpper;
        int numberOfTextAreasPerColumn = calculateNumberOfAreasPerColumn(serverSchemeComponent);
        if (numberOfTextAreasPerColumn == 0) return 0;
        int minimalNumberOfColumn = 0;
        if (numberOfOccupiedNodesInUpperAreas % numberOfTextAreasPerColumn == 0) {
            minimalNumberOfColumn = numberOfOccupiedNodesInUpperAreas / numberOfTextAreasPerColumn;
        } else {
            minimalNumberOfColumn = numberOfOccupiedNodesInUpperAreas / numberOfTextAreasPerColumn + 1;
        }
        double maxY = serverSchemeComponent.getBoundsOfComponent().getY() + serverSchemeComponent.getBoundsOfComponent().getHeight();
        maxY -= serverSchemeComponent.getConstants().getTextAreaHeight() * minimalNumberOfColumn;
        maxY -= (serverSchemeComponent.getConstants().getVerticalSpaceBetweenTextareas() - 1.0) * minimalNumberOfColumn;
        maxY -= serverSchemeComponent.getHeightOfPortArea() * 1.0 / 2.0;
        maxY -= calculateMinSpaceAbove(serverSchemeComponent);
        return maxY;
    }

    private double calculateMinSpaceBelow(ServerSchemeComponent serverSchemeComponent) {

        MininmalNumberOfSpaceBetweenPortAreaAndTextArea calculator = new MininmalNumberOfSpaceBetweenPortAreaAndTextArea();
        return calculator.calculateMinSpaceBelow(serverSchemeComponent);
    }

    private double calculateMinSpaceAbove(ServerSchemeComponent serverSchemeComponent) {
        MininmalNumberOfSpaceBetweenPortAreaAndTextArea calculator = new MininmalNumberOfSpaceBetweenPortAreaAndTextArea();
        return calculator.calculateMinSpaceAbove(serverSchemeComponent);
    }

    /**
     * Counts how many text areas with spacing fit across the width, with the cast truncating.
     * Example: width 200, area 50, spacing 10 gives (200-10)/60 = 3.16, so 3.
     */
    private int calculateNumberOfAreasPerColumn(ServerSchemeComponent serverSchemeComponent) {
        double widthOfTextArea = serverSchemeComponent.getConstants().getTextAreaWidth();
        double spaceBetweenTextAreas = serverSchemeComponent.getConstants().getHorizonalSpaceBetweenTextareas();
        double componentWidth = serverSchemeComponent.getBoundsOfComponent().getWidth();
        int numberOfColumns = (int) ((componentWidth - spaceBetweenTextAreas) / (widthOfTextArea + spaceBetweenTextAreas));
        return numberOfColumns;
    }

    private Point2D calculateForZeroOccupiedPorts(ServerSchemeComponent serverSchemeComponent) {
        Rectangle2D bound = serverSchemeComponent.getBoundsOfComponent();
        double x = bound.getX() + 0.5d * bound.getWidth();
        double y = bound.getY() + 0.5d * bound.getHeight();
        return new Point2D.Double(x, y);
    }

    /**
     * Compares the bottom of the port area plus MIN_SPACE_BETWEEN_PORTAREA_AND_BOUND with
     * bound.getY() + getHeight().
     */
    private boolean portAreaIsInBoundsVertical(double yMiddleProportional, Rectangle2D bound, Dimension sizeOfPortArea) {
        return (yMiddleProportional + sizeOfPortArea.getHeight() / 2 + ServerSchemeConstants.MIN_SPACE_BETWEEN_PORTAREA_AND_BOUND) > (bound.getY() + bound.getHeight());
    }

    /**
     * The y for which the check above is exactly at its limit.
     */
    private double calculateMaximalVertical(Rectangle2D bound, Dimension sizeOfPortArea) {
        return bound.getY() + bound.getHeight() - (sizeOfPortArea.getHeight() / 2 + ServerSchemeConstants.MIN_SPACE_BETWEEN_PORTAREA_AND_BOUND);

    }

    /**
     * Uses the component's own port-area width rather than the Dimension used in the check.
     */
    private double calculateMaximalHorizontal(ServerSchemeComponent serverSchemeComponent) {
        Rectangle2D boundOfComponent = serverSchemeComponent.getBoundsOfComponent();
        double widthOfPortArea = serverSchemeComponent.getWidthOfPortArea();
        double xMiddleProportional = boundOfComponent.getX() + boundOfComponent.getWidth() - widthOfPortArea / 2;
        return xMiddleProportional;
    }

    private static boolean portAreaIsInRightBound(double x, Dimension sizeOfPortArea, Rectangle2D boundOfView) {
        double left = x + sizeOfPortArea.getWidth() / 2;
        double right = boundOfView.getX() + boundOfView.getWidth();
        return left <= right;
    }

    //  The left end of the port area must be bigger than the left end of the bounds of the view
    // For calculating the left end of the port area take the proportional x and calculate the left end of the port area
    private static boolean portAreaIsInLeftBound(double xMiddle, Dimension sizeOfPortArea, Rectangle2D boundOfView) {
        double leftLocationOfPortArea = xMiddle - sizeOfPortArea.getWidth() * 1 / 2;
        return leftLocationOfPortArea < boundOfView.getX();
    }

    /**
     * Share of occupied ports in the lower areas times the height, measured from the bound's y.
     * Example: y 0, height 100, 1 of 4 ports lower gives 25.
     */
    private double calculateYOfMiddlePoint(Rectangle2D bound) {
        double heightLower = bound.getHeight() * (countLeftLower + countRightLower) / countOccupiedNodes;
        return bound.getY() + heightLower;
    }

    /**
     * Share of left-side ports is clamped to [factor, 1 - factor], then scaled over the width left
     * after removing the port area, plus half the port width. Example: x 0, width 200, port width
     * 40, 3 of 4 ports on the left gives 0.75 (if within the clamp): 160 * 0.75 + 20 = 140.
     */
    private double calculateXOfMiddlePoint(Rectangle2D bound,
                                           Rectangle2D boundOfPortArea) {
        double propotionalMin = ServerSchemeConstants.PROPOPTIONAL_FACTOR_PORTAREA_PLACEMENT;
        double width = bound.getWidth() - boundOfPortArea.getWidth();
        double propotionalValue = (double) (countLeftLower + countLeftUpper) / countOccupiedNodes;
        if (propotionalValue < propotionalMin) propotionalValue = propotionalMin;
        if (propotionalValue > (1 - propotionalMin)) propotionalValue = 1 - propotionalMin;
        double widthLeft = width * (propotionalValue);
        return bound.getX() + widthLeft + boundOfPortArea.getWidth() * 1 / 2;
    }

    /**
     * countOccupiedNodes is the sum of the four quadrant queries, not
     * getNumberOfOccupiedPortNodes, so the two can differ.
     */
    private void calculateCounter(ServerSchemeComponent serverSchemeComponent) {
        countLeftUpper = serverSchemeComponent.numberOfPortsInLeftUpperArea();
        countLeftLower = serverSchemeComponent.numberOfPortsInLeftLowerArea();
        countRightLower = serverSchemeComponent.numberOfPortsInRightLowerArea();
        countRightUpper = serverSchemeComponent.numberOfPortsInRightUpperArea();
        countOccupiedNodes = countLeftLower + countLeftUpper + countRightLower + countRightUpper;
    }


}
