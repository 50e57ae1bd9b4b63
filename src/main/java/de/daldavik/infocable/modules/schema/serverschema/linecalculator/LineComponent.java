/*
 * A grid cell on a line path that records whether a vertical and/or a horizontal segment passes
 * through it. It wraps a GridComponent through its parent class, and getCoordinate exposes that
 * cell's (i, j), which CoordinateUtil.getCoordinates uses to turn a path into coordinates.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.GridComponent;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.PathComponent;

public class LineComponent extends PathComponent  {
    
    /**
     * Both flags start false; a cell crossed in both directions has both set.
     */
    private boolean hasVerticalLine;
    private boolean hasHorizontalLine;
    
    public LineComponent(GridComponent gridComponent) {
        super(gridComponent);
    }
    
    public LineComponent(int i, int j) {
        super(i, j);
    }

    public LineComponent(Coordinate coordinate) {
        super(coordinate);
    }
    

    @Override
    public LineComponent create(GridComponent gridComponent) {
       return new LineComponent(gridComponent);
    }

    public boolean hasVerticalLine() {
        return hasVerticalLine;
    }

    @Override
    public void setHasVerticalLine(boolean hasVerticalLine) {
        this.hasVerticalLine = hasVerticalLine;
    }

    public boolean hasHorizontalLine() {
        return hasHorizontalLine;
    }

    @Override
    public void setHasHorizontalLine(boolean hasHorizontalLine) {
        this.hasHorizontalLine = hasHorizontalLine;
    }
    
    public Coordinate getCoordinate() {
        return gridComponent.getCoordinate();
    }

}
