package de.daldavik.cafm.math.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * A row or a column of a {@link Grid}. Its value is the coordinate of its centre line (y for a
 * row, x for a column); its size is what its largest node needs across it (the height for a row,
 * the width for a column).
 *
 * @param <T> the node type
 */
public class GridLayer<T> {

    private final boolean row;
    private final List<GridNode<T>> nodes = new ArrayList<>(4);
    private double value;

    /**
     * Only code in this package creates layers.
     */
    GridLayer(boolean row, double value) {
        this.row = row;
        this.value = value;
    }

    /**
     * Inserts the node in order: by column in a row, by row in a column.
     */
    void addNode(GridNode<T> node) {
        int key = row ? node.getColumn() : node.getRow();
        int i = nodes.size();
        // Equal keys are inserted after existing ones, so ties keep their insertion order.
        // Appending in ascending order costs one comparison.
        while (i > 0 && (row ? nodes.get(i - 1).getColumn() : nodes.get(i - 1).getRow()) > key) {
            i--;
        }
        nodes.add(i, node);
    }

    public boolean isRow() {
        return row;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Moves the layer by the amount.
     */
    public void shiftLayer(double shift) {
        // Node coordinates are read from the layer value, so every node in the layer moves with
        // it.
        value += shift;
    }

    /**
     * The largest height of its nodes for a row, the largest width for a column; 0 if empty.
     */
    public double getSize() {
        double size = 0;
        for (GridNode<T> n : nodes) {
            size = Math.max(size, row ? n.getHeight() : n.getWidth());
        }
        return size;
    }

    public int getNumberOfNodes() {
        return nodes.size();
    }

    public GridNode<T> getNodeAt(int index) {
        return nodes.get(index);
    }

    public Stream<GridNode<T>> streamNodes() {
        // The stream runs over the live node list.
        return nodes.stream();
    }
}
