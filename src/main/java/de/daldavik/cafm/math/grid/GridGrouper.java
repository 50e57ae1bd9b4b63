package de.daldavik.cafm.math.grid;

import de.daldavik.cafm.math.graph.DummyObject;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Draws boundaries round groups of grid nodes and places a label on each group.
 * <p>
 * A group is split into regions of nodes that lie together: in a row, members that follow one
 * another without a foreign node between them form a run (dummy nodes of long edges do not
 * separate); runs in neighbouring rows whose nodes overlap across the rows (from the left border
 * of the first node to the right border of the last) belong to the same region. A region is
 * described row by row by the first and last column it covers.
 * <p>
 * Coordinates are taken with y growing upward, so row 0 lies on top. The label of a region sits
 * at the top left of its header node: beside it if the gap to the node on its left leaves room,
 * otherwise above it.
 *
 * @param <T> the node type
 */
public class GridGrouper<T> {

    /**
     * The regions of the group: for every row covered, the first and the last column.
     */
    public Collection<Map<Integer, int[]>> getBoundarys(Grid<T> grid, List<GridNode<T>> nodes) {
        // Membership is by identity, so the list must hold the grid's own GridNode objects; copies
        // do not count.
        Set<GridNode<T>> members = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        members.addAll(nodes);
        List<int[]> runs = new ArrayList<>();
        List<double[]> spans = new ArrayList<>();
        for (int r = 0; r < grid.getNumberOfRows(); r++) {
            GridLayer<T> row = grid.getRowAt(r);
            // Runs never continue from one row into the next.
            int[] run = null;
            for (int i = 0; i < row.getNumberOfNodes(); i++) {
                GridNode<T> n = row.getNodeAt(i);
                double x = grid.getColumnAt(n.getColumn()).getValue();
                if (members.contains(n)) {
                    if (run == null) {
                        // A run is {row, first column, last column}. spans holds its left and
                        // right borders at the same index.
                        run = new int[] {r, n.getColumn(), n.getColumn()};
                        runs.add(run);
                        spans.add(new double[] {x - 0.5 * n.getWidth(), x + 0.5 * n.getWidth()});
                    } else {
                        // Rows are sorted by column, so each member found extends the run to the
                        // right.
                        run[2] = n.getColumn();
                        spans.get(spans.size() - 1)[1] = x + 0.5 * n.getWidth();
                    }
                } else if (!(n.getNode() instanceof DummyObject.DummyNode)) {
                    run = null;
                }
            }
        }
        // Union-find over the runs: parent[i] == i marks the root of a region.
        int[] parent = new int[runs.size()];
        for (int i = 0; i < parent.length; i++) {
            parent[i] = i;
        }
        for (int i = 0; i < runs.size(); i++) {
            for (int j = i + 1; j < runs.size(); j++) {
                double[] a = spans.get(i);
                double[] b = spans.get(j);
                // Rows must differ by exactly one and spans must overlap; touching borders count.
                // For example, [0,2] and [2,4] are joined.
                if (Math.abs(runs.get(i)[0] - runs.get(j)[0]) == 1 && a[0] <= b[1] && b[0] <= a[1]) {
                    parent[find(parent, i)] = find(parent, j);
                }
            }
        }
        Map<Integer, Map<Integer, int[]>> regions = new TreeMap<>();
        for (int i = 0; i < runs.size(); i++) {
            int[] run = runs.get(i);
            // The root index identifies the region. Each region's rows are kept in a TreeMap, so
            // its first key is its top row.
            Map<Integer, int[]> region = regions.computeIfAbsent(find(parent, i), k -> new TreeMap<>());
            int[] cols = region.get(run[0]);
            if (cols == null) {
                region.put(run[0], new int[] {run[1], run[2]});
            } else {
                // Two runs of one region in the same row merge into one column range, which also
                // covers any foreign nodes between them.
                cols[0] = Math.min(cols[0], run[1]);
                cols[1] = Math.max(cols[1], run[2]);
            }
        }
        List<Map<Integer, int[]>> result = new ArrayList<>(regions.values());
        // Regions are ordered by top row, then by the first column of that row.
        result.sort((m1, m2) -> {
            int r1 = m1.keySet().iterator().next();
            int r2 = m2.keySet().iterator().next();
            return r1 != r2 ? Integer.compare(r1, r2) : Integer.compare(m1.get(r1)[0], m2.get(r2)[0]);
        });
        return result;
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            // Path halving shortens the chains walked by later finds.
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    /**
     * The node the label of the region belongs to: the leftmost node of its top row.
     */
    public GridNode<T> getHeaderNode(Grid<T> grid, Map<Integer, int[]> boundary) {
        // The smallest row index is the top row. An empty boundary throws NoSuchElementException.
        int top = Collections.min(boundary.keySet());
        int[] cols = boundary.get(top);
        GridLayer<T> row = grid.getRowAt(top);
        GridNode<T> header = null;
        for (int i = 0; i < row.getNumberOfNodes() && header == null; i++) {
            GridNode<T> n = row.getNodeAt(i);
            // This returns null if the range in the top row holds only dummy nodes.
            if (n.getColumn() >= cols[0] && n.getColumn() <= cols[1] && !(n.getNode() instanceof DummyObject.DummyNode)) {
                header = n;
            }
        }
        return header;
    }

    /**
     * The free space between the node and its left neighbour in the row, from border to border;
     * infinite if it has none.
     */
    public Double getDistToPrevious(Grid<T> grid, GridNode<T> node) {
        GridLayer<T> row = grid.getRowAt(node.getRow());
        GridNode<T> previous = null;
        for (int i = 0; i < row.getNumberOfNodes(); i++) {
            GridNode<T> n = row.getNodeAt(i);
            // Rows are sorted by column, so the last match is the nearest node on the left.
            if (n.getColumn() < node.getColumn()) {
                previous = n;
            }
        }
        if (previous == null) {
            return Double.POSITIVE_INFINITY;
        }
        double left = grid.getColumnAt(node.getColumn()).getValue() - 0.5 * node.getWidth();
        double right = grid.getColumnAt(previous.getColumn()).getValue() + 0.5 * previous.getWidth();
        // The result is negative when the two nodes overlap.
        return left - right;
    }

    /**
     * Whether a label of the given width (with its puffer) fits left of the header node, in half
     * the gap to the node before it.
     */
    private boolean fitsBeside(Grid<T> grid, GridNode<T> header, double width) {
        double dist = getDistToPrevious(grid, header);
        // With no left neighbour the gap is infinite, so the label always fits.
        return Double.isInfinite(dist) || dist * 0.5 > width;
    }

    /**
     * Places the label rectangle at the header node, keeping its size. Its top lies the given
     * height above the top of the node; beside the node its right border keeps the puffer (the
     * width less the label width) from the node.
     *
     * @param horizontal whether the layout is turned later; the rectangle is placed in grid
     *                   coordinates either way
     * @param width      the label width with puffer
     * @param height     how far the label with puffer reaches above the node
     */
    public void setLabelRectangleCoordinates(Grid<T> grid, GridNode<T> header, Rectangle2D rect, boolean horizontal,
            double width, double height) {
        Point2D center = grid.getCoordinate(header);
        double nodeLeft = center.getX() - 0.5 * header.getWidth();
        double nodeTop = center.getY() + 0.5 * header.getHeight();
        // Beside the node, x = nodeLeft − width. For example, with width 30, rect width 25 and
        // nodeLeft 100: x is 70, and the right border at 95 keeps 5 from the node.
        double x = fitsBeside(grid, header, width) ? nodeLeft - width : nodeLeft;
        double top = nodeTop + height;
        // With y growing upward, top − height is the lower edge, which setFrame takes as its y.
        rect.setFrame(x, top - rect.getHeight(), rect.getWidth(), rect.getHeight());
    }

    /**
     * The outline of the region: round its nodes with the puffers, each row reaching half way to
     * the next row of the region, and with room for the label at the header node.
     *
     * @param labelWidth  the label width with puffer
     * @param xPuffer     the space kept left and right of the nodes
     * @param labelHeight how far the label with puffer reaches above the header node
     * @param yPuffer     the space kept above and below the rows
     * @return the corners of the outline, clockwise from the top left when y grows upward
     */
    public List<Point2D> getBounds(Grid<T> grid, Map<Integer, int[]> boundary, double labelWidth, double xPuffer,
            double labelHeight, double yPuffer) {
        // Sorting the rows runs them top to bottom, whatever map type is passed in.
        List<Integer> rows = new ArrayList<>(new TreeMap<>(boundary).keySet());
        int n = rows.size();
        double[] left = new double[n];
        double[] right = new double[n];
        double[] top = new double[n];
        double[] bottom = new double[n];
        double[] innerTop = new double[n];
        double[] innerBottom = new double[n];
        for (int k = 0; k < n; k++) {
            int r = rows.get(k);
            int[] cols = boundary.get(r);
            GridLayer<T> row = grid.getRowAt(r);
            // Starting from the column centres keeps min and max set even if no node lies in the
            // range.
            double min = grid.getColumnAt(cols[0]).getValue();
            double max = grid.getColumnAt(cols[1]).getValue();
            for (int i = 0; i < row.getNumberOfNodes(); i++) {
                GridNode<T> node = row.getNodeAt(i);
                // Every node in the column range widens the outline, member or not.
                if (node.getColumn() >= cols[0] && node.getColumn() <= cols[1]) {
                    double x = grid.getColumnAt(node.getColumn()).getValue();
                    min = Math.min(min, x - 0.5 * node.getWidth());
                    max = Math.max(max, x + 0.5 * node.getWidth());
                }
            }
            left[k] = min - xPuffer;
            right[k] = max + xPuffer;
            // The row band is its value plus or minus half its tallest node.
            innerTop[k] = row.getValue() + 0.5 * row.getSize();
            innerBottom[k] = row.getValue() - 0.5 * row.getSize();
            top[k] = innerTop[k] + yPuffer;
            bottom[k] = innerBottom[k] - yPuffer;
        }
        for (int k = 0; k + 1 < n; k++) {
            // Only directly adjacent rows share a border, at the middle of the gap and without
            // yPuffer. For example, innerBottom −0.5 and innerTop −2.5 meet at −1.5. Rows with a
            // gap between them keep their puffers.
            if (rows.get(k + 1) == rows.get(k) + 1) {
                double middle = 0.5 * (innerBottom[k] + innerTop[k + 1]);
                bottom[k] = middle;
                top[k + 1] = middle;
            }
        }
        GridNode<T> header = getHeaderNode(grid, boundary);
        if (header != null && n > 0) {
            Point2D center = grid.getCoordinate(header);
            double nodeLeft = center.getX() - 0.5 * header.getWidth();
            double nodeTop = center.getY() + 0.5 * header.getHeight();
            // The top row is raised so the label fits above the header node.
            top[0] = Math.max(top[0], nodeTop + labelHeight);
            if (fitsBeside(grid, header, labelWidth)) {
                left[0] = Math.min(left[0], nodeLeft - labelWidth - xPuffer);
            } else {
                // With the label above the node, the top row is widened so that the label width
                // fits from the left border.
                right[0] = Math.max(right[0], left[0] + labelWidth);
            }
        }
        // The right side is listed top to bottom, then the left side bottom to top. Between
        // adjacent rows the y values match, so the outline steps horizontally.
        List<Point2D> points = new ArrayList<>(4 * n);
        for (int k = 0; k < n; k++) {
            add(points, right[k], top[k]);
            add(points, right[k], bottom[k]);
        }
        for (int k = n - 1; k >= 0; k--) {
            add(points, left[k], bottom[k]);
            add(points, left[k], top[k]);
        }
        return points;
    }

    private static void add(List<Point2D> points, double x, double y) {
        if (!points.isEmpty()) {
            Point2D last = points.get(points.size() - 1);
            // Only a point equal to the one just before is dropped.
            if (last.getX() == x && last.getY() == y) {
                return;
            }
        }
        points.add(new Point2D.Double(x, y));
    }
}
