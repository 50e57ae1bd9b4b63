/*
 * Lays out a graph whose nodes may each carry a nested inner graph, working through every level of
 * nesting and keeping whichever of several candidate layouts has the fewest edge crossings. A
 * top-down pre-layout pass fixes a layering and node order for each graph and stores them in a map
 * keyed by graph. A bottom-up pass then lays out each inner graph, centres it at the origin and
 * grows its owning node to fit before the enclosing graph is laid out. layoutGraph tries the given
 * graph first and, while crossings remain, re-lays out the second graph with other strategies,
 * keeping the better of the two. finish then moves each inner graph into its owner node and pins
 * boundary edge points to the node's top and bottom y.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout;

import de.daldavik.cafm.math.graph.DummyObject;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.GraphUtil;
import de.daldavik.cafm.math.graph.algorithm.layering.DefaultOrderedLayering;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerConverter;
import de.daldavik.cafm.math.graph.algorithm.layering.PortSweeping;
import de.daldavik.cafm.math.graph.algorithm.layering.Sweeping;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSort;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSortLayerAlgorithms;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecursiveLayouter {
    /**
     * Padding added to an inner graph's bounds when the owning node is sized in
     * processInnerLayout.
     */
    private double boundsWidth = 0, boundsHeight = 0;
    /**
     * When true, an owning node is always set to the size derived from its inner graph, even if
     * that shrinks it; otherwise nodes only grow.
     */
    private boolean minSize = false;
    /**
     * Passed through to LGraphLayouter in the bottom-up pass; layoutGraph clears both, and only
     * the public layoutGraphs overload sets them.
     */
    private boolean unifyHeight = false, unifyWidth = false;
    /**
     * Extra vertical offset added to every inner graph's label y shift, both when sizing nodes and
     * when placing inner graphs.
     */
    private double yShift;
    private LayerAlgorithm<LNode> layerAlgorithm;
    /**
     * Shared by every ordering call; its sweeping strategy is replaced before each use, so the
     * last setSweeping call decides how the next layering is ordered.
     */
    private RecLayerConverter recLayerConverter;

    /**
     * Starts with barycenter sweeping and a compacting layer algorithm; preLayout and prepare swap
     * the sweeping strategy per call.
     */
    public RecursiveLayouter() {
        Sweeping<LNode> sweeping = new Sweeping<>(new Sweeping.BarycenterHeuristic());
        sweeping.setLeftStart(1);

        recLayerConverter = new RecLayerConverter(new LayerConverter<>());
        recLayerConverter.setSweeping(sweeping);

        layerAlgorithm = new LayerAlgorithm<>();
        layerAlgorithm.getLayerAlgorithm().setCompactify(true);
    }

    public double getBoundsWidth() {
        return boundsWidth;
    }

    public void setBoundsWidth(double boundsWidth) {
        this.boundsWidth = boundsWidth;
    }

    public double getBoundsHeight() {
        return boundsHeight;
    }

    public void setBoundsHeight(double boundsHeight) {
        this.boundsHeight = boundsHeight;
    }

    public void setyShift(double yShift) {
        this.yShift = yShift;
    }

    public boolean isMinSize() {
        return minSize;
    }

    public void setMinSize(boolean minSize) {
        this.minSize = minSize;
    }

    /**
     * Sorts in place by the x of each dummy port's port on the owning node, so inner start and end
     * nodes follow the left-to-right order of the outer ports.
     */
    private void sort(List<LPort.DummyPort> dummyPorts) {
        Collections.sort(dummyPorts, (dp1, dp2) -> Double.compare(dp1.getParentPort().getX(), dp2.getParentPort().getX()));
    }

    /**
     * Holds one candidate layout: the laid-out graph, its per-graph layerings from the pre-layout
     * pass, and its total crossing count over all nesting levels.
     */
    public static class RecursiveLayout {
        private LGraph result;
        /**
         * Maps every graph in the hierarchy, top graph and each inner graph, to the converted
         * layering it was laid out with; the bottom-up pass looks each graph up here.
         */
        private Map<LGraph, LayerConverter.ConvertedLayering<LNode>> properLayerings;
        private int numberOfCrossings;

        public RecursiveLayout(LGraph result) {
            this.result = result;
        }

        public LGraph getResult() {
            return result;
        }

        public int getNumberOfCrossings() {
            return numberOfCrossings;
        }

        protected void setNumberOfCrossings(int numberOfCrossings) {
            this.numberOfCrossings = numberOfCrossings;
        }

        protected void setProperLayerings(Map<LGraph, LayerConverter.ConvertedLayering<LNode>> properLayerings) {
            this.properLayerings = properLayerings;
        }

    }

    /**
     * Re-runs only the bottom-up pass on a finished layout, reusing its stored layerings instead
     * of computing new orderings. Dummy nodes in each dummy graph are first set to zero size so
     * they take no room, ports are reset, and finish places inner graphs again.
     */
    public void layoutGraphs(RecursiveLayout layout, LGraphLayouter layouter, boolean unifyHeight, boolean unifyWidth) {
        this.unifyHeight = unifyHeight;
        this.unifyWidth = unifyWidth;

        // This alignment stays set on the shared layer algorithm for any later layering call on
        // this instance.
        layerAlgorithm.setAlignment(TopSortLayerAlgorithms.Alignment.LEFT_ALIGNED);

        for (LayerConverter.ConvertedLayering<LNode> layering : layout.properLayerings.values()) {
            DummyObject.DummyGraph<LNode> dummy = layering.getDummyGraph();

            dummy.getNodes().stream().filter((n) -> n instanceof DummyObject.DummyNode).forEach((n) -> {
                n.setHeight(0.0);
                n.setWidth(0.0);
            });
        }

        reset(layout.getResult());
        layoutGraphs(layout.getResult(), layouter, layout.properLayerings);
        finish(layout.getResult());
    }

    /**
     * Lays out graph, then, while the best layout so far still has crossings, re-lays out the
     * other candidate with up to five further strategies: flattened layering, combined layering,
     * then with port sweeping its own layering, flattened and combined. Because organize swaps the
     * two when the other wins, each retry overwrites the current loser. Example: 4 crossings on
     * graph, 2 on otherGraph after the first retry, so otherGraph becomes res and graph is reset
     * and used for the next try.
     */
    public RecursiveLayout layoutGraph(LGraph graph, LGraph otherGraph, LGraphLayouter layouter) throws TopSort.CycleException, InterruptedException {
        boolean splitPorts = layouter.getParameter().isSplitPorts();
        // Split ports are forced on for the whole run; the caller's setting is saved in splitPorts
        // and put back before returning.
        layouter.getParameter().setSplitPorts(true);
        unifyHeight = false;
        unifyWidth = false;

        RecursiveLayout res = new RecursiveLayout(graph);
        RecursiveLayout other = new RecursiveLayout(otherGraph);

        RecursiveLayout[] layouts = null;
        boolean portSweeping = false;

        // First candidate: each graph gets a layering from the shared algorithm, ordered by
        // barycenter sweeping, with port sweeping only for inner graphs.
        res.setProperLayerings(layoutGraph(res.getResult(), layouter, null, portSweeping));
        res.setNumberOfCrossings(getCrossings(res.getResult()));

        if (res.getNumberOfCrossings() > 0) {
            other.setProperLayerings(layoutGraph(other.getResult(), layouter, prepare(other.getResult(), false), portSweeping));
            layouts = organize(res, other);
            res = layouts[0];
            other = layouts[1];

            if (res.getNumberOfCrossings() > 0) {
                other.setProperLayerings(layoutGraph(other.getResult(), layouter, prepare(other.getResult(), true), portSweeping));
                layouts = organize(res, other);
                res = layouts[0];
                other = layouts[1];
            }

            // From here on port sweeping is used for every graph, not only inner graphs.
            portSweeping = true;

            if (res.getNumberOfCrossings() > 0) {
                other.setProperLayerings(layoutGraph(other.getResult(), layouter, null, portSweeping));
                layouts = organize(res, other);
                res = layouts[0];
                other = layouts[1];

                if (res.getNumberOfCrossings() > 0) {
                    other.setProperLayerings(layoutGraph(other.getResult(), layouter, prepare(other.getResult(), false), portSweeping));
                    layouts = organize(res, other);
                    res = layouts[0];
                    other = layouts[1];

                    if (res.getNumberOfCrossings() > 0) {
                        other.setProperLayerings(layoutGraph(other.getResult(), layouter, prepare(other.getResult(), true), portSweeping));
                        layouts = organize(res, other);
                        res = layouts[0];
                        other = layouts[1];
                    }
                }
            }
        }


        // Only the winning layout gets its inner graphs placed inside their owner nodes.
        finish(res.getResult());
        layouter.getParameter().setSplitPorts(splitPorts);
        return res;
    }

//layouts[0] is the result
    private RecursiveLayout[] organize(RecursiveLayout res, RecursiveLayout other) {
        // Recounts the candidate's crossings, then keeps the layout with fewer as the first
        // element; on a tie the current result stays first.
        RecursiveLayout swap = null;

        other.setNumberOfCrossings(getCrossings(other.getResult()));
        if (other.getNumberOfCrossings() < res.getNumberOfCrossings()) {
            swap = res;
            res = other;
            other = swap;

            // The losing graph's ports are reset so the next retry, which lays it out again,
            // starts from clean port state.
            reset(other.getResult());
        }

        return new RecursiveLayout[]{res, other};
    }

    /**
     * Resets every in-port and out-port of the top graph's own nodes; ports of nested inner graphs
     * are not visited here.
     */
    private void reset(LGraph g) {
        g.getNodes().forEach((n) -> n.streamInPorts().forEach((p) -> p.reset()));
        g.getNodes().forEach((n) -> n.streamOutPorts().forEach((p) -> p.reset()));
    }

    /**
     * Post-order walk: each inner graph is laid out and its owner node sized first, so the
     * enclosing graph's layout sees the final node sizes. properLs must hold an entry for every
     * graph reached.
     */
    private void layoutGraphs(LGraph graph, LGraphLayouter layouter, Map<LGraph, LayerConverter.ConvertedLayering<LNode>> properLs) {
        for (LNode node : graph.getNodes()) {
            if (node.getInnerGraph() != null) {
                LNode.InnerLGraph innerGraph = node.getInnerGraph();

                layoutGraphs(innerGraph, layouter, properLs);
                processInnerLayout(node, innerGraph);
            }
        }

        layouter.layoutGraph(properLs.get(graph), graph, unifyHeight, unifyWidth, properLs);
    }

    /**
     * Runs both passes: top-down pre-layout into a fresh map, then the bottom-up layout that reads
     * it. layerings may be null, in which case each graph gets a layering of its own.
     */
    private  Map<LGraph, LayerConverter.ConvertedLayering<LNode>> layoutGraph(LGraph graph, LGraphLayouter layouter,
                                                                              Map<LGraph, ILayerAlgorithm.OrderedLayering<LNode>> layerings, boolean portSweeping)
            throws TopSort.CycleException, InterruptedException {
        Map<LGraph, LayerConverter.ConvertedLayering<LNode>> properLs
                = createPreLayouts(graph, layouter, layerings, portSweeping);


        layoutGraphs(graph, layouter, properLs);
        return properLs;
    }

    /**
     * Only nodes of the top graph are visited here; normalizeInner recurses to deeper levels
     * itself.
     */
    private void finish(LGraph res) {
        res.getNodes().stream().filter((n) -> n.getInnerGraph() != null).forEach((n) -> {
            normalizeInner(n.getInnerGraph());
        });
    }

    private double getXShift(LNode.InnerLGraph innerGraph) {
        return innerGraph.getLabelShiftX();
    }

    private double getYShift(LNode.InnerLGraph innerGraph) {
        return yShift + innerGraph.getLabelShiftY();
    }

    /**
     * Centres the inner graph on its owner node plus the label shift, then moves edge endpoints
     * onto the node's boundary, and only then recurses, so nested inner graphs are placed against
     * the owner's final position.
     */
    private void normalizeInner(LNode.InnerLGraph innerGraph) {
        Rectangle2D bounds = innerGraph.getParent().getBounds(true);
        Rectangle2D innerBounds = innerGraph.getBounds(true);

        if (innerBounds != null) {
            // Example: owner centre (100, 50), x shift 0, y shift 10, inner centre (0, 0) after
            // normalize, so the inner graph moves by (100, 60).
            innerGraph.shiftCoordinates(bounds.getCenterX() + getXShift(innerGraph) - innerBounds.getCenterX(),
                    bounds.getCenterY() + getYShift(innerGraph) - innerBounds.getCenterY());
        }

        // For each start edge, the first chain point and the start port's node are moved to the
        // owner's maxY; x is kept.
        for (LGraph.LEdge e : innerGraph.getStartEdges()) {
            List<Point2D> chain = e.getChain();

            if (chain != null && !chain.isEmpty()) {
                Point2D start = chain.get(0);
                start.setLocation(start.getX(), bounds.getMaxY());

                Point2D pt = e.getStartPort().getParent().getCoordinate();
                pt.setLocation(pt.getX(), bounds.getMaxY());
            }
        }

        // End edges mirror this: the last chain point and the end port's node go to the owner's
        // minY. Edges with a null or empty chain are left alone.
        for (LGraph.LEdge e : innerGraph.getEndEdges()) {
            List<Point2D> chain = e.getChain();

            if (chain != null && !chain.isEmpty()) {
                Point2D start = chain.get(chain.size() - 1);
                start.setLocation(start.getX(), bounds.getMinY());
                Point2D pt = e.getEndPort().getParent().getCoordinate();
                pt.setLocation(pt.getX(), bounds.getMinY());
            }
        }

        innerGraph.getNodes().stream().filter((n) -> n.getInnerGraph() != null).forEach((n) -> {
            normalizeInner(n.getInnerGraph());
        });
    }

    /**
     * Sums edge crossings counted separately at each nesting level; crossings between edges of
     * different levels are not counted.
     */
    private int getCrossings(LGraph graph) {
        int count = graph.countEdgeCrossings();

        for (LNode n : graph.getNodes()) {
            if (n.getInnerGraph() != null) {
                count += getCrossings(n.getInnerGraph());
            }
        }

        return count;
    }

    /**
     * Computes the order of one graph's nodes and a first layout of that graph alone. For an inner
     * graph, the nodes holding its start and end dummy ports are forced into the first and last
     * layers, ordered by the x of their outer ports.
     */
    private LayerConverter.ConvertedLayering<LNode> preLayout(LGraphLayouter layouter, LGraph graph,
                                                              ILayerAlgorithm.Layering<LNode> layering, boolean portSweeping)
            throws TopSort.CycleException, InterruptedException {
        List<LNode> startNodes = new LinkedList<>();
        List<LNode> endNodes = new LinkedList<>();

        if (graph instanceof LNode.InnerLGraph) {
            startNodes = new LinkedList<>();
            endNodes = new LinkedList<>();

            List<LPort.DummyPort> startPorts = ((LNode.InnerLGraph) graph).getStartPorts();
            List<LPort.DummyPort> endPorts = ((LNode.InnerLGraph) graph).getEndPorts();

            // Sorting uses the outer port x set by processInnerLayout, or whatever x those ports
            // hold before the first bottom-up pass.
            sort(startPorts);
            sort(endPorts);

            for (LPort.DummyPort p : startPorts) {
                startNodes.add(p.getParent());
            }

            for (LPort.DummyPort p : endPorts) {
                endNodes.add(p.getParent());
            }
        }

        // A null layering means no flattened ordering was prepared for this graph, so a fresh one
        // comes from the shared algorithm.
        if (layering == null) {
            layering = layerAlgorithm.getLayering(graph);
        }

        // Inner graphs always use port sweeping; the top graph uses it only when portSweeping is
        // set.
        if (portSweeping || (graph instanceof LNode.InnerLGraph)) {
            PortSweeping psweep = new PortSweeping();
            psweep.setGraph(graph);

            recLayerConverter.setSweeping(psweep);
        } else {
            Sweeping<LNode> sweeping = new Sweeping<>(new Sweeping.BarycenterHeuristic());
            sweeping.setLeftStart(1);

            recLayerConverter.setSweeping(sweeping);
        }

        LayerConverter.ConvertedLayering<LNode> properLayering = recLayerConverter.orderLayering(layering,
                graph, new LGraph.LDummyGraph(), startNodes, endNodes);

        // Two-argument layout of this graph alone; the bottom-up pass later lays it out again with
        // the stored layerings and inner node sizes.
        layouter.layoutGraph(properLayering, graph);

        return properLayering;
    }

    /**
     * Called after the inner graph's own layout. Centring it at the origin first makes the dummy
     * nodes' x values offsets from the owner's centre, which are then copied with the x shift to
     * the owner's ports.
     */
    private void processInnerLayout(LNode node, LNode.InnerLGraph innerGraph) {
        double shiftX = getXShift(innerGraph);
        double shiftY = getYShift(innerGraph);

        normalize(innerGraph);

        Rectangle2D bounds = innerGraph.getBounds(true);

        for (LPort.DummyPort p : innerGraph.getStartPorts()) {
            p.getParentPort().setX(p.getParent().getCoordinate().getX() + shiftX);
        }

        for (LPort.DummyPort p : innerGraph.getEndPorts()) {
            p.getParentPort().setX(p.getParent().getCoordinate().getX() + shiftX);
        }

        // Example: inner width 100, boundsWidth 20, x shift -5 gives 100 + 20 + 10 = 130; a node
        // 120 wide grows to 130, a node 150 wide stays unless minSize is set.
        if (minSize || ((bounds.getWidth() + getBoundsWidth() + 2.0 * Math.abs(shiftX)) > node.getWidth()) ) {
            node.setWidth(bounds.getWidth() + getBoundsWidth() + 2.0 * Math.abs(shiftX));
        }

        if (minSize || ((bounds.getHeight() + getBoundsHeight() + 2.0 * Math.abs(shiftY)) > node.getHeight())) {
            node.setHeight(bounds.getHeight() + getBoundsHeight() + 2.0 * Math.abs(shiftY));
        }
    }

    /**
     * Fills one map for the whole hierarchy, keyed by each graph instance.
     */
    private Map<LGraph, LayerConverter.ConvertedLayering<LNode>> createPreLayouts(LGraph graph, LGraphLayouter layouter,
                                                                                  Map<LGraph, ILayerAlgorithm.OrderedLayering<LNode>> layerings, boolean portSweeping)
            throws TopSort.CycleException, InterruptedException {
        Map<LGraph, LayerConverter.ConvertedLayering<LNode>> map = new HashMap<>();
        createPreLayouts(graph, map, layouter, layerings, portSweeping);
        return map;
    }

    /**
     * Pre-order walk: a graph is pre-laid out before its inner graphs; a graph missing from
     * layerings gets a null layering and so a fresh one.
     */
    private void createPreLayouts(LGraph graph, Map<LGraph, LayerConverter.ConvertedLayering<LNode>> map,
                                  LGraphLayouter layouter, Map<LGraph, ILayerAlgorithm.OrderedLayering<LNode>> layerings, boolean portSweeping)
            throws TopSort.CycleException, InterruptedException {
        ILayerAlgorithm.OrderedLayering<LNode> layering = null;

        if (layerings != null) {
            layering = layerings.get(graph);
        }

        map.put(graph, preLayout(layouter, graph, layering, portSweeping));

        for (LNode n : graph.getNodes()) {
            if (n.getInnerGraph() != null) {
                createPreLayouts(n.getInnerGraph(), map, layouter, layerings, portSweeping);
            }
        }
    }

    /**
     * Moves the graph so its bounds are centred on (0, 0); e.g. x from 10 to 50 has centre 30 and
     * becomes -20 to 20.
     */
    private void normalize(LGraph graph) {
        Rectangle2D bounds = graph.getBounds(true);
        graph.shiftCoordinates(-bounds.getCenterX(), -bounds.getCenterY());
    }

    /**
     * Flattens repeatedly until getInnerGraph hands back the same instance, which happens only
     * when no node has an inner graph left.
     */
    private LGraph getAllGraph(LGraph graph) {
        LGraph allGraph = graph;
        LGraph innerGraph = getInnerGraph(allGraph);

        while (innerGraph != allGraph) {
            allGraph = innerGraph;
            innerGraph = getInnerGraph(allGraph);
        }

        return allGraph;
    }

    /**
     * Builds orderings for every graph in the hierarchy from one ordering of the fully flattened
     * graph, so nodes on different levels are ordered consistently. With combine set, the
     * flattened layers come from stacking per-graph layerings; otherwise the flattened graph is
     * layered afresh.
     */
    private Map<LGraph, ILayerAlgorithm.OrderedLayering<LNode>> prepare(LGraph graph, boolean combine)
            throws TopSort.CycleException, InterruptedException {
        Map<LGraph, ILayerAlgorithm.Layering<LNode>> layerings = new HashMap<>();

        // One layering per graph in the hierarchy, keyed by graph; these fix which layer each node
        // sits in, while the flattened ordering fixes the order within a layer.
        createLayerings(graph, layerings);

        LGraph allGraph = getAllGraph(graph);
        ILayerAlgorithm.Layering<LNode> allLayering;

        if (combine) {
            allLayering = combine(layerings.get(graph), layerings);
        } else {
            allLayering = layerAlgorithm.getLayering(allGraph);
        }

        // The flattened graph is always ordered with barycenter sweeping, whatever the caller's
        // port sweeping setting.
        Sweeping<LNode> sweeping = new Sweeping<>(new Sweeping.BarycenterHeuristic());
        sweeping.setLeftStart(1);
        recLayerConverter.setSweeping(sweeping);

        LGraph.LDummyGraph dummy = new LGraph.LDummyGraph();

        LayerConverter.ConvertedLayering<LNode> converted = recLayerConverter.orderLayering(allLayering, allGraph, dummy);
        ILayerAlgorithm.OrderedLayering<LNode> orderedLayering = converted.getLayering();

        return splitLayerings(orderedLayering, layerings, allLayering);
    }

    /**
     * Records each flattened node's layer index and position, then re-sorts each graph's layers by
     * those positions. The values cache is shared across graphs, so a node's value is computed
     * once.
     */
    private Map<LGraph, ILayerAlgorithm.OrderedLayering<LNode>> splitLayerings(ILayerAlgorithm.OrderedLayering<LNode> orderedLayering,
                                                                               Map<LGraph, ILayerAlgorithm.Layering<LNode>> layerings,
                                                                               ILayerAlgorithm.Layering<LNode> allLayering) {
        Map<LNode, Integer> position = new HashMap<>();
        Map<LNode, Integer> layers = new HashMap<>();

        for (int i = 0; i < orderedLayering.getNumberOfLayers(); i++) {
            List<LNode> layer = orderedLayering.getLayerAt(i);

            for (int j = 0; j < layer.size(); j++) {
                position.put(layer.get(j), Integer.valueOf(j));
                layers.put(layer.get(j), Integer.valueOf(i));
            }
        }

        Map<LNode, Double> values = new HashMap<>();
        Map<LGraph, ILayerAlgorithm.OrderedLayering<LNode>> orderedLayerings = new HashMap<>();

        for (Map.Entry<LGraph, ILayerAlgorithm.Layering<LNode>> e : layerings.entrySet()) {
            orderedLayerings.put(e.getKey(), orderLayerings(e.getValue(), values, position, layers, orderedLayering));
        }

        return orderedLayerings;
    }

    private void createLayerings(LGraph graph, Map<LGraph, ILayerAlgorithm.Layering<LNode>> layering) throws TopSort.CycleException {
        ILayerAlgorithm.Layering<LNode> graphLayering = layerAlgorithm.getLayering(graph);
        layering.put(graph, graphLayering);

        for (LNode n : graph.getNodes()) {
            if (n.getInnerGraph() != null) {
                createLayerings(n.getInnerGraph(), layering);
            }
        }
    }

    /**
     * Keeps each layer's non-dummy nodes, drops layers left empty, and sorts nodes by their
     * relative position in the flattened ordering passed as allLayering.
     */
    private ILayerAlgorithm.OrderedLayering<LNode> orderLayerings(ILayerAlgorithm.Layering<LNode> graphLayering,
                                                                  Map<LNode, Double> values, Map<LNode, Integer> positions,
                                                                  Map<LNode, Integer> layers,
                                                                  ILayerAlgorithm.Layering<LNode> allLayering) {
        DefaultOrderedLayering<LNode> orderedLayering = new DefaultOrderedLayering<>(0);

        for (int i = 0; i < graphLayering.getNumberOfLayers(); i++) {
            ArrayList<LNode> orderedLayer = new ArrayList<>(2);

            for (LNode n : graphLayering.getLayerAt(i)) {
                if (!(n instanceof DummyObject.DummyNode)) {
                    orderedLayer.add(n);
                }
            }

            if (!orderedLayer.isEmpty()) {
                Collections.sort(orderedLayer, (n1, n2) -> Double.compare(getPosition(n1, values, positions, layers, allLayering),
                        getPosition(n2, values, positions, layers, allLayering)));

                orderedLayering.addLayer(orderedLayer);
            }
        }

        return orderedLayering;
    }

    /**
     * Gives a node's relative position in the flattened ordering, in the range 0 to below 1.
     * Example: position 2 in a flattened layer of 5 nodes gives 0.4. A node with an inner graph
     * takes its value from the distinct values of its inner nodes, computed recursively.
     */
    private double getPosition(LNode n, Map<LNode, Double> values, Map<LNode, Integer> positions,
                               Map<LNode, Integer> layers, ILayerAlgorithm.Layering<LNode> allLayering) {
        if (values.get(n) == null) {
            if (n.getInnerGraph() == null) {
                double pos = positions.get(n).intValue();

                values.put(n, Double.valueOf(pos / allLayering.getLayerAt(layers.get(n).intValue()).size()));
            } else {
                // The set drops equal values, so inner nodes sharing a position count once.
                List<Double> pos = new ArrayList<>(2);
                HashSet<Double> set = new HashSet<>();

                for (LNode innerNode : n.getInnerGraph().getNodes()) {
                    set.add(getPosition(innerNode, values, positions, layers, allLayering));
                }

                pos.addAll(set);
                Collections.sort(pos);

                // With two or more distinct values, the two middle entries chosen by GraphUtil are
                // averaged; with one value, that value is used directly. An inner graph with no
                // nodes leaves pos empty and is placed at zero.
                if (pos.isEmpty()) {
                    values.put(n, 0.0D);
                } else if (pos.size() == 1) {
                    values.put(n, pos.get(0));
                } else {
                    int[] mean = GraphUtil.getLetAndRightMean(pos.size() - 1);
                    values.put(n, (pos.get(mean[0]) + pos.get(mean[1])) * 0.5D);
                }
            }
        }

        return values.get(n);
    }

    /**
     * Stacks layers: each plain node becomes a layer of its own, and each node with an inner graph
     * is replaced by its inner graph's layers in order. Example: layers [[A, B], [C]] with B's
     * inner layers [[x], [y, z]] give [[A], [x], [y, z], [C]].
     */
    private TopSortLayerAlgorithms.DefaultLayering<LNode> combine(ILayerAlgorithm.Layering<LNode> l,
                                                                  Map<LGraph, ILayerAlgorithm.Layering<LNode>> layerMap) {
        TopSortLayerAlgorithms.DefaultLayering<LNode> allLayering = new TopSortLayerAlgorithms.DefaultLayering<>();

        for (int i = 0; i < l.getNumberOfLayers(); i++) {
            for (LNode n : l.getLayerAt(i)) {
                // A node with an inner graph appends its inner layers one after another; a plain
                // node stands as a layer of its own.
                if (n.getInnerGraph() == null) {
                    ArrayList<LNode> layer = new ArrayList<>(2);
                    layer.add(n);
                    allLayering.addLayer(layer);
                    continue;
                }

                // layerMap must hold a layering for every inner graph met here; createLayerings
                // adds one for each graph in the hierarchy.
                ILayerAlgorithm.Layering<LNode> nodeLayering = layerMap.get(n.getInnerGraph());

                for (int j = 0; j < nodeLayering.getNumberOfLayers(); j++) {
                    ArrayList<LNode> layer = new ArrayList<>(2);
                    layer.addAll(nodeLayering.getLayerAt(j));
                    allLayering.addLayer(layer);
                }
            }
        }

        return allLayering;
    }

    // Flattens one level of inner graphs into a new graph; returns the graph itself if it has none
    private LGraph getInnerGraph(LGraph graph) {
        // Nodes of an inner graph replace their owner node; parentMap links each owner port to its
        // dummy port inside so outer edges can be reattached.
        LGraph innerGraph = new LGraph(graph);
        Map<LPort, LPort.DummyPort> parentMap = new HashMap<>();
        boolean inner = false;

        for (LNode n : graph.getNodes()) {
            if (n.getInnerGraph() != null) {
                for (LNode in : n.getInnerGraph().getNodes()) {
                    innerGraph.addNode(in);
                }

                for (LPort.DummyPort p : n.getInnerGraph().getStartPorts()) {
                    parentMap.put(p.getParentPort(), p);
                }

                for (LPort.DummyPort p : n.getInnerGraph().getEndPorts()) {
                    parentMap.put(p.getParentPort(), p);
                }

                // Inner edges are added as they are; outer edges are rebuilt below as new LEdge
                // objects.
                for (LGraph.LEdge innerEdge : n.getInnerGraph().getEdges()) {
                    innerGraph.addEdge(innerEdge);
                }

                inner = true;
            } else {
                innerGraph.addNode(n);
            }
        }

        if (inner) {
            for (LGraph.LEdge e : graph.getEdges()) {
                LPort startPort = e.getStartPort();
                if (parentMap.get(startPort) != null) {
                    startPort = parentMap.get(startPort);
                }

                LPort endPort = e.getEndPort();
                if (parentMap.get(endPort) != null) {
                    endPort = parentMap.get(endPort);
                }

                // An outer edge attached to an owner node's port is redirected to the matching
                // dummy port inside, so the flattened graph connects directly to inner nodes.
                innerGraph.addEdge(new LGraph.LEdge(startPort, endPort));
            }

            return innerGraph;
        } else {
            return graph;
        }
    }

    /**
     * Wraps LayerConverter so a layering can be reordered with fixed first and last layers before
     * conversion.
     */
    private static class RecLayerConverter {
        private LayerConverter<LNode> layerConverter;

        public RecLayerConverter(LayerConverter<LNode> layerConverter) {
            this.layerConverter = layerConverter;
        }

        public LayerConverter.ConvertedLayering<LNode> orderLayering(ILayerAlgorithm.Layering<LNode> layering, LGraph graph,
                                                                     LGraph.LDummyGraph dummy) throws InterruptedException {
            return layerConverter.orderLayering(layering, graph, dummy);

        }

        public void setSweeping(ILayerAlgorithm.LayerOrdering<LNode> sweeping) {
            layerConverter.setSweeping(sweeping);
        }

        /**
         * Copies the layering layer by layer, so removing start and end nodes leaves the caller's
         * layering untouched. The start nodes then form the first layer and the end nodes the
         * last, in the order given, between them the remaining non-empty layers.
         */
        public LayerConverter.ConvertedLayering<LNode> orderLayering(ILayerAlgorithm.Layering<LNode> layering, Graph<LNode> graph,
                                                                     DummyObject.DummyGraph<LNode> dummy, List<LNode> startNodes, List<LNode> endNodes) throws InterruptedException {
            boolean start = startNodes != null && !startNodes.isEmpty();
            boolean end = endNodes != null && !endNodes.isEmpty();

            TopSortLayerAlgorithms.DefaultLayering<LNode> copy = new TopSortLayerAlgorithms.DefaultLayering<>();

            for (int i = 0; i < layering.getNumberOfLayers(); i++) {
                Collection<LNode> layer = new ArrayList<>(2);

                for (LNode n : layering.getLayerAt(i)) {
                    layer.add(n);
                }

                copy.addLayer(layer);
            }

            layering = copy;

            // Without start or end nodes the copy is passed on unchanged.
            if (start || end) {
                TopSortLayerAlgorithms.DefaultLayering<LNode> defLayering = new TopSortLayerAlgorithms.DefaultLayering<>();

                if (start) {
                    removeFromLayering(layering, startNodes);
                }

                if (end) {
                    removeFromLayering(layering, endNodes);
                }

                if (start) {
                    defLayering.addLayer(startNodes);
                }

                for (int i = 0; i < layering.getNumberOfLayers(); i++) {
                    if (!layering.getLayerAt(i).isEmpty()) {
                        defLayering.addLayer(layering.getLayerAt(i));
                    }
                }

                if (end) {
                    defLayering.addLayer(endNodes);
                }

                layering = defLayering;
            }

            return layerConverter.orderLayering(layering, graph, dummy);
        }

        /**
         * Removes each node from the first layer holding it, stopping once all are found. Returns
         * the nodes sorted by their relative position in the layer they came from.
         */
        private List<LNode> removeFromLayering(ILayerAlgorithm.Layering<LNode> layering, Collection<LNode> toRemove) {
            Map<LNode, Double> positionMap = new HashMap<>();

            Map<LNode, Double> layerSizeMap = new HashMap<>();

            HashSet<LNode> notRemoved = new HashSet<>();
            HashSet<LNode> removed = new HashSet<>();

            notRemoved.addAll(toRemove);

            for (int i = 0; i < layering.getNumberOfLayers() && !notRemoved.isEmpty(); i++) {
                removed.clear();

                // Snapshot of the layer before removals, so positions are measured against its
                // original contents and size.
                List<LNode> layer = new ArrayList<>(2);

                layer.addAll(layering.getLayerAt(i));

                for (LNode n : notRemoved) {
                    for (int j = 0; j < layer.size(); j++) {
                        if (layer.get(j) == n) {
                            positionMap.put(n, (double) j);
                            layerSizeMap.put(n, (double) layer.size());
                        }
                    }

                    // Removal goes through the list getLayerAt returns, so it changes the layering
                    // passed in.
                    if (layering.getLayerAt(i).remove(n)) {
                        removed.add(n);
                    }
                }

                notRemoved.removeAll(removed);
            }

            List<LNode> sorted = new LinkedList<>();

            sorted.addAll(toRemove);

            // Example: position 1 in a layer of 4 gives 0.25, which sorts before position 2 in a
            // layer of 5, which gives 0.4.
            Collections.sort(sorted, (t1, t2) -> Double.compare(positionMap.get(t1).doubleValue() / layerSizeMap.get(t1).doubleValue(),
                    positionMap.get(t2).doubleValue() / layerSizeMap.get(t2).doubleValue()));

            return sorted;
        }
    }
}
