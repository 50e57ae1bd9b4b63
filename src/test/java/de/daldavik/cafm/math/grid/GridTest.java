/*
 * Builds a six-node grid from x values and layers, then checks how nodes land in rows and columns,
 * how column sizes and shifts behave, and whether a copied grid keeps its cells. The grouping
 * tests give member lists to a GridGrouper, which returns regions as maps from row index to a
 * two-entry column range. That same region map then feeds the header, label and outline methods,
 * so each of those tests first computes its regions from the grid.
 */
package de.daldavik.cafm.math.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Rules of the grid: rows from layers, columns from x values, and the grouping of nodes into
 * regions with their boundaries and labels.
 */
class GridTest {

    /**
     * Row 0: a(0) b(10) c(20); row 1: d(0) e(20); row 2: f(10).
     */
    private static Grid<String> grid() {
        // Nodes with equal x values (a and d at 0, b and f at 10, c and e at 20) are expected to
        // fall into one column, which gives three columns in all.
        Map<String, Double> x = new HashMap<>();
        x.put("a", 0.0);
        x.put("b", 10.0);
        x.put("c", 20.0);
        x.put("d", 0.0);
        x.put("e", 20.0);
        x.put("f", 10.0);
        // Each collection becomes one row in list order, so row 0 holds a, b and c, row 1 holds d
        // and e, and row 2 holds only f.
        ArrayList<Collection<String>> layers = new ArrayList<>();
        layers.add(Arrays.asList("a", "b", "c"));
        layers.add(Arrays.asList("d", "e"));
        layers.add(Arrays.asList("f"));
        Grid<String> grid = Grid.createGrid(x, layers);
        // Every node is 4 wide and 0.5 high, so it spans x - 2 to x + 2 and y - 0.25 to y + 0.25
        // around its coordinate; later tests rely on these half sizes.
        grid.getNodes().forEach(n -> {
            n.setWidth(4);
            n.setHeight(0.5);
        });
        return grid;
    }

    @Nested
    class Placement {

        @Test
        void equalXShareAColumnAndLayersBecomeRows() {
            Grid<String> grid = grid();
            assertEquals(3, grid.getNumberOfRows());
            assertEquals(3, grid.getNumberOfColumns());
            // a and d both have x 0, so they share a column even though they lie in different
            // rows.
            assertEquals(grid.getGridNode("a").getColumn(), grid.getGridNode("d").getColumn());
            assertEquals(1, grid.getGridNode("e").getRow());
            assertEquals(Arrays.asList("d", "e"), Arrays.asList(grid.getRowAt(1).getNodeAt(0).getNode(),
                    grid.getRowAt(1).getNodeAt(1).getNode()));
            // The x of e comes straight from the map, and row 1 is expected at y -1.
            assertEquals(new Point2D.Double(20, -1), grid.getCoordinate("e"));
        }

        @Test
        void sizesFollowTheLargestNodeAndShiftsMoveWholeLayers() {
            Grid<String> grid = grid();
            grid.getGridNode("b").setWidth(9);
            // Column 1 holds b, now 9 wide, and f, 4 wide; the column size follows the wider node,
            // 9.
            assertEquals(9, grid.getColumnAt(1).getSize(), 1e-9);
            // Shifting column 1 by 5 moves both of its nodes from x 10 to 15, whatever their row.
            grid.getColumnAt(1).shiftLayer(5);
            assertEquals(15, grid.getCoordinate("f").getX(), 1e-9);
            assertEquals(15, grid.getCoordinate("b").getX(), 1e-9);
        }

        @Test
        void aCopyKeepsCellsAndSizes() {
            Grid<String> grid = grid();
            // The copy starts with the same row and column counts and is filled from the original
            // nodes, which carry their row, column and size, so f lands again at row 2, column 1
            // with width 4.
            Grid<String> copy = new Grid<>(grid.getNumberOfRows(), grid.getNumberOfColumns());
            copy.buildGrid(grid.getNodes());
            assertEquals(2, copy.getGridNode("f").getRow());
            assertEquals(1, copy.getGridNode("f").getColumn());
            assertEquals(4, copy.getGridNode("f").getWidth(), 1e-9);
        }
    }

    @Nested
    class Grouping {

        private final GridGrouper<String> grouper = new GridGrouper<>();

        private List<GridNode<String>> members(Grid<String> grid, String... names) {
            List<GridNode<String>> list = new ArrayList<>();
            for (String n : names) {
                list.add(grid.getGridNode(n));
            }
            return list;
        }

        @Test
        void aForeignNodeSplitsARowAndOverlappingRowsJoin() {
            Grid<String> grid = grid();
            // b lies between a and c in row 0 and is not a member
            List<Map<Integer, int[]>> regions = new ArrayList<>(grouper.getBoundarys(grid, members(grid, "a", "c")));
            assertEquals(2, regions.size());
            assertEquals(0, regions.get(0).get(0)[1]);
            assertEquals(2, regions.get(1).get(0)[0]);

            // d lies below a: one region over two rows
            regions = new ArrayList<>(grouper.getBoundarys(grid, members(grid, "a", "d")));
            assertEquals(1, regions.size());
            assertEquals(Arrays.asList(0, 1), new ArrayList<>(regions.get(0).keySet()));

            // row 2 does not touch row 0
            assertEquals(2, grouper.getBoundarys(grid, members(grid, "a", "b", "c", "f")).size());
            // Adding d and e fills row 1, which overlaps both row 0 and f's column in row 2, so
            // all six nodes join into one region.
            assertEquals(1, grouper.getBoundarys(grid, members(grid, "a", "b", "c", "d", "e", "f")).size());
        }

        @Test
        void theHeaderIsTheLeftmostNodeOfTheTopRow() {
            Grid<String> grid = grid();
            // The region of b, c and e spans rows 0 and 1, and its top row runs from column 1 (b)
            // to column 2 (c).
            Map<Integer, int[]> region = grouper.getBoundarys(grid, members(grid, "b", "c", "e")).iterator().next();
            assertSame(grid.getGridNode("b"), grouper.getHeaderNode(grid, region));
            // a's right edge is 0 + 2 and b's left edge is 10 - 2, so the free gap before b is 6.
            assertEquals(6, grouper.getDistToPrevious(grid, grid.getGridNode("b")), 1e-9);
            // a is the first node in its row, so it has no previous node and the distance is
            // infinite.
            assertTrue(Double.isInfinite(grouper.getDistToPrevious(grid, grid.getGridNode("a"))));
        }

        @Test
        void theLabelGoesBesideTheHeaderIfThereIsRoomElseAboveIt() {
            Grid<String> grid = grid();
            Rectangle2D label = new Rectangle2D.Double(0, 0, 3, 1);
            // a has no left neighbour: beside it, right border one puffer left of the node
            grouper.setLabelRectangleCoordinates(grid, grid.getGridNode("a"), label, false, 4, 2);
            // The label's x is a's left edge, -2, less 4, and its maxY is a's y plus half its
            // height, 0.25, plus 2.
            assertEquals(-2 - 4, label.getX(), 1e-9);
            assertEquals(0.25 + 2, label.getMaxY(), 1e-9);
            // b has only 2 free to its left: above it
            grouper.setLabelRectangleCoordinates(grid, grid.getGridNode("b"), label, false, 4, 2);
            // Placed above b, the label starts at b's left edge, 10 - 2 = 8.
            assertEquals(8, label.getX(), 1e-9);
        }

        @Test
        void theBoundaryEnclosesTheRegionAndItsLabel() {
            Grid<String> grid = grid();
            Map<Integer, int[]> region = grouper.getBoundarys(grid, members(grid, "b", "c", "e")).iterator().next();
            // The returned points are the outline's corners in order, joined below into a closed
            // path so that containment can be tested.
            List<Point2D> outline = grouper.getBounds(grid, region, 5, 1, 3, 1);
            Path2D path = new Path2D.Double();
            path.moveTo(outline.get(0).getX(), outline.get(0).getY());
            outline.subList(1, outline.size()).forEach(p -> path.lineTo(p.getX(), p.getY()));
            path.closePath();
            for (String n : new String[] {"b", "c", "e"}) {
                Point2D p = grid.getCoordinate(n);
                // Each member's whole 4 by 0.5 rectangle must lie inside the outline, not just its
                // centre.
                assertTrue(path.contains(new Rectangle2D.Double(p.getX() - 2, p.getY() - 0.25, 4, 0.5)), n);
            }
            // a and d are not members, so their centres must fall outside the outline.
            assertTrue(!path.contains(grid.getCoordinate("a")));
            assertTrue(!path.contains(grid.getCoordinate("d")));
            // the label above b (no room beside it) widens the top row to the label width
            assertTrue(path.contains(10 - 2 + 4.5, 0.25 + 2.5));
        }
    }
}
