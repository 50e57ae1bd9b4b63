/*
 * Places the nodes of a layered graph on a grid and spaces its rows and columns apart. A
 * Brandes–Köpf alignment turns the converted layering into a horizontal value per node. createGrid
 * groups these values into columns and the layers into rows, and assignSize copies node widths and
 * heights onto the grid nodes. Rows are then pushed apart pairwise, starting from the last row,
 * until each gap reaches the vertical delta; GridCoordinateShifter does the same for columns on a
 * copy of a grid. The alignment restrictions live in one shared BrandesKoepf instance, so each
 * compute method sets the horizontal restriction before aligning.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout;

import de.daldavik.cafm.math.graph.algorithm.brandeskoepf.AlignmentAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.brandeskoepf.BrandesKoepf;
import de.daldavik.cafm.math.graph.algorithm.brandeskoepf.VerticalAlignment;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerConverter;
import de.daldavik.cafm.math.grid.Grid;
import de.daldavik.cafm.math.grid.GridLayer;
import de.daldavik.cafm.math.grid.GridNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayeredLayouter<T> {

    /**
     * Always a BrandesKoepf here; both setters cast to it, so assigning another AlignmentAlgorithm
     * would make them throw.
     */
    private AlignmentAlgorithm<T> horizontalAlignment;

    public LayeredLayouter(){
        horizontalAlignment = (AlignmentAlgorithm) new BrandesKoepf();
    }

    public void setRestrVertical(VerticalAlignment.Vertical restrVertical) {
        ((BrandesKoepf)horizontalAlignment).setRestrVertical(restrVertical);
    }

    public void setRestrHorizontal(VerticalAlignment.Horizontal restrHorizontal) {
        ((BrandesKoepf)horizontalAlignment).setRestrHorizontal(restrHorizontal);
    }

    public Grid<T> computePseudoGridDirect(LayerConverter.ConvertedLayering<T> converted, Map<T, Double> width, Map<T, Double> height, double horizontalDelta, double verticalDelta) {
        setRestrHorizontal(null);
        // The real horizontalDelta and the width map go to the alignment, and no column shifter
        // runs afterwards; only the rows are spaced below.
        Map<T, Double> columns = horizontalAlignment.align(converted.getDoubleGraph(), converted.getLayering(), horizontalDelta, width);
        Grid<T> grid = createGrid(columns, converted.getLayering());
        assignSize(grid, width, height);
        // Rows are collected last to first, so the last row keeps its value and each earlier row
        // is the one moved by computeCoordinates.
        ArrayList<GridLayer<T>> rows = new ArrayList<>(2);
        for(int i = grid.getNumberOfRows() - 1; i > -1; i--)
            rows.add(grid.getRowAt(i));

        computeCoordinates(rows, verticalDelta);
        return grid;
    }

    public Grid<T> computeProperGrid(LayerConverter.ConvertedLayering<T> converted, boolean left){
        if(left)
            setRestrHorizontal(VerticalAlignment.Horizontal.LEFT);
        else
            setRestrHorizontal(VerticalAlignment.Horizontal.RIGHT);
        // Aligning with unit spacing and no widths gives values in grid units. LEFT rounds up and
        // RIGHT rounds down, e.g. 2.5 becomes column 3 for left and 2 for right.
        Map<T, Double> xValues = horizontalAlignment.align(converted.getDoubleGraph(), converted.getLayering(), 1.0d, null);
        Map<T, Double> columns = new HashMap<>();
        for(Map.Entry<T, Double> e : xValues.entrySet()) {
            if (left) {
                columns.put(e.getKey(), Math.ceil(e.getValue()));
            }
            else {
                columns.put(e.getKey(), Math.floor( e.getValue()));
            }

        }
        return createGrid(columns, converted.getLayering());
    }

    public Grid<T> computePseudoGrid(LayerConverter.ConvertedLayering<T> converted){
        setRestrHorizontal(null);
        // Unlike computeProperGrid, the raw and possibly fractional alignment values are used as
        // columns.
        Map<T, Double> columns = horizontalAlignment.align(converted.getDoubleGraph(), converted.getLayering(), 1.0d, null);
        return createGrid(columns, converted.getLayering());
    }

    public Grid<T> shiftGrid(Grid<T> grid, Map<T, Double> width, Map<T, Double> height, double horizontalDelta, double verticalDelta, boolean uniform, boolean proper, boolean copyValues){
        // Sizes must be set first because the shifter reads column sizes and node widths. The grid
        // returned is the shifter's new copy, not the argument, so callers must use the return
        // value.
        assignSize(grid, width, height);
        grid = new GridCoordinateShifter<T>().shiftHorizontalCoordinatesProper(grid, horizontalDelta, uniform, proper, copyValues);
        ArrayList<GridLayer<T>> rows = new ArrayList<>(2);
        for(int i = grid.getNumberOfRows() - 1; i > -1; i--)
            rows.add(grid.getRowAt(i));

        computeCoordinates(rows, verticalDelta);
        return grid;
    }

    private void assignSize(Grid<T> grid, Map<T, Double> width, Map<T, Double> height)
    {
        for(GridNode<T> n : grid.getNodes())
        {
            // A node missing from a map gets size 0; the maps themselves must not be null.
            n.setHeight(height.get(n.getNode()) != null ? height.get(n.getNode()) : 0.0);
            n.setWidth(width.get(n.getNode()) != null ? width.get(n.getNode()) : 0.0);
        }
    }

    private Grid<T> createGrid(Map<T, Double> columns, ILayerAlgorithm.Layering<T> layering){
        ArrayList<Collection<T>> layerList = new ArrayList<>(2);
        for(int i = 0; i < layering.getNumberOfLayers(); i++)
            layerList.add(layering.getLayerAt(i));

        return Grid.createGrid(columns, layerList);
    }

    public static class GridCoordinateShifter<T>{

        /**
         * Set by shiftHorizontalCoordinatesProper and read by copyGrid and the first pass, so
         * copyGrid needs it set beforehand.
         */
        private Grid<T> grid;

        protected Grid<T> shiftHorizontalCoordinatesProper(Grid<T> grid, double horizontalDelta, boolean uniform, boolean proper, boolean copyValues){
            this.grid = grid;
            // Fixed to left-to-right and top-down order, so the reverse-direction branches of the
            // arrangement are not taken from here.
            return arrangeHorizontalCoordinates(horizontalDelta, true, true, uniform, proper, copyValues);
        }

        private Grid<T> arrangeHorizontalCoordinates(double horizontalDelta, boolean leftToRight, boolean topDown, boolean uniform, boolean proper, boolean copyValues){
            Grid<T> copy = copyGrid(copyValues);

            // First pass, only when column values were reset to indices. Each neighbouring column
            // pair is compared on the source grid. If the right column sits closer than half its
            // size plus half the delta, that column and all columns to its right in the copy move
            // by the shortfall. E.g. values 3 and 4 with size 2 and delta 2 need 2, so the shift
            // is 1.
            if(!proper && ! copyValues) {
                for (VerticalAlignment.NumberIterator columnIterator = new VerticalAlignment.NumberIterator(0, copy.getNumberOfColumns() - 1, leftToRight);
                     columnIterator.hasNext(); ) {
                    int i = columnIterator.next();
                    int iRight = i + (leftToRight ? 0 : 1);
                    int iLeft = iRight - 1;
                    if (iLeft >= 0 && iRight < grid.getNumberOfColumns()) {
                        double rightValue = grid.getColumnAt(iRight).getValue();
                        double leftValue = grid.getColumnAt(iLeft).getValue();
                        double delta = grid.getColumnAt(iRight).getSize() * 0.5 + horizontalDelta * 0.5;
                        if (rightValue - leftValue < delta) {
                            VerticalAlignment.NumberIterator it = new VerticalAlignment.NumberIterator(leftToRight ? i : 0, leftToRight ? copy.getNumberOfColumns() - 1 : i, leftToRight);
                            double shift = (delta - (rightValue - leftValue)) * (leftToRight ? 1 : -1);
                            while (it.hasNext())
                                copy.getColumnAt(it.next()).shiftLayer(shift);
                        }
                    }

                }
            }

            // Second pass, per row: gaps are measured between the facing edges of neighbouring
            // nodes. Each edge is half the column size from the column value when uniform, and
            // half the node's own width otherwise. Values are read from the copy, so earlier
            // shifts count.
            for(VerticalAlignment.NumberIterator rowIterator = new VerticalAlignment.NumberIterator(0, copy.getNumberOfRows() - 1, topDown);
                rowIterator.hasNext();){
                GridLayer<T> row = copy.getRowAt(rowIterator.next());

                for(VerticalAlignment.NumberIterator columnIterator = new VerticalAlignment.NumberIterator(0, row.getNumberOfNodes() - 1, leftToRight);
                    columnIterator.hasNext();) {
                    int i = columnIterator.next();
                    // In left-to-right order i equals iRight, so this is the right node's column.
                    // The shift moves that column and every later one, which keeps the gaps
                    // already checked to its left.
                    int column = row.getNodeAt(i).getColumn();
                    int iRight = i + (leftToRight ? 0 : 1);
                    int iLeft = iRight - 1;
                    if (iLeft >= 0 && iRight < row.getNumberOfNodes()) {
                        GridNode<T> right = row.getNodeAt(iRight);
                        GridNode<T> left = row.getNodeAt(iLeft);
                        double rightValue = copy.getColumnAt(right.getColumn()).getValue() - (uniform ? 0.5 * copy.getColumnAt(right.getColumn()).getSize() : 0.5 * right.getWidth());
                        double leftValue = copy.getColumnAt(left.getColumn()).getValue() + (uniform ? 0.5 * copy.getColumnAt(left.getColumn()).getSize() : 0.5 * left.getWidth());
                        // E.g. a left node at 0 with width 4 ends at 2, and a right node at 3 with
                        // width 2 starts at 2. With delta 1 the shift is 1.
                        if (rightValue - leftValue < horizontalDelta) {
                            double shift = (horizontalDelta - (rightValue - leftValue)) * (leftToRight ? 1 : -1);
                            VerticalAlignment.NumberIterator it = new VerticalAlignment.NumberIterator(leftToRight ? column : 0, leftToRight ? copy.getNumberOfColumns() - 1 : column, leftToRight);
                            while (it.hasNext())
                                copy.getColumnAt(it.next()).shiftLayer(shift);
                        }
                    }
                }
            }
            return copy;
        }

        protected Grid<T> copyGrid(boolean copyValues) {
            // Same dimensions and nodes. Column values are either carried over or reset to the
            // column index, which the first pass then spreads out.
            Grid<T> copy = new Grid<>(grid.getNumberOfRows(), grid.getNumberOfColumns());
            copy.buildGrid(grid.getNodes());
            for(int i = 0; i < copy.getNumberOfColumns(); i++) {
                if(copyValues)
                    copy.getColumnAt(i).setValue(grid.getColumnAt(i).getValue());
                else
                    copy.getColumnAt(i).setValue(i);
            }
            return copy;
        }
    }

    /**
     * Only the layer being checked moves, and the next comparison sees its new value. deltas needs
     * at least layer.size() - 1 entries, entry i - 1 for the gap before layer i. E.g. a previous
     * value of 10 with size 4 ends at 12, and a current value of 13 with size 2 starts at 12; with
     * delta 5 the layer shifts by 5.
     */
    private void computeCoordinates(ArrayList<GridLayer<T>> layer, ArrayList<Double> deltas){
        for(int i = 1; i < layer.size(); i++){
            GridLayer<T> grid = layer.get(i);
            GridLayer<T> leftGrid = layer.get(i - 1);
            double left = leftGrid.getValue() + 0.5 * leftGrid.getSize();
            double right = grid.getValue() - 0.5 * grid.getSize();
            double shift = right - left;
            double delta = deltas.get(i - 1);
            if(shift < delta) {
                shift = delta - shift;
                grid.shiftLayer(shift);
            }
        }
    }

    /**
     * Same as the list version, with one delta for every gap; a gap already at least delta leaves
     * the layer unchanged.
     */
    private void computeCoordinates(ArrayList<GridLayer<T>> layer, double delta){
        for(int i = 1; i < layer.size(); i++){
            GridLayer<T> grid = layer.get(i);
            GridLayer<T> leftGrid = layer.get(i - 1);
            double left = leftGrid.getValue() + 0.5 * leftGrid.getSize();
            double right = grid.getValue() - 0.5 * grid.getSize();
            double shift = right - left;
            if(shift < delta) {
                shift = delta - shift;
                grid.shiftLayer(shift);
            }
        }
    }

    /**
     * Expects one entry per gap in row order, the gap between row i and row i + 1. After reversal
     * the last gap's entry is used first, matching the order from getRows.
     */
    public void shiftVertically(Grid<T> grid, List<Double> verticalDeltas) {
        ArrayList<GridLayer<T>> layerList = getRows(grid);
        //reverse deltas to match the reversed row order
        ArrayList<Double> deltas = new ArrayList<>(2);
        for(int i = verticalDeltas.size() - 1; i > -1; i--)
            deltas.add(verticalDeltas.get(i));

        computeCoordinates(layerList, deltas);
    }

    /**
     * Row 0 is added first and each later row is inserted at the front, so three rows give the
     * order 2, 1, 0.
     */
    private ArrayList<GridLayer<T>> getRows(Grid<T> grid){
        ArrayList<GridLayer<T>> layerList = new ArrayList<>(2);
        for(int i = 0; i < grid.getNumberOfRows(); i++)
            if(i == 0)
                layerList.add(grid.getRowAt(i));
            else
                layerList.add(0, grid.getRowAt(i));

        return layerList;
    }
}
