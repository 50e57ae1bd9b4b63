package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LGraph.LEdge;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerConverter.ConvertedLayering;
import de.daldavik.cafm.math.grid.Grid;
import de.daldavik.cafm.math.grid.GridNode;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.schema.layout.gridlayout.LDummyGraphTranformator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.LDummyGraphTranformator.TransformedGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.LayeredLayouter;
import de.daldavik.infocable.modules.schema.layout.gridlayout.OrthogonalEdgeRouter;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GraphPreparator.EdgePort;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.RegularGraphCreator.IrregularLPort;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.RegularGraphCreator.RegularLGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.RegularGraphCreator.RegularLNode;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.RegularGraphCreator.RegularLPort;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.BoundaryLGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.GrouperAttributes;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.PreparedGraphs;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode.SideLPort;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Layout of graphs whose nodes carry ports on two sides (left and right columns of a patch
 * panel). The layers of the prepared graph become rows stacked from the bottom (layer 0) upwards;
 * every edge leaves its node on the upper side, runs horizontally in the gap above the row and
 * enters the next row from below. Edges passing several layers run through dummy nodes, and
 * several edges at one port are spread over the width of that port. The rows are spaced so that
 * the edge labels at both ends and the horizontal runs fit. Left-right layouts are computed
 * top-down and turned afterwards.
 *
 * <p>Steps: prepare the layout data (sides, node sizes, edge labels), build the split, regular and
 * transformed graphs ({@link GraphPreparator}), place the rows and columns, route the edges
 * ({@link OrthogonalEdgeRouter}), take nodes and chains back to the original graph and add the
 * root nodes of the grouping ({@link GridGroups}).</p>
 */
public class DoubleColumnLayouter {

	/**
	 * Parameters of the layout: the orientation, the spacing between nodes and the grouping of the
	 * nodes under root labels.
	 */
	public static class DoubleColumnLayouterParameter {
		private final boolean horizontal;
		private final double spacing;
		private final GrouperAttributes grouperAttributes;

		/**
		 * @param horizontal        true for a left-right layout, false for a top-down layout
		 * @param spacing           the minimum gap between nodes and between rows
		 * @param grouperAttributes the grouping of nodes under root labels; null for none
		 */
		public DoubleColumnLayouterParameter(boolean horizontal, float spacing, GrouperAttributes grouperAttributes) {
			this.horizontal = horizontal;
			// The float spacing is kept as a double, the type used by all layout arithmetic.
			this.spacing = spacing;
			this.grouperAttributes = grouperAttributes;
		}

		public boolean isHorizontal() {
			return horizontal;
		}

		public double getSpacing() {
			return spacing;
		}

		public GrouperAttributes getGrouperAttributes() {
			return grouperAttributes;
		}
	}

	/** Distance between parallel edges, as a share of the port width. */
	private static final double EDGE_GAP_FACTOR = 0.25d;

	private Layouter<DoubleColumnLayoutPreparator.LayoutData> preparator;
	private DoubleColumnLayoutPreparator.NodeFactory nodeFactory;
	/**
	 * Default: top-down, spacing 25, no grouping.
	 */
	private DoubleColumnLayouterParameter parameter = new DoubleColumnLayouterParameter(false, 25f, null);
	private final GraphPreparator graphPreparator = new GraphPreparator(new LDummyGraphTranformator());
	private final LayeredLayouter<LNode> layeredLayouter = new LayeredLayouter<>();
	private final OrthogonalEdgeRouter edgeRouter = new OrthogonalEdgeRouter();
	private final GridGroups gridGroups = new GridGroups();

	/**
	 * @param preparator prepares the layout data before each layout (sides, node sizes, edge
	 *                   labels); null if the data is prepared already
	 */
	public DoubleColumnLayouter(Layouter<DoubleColumnLayoutPreparator.LayoutData> preparator) {
		this.preparator = preparator;
	}

	public Layouter<DoubleColumnLayoutPreparator.LayoutData> getPreparator() {
		return preparator;
	}

	public void setPreparator(Layouter<DoubleColumnLayoutPreparator.LayoutData> preparator) {
		this.preparator = preparator;
	}

	/**
	 * The node factory gives the port width; node sizes are set by the preparator.
	 */
	public void setNodeFactory(DoubleColumnLayoutPreparator.NodeFactory nodeFactory) {
		this.nodeFactory = nodeFactory;
	}

	public void setEdgeSorter(GraphPreparator.EdgeSorter edgeSorter) {
		graphPreparator.setEdgeSorter(edgeSorter);
	}

	public void setParameter(DoubleColumnLayouterParameter parameter) {
		this.parameter = Objects.requireNonNull(parameter);
	}

	/**
	 * Lays out the graph of the prepared graphs. Nothing happens without a graph or without a
	 * layering of its nodes.
	 */
	public void doLayout(PreparedGraphs<? extends DoubleColumnLayoutPreparator.LayoutData> prepared)
			throws InterruptedException {
		final DoubleColumnLayoutPreparator.LayoutData data = prepared.getLayoutData();
		if (Objects.nonNull(preparator)) {
			preparator.doLayout(data);
		}
		final BoundaryLGraph graph = data.getGraph();
		if (Objects.isNull(graph) || Objects.isNull(data.getLayering())) {
			return;
		}
		// Without a node factory, a port is 1 wide. The edge gap scales with it: port width 40
		// gives an edge gap of 10.
		final double portWidth = Objects.nonNull(nodeFactory) ? nodeFactory.getPortWidth() : 1d;
		final double edgeGap = EDGE_GAP_FACTOR * portWidth;
		final double spacing = parameter.getSpacing();

		// Fills the split, regular and transformed graphs of the prepared graphs; the getters
		// below read them, so this must run first.
		graphPreparator.createGraphs(prepared, portWidth);
		final RegularLGraph regularGraph = prepared.getRegularGraph();
		final ConvertedLayering<LNode> layering = prepared.getRegularLayering();
		final TransformedGraph transformedGraph = prepared.getTransformedRegularGraph();
		final LGraph routingGraph = transformedGraph.getGraph();
		// The regular ports must have their x before routing, which starts and ends the edges at
		// them.
		spreadSplitPorts(regularGraph);

		// rows and columns
		final Map<LNode, Double> width = new HashMap<>();
		final Map<LNode, Double> height = new HashMap<>();
		routingGraph.getNodes().forEach(n -> {
			width.put(n, n.getWidth());
			height.put(n, n.getHeight());
		});
		final Grid<LNode> grid = layeredLayouter.computePseudoGridDirect(layering, width, height, spacing, spacing);
		// the edge groups of the gaps are found by the columns of the nodes
		grid.getNodes().forEach(n -> n.getNode().setCoordinate(grid.getCoordinate(n)));

		// the gaps between the rows hold the labels and the horizontal runs of the edges
		final List<Collection<Map<LEdge, Double>>> gaps = edgeRouter.computeGaps(routingGraph, layering.getLayering(), edgeGap);
		// the regular edges carry no data: each is found in the chain of its split edge
		final Map<LEdge, LEdge> splitEdges = new HashMap<>();
		// A split edge without a chain adds nothing, and its routing edges get no labels.
		for (LEdge splitEdge : prepared.getSplitGraph().getEdges()) {
			Objects.requireNonNullElse(regularGraph.getChain(splitEdge), List.<LEdge>of()).forEach(r -> splitEdges.put(r, splitEdge));
		}
		// Insertion order follows the gaps from the bottom row upwards.
		final Map<LEdge, Double> startShift = new LinkedHashMap<>();
		final List<Double> rowDeltas = new ArrayList<>(2);
		for (int i = 0; i < gaps.size(); i++) {
			final Map<LEdge, Double> edgeGaps = new LinkedHashMap<>();
			gaps.get(i).forEach(edgeGaps::putAll);
			// The tallest start label and the tallest end label of the gap set its height.
			final double startLabel = edgeGaps.keySet().stream().mapToDouble(e -> getLabelHeight(e, true, regularGraph, splitEdges)).max().orElse(0d);
			final double endLabel = edgeGaps.keySet().stream().mapToDouble(e -> getLabelHeight(e, false, regularGraph, splitEdges)).max().orElse(0d);
			final double maxGap = edgeGaps.values().stream().mapToDouble(Double::doubleValue).max().orElse(0d);
			// Each edge runs horizontally above the start labels, at its own offset within the
			// gap.
			edgeGaps.forEach((e, gap) -> startShift.put(e, startLabel + gap));
			// Entry i of the gaps lies between row i - 1 and row i; there is no gap below row 0.
			if (i > 0 && i < grid.getNumberOfRows()) {
				// For example, startLabel 8, maxGap 10, edgeGap 5 and endLabel 6 give 29 > spacing
				// 25. A gap without labels or runs gives 5, so the spacing of 25 applies.
				rowDeltas.add(Math.max(spacing, startLabel + maxGap + edgeGap + endLabel));
			}
		}
		// rowDeltas has at most one entry per row above row 0.
		layeredLayouter.shiftVertically(grid, rowDeltas);

		// Must follow the row shift; the grouping reads the final rows and may move them further
		// apart.
		final Collection<GridGroups.RootNode> rootNodes = createRootNodes(grid, rowDeltas, spacing);

		// nodes and edges of the routing graph
		grid.getNodes().forEach(n -> n.getNode().setCoordinate(grid.getCoordinate(n)));
		// A node's row height is the size of its grid row, not its own height.
		final Map<LNode, Double> rowHeight = new HashMap<>();
		for (GridNode<LNode> n : grid.getNodes()) {
			rowHeight.put(n.getNode(), grid.getRowAt(n.getRow()).getSize());
		}
		// Edges outside every gap start edgeGap above their node.
		routingGraph.getEdges().forEach(e -> startShift.putIfAbsent(e, edgeGap));
		// Nodes outside the grid fall back to their own height.
		routingGraph.getNodes().forEach(n -> rowHeight.putIfAbsent(n, n.getHeight()));
		// Nodes outside the layering have no place, and their edges no route.
		startShift.keySet().removeIf(e -> Objects.isNull(e.getStartPort().getParent().getCoordinate())
				|| Objects.isNull(e.getEndPort().getParent().getCoordinate()));
		edgeRouter.routeEdges(startShift, rowHeight);
		// Joins the routed parts of the transformed graph; it needs the routes, so it comes after
		// routing.
		graphPreparator.mergeEdges(transformedGraph);

		// back to the original graph
		regularGraph.getNodes().stream()
				.filter(RegularLNode.class::isInstance)
				.map(RegularLNode.class::cast)
				.forEach(rn -> {
					// The coordinate is copied, so the original node shares no point with the
					// regular node. A node without a place gets null.
					final LNode original = rn.getData().getData();
					final Point2D c = rn.getCoordinate();
					original.setCoordinate(Objects.isNull(c) ? null : new Point2D.Double(c.getX(), c.getY()));
				});
		for (LEdge splitEdge : prepared.getSplitGraph().getEdges()) {
			// Only split edges that carry an original edge get a chain; the others are left out.
			if (splitEdge.getData() instanceof LEdge) {
				((LEdge) splitEdge.getData()).setChain(joinChains(regularGraph.getChain(splitEdge)));
			}
		}
		// Null when there is no grouping.
		graph.setRootNodes(rootNodes);

		if (parameter.isHorizontal()) {
			// Same turn as for the signal path layouts: swap sizes, mirror, swap coordinates,
			// mirror again.
			graph.switchDimension();
			graph.scaleCoordinates(-1, 1);
			graph.switchCoordinates();
			graph.scaleCoordinates(-1, 1);
		}
	}

	/**
	 * The split graph numbers the ports of an original port by the order of their edges. Here the
	 * regular ports get their places: the ports of one original port share its width in that
	 * order, e.g. two edges at a port of width 45 at x = 0 get x = -11.25 and 11.25.
	 */
	private void spreadSplitPorts(RegularLGraph regularGraph) {
		final Map<SideLPort, List<RegularLPort>> byOriginalPort = new LinkedHashMap<>();
		for (LNode n : regularGraph.getNodes()) {
			for (LPort p : getPorts(n)) {
				// Irregular ports keep their place; only ports that stand for one edge of an
				// original port are spread.
				if (p instanceof RegularLPort && !(p instanceof IrregularLPort)) {
					final LPort splitPort = ((RegularLPort) p).getData();
					if (splitPort.getData() instanceof EdgePort) {
						final SideLPort originalPort = ((EdgePort) splitPort.getData()).getPort();
						final List<RegularLPort> ports = byOriginalPort.computeIfAbsent(originalPort, k -> new ArrayList<>(2));
						// A port reached through several nodes or lists is counted once, so it
						// gets one slot.
						if (!ports.contains(p)) {
							ports.add((RegularLPort) p);
						}
					}
				}
			}
		}
		byOriginalPort.forEach((originalPort, ports) -> {
			// Sorting by the x of the split ports keeps the order of the edges across the port.
			ports.sort(Comparator.comparingDouble(p -> p.getData().getX()));
			// An unsized port or one without x counts as 0, so all its edges then meet at one
			// point.
			final double portWidth = Double.isNaN(originalPort.getWidth()) ? 0d : originalPort.getWidth();
			final double x = Double.isNaN(originalPort.getX()) ? 0d : originalPort.getX();
			// For example, three edges at a port of width 45 at x = 0 give slot 15 and x = -15, 0
			// and 15.
			final double slot = portWidth / ports.size();
			for (int i = 0; i < ports.size(); i++) {
				ports.get(i).setX(x - 0.5d * portWidth + (i + 0.5d) * slot);
			}
		});
	}

	private static Collection<LPort> getPorts(LNode node) {
		final Collection<LPort> ports = new ArrayList<>(node.getInPorts());
		// A port that is both an in and an out port is listed once.
		node.getOutPorts().stream().filter(p -> !ports.contains(p)).forEach(ports::add);
		return ports;
	}

	/**
	 * The extent along the edge of the label at its start (or end); 0 without label there, and for
	 * a routing edge that does not begin (or end) its edge. A routing edge is a regular edge or a
	 * part of one through dummy nodes, whose data is that regular edge.
	 */
	private static double getLabelHeight(LEdge edge, boolean start, RegularLGraph regularGraph, Map<LEdge, LEdge> splitEdges) {
		// A part through dummy nodes is not in the map itself; its data, the regular edge, is.
		final LEdge splitEdge = splitEdges.containsKey(edge) ? splitEdges.get(edge) : splitEdges.get(edge.getData());
		if (Objects.isNull(splitEdge) || !(splitEdge.getEdgeLabel() instanceof SideLabel)) {
			return 0d;
		}
		final SideLabel label = (SideLabel) splitEdge.getEdgeLabel();
		// The chain is not empty here: a split edge is in the map only if its chain held at least
		// one edge.
		final List<LEdge> chain = regularGraph.getChain(splitEdge);
		// The start label counts only at the first part of the chain and only if the label is not
		// placed at the end alone; the end label likewise.
		final boolean atEnd = start
				? label.getLabelPosition() != SideLabel.LabelPosition.END && edge.getStartPort() == chain.get(0).getStartPort()
				: label.getLabelPosition() != SideLabel.LabelPosition.START && edge.getEndPort() == chain.get(chain.size() - 1).getEndPort();
		return atEnd ? label.getHeight() : 0d;
	}

	/**
	 * One chain from the chains of the consecutive parts; a point shared by two parts is kept
	 * once.
	 */
	private static List<Point2D> joinChains(List<LEdge> parts) {
		final List<Point2D> chain = new ArrayList<>(2);
		if (Objects.isNull(parts)) {
			return chain;
		}
		for (LEdge part : parts) {
			if (Objects.nonNull(part.getChain())) {
				for (Point2D p : part.getChain()) {
					// Only consecutive repeats are dropped. For example, parts (0,0)-(0,5) and
					// (0,5)-(4,5) join to (0,0), (0,5), (4,5).
					if (chain.isEmpty() || !chain.get(chain.size() - 1).equals(p)) {
						// Copies the points, so the joined chain shares no point with the parts.
						chain.add(new Point2D.Double(p.getX(), p.getY()));
					}
				}
			}
		}
		return chain;
	}

	/**
	 * Root nodes of the grouping: the rows are moved apart where root labels would overlap, then
	 * the label rectangles and boundaries are placed. Null without grouping.
	 */
	private Collection<GridGroups.RootNode> createRootNodes(Grid<LNode> grid, List<Double> rowDeltas, double spacing) {
		final GrouperAttributes attributes = parameter.getGrouperAttributes();
		// Grouping needs a label factory and at least one of the location and object groups.
		if (Objects.isNull(attributes) || Objects.isNull(attributes.getRootLabelFactory())
				|| (Objects.isNull(attributes.getLocationGroup()) && Objects.isNull(attributes.getObjectGroup()))) {
			return null;
		}
		// Spacing 25 gives a puffer of 12.5 around the root labels.
		final double puffer = 0.5d * spacing;
		final Collection<GridGroups.RootNode> rootNodes = gridGroups.createRootNodes(grid,
				attributes.getRootLabelFactory(), attributes.getLocationGroup(), attributes.getObjectGroup());
		final List<Double> shifts = gridGroups.getLayerShifts(grid, rootNodes, parameter.isHorizontal(), puffer);
		// The rows are shifted again only if some root labels overlap. Rows past the end of the
		// shifts list keep their delta.
		if (shifts.stream().anyMatch(shift -> shift > 0)) {
			final List<Double> deltas = new ArrayList<>(rowDeltas.size());
			for (int i = 0; i < rowDeltas.size(); i++) {
				// Each row delta grows by the shift of its row.
				deltas.add(rowDeltas.get(i) + (i < shifts.size() ? shifts.get(i) : 0d));
			}
			layeredLayouter.shiftVertically(grid, deltas);
		}
		gridGroups.setCoordinates(grid, rootNodes, parameter.isHorizontal(), puffer);
		return rootNodes;
	}
}
