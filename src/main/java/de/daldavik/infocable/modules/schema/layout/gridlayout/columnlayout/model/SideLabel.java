/*
 * Edge label built from a left and a right label plus a START, END or START_END position. Each
 * reset and coordinate change is forwarded to both labels, and getBounds and the size getters
 * combine them, so neither label may be null. The position is only stored and read; it plays no
 * part in the geometry.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model;

import de.daldavik.cafm.math.graph.LGraph;

import java.awt.geom.Rectangle2D;

public class SideLabel implements LGraph.LEdgeLabel {

    public enum LabelPosition {

        START, END, START_END;

        /**
         * START and END swap, and START_END maps to itself.
         */
        public LabelPosition getOpposite() {
            return this.equals(START) ? END : this.equals(END) ? START : START_END;
        }
    }

    private LabelPosition position;
    private LGraph.LEdgeLabel leftLabel;
    private LGraph.LEdgeLabel rightLabel;

    /**
     * Toggled by switchDimension. When false, widths add and heights take the larger value; when
     * true, heights add and widths take the larger value.
     */
    private boolean horizontal = false;

    public SideLabel(LabelPosition position, LGraph.LEdgeLabel leftLabel, LGraph.LEdgeLabel rightLabel) {
        this.position = position;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    public LGraph.LEdgeLabel getLeftLabel() {
        return leftLabel;
    }

    public LGraph.LEdgeLabel getRightLabel() {
        return rightLabel;
    }

    public void setLeftLabel(LGraph.LEdgeLabel leftLabel) {
        this.leftLabel = leftLabel;
    }

    public void setRightLabel(LGraph.LEdgeLabel rightLabel) {
        this.rightLabel = rightLabel;
    }

    public LabelPosition getLabelPosition() {
        return position;
    }

    public void setLabelPosition(LabelPosition side) {
        this.position = side;
    }

    @Override
    public void reset() {
        leftLabel.reset();
        rightLabel.reset();
    }

    @Override
    public void switchDimension() {
        horizontal = !horizontal;
        leftLabel.switchDimension();
        rightLabel.switchDimension();
    }

    @Override
    public void shiftCoordinates(double xShift, double yShift) {
        leftLabel.shiftCoordinates(xShift, yShift);
        rightLabel.shiftCoordinates(xShift, yShift);
    }

    @Override
    public void scaleCoordinates(double xScale, double yScale) {
        leftLabel.scaleCoordinates(xScale, yScale);
        rightLabel.scaleCoordinates(xScale, yScale);
    }

    @Override
    public void switchCoordinates() {
        leftLabel.switchCoordinates();
        rightLabel.switchCoordinates();
    }

    /**
     * A null bounds on either side is skipped; when both exist, the union is written into the left
     * bounds object.
     */
    @Override
    public Rectangle2D getBounds(boolean centered) {
        Rectangle2D leftBounds = leftLabel.getBounds(centered);
        Rectangle2D rightBounds = rightLabel.getBounds(centered);
        Rectangle2D bounds = leftBounds;
        if (rightBounds != null) {
            if (bounds != null) {
                Rectangle2D.union(rightBounds, bounds, bounds);
            } else {
                bounds = rightBounds;
            }
        }
        return bounds;
    }

    /**
     * Example: left 3 wide and 1 high, right 2 wide and 4 high give width 5 and height 4; after
     * one switchDimension they give height 5 and width 3.
     */
    public double getHeight() {
        if (this.horizontal) {
            return leftLabel.getHeight() + rightLabel.getHeight();
        }
        return Math.max(leftLabel.getHeight(), rightLabel.getHeight());
    }

    public double getWidth() {
        if (this.horizontal) {
            return Math.max(leftLabel.getWidth(), rightLabel.getWidth());
        }
        return leftLabel.getWidth() + rightLabel.getWidth();
    }

}
