/*
 * Holds up to three split points of an area plus an optional port count per area, which any of
 * them may leave null. The getters and setters named "Position" read and write the fields named
 * "Point".
 */
package de.daldavik.infocable.modules.schema.serverschema.splittingposition;

import java.awt.geom.Point2D;

/** ----------------------------------------------------------------------------
 * Points where an area will be separated
 * ----------------------------------------------------------------------------
 *
 */
public class AreaPartitionPoints {
    
    private Point2D lowerPoint;
    private Point2D middlePoint;
    private Point2D upperPoint;
    /**
     * This field has package access, so code in this package can set it without the setter.
     */
    NumberOfPortsPerArea count;

    /**
     * This constructor leaves count null.
     */
    public AreaPartitionPoints(Point2D lowerPosition, Point2D middlePosition, Point2D upperPosition) {
        this.lowerPoint = lowerPosition;
        this.middlePoint = middlePosition;
        this.upperPoint = upperPosition;
    }
    
    public AreaPartitionPoints(Point2D lowerPosition, Point2D middlePosition, Point2D upperPosition, NumberOfPortsPerArea count) {
        this.lowerPoint = lowerPosition;
        this.middlePoint = middlePosition;
        this.upperPoint = upperPosition;
        this.count = count;
    }

    public Point2D getLowerPosition() {
        return lowerPoint;
    }

    public Point2D getMiddlePosition() {
        return middlePoint;
    }

    public Point2D getUpperPosition() {
        return upperPoint;
    }

    public void setLowerPosition(Point2D lowerPosition) {
        this.lowerPoint = lowerPosition;
    }

    public void setMiddlePosition(Point2D middlePosition) {
        this.middlePoint = middlePosition;
    }

    public void setUpperPosition(Point2D upperPosition) {
        this.upperPoint = upperPosition;
    }

    public NumberOfPortsPerArea getCount() {
        return count;
    }

    public void setCount(NumberOfPortsPerArea count) {
        this.count = count;
    }

}
