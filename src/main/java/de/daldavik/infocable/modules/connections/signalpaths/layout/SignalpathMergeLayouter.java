/*
 * Lays out a signal path merge as two mirrored columns: the nodes of the left and right patch
 * sides are split into connected graphs, and each graph is pre-laid-out on its own. The
 * pre-layouts are then merged into one MergedLGraph, with the left side flipped (port sides, edge
 * directions and layer order), and edges for the selection's new PPVs between the rangier ports
 * are added. The merged result is stored in the SpMergeLayout as its pre-layout, so later doLayout
 * calls only refresh edge data and rerun the final DoubleColumnLayouter. Factory and
 * FixedSideLPort give rangier-port nodes ports whose side later side flips cannot move.
 */
package de.daldavik.infocable.modules.connections.signalpaths.layout;

import de.daldavik.cafm.math.graph.DefaultGraph;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSortLayerAlgorithms;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpInstanceNode;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpMergeLayout;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpPpvEdge;
import de.daldavik.infocable.modules.connections.signalpaths.layout.view.J2DSpEdgeFactory;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.schema.j2d.J2DNodeInstanceFactory;
import de.daldavik.infocable.modules.schema.layout.ColumnLayoutEdgeNodeGraphPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayouter;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.BoundaryLGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.GrouperAttributes;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.OptionsGrouperAttributes;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.PreparedGraphs;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.Side;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;
import de.daldavik.infocable.modules.signalpath.model.Cable;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;
import de.daldavik.infocable.modules.signalpath.schema.options.PPVLayoutOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.PPVLayouter;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DRootNodeFactory;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutViewOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Layoutet die linke und rechte Seite einer Signalpfad-Zusammenführung getrennt vor, führt beide zu einem
 * {@link MergedLGraph} mit den neuen PPV-Kanten zusammen und positioniert das Ergebnis mit einem
 * {@link DoubleColumnLayouter}. Knoten mit Rangier-Ports erhalten über {@link Factory} Ports mit fester Seite.
 */
public class SignalpathMergeLayouter implements Layouter<SpMergeLayout> {
    /**
     * Built lazily in getPreLayoutPreparator and reused, but its node factory and parameter are
     * replaced on every call so that current options apply.
     */
    private DoubleColumnLayoutPreparator preLayoutPreparator;
    /**
     * Created lazily in getLayouter and then reconfigured on each call, like preLayoutPreparator.
     */
    private DoubleColumnLayouter layouter;
    /**
     * Splits a side's nodes into connected graphs and turns each into a BoundaryLGraph through
     * Factory.
     */
    private ColumnLayoutEdgeNodeGraphPreparator graphPreparator = new ColumnLayoutEdgeNodeGraphPreparator();
    /**
     * Shared with the pre-layout preparator; doLayout switches its initial-create mode and minimum
     * length around the first build, so its state depends on call order.
     */
    private J2DSpEdgeFactory<SpInstanceNode, SpPpvEdge> edgeFactory;
    private PPVLayoutOptions options;

    /**
     * Stores the edge factory and layout options; no layout work happens until doLayout.
     */
    public SignalpathMergeLayouter(J2DSpEdgeFactory<SpInstanceNode, SpPpvEdge> edgeFactory, PPVLayoutOptions options) {
        this.edgeFactory = edgeFactory;
        this.options = options;
    }

    @Override
    public void doLayout(SpMergeLayout layout) throws InterruptedException {
        // The edge factory is reconfigured on every call, because options may have changed since
        // the stored pre-layout was built.
        edgeFactory.setHorizontal(options.getAlignmentOptions().isLeftRight());
        edgeFactory.setOrientation(options.getEdgeOptions().getEdgeLabelOrientation());

        PreparedGraphs<MergedLayoutData> preLayout = layout.getPreLayout();
        MergedLayoutData data = null;
        // The first call builds and stores the merged pre-layout; later calls reuse it and only
        // refresh new PPV edges and port widths.
        if (preLayout == null) {
            edgeFactory.setInitalCreate(true);
            edgeFactory.setMinLength(options.getEdgeOptions().getEdgeLength());
            preLayout = new PreparedGraphs(createLayoutData(layout, options));
            layout.setPreLayout(preLayout);
            data = preLayout.getLayoutData();
            // Minimum edge length becomes the larger of the configured length and the tallest edge
            // label, for example configured 30 with labels of heights 12 and 50 gives 50; with no
            // labels it stays at the configured length.
            double maxLength = Math.max(options.getEdgeOptions().getEdgeLength(), preLayout.getLayoutData().getGraph().getEdges().stream()
                    .map(l -> l.getEdgeLabel())
                    .filter(l -> l != null)
                    .mapToDouble(l -> l.getHeight())
                    .max().orElse(options.getEdgeOptions().getEdgeLength()));
            edgeFactory.setMinLength(maxLength);
            // Initial-create mode covers only the pre-layout build; later edge initialisations run
            // with it off.
            edgeFactory.setInitalCreate(false);

            DoubleColumnLayoutPreparator.SideLabelFactory edgeLabelFactory = new DoubleColumnLayoutPreparator.SideLabelFactory(SideLabel.LabelPosition.END);
            // New PPV edges get labels at END; the label factory below keeps that position on this
            // and later calls.
            data.streamNewPpvEdges().forEach(e -> edgeFactory.initalize(e, edgeLabelFactory, 1));
        } else {
            //neue Kanten nachtragen:
            preLayout.getLayoutData().streamNewPpvEdges().forEach(e -> updateNewPpvEdge(layout.getSelection(), (SpPpvEdge) e.getData()));

            //Portbreiten zurücksetzen:
            data = preLayout.getLayoutData();
            // Port widths are reset to the same value Factory.createLPort assigns, so every rerun
            // of the layouter starts from the same port widths.
            data.getGraph().getNodes().stream()
                    .map(n -> (SidePortLNode) n)
                    .flatMap(n -> n.streamLPorts())
                    .forEach(p -> p.setWidth(45));
        }

        //Kantenlabels initialisieren:
        data = preLayout.getLayoutData();
        // Rebuilds every edge label while keeping the position already stored in an existing
        // SideLabel; edges without one fall back to START_END.
        DoubleColumnLayoutPreparator.EdgeLabelFactory dummyFactory = new DoubleColumnLayoutPreparator.EdgeLabelFactory() {
            @Override
            public SideLabel createEdgeLabel(LGraph.LEdge edge, LGraph.LEdgeLabel leftLabel, LGraph.LEdgeLabel rightLabel) {
                //Labelposition aus vorhandenem SideLabel der Kante übernehmen:
                SideLabel.LabelPosition pos = SideLabel.LabelPosition.START_END;
                if (edge.getEdgeLabel() instanceof SideLabel)
                    pos = ((SideLabel) edge.getEdgeLabel()).getLabelPosition();
                return new SideLabel(pos, leftLabel, rightLabel);
            }

            // Position is taken per edge from its existing label, so a side set from outside is
            // ignored.
            @Override
            public void setSide(SideLabel.LabelPosition side) {
            }
        };
        // Runs on all edges, old and new, so every edge carries a fresh SideLabel before the final
        // layout.
        data.getGraph().getEdges().forEach(e -> edgeFactory.initalize(e, dummyFactory, 1));

        data.getGraph().setRootNodes(null);
        // The preparator plugged in here does nothing, so the layouter works directly on the
        // stored pre-layout.
        getLayouter(options, PPVLayoutViewOptions.getInstance()).doLayout(preLayout);
        data.getGraph().decentralizeCoordinates();
    }

    /**
     * Builds the merged pre-layout: each side is cut into connected graphs, each graph is
     * pre-laid-out on its own, then all are merged and new PPV edges are added. Both rangier-port
     * node sets are marked clicked first, for the left side and then for the right.
     */
    private MergedLayoutData createLayoutData(SpMergeLayout patchData, PPVLayoutOptions options) throws InterruptedException {
        patchData.streamRangierPortNodes(true).forEach(n -> n.setClicked(true));
        patchData.streamRangierPortNodes(false).forEach(n -> n.setClicked(true));
        // Each connected graph of a side becomes one RangierPortLayoutData, so disconnected parts
        // get separate layerings that mergeData later merges layer by layer.
        List<RangierPortLayoutData> leftLayouts = graphPreparator.createConnectedGraphs(patchData.streamNodes(true).collect(Collectors.toList())).stream().map(d -> new RangierPortLayoutData(d)).collect(Collectors.toList());
        List<RangierPortLayoutData> rightLayouts = graphPreparator.createConnectedGraphs(patchData.streamNodes(false).collect(Collectors.toList())).stream().map(d -> new RangierPortLayoutData(d)).collect(Collectors.toList());
        DoubleColumnLayoutPreparator layoutPreparator = getPreLayoutPreparator(options);

        //Links:
        for (RangierPortLayoutData left : leftLayouts) {
            left.setGraph(createGraph(left.getPpvNodeGraph(), patchData, true));
            // The graph must be set before the preparator runs, because the preparator lays out
            // that graph and fills in the layering that mergeData reads.
            layoutPreparator.doLayout(left);
        }

        //Rechts:
        for (RangierPortLayoutData right : rightLayouts) {
            right.setGraph(createGraph(right.getPpvNodeGraph(), patchData, false));
            layoutPreparator.doLayout(right);
        }

        // New PPV edges are added only after merging, because they connect rangier ports on the
        // left and right sides, which exist together only in the merged graph.
        MergedLayoutData data = mergeData(leftLayouts, rightLayouts);
        addNewPpvEdges((MergedLGraph) data.getGraph(), patchData, data);
        // Ports already carry their sides from Factory and from the left-side flip in mergeData;
        // the merged data is marked so that port sides are not set again.
        data.setSetPortSides(false);
        return data;
    }

    /**
     * Looks up the selection's NewPpv for the edge's PPV by equals; if there is one, the edge's
     * additional signal paths are replaced by all signal paths PatchDataUtil finds for it,
     * otherwise the edge stays unchanged.
     */
    private void updateNewPpvEdge(SignalpathPatchData data, SpPpvEdge edge) {
        NewPpv newPpv = data.streamNewPpvs().filter(p -> p.getPpv().equals(edge.getCablePPV().getPpv())).findAny().orElse(null);
        if (newPpv != null) {
            //Signalpfade der Kante aktualisieren:
            edge.getExistingPpv().clearAdditionalSignalpaths();
            PatchDataUtil.streamAllSignalpaths(data, newPpv).forEach(s -> edge.getExistingPpv().addAdditionalSignalpath(s));
        }
    }

    /**
     * Builds the model edge for a new PPV from port instance 1 on a left rangier-port node to port
     * instance 2 on a right one. The Optional and stream get calls throw if either node or port is
     * missing.
     */
    private SpPpvEdge createNewPpvEdge(SpMergeLayout patchData, NewPpv newPpv) {
        ExistingPpv ePpv = new ExistingPpv(newPpv.getPpv(), Collections.emptyList());
        PortInstance poi1 = newPpv.getPpv().getPortInstance1();
        PortInstance poi2 = newPpv.getPpv().getPortInstance2();
        SpInstanceNode left = patchData.getRangierPortNode(true, poi1).get();
        SpInstanceNode right = patchData.getRangierPortNode(false, poi2).get();

        Instance instance = newPpv.getCable();

        // A PPV without a cable gets a placeholder Instance so that CablePPV can still be built.
        if (instance == null)
            instance = new Instance(0L, "", null);

        CablePPV cable = new CablePPV(new Cable(instance), newPpv.getPpv(), 0);
        cable.setWire(newPpv.getWire());
        // Ports are matched by port id, not by object identity.
        NodeInstancePort<SpInstanceNode> leftPort = left.streamPorts().filter(p -> p.getPort().getId() == poi1.getId()).findAny().get();
        NodeInstancePort<SpInstanceNode> rightPort = right.streamPorts().filter(p -> p.getPort().getId() == poi2.getId()).findAny().get();
        SpPpvEdge newEdge = new SpPpvEdge(cable, leftPort, rightPort, ePpv);
        newEdge.setNewPpvs(true);
        updateNewPpvEdge(patchData.getSelection(), newEdge);
        return newEdge;
    }

    /**
     * Adds one LEdge per new PPV to the merged graph, collects these edges for MergedLayoutData,
     * and records which LPort each rangier PortInstance uses on each side.
     */
    private void addNewPpvEdges(MergedLGraph graph, SpMergeLayout patchData, MergedLayoutData data) {
        List<LGraph.LEdge> newPpvEdges = new ArrayList(2);

        List<SpPpvEdge> newPpvs = patchData.getSelection().streamNewPpvs().map(
                ppv -> createNewPpvEdge(patchData, ppv)).collect(Collectors.toList());
        // Factory is only used to create edges here, so no fixed nodes are needed.
        Factory factory = new Factory(Collections.emptyList(), true);
        Map<SpInstanceNode, LNode> nodeMap = new HashMap<>();
        // Linked maps keep new PPV order; a port used by several new PPVs keeps only the LPort
        // from the last one.
        Map<PortInstance, LPort> leftRangierPortNodes = new LinkedHashMap<>();
        Map<PortInstance, LPort> rightRangierPortNodes = new LinkedHashMap<>();

        //Neue PPVs ergänzen:
        for (SpPpvEdge newPpv : newPpvs) {
            // Nodes and ports are found in the merged graph by their data objects; getLPort yields
            // null if the node has no matching port.
            LPort portIn = getLPort((SidePortLNode) getLNode(newPpv.getNodeIn(), graph, nodeMap), newPpv.getPoiIn().getPort());
            LPort portOut = getLPort((SidePortLNode) getLNode(newPpv.getNodeOut(), graph, nodeMap), newPpv.getPoiOut().getPort());

            LGraph.LEdge e = factory.createLEdge(portIn, portOut, newPpv);
            newPpvEdges.add(e);
            graph.addEdge(e);
            leftRangierPortNodes.put(newPpv.getPoiIn().getPort(), portIn);
            rightRangierPortNodes.put(newPpv.getPoiOut().getPort(), portOut);
        }
        data.setNewPpvEdges(newPpvEdges);
        graph.setLeftRangierLPorts(leftRangierPortNodes);
        graph.setRightRangierLPorts(rightRangierPortNodes);
    }

    /**
     * Returns the first LPort whose data equals the given PortInstance, or null if none does.
     */
    private LPort getLPort(SidePortLNode node, PortInstance port) {
        return node.streamLPorts().filter(p -> port.equals(p.getData())).findFirst().orElse(null);
    }

    /**
     * Looks up the LNode holding the given instance node, scanning the graph only on a cache miss;
     * a null result is stored but still causes a new scan next time.
     */
    private LNode getLNode(SpInstanceNode node, LGraph graph, Map<SpInstanceNode, LNode> nodeMap) {
        LNode lnode = nodeMap.get(node);
        if (lnode == null) {
            lnode = graph.getNodes().stream().filter(n -> node.equals(n.getData())).findFirst().orElse(null);
            nodeMap.put(node, lnode);
        }
        return lnode;
    }


    /**
     * Merges all per-graph pre-layouts into one MergedLGraph. Left nodes have their port sides
     * flipped and left edges are reversed, so the left side mirrors the right. Left layerings are
     * merged, reversed, and followed by the merged right layerings.
     */
    private MergedLayoutData mergeData(Collection<RangierPortLayoutData> leftLayouts, Collection<RangierPortLayoutData> rightLayouts) {
        MergedLayoutData data = new MergedLayoutData(leftLayouts, rightLayouts);
        Factory factory = new Factory(Collections.emptyList(), true);  //fixe NodeInstances sind links und rechts schon gesetzt!
        MergedLGraph mergedGraph = new MergedLGraph(data);
        // The graph is attached to the data before nodes and edges are added; MergedLGraph also
        // keeps the data object passed to its constructor.
        data.setGraph(mergedGraph);

        //Knoten und Kanten mergen:
        leftLayouts.stream().flatMap(l -> l.getGraph().getNodes().stream())
                .peek(n -> invertPorts(n))
                .forEach(n -> mergedGraph.addNode(n));
        // Reversed edges get new LEdge objects, and their model data is inverted in place.
        leftLayouts.stream().flatMap(l -> l.getGraph().getEdges().stream())
                .map(e -> invertEdge(e, factory))
                .forEach(e -> mergedGraph.addEdge(e));
        // Right-side nodes and edges are taken over unchanged.
        rightLayouts.stream().flatMap(r -> r.getGraph().getNodes().stream()).forEach(n -> mergedGraph.addNode(n));
        rightLayouts.stream().flatMap(r -> r.getGraph().getEdges().stream()).forEach(e -> mergedGraph.addEdge(e));

        //Layerings mergen:
        TopSortLayerAlgorithms.DefaultLayering<LNode> layering = mergeLayerings(leftLayouts.stream().map(l -> l.getLayering()).collect(Collectors.toList()));
        layering = invertLayering(layering);
        ILayerAlgorithm.Layering<LNode> rightLayerings = mergeLayerings(rightLayouts.stream().map(r -> r.getLayering()).collect(Collectors.toList()));

        // Layer lists are added by reference, so the merged layering shares them with the
        // right-side merge.
        for (int i = 0; i < rightLayerings.getNumberOfLayers(); i++) {
            layering.addLayer(rightLayerings.getLayerAt(i));
        }
        data.setLayering(layering);
        return data;
    }

    /**
     * Turns every port of a SidePortLNode to the opposite side; FixedSideLPort drops any side
     * other than LEFT_RIGHT, so fixed ports keep their side.
     */
    private void invertPorts(LNode node) {
        if (node instanceof SidePortLNode)
            ((SidePortLNode) node).streamLPorts().forEach(n -> n.setSide(n.getSide().getOpposite()));
    }

    /**
     * Inverts the edge's SpPpvEdge data in place and returns a new edge with start and end ports
     * swapped. The same label object moves over, and a SideLabel position is flipped.
     */
    private LGraph.LEdge invertEdge(LGraph.LEdge e, ColumnLayoutEdgeNodeGraphPreparator.LEdgeFactory<SpInstanceNode, SpPpvEdge> factory) {
        SpPpvEdge data = (SpPpvEdge) e.getData();
        data.invert();
        LGraph.LEdge invE = factory.createLEdge(e.getEndPort(), e.getStartPort(), data);
        LGraph.LEdgeLabel l = e.getEdgeLabel();
        if (l instanceof SideLabel) {
            SideLabel label = (SideLabel) l;
            label.setLabelPosition(label.getLabelPosition().getOpposite());
        }
        invE.setEdgeLabel(l);
        return invE;
    }


    /**
     * Unites layerings index by index: layer i of the result holds the layer-i nodes of every
     * input. The result can only be as deep as the deepest input.
     */
    private TopSortLayerAlgorithms.DefaultLayering<LNode> mergeLayerings(Collection<ILayerAlgorithm.Layering<LNode>> layerings) {
        TopSortLayerAlgorithms.DefaultLayering<LNode> layering = new TopSortLayerAlgorithms.DefaultLayering<>();

        for (ILayerAlgorithm.Layering<LNode> dL : layerings) {
            //Layer adden...
            for (int i = 0; i < dL.getNumberOfLayers(); i++) {
                // The first input to reach a given depth adds a copy of its layer, so later addAll
                // calls never change the input layerings.
                if (i < layering.getNumberOfLayers())
                    layering.getLayerAt(i).addAll(dL.getLayerAt(i));
                else {
                    ArrayList<LNode> layer = new ArrayList<>(2);
                    layer.addAll(dL.getLayerAt(i));
                    layering.addLayer(layer);
                }
            }
        }
        return layering;
    }

    /**
     * Returns the same layer lists in reverse order, for example layers A,B,C become C,B,A; the
     * lists themselves are shared, not copied.
     */
    private TopSortLayerAlgorithms.DefaultLayering<LNode> invertLayering(ILayerAlgorithm.Layering<LNode> layering) {
        TopSortLayerAlgorithms.DefaultLayering<LNode> invLayering = new TopSortLayerAlgorithms.DefaultLayering<>();

        for (int i = layering.getNumberOfLayers() - 1; i > -1; i--) {
            invLayering.addLayer(layering.getLayerAt(i));
        }

        return invLayering;
    }

    /**
     * Builds the BoundaryLGraph for one connected graph of a side. The side's rangier-port nodes
     * become fixed nodes of Factory.
     */
    private BoundaryLGraph createGraph(Graph<SpInstanceNode> graph, SpMergeLayout patchData, boolean left) {
        Collection<SpInstanceNode> nodes = patchData.streamRangierPortNodes(left).collect(Collectors.toList());

        // True if any patch port on this side is at the front.
        boolean front = patchData.getSelection().streamPatchPorts(left).map(p -> p.getPort().getLocation())
                .anyMatch(p -> p.equals(Location.FRONT));

        // Flipping the flag for the right side makes right ports come out mirrored to left ones:
        // with a front patch port, left fixed ports keep the BACK-left/FRONT-right sides and right
        // fixed ports get the opposite sides.
        if (!left)
            front = !front;
        return (BoundaryLGraph) graphPreparator.createLGraph(graph, new Factory(nodes, front), true, true);
    }


    /**
     * Returns the shared DoubleColumnLayouter after setting its node factory, its do-nothing
     * preparator, its parameters and the PPV edge sorter from the current options.
     */
    private DoubleColumnLayouter getLayouter(PPVLayoutOptions options, PPVLayoutViewOptions viewOptions) {
        if (layouter == null)
            layouter = new DoubleColumnLayouter(null);
        layouter.setNodeFactory(getNodeFactory(options.getAlignmentOptions().isLeftRight(), options.getNodeOptions().getNodeWidth()));
        layouter.setPreparator(getLayouterPreparator());
        layouter.setParameter(getLayouterParameter(options, viewOptions));
        layouter.setEdgeSorter(new PPVLayouter.PPVEdgeSorter());
        return layouter;
    }


    /**
     * Direction, node spacing and grouper attributes come from the current options.
     */
    private DoubleColumnLayouter.DoubleColumnLayouterParameter getLayouterParameter(PPVLayoutOptions options, PPVLayoutViewOptions viewOptions) {
        return new DoubleColumnLayouter.DoubleColumnLayouterParameter(options.getAlignmentOptions().isLeftRight(), options.getNodeOptions().getSpacing(), getGrouperAttributes(options, viewOptions));
    }

    /**
     * Alignment & Positioning of Root-Labels
     */
    private GrouperAttributes getGrouperAttributes(PPVLayoutOptions options, PPVLayoutViewOptions viewOptions) {
        // Root-instance and root-location options come from the view options; root labels are
        // built by the PPV root node factory in the current alignment.
        return new OptionsGrouperAttributes(viewOptions.getRootInstOption(), viewOptions.getRootLocOption()) {
            @Override
            public GridGroups.RootLabelFactory getRootLabelFactory() {
                return J2DRootNodeFactory.getFactory(null, options.getAlignmentOptions().isLeftRight(), 45);
            }
        };
    }

    /**
     * Creates the preparator once, with a left-aligned layering that neither compacts nor pushes
     * in layers, and edge labels placed at START.
     */
    private DoubleColumnLayoutPreparator getPreLayoutPreparator(PPVLayoutOptions options) {
        if (preLayoutPreparator == null) {
            preLayoutPreparator = new DoubleColumnLayoutPreparator(null, edgeFactory, new PPVLayouter.PPVEdgeLabelFactory(SideLabel.LabelPosition.START));
            LayerAlgorithm<LNode> layerAlgorithm = new LayerAlgorithm();
            layerAlgorithm.getLayerAlgorithm().setAlignment(TopSortLayerAlgorithms.Alignment.LEFT_ALIGNED);
            layerAlgorithm.getLayerAlgorithm().setCompactify(false);
            layerAlgorithm.getLayerAlgorithm().setPushIn(false);
            preLayoutPreparator.setLayerAlgorithm(layerAlgorithm);
        }

        // Refreshed on every call, so a reused preparator follows option changes.
        preLayoutPreparator.setNodeFactory(getNodeFactory(options.getAlignmentOptions().isLeftRight(), options.getNodeOptions().getNodeWidth()));
        preLayoutPreparator.setParameter(getLayouterPreparatorParameter(options));
        return preLayoutPreparator;
    }

    /**
     * Edge label side and its heuristic, and the port side and two-sided flag, are taken from the
     * options.
     */
    private DoubleColumnLayoutPreparator.PreparatorParameter getLayouterPreparatorParameter(PPVLayoutOptions options) {
        return new DoubleColumnLayoutPreparator.PreparatorParameter(options.getEdgeOptions().getLabelSideHeuristic(), options.getEdgeOptions().getLabelSide(), options.getPortOptions().getSide(), options.getPortOptions().isTwoSided());
    }

    /**
     * A do-nothing preparator stands in for the final layouter's preparation step, because
     * doLayout hands it data that is already pre-laid-out.
     */
    private Layouter<DoubleColumnLayoutPreparator.LayoutData> getLayouterPreparator() {
        return new Layouter<DoubleColumnLayoutPreparator.LayoutData>() {

            @Override
            public void doLayout(DoubleColumnLayoutPreparator.LayoutData data) throws InterruptedException {
                //keine weitere Vorbereitung, die Daten sind schon vorgelayoutet
            }
        };
    }

    /**
     * Builds the node factory for SpInstanceNode from the view's node-instance option, the
     * direction flag and the node width.
     */
    private DoubleColumnLayoutPreparator.NodeFactory getNodeFactory(boolean horizontal, double nodeWidth) {
        return J2DNodeInstanceFactory.getFactory(PPVLayoutViewOptions.getInstance().getNodeInstOption(), null, horizontal, 45, nodeWidth, SpInstanceNode.class);
    }


    /**
     * Zusammengeführter Graph beider Seiten, der zusätzlich die LPorts der Rangier-Ports beider Seiten enthält.
     */
    public static class MergedLGraph extends BoundaryLGraph {
        /**
         * Set by addNewPpvEdges, keyed by rangier PortInstance; both stay null until then.
         */
        private Map<PortInstance, LPort> leftRangierLPorts;
        private Map<PortInstance, LPort> rightRangierLPorts;

        public MergedLGraph(Object object) {
            super(object);
        }

        public Map<PortInstance, LPort> getLeftRangierLPorts() {
            return leftRangierLPorts;
        }

        public Map<PortInstance, LPort> getRightRangierLPorts() {
            return rightRangierLPorts;
        }

        public void setLeftRangierLPorts(Map<PortInstance, LPort> leftRangierLPorts) {
            this.leftRangierLPorts = leftRangierLPorts;
        }

        public void setRightRangierLPorts(Map<PortInstance, LPort> rightRangierLPorts) {
            this.rightRangierLPorts = rightRangierLPorts;
        }
    }


    /**
     * Layout data for the merged graph; holds the per-graph layout data of both sides and the
     * edges added for new PPVs.
     */
    public static class MergedLayoutData extends DoubleColumnLayoutPreparator.LayoutData {
        private List<LGraph.LEdge> newPpvEdges;
        private Collection<RangierPortLayoutData> leftLayouts;
        private Collection<RangierPortLayoutData> rightLayouts;

        public MergedLayoutData(Collection<RangierPortLayoutData> leftLayouts, Collection<RangierPortLayoutData> rightLayouts) {
            super(null);
            this.leftLayouts = leftLayouts;
            this.rightLayouts = rightLayouts;
        }


        /**
         * Needs setNewPpvEdges to have run first; createLayoutData does this through
         * addNewPpvEdges.
         */
        public Stream<LGraph.LEdge> streamNewPpvEdges() {
            return newPpvEdges.stream();
        }

        public void setNewPpvEdges(List<LGraph.LEdge> newPpvEdges) {
            this.newPpvEdges = newPpvEdges;
        }
    }

    /**
     * Layout data for one connected graph of one side, keeping the instance-node graph its
     * BoundaryLGraph is built from.
     */
    public static class RangierPortLayoutData extends DoubleColumnLayoutPreparator.LayoutData {
        private DefaultGraph<SpInstanceNode> ppvNodeGraph;


        public RangierPortLayoutData(DefaultGraph<SpInstanceNode> ppvNodeGraph) {
            super(null);
            this.ppvNodeGraph = ppvNodeGraph;
        }


        public DefaultGraph<SpInstanceNode> getPpvNodeGraph() {
            return ppvNodeGraph;
        }
    }

    /**
     * Creates BoundaryLGraphs and side ports. A port at BACK goes LEFT and any other goes RIGHT.
     * For fixed nodes the port becomes a FixedSideLPort, and the side is flipped when backToFront
     * is false.
     */
    public static class Factory extends ColumnLayoutEdgeNodeGraphPreparator.UniversalFactoryAdapter<SpInstanceNode, SpPpvEdge, SpInstanceNode> {
        private Collection<SpInstanceNode> fixedNodes;
        private boolean backToFront;


        public Factory(Collection<SpInstanceNode> fixedNodes, boolean backToFront) {
            this.fixedNodes = fixedNodes;
            this.backToFront = backToFront;
        }

        /**
         * Example: a BACK port gives LEFT, and a FRONT port gives RIGHT.
         */
        private Side getSide(PortInstance data) {
            return data.getLocation().equals(Location.BACK) ? Side.LEFT : Side.RIGHT;
        }

        @Override
        public SidePortLNode.SideLPort createLPort(SidePortLNode parent, PortInstance data) {
            SidePortLNode.SideLPort p = null;
            Side side = getSide(data);
            SpInstanceNode parentInstance = parent.getData() instanceof SpInstanceNode ? (SpInstanceNode) parent.getData() : null;
            // Nodes that are not SpInstanceNodes are checked as null against the fixed set.
            if (fixedNodes.contains(parentInstance)) {
                if (!backToFront)
                    side = side.getOpposite();
                p = new FixedSideLPort(parent, side, data);

            } else
                p = new SidePortLNode.SideLPort(parent, side, data);
            // Every port starts with this width; doLayout resets ports to it on reruns.
            p.setWidth(45);
            return p;
        }

        @Override
        public BoundaryLGraph createLGraph(Graph<SpInstanceNode> graph) {
            return new BoundaryLGraph(graph);
        }
    }

    /**
     * Keeps the side chosen by Factory through later setSide calls such as the left-side flip in
     * mergeData.
     */
    private static class FixedSideLPort extends SidePortLNode.SideLPort {
        public FixedSideLPort(LNode parent, Side side, Object data) {
            super(parent, side, data);
        }

        //Seite bleibt fest, nur LEFT_RIGHT wird übernommen:
        @Override
        public void setSide(Side side) {
            if (side.equals(Side.LEFT_RIGHT))
                super.setSide(side);
        }
    }
}
