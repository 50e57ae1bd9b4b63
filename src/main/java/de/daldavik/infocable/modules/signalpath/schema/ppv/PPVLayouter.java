/*
 * Lays out PPVs with a shared DoubleColumnLayouter. Each call to doLayout reads the current
 * options from the options panel singleton, reconfigures the shared edge factory, node factory and
 * parameters, and builds the prepared graphs on the first call only, one per connected cycle-free
 * component. For each prepared graph it then clears results from earlier runs, builds the LGraph
 * if it is missing, runs the column layout and decentralizes coordinates. PreLayoutParameters
 * records the port-side settings each prepared graph was last laid out with, so a change to them
 * discards graphs and layering that depend on port sides.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv;

import de.daldavik.cafm.math.graph.DefaultGraph;
import de.daldavik.cafm.math.graph.DirectedPortGraph;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LGraph.LEdge;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdge;
import de.daldavik.infocable.modules.schema.j2d.J2DNodeInstanceFactory;
import de.daldavik.infocable.modules.schema.layout.ColumnLayoutEdgeNodeGraphPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayouter;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GraphPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.BoundaryLGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.GrouperAttributes;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.OptionsGrouperAttributes;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.PreparedGraphs;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.Side;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.schema.options.PPVLayoutOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.gui.PPVLayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DPPVEdgeFactory;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DRootNodeFactory;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVEdge;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVLayout;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Ein Layout-Algorithmus für PPVs.
 */
public class PPVLayouter implements Layouter<PPVLayout> {

    /**
     * Created once in the constructor. Its node factory and parameters are replaced on every
     * doLayout call.
     */
    private DoubleColumnLayouter layouter;
    private ColumnLayoutEdgeNodeGraphPreparator preparator = new ColumnLayoutEdgeNodeGraphPreparator();

    /**
     * The same instance goes into the preparator, so setting orientation and minimum length on it
     * in doLayout reaches the preparator without rebuilding it.
     */
    private J2DPPVEdgeFactory<PPVNode, PPVEdge> edgeFactory = new J2DPPVEdgeFactory<>(true);

    public PPVLayouter() {
        // Only a first configuration, with horizontal true and width 100. doLayout replaces it
        // with one built from the options before any layout runs.
        DoubleColumnLayoutPreparator.NodeFactory nodeFactory = J2DNodeInstanceFactory.getFactory(
                PPVLayoutViewOptions.getInstance().getNodeInstOption(),
                null, true, 45, 100, PPVNode.class);
        DoubleColumnLayoutPreparator prep = new DoubleColumnLayoutPreparator(nodeFactory, this.edgeFactory, new PPVEdgeLabelFactory(SideLabel.LabelPosition.START));
        layouter = new DoubleColumnLayouter(prep);
        layouter.setEdgeSorter(new PPVEdgeSorter());
    }

    @Override
    public void doLayout(PPVLayout layout) throws InterruptedException {
        PPVLayoutOptions options = PPVLayoutOptionsPanel.getInstance().getOption();

        edgeFactory.setHorizontal(options.getAlignmentOptions().isLeftRight());
        edgeFactory.setMinLength(options.getEdgeOptions().getEdgeLength());
        var parameters = new PreLayoutParameters(options.getPortOptions().getSide(), options.getPortOptions().isTwoSided());
        // Prepared graphs are built once per layout. Later calls reuse them and rely on reset to
        // clear old results.
        if (!layout.hasPreLayouts()) {
            List<DefaultGraph<PPVNode>> connectedGraphs = preparator.createConnectedCycleFreeGraphs(layout.getPPVNodes());
            // Each component's PPVLayoutData starts with the current parameters and no LGraph.
            // createGraph builds the LGraph later.
            List<PreparedGraphs<PPVLayoutData>> preLayouts = connectedGraphs.stream()
                    .map(g -> new PreparedGraphs<PPVLayoutData>(new PPVLayoutData(g, parameters)))
                    .collect(Collectors.toList());
            layout.setGraphs(preLayouts);
        }

        double nodeWidth = options.getNodeOptions().getNodeWidth();

        // The new factory is set on both the layouter and its preparator. The casts rely on the
        // preparator being the DoubleColumnLayoutPreparator passed in the constructor.
        DoubleColumnLayoutPreparator.NodeFactory nodeFactory = J2DNodeInstanceFactory.getFactory(
                PPVLayoutViewOptions.getInstance().getNodeInstOption(),
                null, options.getAlignmentOptions().isLeftRight(), 45, nodeWidth, PPVNode.class);
        layouter.setNodeFactory(nodeFactory);
        ((DoubleColumnLayoutPreparator)layouter.getPreparator()).setNodeFactory(nodeFactory);
        layouter.setParameter(getLayouterParameter(options, PPVLayoutViewOptions.getInstance()));
        ((DoubleColumnLayoutPreparator)layouter.getPreparator()).setParameter(getLayouterPreparatorParameter(options));
        // Graphs are laid out one after another. An InterruptedException stops the loop and leaves
        // the remaining graphs unchanged.
        for (PreparedGraphs<PPVLayoutData> pl : layout.streamPreLayouts().collect(Collectors.toList())) {
            this.doLayout(pl, parameters);
        }
    }

    /**
     * Führt das Layout für einen einzelnen zusammenhängenden Graphen durch.
     */
    private void doLayout(PreparedGraphs<PPVLayoutData> layout, PreLayoutParameters parameters) throws InterruptedException {
        // Reset must come first, so that a graph kept from an earlier run loses its labels,
        // coordinates and, if needed, port sides before the layout runs again.
        this.reset(layout, parameters);
        this.createGraph(layout.getLayoutData());
        layouter.doLayout(layout);
        LGraph graph = layout.getLayoutData().getGraph();
        if (graph != null) {
            graph.decentralizeCoordinates();
        }
    }


    /**
     * Builds the LGraph only when absent. The cast relies on Factory.createLGraph returning a
     * BoundaryLGraph.
     */
    private void createGraph(PPVLayoutData preLayout) {
        if (preLayout.getGraph() == null) {
            var graph = (BoundaryLGraph) preparator.createLGraph(preLayout.getCycleFreeGraph(), new Factory(), false, true);
            this.invertSignalpaths(graph);
            preLayout.setGraph(graph);
        }
    }

    private void invertSignalpaths(LGraph graph) {
    }

    private DoubleColumnLayouter.DoubleColumnLayouterParameter getLayouterParameter(PPVLayoutOptions options, PPVLayoutViewOptions viewOptions) {
        return new DoubleColumnLayouter.DoubleColumnLayouterParameter(options.getAlignmentOptions().isLeftRight(),
                options.getNodeOptions().getSpacing(),
                getGrouperAttributes(options, viewOptions));
    }

    private DoubleColumnLayoutPreparator.PreparatorParameter getLayouterPreparatorParameter(PPVLayoutOptions options) {
        return new DoubleColumnLayoutPreparator.PreparatorParameter(
                options.getEdgeOptions().getLabelSideHeuristic(),
                options.getEdgeOptions().getLabelSide(),
                options.getPortOptions().getSide(),
                options.getPortOptions().isTwoSided());
    }

    /**
     * Port sides need recomputing when either the heuristic or the two-sided flag differs from the
     * stored run. For example, stored VARIABLE with true and current VARIABLE with false gives
     * resetSide true, which drops the regular graph, the transformed regular graph and the
     * layering.
     */
    private void reset(PreparedGraphs<PPVLayoutData> layout, PreLayoutParameters parameters) {
        PreLayoutParameters layoutParameters = layout.getLayoutData().getParameters();
        boolean resetSide = !layoutParameters.getPortSideHeuristic().equals(parameters.getPortSideHeuristic())
                || layoutParameters.isTwoSided() != parameters.isTwoSided();

        if (resetSide) {
            // Bei geänderter Portseiten-Einstellung auch Graphen und Layering zurücksetzen
            layout.resetRegularGraph();
            layout.resetTransformedRegularGraph();
            layout.resetRegularLayering();
        }
        reset(layout.getLayoutData(), parameters, resetSide);
    }

    /**
     * Clears every edge label, resets the graph and resets each port. Casting to SidePortLNode
     * assumes every node came from Factory.
     */
    private void reset(PPVLayoutData layout, PreLayoutParameters parameters, boolean resetSide) {
        if (layout.getGraph() != null) {
            layout.getGraph().getEdges().forEach(e -> e.setEdgeLabel(null));
            layout.getGraph().reset();
            layout.getGraph().getNodes().stream()
                    .flatMap(n -> ((SidePortLNode)n).streamLPorts())
                    .forEach(p -> this.resetPort(p, resetSide));
        }

        // The flag is only ever raised here, never cleared, so once true it stays true.
        layout.setSetPortSides(layout.isSetPortSides() || resetSide);
        // Stores the current parameters, so the next call compares against them.
        layout.setParameters(parameters);

    }

    /**
     * Sets X to NaN and width to 0 so that no value from the previous run survives. The side is
     * recomputed from the port's location only when side is true; otherwise the port keeps its
     * earlier side.
     */
    private void resetPort(SidePortLNode.SideLPort port, boolean side) {
        port.setX(Double.NaN);
        if (side) {
            port.setSide(Factory.getSide((PortInstance)port.getData()));
        }
        port.setWidth(0);
    }

    /**
     * Overrides only the root label factory, so root labels follow the current alignment option.
     */
    private GrouperAttributes getGrouperAttributes(PPVLayoutOptions options, PPVLayoutViewOptions viewOptions) {
        return new OptionsGrouperAttributes(viewOptions.getRootInstOption(), viewOptions.getRootLocOption()) {
            @Override
            public GridGroups.RootLabelFactory getRootLabelFactory() {
                return J2DRootNodeFactory.getFactory(null, options.getAlignmentOptions().isLeftRight(), 45);
            }
        };
    }

    /**
     * Pairs a connected cycle-free PPV graph with the parameters it was last laid out with. The
     * LGraph is set later by createGraph.
     */
    public static class PPVLayoutData extends DoubleColumnLayoutPreparator.LayoutData {

        private PreLayoutParameters parameters;
        private DefaultGraph<PPVNode> cycleFreeGraph;

        public PPVLayoutData(DefaultGraph<PPVNode> cycleFreeGraph, PreLayoutParameters parameters) {
            super(null);
            this.cycleFreeGraph = cycleFreeGraph;
            this.parameters = parameters;
        }

        public PreLayoutParameters getParameters() {
            return parameters;
        }

        void setParameters(PreLayoutParameters parameters) {
            this.parameters = parameters;
        }

        public DefaultGraph<PPVNode> getCycleFreeGraph() {
            return cycleFreeGraph;
        }
    }

    public static class Factory extends ColumnLayoutEdgeNodeGraphPreparator.UniversalFactoryAdapter<PPVNode, PPVEdge, PPVNode> {

        /**
         * BACK gives LEFT, and any other location gives RIGHT.
         */
        public static Side getSide(PortInstance data) {
            return data.getLocation().equals(Location.BACK) ? Side.LEFT : Side.RIGHT;
        }

        @Override
        public SidePortLNode.SideLPort createLPort(SidePortLNode parent, PortInstance data) {
            return new SidePortLNode.SideLPort(parent, getSide(data), data);
        }

        @Override
        public LGraph createLGraph(Graph<PPVNode> graph) {
            return new BoundaryLGraph(graph);
        }
    }

    public static class PPVEdgeLabelFactory extends DoubleColumnLayoutPreparator.SideLabelFactory {

        public PPVEdgeLabelFactory(SideLabel.LabelPosition side) {
            super(side);
        }

        /**
         * For backward edges, the position from the superclass is replaced by its opposite, unless
         * it is START_END, which stays unchanged.
         */
        @Override
        public SideLabel createEdgeLabel(LEdge edge, LGraph.LEdgeLabel leftLabel, LGraph.LEdgeLabel rightLabel) {
            SideLabel label = super.createEdgeLabel(edge, leftLabel, rightLabel);
            if (J2DCableEdge.isBackwards(edge)) {
                if (!label.getLabelPosition().equals(SideLabel.LabelPosition.START_END)) {
                    label.setLabelPosition(label.getLabelPosition().getOpposite());
                }
            }
            return label;
        }


    }

    public static class PPVEdgeSorter implements GraphPreparator.EdgeSorter {

        @Override
        public void orderEdges(LGraph graph, List<LEdge> edges, LPort port, List<LPort> transitPorts, Map<LEdge, Integer> order) {
            int i = 1;
            for (LPort tp: transitPorts) {
                // SignalPaths aller Kanten am Transit-Port
                Collection<SignalPath> tpSignalpaths = this.getAllEdges(graph, tp).stream()
                        .map(e -> (CableEdge<?>)e.getData())
                        .flatMap(CableEdge::streamSignalPaths)
                        .collect(Collectors.toSet());
                List<LEdge> groupedEgdes = edges.stream()
                        .filter(e -> ((CableEdge) e.getData()).streamSignalPaths()
                                .anyMatch(tpSignalpaths::contains))
                        .collect(Collectors.toList());
                // Alphabetisch nach dem Namen des ersten SignalPaths
                groupedEgdes.sort((e1, e2) -> compare((CableEdge) e1.getData(), (CableEdge) e2.getData()));
                for (LEdge e : groupedEgdes) {
                    order.put(e, i++);
                }
            }
        }

        /**
         * Collects the edges leaving and entering the port. The casts require the port to be a
         * DirectedPortGraph.NodePort.
         */
        private List<LEdge> getAllEdges(LGraph graph, LPort port) {
            return Stream.concat(graph.getEdges((DirectedPortGraph.NodePort) port).stream(),
                    graph.getEdgesEndingAt((DirectedPortGraph.NodePort) port).stream())
                        .collect(Collectors.toCollection(ArrayList::new));
        }

        /**
         * Compares the first signal path names without regard to case. Each edge needs at least
         * one signal path, otherwise get throws NoSuchElementException.
         */
        private int compare(CableEdge<?> e1, CableEdge<?> e2) {
            return e1.streamSignalPaths().findFirst().get().getName().compareToIgnoreCase(e2.streamSignalPaths().findFirst().get().getName());
        }
    }

    /**
     * A mutable holder with no equals override, so reset compares its two fields one by one.
     */
    public static class PreLayoutParameters {

        private DoubleColumnLayoutPreparator.SideHeuristic portSideHeuristic;
        private boolean twoSided;

        public PreLayoutParameters(DoubleColumnLayoutPreparator.SideHeuristic portSideHeuristic, boolean twoSided) {
            this.portSideHeuristic = portSideHeuristic;
            this.twoSided = twoSided;
        }

        public DoubleColumnLayoutPreparator.SideHeuristic getPortSideHeuristic() {
            return portSideHeuristic;
        }

        public void setPortSideHeuristic(DoubleColumnLayoutPreparator.SideHeuristic portSideHeuristic) {
            this.portSideHeuristic = portSideHeuristic;
        }

        public boolean isTwoSided() {
            return twoSided;
        }

        public void setTwoSided(boolean twoSided) {
            this.twoSided = twoSided;
        }
    }
}
