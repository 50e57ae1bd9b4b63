/*
 * Computes coordinates for a layered graph by placing its nodes on a grid and routing its edges.
 * layoutGraph builds the grid from a converted proper layering, optionally evens out node heights
 * and widths, orders the ports and groups the edges into multi-edges and clusters for the
 * EdgeRouter, then widens nodes the clusters need and shifts columns and rows. The row gaps come
 * from label heights, edge counts and horizontal edge spans. Node coordinates, simplified edge
 * chains and label positions are written back into the graph. Port x offsets are cached on each
 * LPort, with NaN meaning not yet computed, and initEdgeRouter rewrites the shared edge-routing
 * parameters on every layout.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout;

import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.cafm.math.Math2D;
import de.daldavik.cafm.math.graph.DefaultGraph;
import de.daldavik.cafm.math.graph.DoubleGraph;
import de.daldavik.cafm.math.graph.DummyObject;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.GraphUtil;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerConverter;
import de.daldavik.cafm.math.graph.algorithm.layering.Sweeping;
import de.daldavik.cafm.math.grid.Grid;
import de.daldavik.cafm.math.grid.GridLayer;
import de.daldavik.cafm.math.grid.GridNode;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps one LayeredLayouter and one EdgeRouter for all calls, so settings made on their parameter
 * objects, including those written by initEdgeRouter, carry over from one layout to the next.
 */
public class LGraphLayouter {
    public static class LGraphLayouterParameter {
        /**
         * PSEUDO_DIRECT_GRID already uses node sizes and gaps when the grid is built, so
         * layoutGraph skips the first column shift unless a cluster needs a wider node. The other
         * two modes build the grid from the layering alone and are always shifted; PROPER_GRID is
         * also passed as a flag to shiftGrid.
         */
        public enum GridLayout {PSEUDO_GRID, PSEUDO_DIRECT_GRID, PROPER_GRID}

        private double horizontalGap = 1;
        private double verticalGap = 1;
        private GridLayout layout = GridLayout.PSEUDO_DIRECT_GRID;
        /**
         * When true, every port gets its own x offset across its node, and inner graphs get their
         * first and last rows re-aligned by transformGrid. When false, only ports of nodes with an
         * inner graph are spread.
         */
        private boolean splitPorts = false;
        /**
         * Share of the parent width over which ports are spread; with the default and equal mean
         * positions, the first and last port lie 0.764 of the width apart.
         */
        private double portFactor = 0.764;
        /**
         * Extra row gap per unit of the widest horizontal edge span in a row; for example, a span
         * of 4 at 0.15 adds 0.6.
         */
        private double verticalFactor = 0.15;
        private boolean uniform = false;
        /**
         * When true, nodes with inner graphs in an outer row are bucketed by height rounded up to
         * a multiple of a precision, and each bucket takes its tallest height.
         */
        private boolean unifyByPrec = false;
        /**
         * The bucket size is the row's tallest node height clamped between minPrecision and
         * maxPrecision.
         */
        private int minPrecision = 100;
        private int maxPrecision = 400;
        /**
         * When true, every label on the edges leaving a row is set to the tallest label height of
         * that row.
         */
        private boolean unifyEdgeLabels = true;

        public double getVerticalFactor() {
            return verticalFactor;
        }

        public void setVerticalFactor(double verticalFactor) {
            this.verticalFactor = verticalFactor;
        }

        public double getPortFactor() {
            return portFactor;
        }

        public void setPortFactor(double portFactor) {
            this.portFactor = portFactor;
        }

        public double getHorizontalGap() {
            return horizontalGap;
        }

        public void setHorizontalGap(double horizontalGap) {
            this.horizontalGap = horizontalGap;
        }

        public double getVerticalGap() {
            return verticalGap;
        }

        public void setVerticalGap(double verticalGap) {
            this.verticalGap = verticalGap;
        }

        public boolean isSplitPorts() {
            return splitPorts;
        }

        public void setSplitPorts(boolean splitPorts) {
            this.splitPorts = splitPorts;
        }

        public GridLayout getLayout() {
            return layout;
        }

        public void setLayout(GridLayout layout) {
            this.layout = layout;
        }

        public boolean isUniform() {
            return uniform;
        }

        public void setUniform(boolean uniform) {
            this.uniform = uniform;
        }

        public boolean isUnifyEdgeLabels() {
            return unifyEdgeLabels;
        }

        public void setUnifyEdgeLabels(boolean unifyEdgeLabels) {
            this.unifyEdgeLabels = unifyEdgeLabels;
        }

        public int getMinPrecision() {
            return minPrecision;
        }

        public void setMinPrecision(int minPrecision) {
            this.minPrecision = minPrecision;
        }

        public int getMaxPrecision() {
            return maxPrecision;
        }

        public void setMaxPrecision(int maxPrecision) {
            this.maxPrecision = maxPrecision;
        }

        public boolean isUnifyByPrec() {
            return unifyByPrec;
        }

        public void setUnifyByPrec(boolean unifyByPrec) {
            this.unifyByPrec = unifyByPrec;
        }
    }

    /**
     * Builds the three grid kinds and performs the horizontal and vertical shifts.
     */
    private LayeredLayouter<LNode> layouter = new LayeredLayouter<>();
    /**
     * Builds the clusters and routes the edge chains; its parameters are set by initEdgeRouter
     * before routing.
     */
    private EdgeRouter<LNode> edgeRouter = new EdgeRouter<>();

    private LGraphLayouterParameter parameter = new LGraphLayouterParameter();

    public LGraphLayouterParameter getParameter() {
        return parameter;
    }

    /**
     * Returns the router's live parameter object, so changes made here affect the next layout.
     */
    public EdgeRouter.EdgeRoutingParameter getEdgeRoutingParameter() {
        return this.edgeRouter.getParameter();
    }

    /**
     * Lays out without unifying heights or widths and without inner layerings; setHeight then
     * skips the grouping by inner layer count.
     */
    public void layoutGraph(LayerConverter.ConvertedLayering<LNode> properLayering, LGraph graph) {
        layoutGraph(properLayering, graph, false, false, null);
    }

    /**
     * Scales both gaps for inner graphs, e.g. a horizontal gap of 1 becomes 0.5.
     */
    public static final double INNER_FACT = 0.5d;

    /**
     * properLs maps inner graphs to their layerings and may be null. The order of steps matters:
     * sizes are unified before they are snapshotted into the width and height maps, and the grid
     * is shifted before row gaps and coordinates are computed from it.
     */
    public void layoutGraph(LayerConverter.ConvertedLayering<LNode> properLayering,
                            LGraph graph, boolean unifyHeight, boolean unifyWidth,
                            Map<LGraph, LayerConverter.ConvertedLayering<LNode>> properLs) {
        DummyObject.DummyGraph<LNode> dummyGraph = properLayering.getDummyGraph();
        Grid<LNode> grid = computeGrid(properLayering, graph);

        double horizontalGap = this.getParameter().getHorizontalGap();
        double verticalGap = this.getParameter().getVerticalGap();

        if(graph instanceof LNode.InnerLGraph){
            horizontalGap = INNER_FACT * horizontalGap;
            verticalGap = INNER_FACT * verticalGap;
        }

        boolean uniform = this.getParameter().isUniform();

        // The direct pseudo grid already holds the gaps, so it is only shifted again if a node
        // must be widened below.
        boolean shift = true;
        LGraphLayouterParameter.GridLayout gridLayout = this.getParameter().getLayout();
        if (gridLayout.equals(LGraphLayouterParameter.GridLayout.PSEUDO_DIRECT_GRID))
            shift = false;

        // Dummy nodes indexed by start node and then end node; buildMultiEdgeMap attaches each
        // list to its multi-edge.
        Map<LNode, Map<LNode, List<LNode>>> dummyEdges = GraphUtil.getEdges(dummyGraph);
        Map<LNode, Double> minWidth = new HashMap<>();

        // Both run before the size snapshot below, so the shifts use the unified sizes.
        setHeight(dummyGraph, grid, unifyHeight, graph instanceof LNode.InnerLGraph, properLs);
        setWidth(dummyGraph, grid, unifyWidth, graph instanceof LNode.InnerLGraph, properLs);

        // Also sets clusterShiftY, which the row gap formula below reads.
        double min = initEdgeRouter(graph, verticalGap);

        EdgeRouter.Clustering<LNode> clustering = alternative(graph, dummyEdges, dummyGraph,
                grid, minWidth, horizontalGap);

        Map<LNode, Double> width = new HashMap<>();
        Map<LNode, Double> height = new HashMap<>();

        // Dummy nodes are not among graph.getNodes, so they have no entry here unless the loop
        // below adds one.
        for (LNode node : graph.getNodes()) {
            width.put(node, node.getWidth());
            height.put(node, node.getHeight());
        }

        // A cluster needs twice its centered width, minus the gap the shift adds back. For
        // example, centered width 1.5 with gap 1 gives 3 - 1 = 2, so a node of width 1.5 is
        // widened to 2 and the grid is shifted.
        for (Map.Entry<LNode, Double> e : minWidth.entrySet()) {
            Double minW = e.getValue() - horizontalGap;
            Double w = width.get(e.getKey());
            w = w == null ? 0 : w;
            if (minW > w) {
                width.put(e.getKey(), minW);
                shift = true;
            }
        }

        if (shift) {
            grid = layouter.shiftGrid(grid, width, height,
                    horizontalGap, 0, uniform,
                    gridLayout.equals(LGraphLayouterParameter.GridLayout.PROPER_GRID),
                    this.getParameter().getLayout()
                            .equals(LGraphLayouterParameter.GridLayout.PSEUDO_DIRECT_GRID));
        }

        // Port rows of inner graphs are re-aligned to their ports, then shifted again with half
        // the gap.
        if (graph instanceof LNode.InnerLGraph && this.getParameter().isSplitPorts()) {
            grid = transformGrid(grid, new DoubleGraph<>(dummyGraph), (LNode.InnerLGraph) graph);
            grid = layouter.shiftGrid(grid, width, height,
                    horizontalGap * 0.5, 0, uniform,
                    gridLayout.equals(LGraphLayouterParameter.GridLayout.PROPER_GRID),
                    this.getParameter().getLayout()
                            .equals(LGraphLayouterParameter.GridLayout.PSEUDO_DIRECT_GRID));
        }

        // Each list has one entry per gap between rows, so index i describes the space between row
        // i and row i + 1.
        ArrayList<Double> maxLabelHeights = getMaxLabelHeights(graph, grid);
        ArrayList<Integer> maxEdges = getMaxEdges(graph, grid);
        ArrayList<Double> maxDiffs = getMaxDiff(graph, grid);

        ArrayList<Double> vertShift = new ArrayList<>(2);
        for (int i = 0; i < maxLabelHeights.size(); i++) {
            // For example, with min 0.2, a tallest label of 0.5, clusterShiftY 0.1, at most 3
            // edges and a widest span of 2 at factor 0.15, the gap is 0.2 + 0.5 + 0.4 + 0.3 = 1.4.
            double minVert = min + maxLabelHeights.get(i)
                    + this.getEdgeRoutingParameter().getVerticalParameter().getClusterShiftY()
                    * (maxEdges.get(i) + 1) + (maxDiffs.get(i) * this.getParameter().getVerticalFactor());
            // The configured vertical gap is a lower bound; the example above keeps 1.4 over a gap
            // of 1.
            double vertGap = minVert > verticalGap ? minVert : verticalGap;
            vertShift.add(vertGap);
        }
        layouter.shiftVertically(grid, vertShift);
        // A local copy is needed because grid is reassigned and lambdas need an effectively final
        // variable.
        final Grid<LNode> fgrid = grid;

        grid.getNodes().forEach(n -> n.getNode().setCoordinate(fgrid.getCoordinate(n)));
        // The label heights per row are passed on as the y values for routing.
        assignEdgeCoordinates(grid, graph, clustering, maxLabelHeights);

        // Edges the router did not reach get a chain of two origin points, so no edge is left with
        // a null chain.
        graph.getEdges().stream().filter(edge -> edge.getChain() == null)
                .forEach(edge -> {
                    List<Point2D> dummyList = new LinkedList<>();
                    dummyList.add(new Point2D.Double());
                    dummyList.add(new Point2D.Double());
                    edge.setChain(dummyList);
                });

        // Placed labels the router did not reach get the origin as their coordinate.
        graph.getEdges().stream().filter(edge -> edge.getEdgeLabel() instanceof LGraph.PlacedLabel
                && ((LGraph.PlacedLabel) edge.getEdgeLabel()).getCoordinate() == null)
                .forEach(edge -> ((LGraph.PlacedLabel) edge.getEdgeLabel()).setCoordinate(new Point2D.Double()));
    }

    /**
     * Only the direct pseudo grid reads node sizes and gaps; the other modes use the layering
     * alone.
     */
    private Grid<LNode> computeGrid(LayerConverter.ConvertedLayering<LNode> properLayering, LGraph graph) {
        double horizontalGap = this.getParameter().getHorizontalGap();
        double verticalGap = this.getParameter().getVerticalGap();

        Grid<LNode> grid = null;
        LGraphLayouterParameter.GridLayout gridLayout = this.getParameter().getLayout();

        Map<LNode, Double> width = new HashMap<>();
        Map<LNode, Double> height = new HashMap<>();

        for (LNode node : graph.getNodes()) {
            width.put(node, node.getWidth());
            height.put(node, node.getHeight());
        }

        if (gridLayout.equals(LGraphLayouterParameter.GridLayout.PSEUDO_DIRECT_GRID)) {
            grid = layouter.computePseudoGridDirect(properLayering, width,
                    height, horizontalGap, verticalGap);
        } else if (gridLayout.equals(LGraphLayouterParameter.GridLayout.PSEUDO_GRID))
            grid = layouter.computePseudoGrid(properLayering);
        else
            grid = layouter.computeProperGrid(properLayering, true);
        return grid;

    }

    /**
     * Computes the x value for a port node in the first or last row. With checkColumn it starts
     * from the node's own column, otherwise from the column of the port's parent. If the columns
     * match and the port has an offset, the offset is added and copied along the chain of dummy
     * nodes that follows in the parent's column, so a long edge leaving that port runs straight.
     */
    private void shiftValues(LNode node, Map<LNode, Double> columns, LPort port, LNode.InnerLGraph graph, DoubleGraph<LNode> dg, Grid<LNode> grid, boolean start, boolean checkColumn) {
        GridNode<LNode> gridNode = grid.getGridNode(port.getParent());
        GridNode<LNode> gridNodeN = grid.getGridNode(node);
        double val = checkColumn ? grid.getCoordinate(gridNodeN).getX() : grid.getCoordinate(gridNode).getX();


        if ((!checkColumn || gridNode.getColumn() == gridNodeN.getColumn())
                && !Double.isNaN(port.getX())) {
            val += port.getX();

            // start selects the neighbour direction of the DoubleGraph; the first row walks one
            // way and the last row the other.
            Collection<LNode> nodes = dg.getNeighbours(node, start);
            if (nodes.size() == 1) {
                LNode n = nodes.stream().findAny().get();
                gridNodeN = grid.getGridNode(n);
                // The walk stops at a real node, a change of column, or a branch where a node has
                // other than one neighbour.
                while (n instanceof DummyObject.DummyNode && gridNodeN.getColumn() == gridNode.getColumn()) {
                    columns.put(n, val);
                    nodes = dg.getNeighbours(n, start);
                    if (nodes.size() != 1)
                        break;
                    n = nodes.stream().findAny().get();
                    gridNodeN = grid.getGridNode(n);
                }
            }
        }
        // Reached in every case, so the port node keeps either its own column value or the shifted
        // one.
        columns.put(node, val);
    }

    /**
     * Rebuilds the grid from explicit x values. All nodes keep their current x, except that port
     * nodes in the first and last rows, and the dummy chains below or above them, move to their
     * port positions.
     */
    private Grid<LNode> transformGrid(Grid<LNode> grid, DoubleGraph<LNode> dg, LNode.InnerLGraph graph) {
        boolean checkC = true;

        Map<LNode, Double> columns = new HashMap<>();
        ArrayList<Collection<LNode>> layering = new ArrayList<>(2);
        // Captures the row membership before any value changes; it is passed unchanged to
        // createGrid.
        grid.getRows().forEach(c -> layering.add(c.streamNodes().map(n -> n.getNode()).collect(Collectors.toList())));
        for (int i = 0; i < grid.getNumberOfRows(); i++)
            grid.getRowAt(i).streamNodes().forEach(n -> columns.put(n.getNode(), grid.getCoordinate(n).getX()));

        GridLayer<LNode> firstRow = grid.getRowAt(0);
        // Once any node of the row holds an LPort, the cast below assumes every node of that row
        // does.
        if (firstRow.streamNodes().anyMatch(n -> n.getNode().getData() instanceof LPort)) {
            firstRow.streamNodes().map(n -> n.getNode())
                    .forEach(n -> shiftValues(n, columns, (LPort) n.getData(), graph, dg, grid, true, checkC));
        }

        GridLayer<LNode> lastRow = grid.getRowAt(grid.getNumberOfRows() - 1);
        if (lastRow.streamNodes().anyMatch(n -> n.getNode().getData() instanceof LPort)) {
            lastRow.streamNodes().map(n -> n.getNode())
                    .forEach(n -> shiftValues(n, columns, (LPort) n.getData(), graph, dg, grid, false, checkC));
        }

        // Columns are derived from the x values, so nodes sharing a value share a column.
        Grid<LNode> newGrid = Grid.createGrid(columns, layering);

        newGrid.getRows().forEach(r -> r.streamNodes().forEach(n -> {
            n.setHeight(1);
            n.setWidth(1);
        }));

        // Row values are copied by index, which relies on the new grid keeping the row order of
        // the layering.
        for (int i = 0; i < newGrid.getNumberOfRows(); i++)
            newGrid.getRowAt(i).setValue(grid.getRowAt(i).getValue());
        // Overwrites the unit sizes set just above with the sizes of the matching old grid nodes.
        grid.getRows().forEach(r -> r.streamNodes().forEach(n -> setDimensions(n, newGrid.getGridNode(n.getNode()))));

        return newGrid;
    }

    private void setDimensions(GridNode<LNode> oldNode, GridNode<LNode> newNode) {
        newNode.setHeight(oldNode.getHeight());
        newNode.setWidth(oldNode.getWidth());
    }

    /**
     * Largest width a node can take while centered on its column and keeping dist from the nearest
     * node on each side of its row. For example, a column at 10 with a left neighbour column at 6
     * of width 2 leaves 10 - 7 = 3, so the limit is 2 * (3 - 0.99) = 4.02. It is infinite if the
     * row holds no other node.
     */
    private double getMaxWidth(Grid<LNode> fgrid, Predicate<LNode> pred, GridNode<LNode> dn, double dist) {
        double w = Double.POSITIVE_INFINITY;
        int col = dn.getColumn();
        int row = dn.getRow();
        Optional<GridNode<LNode>> neighbour = fgrid.getRowAt(row).streamNodes()
                .filter(rn -> rn.getColumn() < col).max((rn1, rn2) -> Integer.compare(rn1.getColumn(), rn2.getColumn()));
        if (neighbour.isPresent()) {
            GridNode<LNode> n = neighbour.get();
            double val = fgrid.getColumnAt(col).getValue()
                    - (fgrid.getColumnAt(n.getColumn()).getValue() + 0.5d * n.getWidth());
            w = Math.min(w, 2 * (val - dist));
        }
        neighbour = fgrid.getRowAt(row).streamNodes().filter(rn -> rn.getColumn() > col)
                .min((rn1, rn2) -> Integer.compare(rn1.getColumn(), rn2.getColumn()));
        if (neighbour.isPresent()) {
            GridNode<LNode> n = neighbour.get();
            double val = fgrid.getColumnAt(n.getColumn()).getValue() - 0.5d * n.getWidth()
                    - fgrid.getColumnAt(col).getValue();
            w = Math.min(w, 2 * (val - dist));
        }
        return w;
    }

    /**
     * Groups matching nodes of one column, starting at index i, into a run of consecutive rows. A
     * run ends at a gap of more than one row, or at a node that is wider than the run allows or
     * whose own limit is not above the run's width. Every node of the run gets the run's widest
     * width, and the index where the run stopped is returned as the start of the next one.
     */
    private int setWidth(GridLayer<LNode> col, Grid<LNode> fgrid,
                         Predicate<LNode> nodePred, int i, int size, double dist) {
        GridNode<LNode> n = col.getNodeAt(i);
        double w = n.getWidth();
        double maxWidth = getMaxWidth(fgrid, nodePred, n, dist);
        List<GridNode<LNode>> nNodes = new ArrayList<>(2);
        nNodes.add(n);
        int row = n.getRow();
        i++;
        for (; i < size; i++) {
            GridNode<LNode> testNode = col.getNodeAt(i);
            // Non-matching nodes neither join nor end a run, so a run can step over them within
            // adjacent rows.
            if (!nodePred.test(testNode.getNode())) {
                continue;
            } else if (row + 1 < testNode.getRow()) {
                break;
            }
            double m = getMaxWidth(fgrid, nodePred, testNode, dist);
            // maxWidth shrinks to the tightest limit of the run, so the final width fits every
            // member.
            if (testNode.getWidth() <= maxWidth && w < m) {
                maxWidth = Math.min(maxWidth, m);
                nNodes.add(testNode);
                if (testNode.getWidth() > w) {
                    w = testNode.getWidth();
                    n = testNode;
                }
                row = testNode.getRow();
            } else {
                break;
            }
        }
        double fw = w;
        nNodes.forEach(dn -> {
            dn.setWidth(fw);
            dn.getNode().setWidth(fw);
        });

        // A break leaves i on a matching node, which the caller uses to start the next run.
        return i;
    }

    /**
     * Only acts when unifyWidth is set; it evens out widths of real nodes column by column.
     */
    private void setWidth(DummyObject.DummyGraph<LNode> dummyGraph, Grid<LNode> fgrid, boolean unifyWidth, boolean inner, Map<LGraph, LayerConverter.ConvertedLayering<LNode>> properLs) {
        if (unifyWidth) {
            // Dummy nodes and port nodes are never resized; in outer graphs, nodes with inner
            // graphs are also excluded.
            Predicate<LNode> nodePred = d -> !(d instanceof DummyObject.DummyNode)
                    && !(d.getData() instanceof LPort)
                    && (inner || d.getInnerGraph() == null);
            // Inner graphs were laid out with half the gap, so their clearance is halved as well.
            double dist = inner ? this.getParameter().getHorizontalGap() * 0.5
                    : parameter.getHorizontalGap();
            fgrid.getColumns().forEach(col -> {
                int size = col.getNumberOfNodes();
                int i = 0;
                while (i < size && !nodePred.test(col.getNodeAt(i).getNode())) {
                    i++;
                }
                while (i < size) {
                    // Scaling by 0.99 shrinks the clearance by one percent, so the limits from
                    // getMaxWidth come out slightly larger than the exact gap would give.
                    i = setWidth(col, fgrid, nodePred, i, size, dist * 0.99d);
                }
            });
        }
    }

    /**
     * With unifyHeight, inner graphs give every real node its row's size. Outer rows set nodes
     * without inner graphs to one of two heights. Outer graphs always also group nodes with inner
     * graphs, first by inner layer count and optionally by rounded height.
     */
    private void setHeight(DummyObject.DummyGraph<LNode> dummyGraph, Grid<LNode> fgrid, boolean unifyHeight,
                           boolean inner, Map<LGraph, LayerConverter.ConvertedLayering<LNode>> properLs) {
        Predicate<GridNode<LNode>> pred = n -> n.getNode().getInnerGraph() == null;
        if (unifyHeight) {
            if (inner) {
                dummyGraph.getNodes().stream().filter(d -> !(d instanceof DummyObject.DummyNode))
                        .forEach(d -> {
                            GridNode<LNode> dn = fgrid.getGridNode(d);
                            // The node takes the size its grid row reports, so all real nodes of
                            // an inner row get the same height.
                            dn.setHeight(fgrid.getRowAt(dn.getRow()).getSize());
                            d.setHeight(dn.getHeight());
                        });
            } else {
                fgrid.getRows().forEach(row -> {
                    Optional<Double> d = row.streamNodes().filter(pred).
                            map(n -> n.getHeight()).max(Double::compare);
                    if (d.isPresent()) {
                        // For example, heights 10, 8, 4 and 3 have a maximum of 10; 10 and 8
                        // exceed 5 and become 10, and 4 and 3 then become 4.
                        Predicate<GridNode<LNode>> pred2 = pred.and(n -> n.getHeight() > 0.5d * d.get());
                        row.streamNodes().filter(pred2).forEach(n -> {
                            n.setHeight(d.get());
                            n.getNode().setHeight(d.get());
                        });


                    }
                    // d.get() is only reached for nodes that pass pred, and such nodes exist only
                    // when d is present.
                    Predicate<GridNode<LNode>> pred2 = pred.and(n -> n.getHeight() <= 0.5d * d.get());
                    Optional<Double> d2 = row.streamNodes().filter(pred2).
                            map(n -> n.getHeight()).max(Double::compare);
                    if (d2.isPresent()) {
                        row.streamNodes().filter(pred2).forEach(n -> {
                            n.setHeight(d2.get());
                            n.getNode().setHeight(d2.get());
                        });
                    }
                });
            }
        }
        // Runs regardless of unifyHeight, for outer graphs only.
        if (!inner) {
            int minPrec = parameter.getMinPrecision();
            int maxPrec = parameter.getMaxPrecision();
            fgrid.getRows().forEach(row -> {
                // Groups nodes with inner graphs by their number of inner layers, not counting start and end layers
                Function<GridNode<LNode>, Object> map = n -> {
                    int m = 0;
                    m += n.getNode().getInnerGraph().getStartNodes().isEmpty() ? 0 : 1;
                    m += n.getNode().getInnerGraph().getEndNodes().isEmpty() ? 0 : 1;
                    // The predicate passed to smooth admits only nodes with a layering in
                    // properLs, so this lookup finds one.
                    return properLs.get(n.getNode().getInnerGraph()).getLayering().getNumberOfLayers() - m;

                };
                if (properLs != null) {
                    smooth(row, pred.negate()
                            .and(n -> properLs.get(n.getNode().getInnerGraph()) != null), map);
                }

                if (parameter.isUnifyByPrec()) {
                    Optional<Double> opt = row.streamNodes().map(d -> d.getHeight())
                            .max(Double::compare);
                    if (opt.isPresent()) {
                        // For example, a row whose tallest node is 1000 gets a bucket size of 400,
                        // and one at 60 gets 100.
                        int prec = (int) Math.min(Math.max(opt.get(), minPrec), maxPrec);
                        map = n -> {
                            int height = (int) n.getHeight();
                            // Rounds up to the next multiple, with exact multiples moving one step
                            // up. For example, with a precision of 260, heights 120 and 240 both
                            // map to 260 and are grouped at 240, while 260 maps to 520.
                            height = height - (height % prec) + prec;
                            return height;
                        };
                        smooth(row, pred.negate(), map);
                    }
                }
            });
        }
    }

    /**
     * Gives every node that passes pred the tallest height among the nodes of the row with the
     * same key, compared with equals.
     */
    private void smooth(GridLayer<LNode> row, Predicate<GridNode<LNode>> pred, Function<GridNode<LNode>, Object> map) {
        Stream<Collection<GridNode<LNode>>> streams = row.streamNodes().filter(pred)
                .map(n -> map.apply(n))
                .map(h -> (Collection<GridNode<LNode>>) row.streamNodes()
                        .filter(pred.and(n -> map.apply(n).equals(h)))
                        .collect(Collectors.toList()));
        // The stream is lazy, so each group is built and resized before the next node is keyed.
        // Raising a group to one of its own members' heights keeps the same bucket, so later keys
        // are unaffected.
        streams.forEach(hs -> {
            Optional<Double> max = hs.stream().map(n -> n.getHeight()).max(Double::compare);
            if (max.isPresent())
                hs.stream().forEach(n -> {
                    n.setHeight(max.get());
                    n.getNode().setHeight(max.get());
                });
        });
    }

    /**
     * Derives the vertical routing distances from the gap; the caller has already halved the gap
     * for inner graphs. For example, an outer gap of 1 gives clusterShiftY 0.1, edge and label
     * shifts of 0.2 and a clusterY of 0.3. An inner gap of 0.5 gives a clusterShiftY of 0.0375.
     */
    private double initEdgeRouter(LGraph graph, double verticalGap) {
        EdgeRouter.VerticalParameter param = this.getEdgeRoutingParameter().getVerticalParameter();

        boolean inner = graph instanceof LNode.InnerLGraph;
        param.setCentralDummy(true);
        double clusterY = 0.1 * verticalGap * (inner ? 0.75 : 1);
        param.setClusterY(clusterY * 3);
        param.setClusterShiftY(clusterY);
        param.setEdgeShiftY(clusterY * 2);
        param.setLabelShiftY(clusterY * 2);
        // The label center variation is only enabled for inner graphs, and only when isLabelOrVar
        // is set.
        this.getEdgeRoutingParameter().getEdgeParameter()
                .setLabelCenterVar(this.getEdgeRoutingParameter().isLabelOrVar()
                        && graph instanceof LNode.InnerLGraph);
        
        // The minimum row distance is taken from the parameter object as it stands.
        return param.getMinRowDist();
    }

    /** Routes the edges through the grid and copies the resulting chains and label positions to the graph edges.
     * */
    private void assignEdgeCoordinates(Grid<LNode> grid, LGraph graph,
                                       EdgeRouter.Clustering<LNode> clustering,
                                       ArrayList<Double> edgeYs) {
        edgeRouter.assignEdgeCoordinates(clustering, grid, edgeYs);

        for (EdgeRouter.SplittedClusteredNode<LNode> c : clustering.getAllClusteredNodes()) {
            for (EdgeRouter.Edge<LNode> e : c.getEdges()) {
                for (EdgeRouter.EdgeLabel label : e.getLabels()) {
                    // getEdgeLabel stored the LEdge as the label's data, which makes this cast
                    // hold.
                    LGraph.LEdge lEdge = (LGraph.LEdge) label.getData();
                    lEdge.setChain(optimizeChain(label.getChain()));

                    // The side reported by the router's edge and the routed label coordinate are
                    // copied onto placed labels only.
                    if (lEdge.getEdgeLabel() instanceof LGraph.PlacedLabel) {
                        ((LGraph.PlacedLabel) lEdge.getEdgeLabel()).setLeft(e.isLeft());
                        ((LGraph.PlacedLabel) lEdge.getEdgeLabel()).setCoordinate(label.getLabelCoordinate());
                    }
                }
            }
        }
    }

    /**
     * Drops points within 0.1 of the preceding input point, then removes non-corner points through
     * a 3D conversion.
     */
    private List<Point2D> optimizeChain(List<Point2D> chain) {
        Point2D prev = null;
        List<Point2D> points = new LinkedList<>();
        for (Point2D p : chain) {
            if (prev == null)
                points.add(p);
            else if (p.distance(prev) > 0.1)
                points.add(p);
            // prev advances even past dropped points. For example, (0,0), (0,0.05) and (0,0.12)
            // keep only (0,0), because each step is under 0.1 even though the last point lies 0.12
            // from the kept one.
            prev = p;
        }

        return Math2D.eleminateNonCorners(points.stream().map(Convert2D3d::getPoint3d)
                .collect(Collectors.toList()), 2d, false)
                .stream().map(Convert2D3d::getPoint2D)
                .collect(Collectors.toList());
    }

    /**
     * Builds the multi-edges and their clusters, and records in minWidth the width each real or
     * dummy node needs for the clusters around it.
     */
    private EdgeRouter.Clustering<LNode> alternative(LGraph graph,
                                                     Map<LNode, Map<LNode, List<LNode>>> dummyEdges,
                                                     Graph<LNode> dummyGraph,
                                                     Grid<LNode> grid,
                                                     Map<LNode, Double> minWidth,
                                                     double horizontalGap) {
        Collection<EdgeRouter.MultiEdge<LNode>> multiEdges = buildMultiEdges(graph, dummyEdges, dummyGraph, grid);
        EdgeRouter.Clustering<LNode> clusters = edgeRouter.buildClusters(grid, multiEdges);

        for (EdgeRouter.SplittedClusteredNode<LNode> node : clusters.getClusteredNodes())
            minWidth(minWidth, node, node.getNode().getNode(), horizontalGap);
        // The dummy nodes of a long edge each need the width of the cluster their multi-edge
        // belongs to.
        for (Map.Entry<EdgeRouter.MultiEdge<LNode>, EdgeRouter.SplittedClusteredNode<LNode>> entry : clusters.getDummyEdges().entrySet()) {
            for (LNode d : entry.getKey().getDummyNodes())
                minWidth(minWidth, entry.getValue(), d, horizontalGap);
        }

        return clusters;
    }

    /**
     * Keeps the largest of the existing value and twice the cluster's centered width; the caller
     * subtracts the gap later.
     */
    private void minWidth(Map<LNode, Double> minWidth, EdgeRouter.SplittedClusteredNode<LNode> shifted, LNode node, double horizontalGap) {
        Double width = minWidth.get(node);
        width = width == null ? 0 : width;
        width = Math.max(width, 2 * shifted.getCenteredWidth());
        minWidth.put(node, width);
    }

    private Collection<EdgeRouter.MultiEdge<LNode>> buildMultiEdges(LGraph graph,
                                                                    Map<LNode, Map<LNode, List<LNode>>> dummyEdges,
                                                                    Graph<LNode> dummyGraph,
                                                                    Grid<LNode> grid) {
        Collection<EdgeRouter.MultiEdge<LNode>> multiEdges = new LinkedList<>();
        // One multi-edge per pair of adjacent nodes, created before any labels are added to it.
        Map<LNode, Map<LNode, EdgeRouter.MultiEdge<LNode>>> multiEdgeMap = buildMultiEdgeMap((Graph) graph, dummyEdges);

        // Adds one label per graph edge to the multi-edges in the map, which are then flattened
        // into the result.
        createPortEdges(dummyGraph, graph, grid, multiEdgeMap);

        for (Map<LNode, EdgeRouter.MultiEdge<LNode>> m : multiEdgeMap.values())
            multiEdges.addAll(m.values());

        return multiEdges;
    }

    private void createPortEdges(Graph<LNode> dummyGraph, LGraph graph, Grid<LNode> grid,
                                 Map<LNode, Map<LNode, EdgeRouter.MultiEdge<LNode>>> multiEdgeMap) {
        double fact = getPortFactor(graph);
        // Ports are ordered first, because the port positions computed below depend on the order
        // of each port list.
        orderPorts(dummyGraph, graph, grid);
        // Caches one EdgePosition per port, so several edges on the same port share one position.
        Map<LPort, EdgeRouter.EdgePosition> portPositions = new HashMap<>();
        for (LGraph.LEdge e : graph.getEdges()) {
            LPort startPort = e.getStartPort();
            LPort endPort = e.getEndPort();
            // Every edge's parent pair must have a multi-edge from buildMultiEdgeMap; a missing
            // pair would make get return null.
            EdgeRouter.MultiEdge<LNode> edge = multiEdgeMap.get(startPort.getParent())
                    .get(endPort.getParent());
            edge.addEdgeLabel(getPortPos(portPositions, startPort, true, fact),
                    getPortPos(portPositions, endPort, false, fact), getEdgeLabel(e));
        }
    }

    private double getPortFactor(LGraph g) {
        return this.getParameter().getPortFactor();
    }

    /**
     * Label width and height are 0 for an edge without a label.
     */
    private EdgeRouter.EdgeLabel getEdgeLabel(LGraph.LEdge edge) {
        EdgeRouter.EdgeLabel label = new EdgeRouter.EdgeLabel(edge, getWidth(edge), getHeight(edge));
        label.setData(edge);
        return label;
    }

    /**
     * The offset is 0, the node center, unless ports are split or the parent has an inner graph. A
     * computed offset is stored on the port, so later calls and getMaxDiff reuse it.
     */
    private EdgeRouter.EdgePosition getPortPos(Map<LPort, EdgeRouter.EdgePosition> portPositions, LPort port, boolean out, double fact) {
        EdgeRouter.EdgePosition pos = portPositions.get(port);
        if (pos == null) {
            double x = 0;
            if (this.getParameter().isSplitPorts() || port.getParent().getInnerGraph() != null) {
                // NaN marks a port offset that has not been computed yet.
                if (Double.isNaN(port.getX())) {
                    x = getPortPosition(port, out, fact);
                    port.setX(x);
                } else
                    x = port.getX();
            }
            pos = new EdgeRouter.EdgePosition(x);
            portPositions.put(port, pos);
        }
        return pos;
    }

    /**
     * Start ports are placed among their parent's out-ports and end ports among its in-ports.
     */
    private double getPortPosition(LPort port, boolean out, double fact) {
        return getPortCoordinate(out ? port.getParent().getOutPorts() : port.getParent().getInPorts(), port, fact);
    }

    /**
     * Uses the configured port factor from the parameters.
     */
    public double getPortCoordinate(List<LPort> portList, LPort port, LGraph graph) {
        return getPortCoordinate(portList, port, getPortFactor(graph));
    }

    /**
     * For a parent that is not expanded and has an inner graph, ports are spread over the width
     * left after its label shift and centered half that shift to the right. For example, width 10
     * and shift 2 give a width of 8 and a center of 1, so a relative coordinate of -0.382 yields 1
     * - 3.056 = -2.056.
     */
    private double getPortCoordinate(List<LPort> portList, LPort port, double fact) {
        boolean expand = port.getParent().isExpand();
        double width = port.getParent().getWidth();
        double center = 0;
        if (!expand) {
            // The expand flag is set only while the label shift is read and is restored
            // afterwards.
            port.getParent().setExpand(true);
            if (port.getParent().getInnerGraph() != null) {
                double shift = port.getParent().getInnerGraph().getLabelShiftX();
                width -= shift;
                center = shift + width * 0.5d - port.getParent().getWidth() * 0.5d;
            }
            port.getParent().setExpand(expand);
        }

        return center + getHorizontalPortCoordinate(portList, port, fact) * width;
    }

    /**
     * Linked maps keep the multi-edges in the order of graph.getNodes and their adjacent nodes.
     */
    private Map<LNode, Map<LNode, EdgeRouter.MultiEdge<LNode>>> buildMultiEdgeMap(Graph<LNode> graph, Map<LNode, Map<LNode, List<LNode>>> dummyEdges) {
        Map<LNode, Map<LNode, EdgeRouter.MultiEdge<LNode>>> map = new LinkedHashMap<>();
        for (LNode node : graph.getNodes()) {
            Collection<LNode> adNodes = graph.getAdjacentNodes(node);
            if (!adNodes.isEmpty()) {
                Map<LNode, EdgeRouter.MultiEdge<LNode>> nodeMap = new LinkedHashMap<>();
                Map<LNode, List<LNode>> nodeDummys = dummyEdges.get(node);
                map.put(node, nodeMap);
                for (LNode node2 : adNodes) {
                    EdgeRouter.MultiEdge<LNode> edge = new EdgeRouter.MultiEdge<>(node, node2);
                    nodeMap.put(node2, edge);
                    // Pairs without dummy nodes get whatever the inner map returns for them.
                    if (nodeDummys != null)
                        edge.setDummyNodes(nodeDummys.get(node2));
                }
            }
        }
        return map;
    }

    /**
     * First orders each node's out-ports and in-ports by the columns of its neighbours. Then it
     * reorders, for each adjacent pair, the target's in-ports that come from that source, against
     * the order of the source ports.
     */
    private void orderPorts(Graph<LNode> dummyGraph, LGraph graph, Grid<LNode> grid) {
        DoubleGraph<LNode> dGraph = new DoubleGraph<>(dummyGraph);
        for (LNode n : graph.getNodes()) {
            orderPorts(graph, dGraph, n, grid, true);
            orderPorts(graph, dGraph, n, grid, false);
        }

        for (LNode n : graph.getNodes()) {
            for (LNode ad : graph.getAdjacentNodes(n))
                orderPorts(graph, n, ad);
        }
    }

    /** Maximum edge label height of the edges leaving each row, except the last;
     * optionally sets all labels of a row to that height.
     */
    private ArrayList<Double> getMaxLabelHeights(LGraph graph, Grid<LNode> grid) {
        ArrayList<Double> heights = new ArrayList<>(2);
        for (int row = 0; row < grid.getNumberOfRows() - 1; row++) {
            double maxRowHeight = 0;
            GridLayer<LNode> layer = grid.getRowAt(row);
            Collection<LGraph.LEdge> layerEdges = new LinkedList<>();
            // Collects the edges that graph.getEdges returns for every node of the row, dummy
            // nodes included.
            layer.streamNodes().forEach(n -> layerEdges.addAll(graph.getEdges(n.getNode())));
            maxRowHeight = getMaxLabelHeight(layerEdges);
            // The unified height is also the value stored for the row, so the routing and the gap
            // use the same height.
            if (parameter.isUnifyEdgeLabels())
                unifyLabelHeight(layerEdges, maxRowHeight);
            heights.add(maxRowHeight);
        }

        return heights;
    }

    /**
     * Largest horizontal distance, per row, between the start and end of an edge leaving that row.
     * Each end is its parent's column value plus its port offset, with NaN counted as 0. For
     * example, a start at column 2 with offset 0.5 and an end at column 6 give a span of 3.5.
     */
    private ArrayList<Double> getMaxDiff(LGraph graph, Grid<LNode> grid) {
        ArrayList<Double> heights = new ArrayList<>(2);
        for (int row = 0; row < grid.getNumberOfRows() - 1; row++) {
            GridLayer<LNode> rowNodes = grid.getRowAt(row);
            Collection<LGraph.LEdge> rowEdges = new LinkedList<>();
            rowNodes.streamNodes().forEach(n -> rowEdges.addAll(graph.getEdges(n.getNode())));
            double diff = 0;
            for (LGraph.LEdge e : rowEdges) {
                double start = grid.getColumnAt(grid.getGridNode(e.getStartPort().getParent()).getColumn()).getValue();
                double x = e.getStartPort().getX();
                start += Double.isNaN(x) ? 0 : x;

                double end = grid.getColumnAt(grid.getGridNode(e.getEndPort().getParent()).getColumn()).getValue();
                x = e.getEndPort().getX();
                end += Double.isNaN(x) ? 0 : x;
                if (Math.abs(start - end) > diff)
                    diff = Math.abs(start - end);
            }
            heights.add(diff);
        }

        return heights;
    }

    // Per row gap: the largest number of edges leaving a node of the row or entering a node of the next row
    private ArrayList<Integer> getMaxEdges(LGraph graph, Grid<LNode> grid) {
        ArrayList<Integer> edges = new ArrayList<>(2);
        for (int row = 0; row < grid.getNumberOfRows() - 1; row++) {
            int maxEdges = 0;
            GridLayer<LNode> layer = grid.getRowAt(row);
            Optional<Integer> opt = layer.streamNodes()
                    .map(n -> graph.getEdges(n.getNode()).size())
                    .max(Double::compare);
            if (opt.isPresent())
                maxEdges = opt.get();
            // Edges entering the next row count as well, so the gap covers the busier side.
            layer = grid.getRowAt(row + 1);
            opt = layer.streamNodes()
                    .map(n -> graph.getEdgesEndingAt(n.getNode()).size())
                    .max(Double::compare);
            if (opt.isPresent())
                maxEdges = Math.max(maxEdges, opt.get());
            edges.add(maxEdges);
        }

        return edges;
    }

    /**
     * Only labels of type LGraph.Label take the height; other label kinds keep theirs.
     */
    private void unifyLabelHeight(Collection<LGraph.LEdge> edges, double height) {
        edges.stream()
                .filter(e -> e.getEdgeLabel() instanceof LGraph.Label).forEach(e -> ((LGraph.Label) e.getEdgeLabel()).setHeight(height));
    }

    /**
     * Returns 0 when the row has no edges.
     */
    private double getMaxLabelHeight(Collection<LGraph.LEdge> edges) {
        Optional<Double> d = edges.stream().map(e -> getHeight(e)).max(Double::compare);
        if (d.isPresent()) {
            return d.get();
        }

        return 0;
    }

    /**
     * An edge without a label counts as height 0.
     */
    private double getHeight(LGraph.LEdge edge) {
        double height = 0;
        if (edge.getEdgeLabel() != null) {
            height = edge.getEdgeLabel().getHeight();
        }
        return height;
    }

    /**
     * An edge without a label counts as width 0.
     */
    private double getWidth(LGraph.LEdge edge) {
        double width = 0;
        if (edge.getEdgeLabel() != null) {
            width = edge.getEdgeLabel().getWidth();
        }
        return width;
    }

    /**
     * Sorts the neighbours in one direction by grid column, then maps each dummy neighbour to the
     * real node at the far end of its long edge. The result is that ports follow the column of the
     * first hop.
     */
    private void orderPorts(LGraph graph, DoubleGraph<LNode> dGraph, LNode n, Grid<LNode> grid, boolean outgoing) {
        List<LNode> ads = new LinkedList<>();
        ads.addAll(dGraph.getNeighbours(n, outgoing));
        Collections.sort(ads,
                (n1, n2) -> Integer.compare(grid.getGridNode(n1).getColumn(), grid.getGridNode(n2).getColumn()));
        List<LNode> lads = ads.stream().map(a -> {
            if (a instanceof DummyObject.DummyNode) {
                return outgoing ? (LNode) ((DummyObject.DummyNode) a).getDummyObject().getEndNode() :
                        (LNode) ((DummyObject.DummyNode) a).getDummyObject().getStartNode();
            }
            return a;
        }).collect(Collectors.toList());
        orderPorts(graph, n, lads, outgoing);
    }

    /**
     * The start ports stay fixed in edge order, and the barycenter heuristic places the end ports
     * against them. The placed block then replaces the first of those ports in the end node's
     * in-port list, while the other in-ports keep their places. For example, [a, x, b, y] with x
     * and y placed as [y, x] becomes [a, y, x, b].
     */
    private void orderPorts(LGraph graph, LNode start, LNode end) {
        Collection<LGraph.LEdge> edges = graph.getEdges(start, end);
        List<LPort> fix = new LinkedList<>();
        Collection<LPort> variable = new HashSet<>();
        DefaultGraph<LPort> g = new DefaultGraph<>(true);

        for (LGraph.LEdge e : edges) {
            if (!fix.contains(e.getStartPort()))
                fix.add(e.getStartPort());
            variable.add(e.getEndPort());
            g.addNode(e.getStartPort());
            g.addNode(e.getEndPort());
            g.addEdge(e.getStartPort(), e.getEndPort());
        }

        List<LPort> placed = new Sweeping.BarycenterHeuristic<LPort>()
                .placeNodes(new DoubleGraph<>(g), variable, fix, false);

        List<LPort> inPorts = new LinkedList<>();
        inPorts.addAll(end.getInPorts());
        boolean first = true;
        // The in-port list is cleared and rebuilt from the copy taken just above.
        end.resetInPorts();
        for (LPort p : inPorts) {
            if (!variable.contains(p))
                end.addInPort(p);
            else if (first) {
                for (LPort pl : placed)
                    end.addInPort(pl);
                first = false;
            }
        }
    }

    /**
     * A node of the two-layer ordering graph: it holds either the edges to one neighbour, which
     * are placed, or the neighbour itself, which is fixed.
     */
    private class OrderNode {
        Collection<LGraph.LEdge> toPlace;
        LNode placed;

        public OrderNode(Collection<LGraph.LEdge> toPlace) {
            this.toPlace = toPlace;
        }

        public OrderNode(LNode placed) {
            this.placed = placed;
        }
    }

    /**
     * Each bundle of edges to one neighbour is linked to that neighbour, and the neighbours are
     * fixed in the given column order. The heuristic returns the bundles in order, and the port
     * list is rebuilt bundle by bundle from the start ports, or from the end ports for in-ports.
     */
    private void orderPorts(LGraph graph, LNode node, List<LNode> adjacentNodes, boolean out) {
        List<OrderNode> placed = new LinkedList<>();
        DefaultGraph<OrderNode> g = new DefaultGraph<>(true);
        Collection<OrderNode> unplaced = new LinkedList<>();

        for (LNode ad : adjacentNodes) {
            Collection<LGraph.LEdge> e = out ? graph.getEdges(node, ad)
                    : graph.getEdges(ad, node);
            OrderNode eNode = new OrderNode(e);
            OrderNode adNode = new OrderNode(ad);

            g.addNode(eNode);
            g.addNode(adNode);
            g.addEdge(eNode, adNode);
            unplaced.add(eNode);
            placed.add(adNode);
        }

        // The returned list holds the placed bundles, which the loop below reads through toPlace.
        placed = new Sweeping.BarycenterHeuristic<OrderNode>()
                .placeNodes(new DoubleGraph<>(g), unplaced, placed, true);

        if (out)
            node.resetOutPorts();
        else
            node.resetInPorts();
        for (OrderNode e : placed) {
            for (LGraph.LEdge l : e.toPlace) {
                if (out) {
                    node.addOutPort(l.getStartPort());
                } else {
                    node.addInPort(l.getEndPort());
                }
            }
        }
    }

    private double getHorizontalPortCoordinate(List<LPort> portList, LPort port, double fact) {
        return getHorizontalPortCoordinate(portList, getPortPosition(portList, port), fact);
    }

    /**
     * A single port sits at 0, the center. Otherwise ports are dist apart around the mean position
     * from getLetAndRightMean. For example, if both entries are 2 for three ports at fact 0.764,
     * positions 1, 2 and 3 give -0.382, 0 and 0.382. If the entries differ, positions from mean[1]
     * on are measured from mean[1] with +fact/2 added, and the others from mean[0] with -fact/2
     * added, before scaling by dist.
     */
    private double getHorizontalPortCoordinate(List<LPort> portList, int portPos, double fact) {
        int size = portList.size();
        if (size == 1)
            return 0;
        double dist = fact / (portList.size() - 1);
        int[] mean = GraphUtil.getLetAndRightMean(size);
        double m = mean[0];
        double shift = 0;
        if (mean[0] != mean[1]) {
            shift = -fact * 0.5;
            if (portPos >= mean[1]) {
                m = mean[1];
                shift = -shift;
            }
        }

        return (portPos - m + shift) * dist;
    }

    /**
     * Returns the one-based position of the port by identity, or -1 when the list does not hold
     * it.
     */
    private int getPortPosition(List<LPort> portList, LPort port) {
        int i = -1;
        int counter = 1;
        for (LPort n : portList) {
            if (i > -1)
                break;
            else {
                if (n == port)
                    i = counter;
                else
                    counter++;
            }
        }
        return i;
    }
}
