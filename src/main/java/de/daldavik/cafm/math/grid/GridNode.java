package de.daldavik.cafm.math.grid;

/**
 * A node placed in a cell of a {@link Grid}, with the size it takes there.
 *
 * @param <T> the node type
 */
public class GridNode<T> {

    private final T node;
    private final int row;
    private final int column;
    private double width;
    private double height;

    /**
     * Row and column are indexes into the grid's rows and columns. Width and height stay 0 until
     * set.
     */
    public GridNode(T node, int row, int column) {
        this.node = node;
        this.row = row;
        this.column = column;
    }

    public T getNode() {
        return node;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Shows the row first, then the column.
        return "GridNode[" + node + " at " + row + "/" + column + "]";
    }
}
