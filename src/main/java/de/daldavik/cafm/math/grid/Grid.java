package de.daldavik.cafm.math.grid;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Nodes placed in the cells of rows and columns. A node's coordinate is the value of its column
 * as x and the value of its row as y. A new grid has its columns at 0, 1, 2, ... and its rows at
 * 0, -1, -2, ..., so row 0 lies at the top when y grows upward.
 *
 * @param <T> the node type
 */
public class Grid<T> implements Iterable<GridNode<T>> {

    private final List<GridLayer<T>> rows;
    private final List<GridLayer<T>> columns;
    private final Map<T, GridNode<T>> nodes = new LinkedHashMap<>();

    public Grid(int numberOfRows, int numberOfColumns) {
        rows = new ArrayList<>(numberOfRows);
        columns = new ArrayList<>(numberOfColumns);
        for (int i = 0; i < numberOfRows; i++) {
            // Rows count downward from 0 so that, with y growing upward, row 0 lies on top.
            rows.add(new GridLayer<>(true, -i));
        }
        for (int i = 0; i < numberOfColumns; i++) {
            columns.add(new GridLayer<>(false, i));
        }
    }

    /**
     * Builds the grid of a layering: layer i becomes row i, and every distinct x value becomes a
     * column, in ascending order, whose value is that x. Nodes without an x value go to x = 0.
     *
     * @param columns the x value of every node
     * @param layers  the layers
     */
    public static <T> Grid<T> createGrid(Map<T, Double> columns, List<? extends Collection<T>> layers) {
        // The TreeSet sorts the x values and merges equal ones, so nodes with the same x share one
        // column.
        TreeSet<Double> values = new TreeSet<>();
        for (Collection<T> layer : layers) {
            for (T node : layer) {
                values.add(xOf(columns, node));
            }
        }
        List<Double> sorted = new ArrayList<>(values);
        Map<Double, Integer> columnIndex = new LinkedHashMap<>();
        for (int i = 0; i < sorted.size(); i++) {
            columnIndex.put(sorted.get(i), i);
        }
        // Every layer becomes a row, including empty ones.
        Grid<T> grid = new Grid<>(layers.size(), sorted.size());
        for (int i = 0; i < sorted.size(); i++) {
            // This replaces the default index value with the actual x.
            grid.getColumnAt(i).setValue(sorted.get(i));
        }
        int r = 0;
        for (Collection<T> layer : layers) {
            for (T node : layer) {
                // A node listed in two layers throws IllegalArgumentException in add.
                grid.add(new GridNode<>(node, r, columnIndex.get(xOf(columns, node))));
            }
            r++;
        }
        return grid;
    }

    private static <T> double xOf(Map<T, Double> columns, T node) {
        Double x = columns.get(node);
        // adding 0.0 turns -0.0 into 0.0, so both fall into one column
        return x == null ? 0.0 : x + 0.0;
    }

    /**
     * Places copies of the nodes, with their sizes, in the same cells of this grid.
     */
    public void buildGrid(Collection<GridNode<T>> gridNodes) {
        for (GridNode<T> n : gridNodes) {
            // Each node's row and column must exist in this grid; otherwise the lookups in add
            // throw IndexOutOfBoundsException.
            GridNode<T> copy = new GridNode<>(n.getNode(), n.getRow(), n.getColumn());
            copy.setWidth(n.getWidth());
            copy.setHeight(n.getHeight());
            add(copy);
        }
    }

    private void add(GridNode<T> node) {
        GridNode<T> old = nodes.put(node.getNode(), node);
        if (old != null) {
            throw new IllegalArgumentException("Node placed twice: " + node.getNode());
        }
        // Rows and columns keep their nodes sorted, which GridGrouper's scans rely on.
        rows.get(node.getRow()).addNode(node);
        columns.get(node.getColumn()).addNode(node);
    }

    public int getNumberOfRows() {
        return rows.size();
    }

    public int getNumberOfColumns() {
        return columns.size();
    }

    public GridLayer<T> getRowAt(int index) {
        return rows.get(index);
    }

    public GridLayer<T> getColumnAt(int index) {
        return columns.get(index);
    }

    public List<GridLayer<T>> getRows() {
        // The list itself is read-only, but its layers can still be changed, for example with
        // setValue.
        return Collections.unmodifiableList(rows);
    }

    public List<GridLayer<T>> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    /**
     * The grid node of the node, or null if it is not in the grid.
     */
    public GridNode<T> getGridNode(T node) {
        return nodes.get(node);
    }

    /**
     * All grid nodes, in the order they were placed.
     */
    public Collection<GridNode<T>> getNodes() {
        return Collections.unmodifiableCollection(nodes.values());
    }

    @Override
    public Iterator<GridNode<T>> iterator() {
        return getNodes().iterator();
    }

    public Point2D getCoordinate(GridNode<T> node) {
        // x comes from the column's value and y from the row's value.
        return new Point2D.Double(columns.get(node.getColumn()).getValue(), rows.get(node.getRow()).getValue());
    }

    public Point2D getCoordinate(T node) {
        // A node that is not in the grid gives null here, and getCoordinate then throws
        // NullPointerException.
        return getCoordinate(nodes.get(node));
    }
}
