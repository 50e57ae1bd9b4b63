/*
 * Builds the graphs a column layout needs from a layered graph with side ports, caching each
 * result in PreparedGraphs. createGraphs drives the steps. It builds a split graph in which each
 * port becomes one port per attached edge, derives a regular graph from it, maps the original
 * layering onto that regular graph and orders it by port sweeping, then converts the resulting
 * dummy graph into a TransformedGraph. Each result is built only when PreparedGraphs lacks it, but
 * the split and regular graphs are reinitialized on every call. An optional EdgeSorter decides the
 * order of split ports that come from the same original port.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout;

import de.daldavik.cafm.math.graph.DummyObject.DummyGraph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LGraph.LDummyNode;
import de.daldavik.cafm.math.graph.LGraph.LEdge;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm.Layering;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerConverter;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerConverter.ConvertedLayering;
import de.daldavik.cafm.math.graph.algorithm.layering.PortSweeping;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSortLayerAlgorithms;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSortLayerAlgorithms.DefaultLayering;
import de.daldavik.infocable.modules.schema.layout.gridlayout.LDummyGraphTranformator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.LDummyGraphTranformator.TransformedGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.RegularGraphCreator.RegularLGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.PreparedGraphs;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.Side;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode.SideLPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GraphPreparator {
	/**
	 * Callback that writes a position for each edge in edges into order, where every edge arrives
	 * preset to 0; tgtPorts are the end ports of inner-graph edges leaving port, sorted by X.
	 */
	public interface EdgeSorter {
		void orderEdges(LGraph graph, List<LEdge> edges, LPort port, List<LPort> tgtPorts, Map<LEdge, Integer> order);
	}

	/**
	 * Data object of each split port, linking it to the original edge it stands for (null for a
	 * port without edges) and to the original port it was split from; x starts as NaN.
	 */
	public class EdgePort {
		private LEdge edge;
		private SideLPort port;
		private double x = Double.NaN;

		public EdgePort(final LEdge edge, final SideLPort port) {
			super();
			this.edge = edge;
			this.port = port;
		}

		public LEdge getEdge() {
			return edge;
		}

		public SideLPort getPort() {
			return port;
		}

		public double getX() {
			return x;
		}

		public void setX(final double x) {
			this.x = x;
		}

	}

	private RegularGraphCreator regularGraphCreator = new RegularGraphCreator();
	private LDummyGraphTranformator transformator;
	/**
	 * Optional; while null, every split port of one original port gets order 0 and so the same X.
	 */
	private EdgeSorter edgeSorter;

	public GraphPreparator(final LDummyGraphTranformator transformator) {
		super();
		this.transformator = transformator;
	}

	public EdgeSorter getEdgeSorter() {
		return edgeSorter;
	}

	public void setEdgeSorter(final EdgeSorter edgeSorter) {
		this.edgeSorter = edgeSorter;
	}

	public void mergeEdges(final TransformedGraph transformedRegularGraph) {
		transformator.mergeEdges(transformedRegularGraph);
	}

	public void initalizeRegularGraph(final RegularLGraph graph) {
		regularGraphCreator.initalizeRegularGraph(graph);
	}

	/**
	 * Steps run in dependency order: the split graph feeds the regular graph, whose layering feeds
	 * the transformed graph, so a cached earlier result is reused by the later steps.
	 */
	public void createGraphs(final PreparedGraphs<?> preLayout, final double portWidth)
			throws InterruptedException {
		LGraph splitGraph = this.createSplitGraph(preLayout);
		regularGraphCreator.setPortWidth(portWidth);

		RegularLGraph regularGraph = preLayout.getRegularGraph();

		if (regularGraph == null) {
			regularGraph = regularGraphCreator.createRegularLGraph(splitGraph);
			preLayout.setRegularGraph(regularGraph);
		}

		// Runs even for a cached regular graph, after the port width has been set on the creator.
		this.regularGraphCreator.initalizeRegularGraph(regularGraph);

		ConvertedLayering<LNode> regularLayering = preLayout.getRegularLayering();

		if (regularLayering == null) {
			regularLayering = this.createConvertedLayering(regularGraph,
					preLayout.getLayoutData().getLayering());
			preLayout.setRegularLayering(regularLayering);
		}

		TransformedGraph transformedRegularGraph = preLayout.getTransformedRegularGraph();

		if (transformedRegularGraph == null) {
			transformedRegularGraph = this.transformGraph(
					regularLayering.getDummyGraph(), regularGraph);
			preLayout.setTransformedRegularGraph(transformedRegularGraph);
		}
	}

	/**
	 * Dummy nodes inserted by the layering get a fixed 10 by 10 size before conversion, so the
	 * transformator receives sized nodes for them.
	 */
	private TransformedGraph transformGraph(final DummyGraph<LNode> conv, final LGraph graph) {
		conv.getNodes()
				.stream()
				.filter((n) -> n instanceof LDummyNode)
				.forEach(
						n -> {
							((LDummyNode) n).setHeight(10);
							((LDummyNode) n).setWidth(10);
						});

		return this.transformator.createLGraphFromDummy(conv, graph);
	}

	private LGraph createSplitGraph(final PreparedGraphs<?> preLayout) {
		if (preLayout.getSplitGraph() == null) {
			Map<SideLPort, List<SideLPort>> splittedPorts = new LinkedHashMap<>();
			LGraph splitGraph = this.createSplitPortLGraph(preLayout.getLayoutData().getGraph(),
					splittedPorts);
			preLayout.setSplitGraph(splitGraph);
			preLayout.setSplittedPorts(splittedPorts);
		}

		// Runs on every call, so node sizes and port sides and X values are refreshed from the
		// original graph even when the split graph is cached.
		this.initalizeSplitGraph(preLayout.getSplitGraph());

		// Only split ports that stand for an edge are mapped to that original edge; edge-less
		// ports are left out.
		Map<SideLPort, LEdge> edgeMap = new HashMap<>();
		preLayout
				.getSplitGraph()
				.getNodes()
				.stream()
				.map(n -> (SidePortLNode) n)
				.flatMap(n -> n.streamLPorts())
				.filter(p -> ((EdgePort) p.getData()).getEdge() != null)
				.forEach(p -> edgeMap.put(p, ((EdgePort) p.getData()).getEdge()));

		this.orderSplittedPorts(preLayout.getLayoutData().getGraph(),
				preLayout.getSplittedPorts(), edgeMap);

		return preLayout.getSplitGraph();
	}

	/**
	 * Lays out the split ports of each original node left to right, following the X order of the
	 * original ports and using a running integer position i. For example, if port A has two split
	 * ports whose edges get orders 0 and 1, they get X 0 and 1, and i becomes 2. A following port
	 * B with a single split port then gets X 2, and i becomes 3. This overwrites the X values
	 * copied in initalizeSplitPort.
	 */
	private void orderSplittedPorts(final LGraph graph,
			final Map<SideLPort, List<SideLPort>> portMap, final Map<SideLPort, LEdge> edgeMap) {
		for (LNode n : graph.getNodes()) {
			List<SideLPort> ports = ((SidePortLNode) n)
					.streamLPorts()
					.sorted((p1, p2) -> Double.compare((p1).getX(), (p2).getX()))
					.collect(Collectors.toList());
			double i = 0;

			for (SideLPort p : ports) {
				Map<SideLPort, Integer> order = new HashMap<>();

				Map<LEdge, Integer> edgeOrder = this.orderEdges(graph, n, p);
				List<SideLPort> splittedPorts = portMap.get(p);

				if (splittedPorts.size() > 1) {
					// Each split port looks up the order of its own edge; every port here stands
					// for an edge, because splitPort adds an edge-less port only when it would
					// otherwise be empty.
					splittedPorts.forEach(sp -> order.put(sp, edgeOrder.get(edgeMap.get(sp))));

					for (SideLPort sp : splittedPorts) {
						sp.setX(i + order.get(sp));
					}
				} else {
					splittedPorts.get(0).setX(i);
				}

				// next port starts right after the largest position used so far
				i = (splittedPorts.stream().mapToDouble(sp -> sp.getX()).max().orElse(0)) + 1;
			}
		}
	}



	/**
	 * Returns an order for every edge at port, outgoing and incoming. Orders stay 0 unless a
	 * sorter is set, the port has more than one edge and the node has an inner graph.
	 */
	private Map<LEdge, Integer> orderEdges(final LGraph graph, final LNode parent,
			final LPort port) {
		List<LEdge> edges = this.getAllEdges(graph, port);

		Map<LEdge, Integer> order = new HashMap<>();
		edges.forEach(e -> order.put(e, 0));

		if (edgeSorter != null && edges.size() > 1 && parent.getInnerGraph() != null) {
			// The inner-graph edges starting at this port give the target ports, which are sorted
			// by X so the sorter sees them left to right.
			List<LPort> tps = parent
					.getInnerGraph()
					.getEdges(port)
					.stream()
					.map(e -> e.getEndPort())
					.collect(Collectors.toCollection(ArrayList::new));

			tps.sort((p1, p2) -> Double.compare(p1.getX(), p2.getX()));

			edgeSorter.orderEdges(graph, edges, port, tps, order);
		}

		return order;
	}

	private List<LEdge> getAllEdges(final LGraph graph, final LPort port) {
		return Stream.concat(graph.getEdges(port).stream(), graph.getEdgesEndingAt(port).stream())
				.collect(Collectors.toCollection(ArrayList::new));
	}

	private void initalizeSplitGraph(final LGraph splitGraph) {
		splitGraph.getNodes().forEach(n -> {
			LNode origNode = (LNode) n.getData();
			n.setWidth(origNode.getWidth());
			n.setHeight(origNode.getHeight());

			((SidePortLNode) n).streamLPorts().forEach(p -> this.initalizeSplitPort(p));
		});

		// Each split edge carries its original edge as data and takes over that edge's label.
		splitGraph.getEdges().forEach(e -> e.setEdgeLabel(((LEdge) e.getData()).getEdgeLabel()));
	}

	private void initalizeSplitPort(final SideLPort p) {
		LEdge edge = ((EdgePort) p.getData()).getEdge();
		SideLPort origPort = ((EdgePort) p.getData()).getPort();

		p.setX(origPort.getX());
		p.setSide(origPort.getSide());

		// a two-sided port is split: outgoing edges use the right side, incoming ones the left
		if (edge != null && origPort.getSide().equals(Side.LEFT_RIGHT)) {
			if (edge.getStartPort().equals(origPort)) {
				p.setSide(Side.RIGHT);
			} else if (edge.getStartPort().getParent().equals(origPort.getParent())) {
				p.setSide(Side.RIGHT);
			} else {
				p.setSide(Side.LEFT);
			}
		}
	}

	/**
	 * Creates one SidePortLNode per original node, with that node as its data, and splits every
	 * port. It then adds one edge per original edge between the split ports created for its two
	 * ends. startPorts and endPorts must hold both ends of every edge, which holds when each edge
	 * starts and ends at ports of nodes in graph.
	 */
	private LGraph createSplitPortLGraph(final LGraph graph,
			final Map<SideLPort, List<SideLPort>> portMap) {
		LGraph splitGraph = new LGraph(graph);

		Map<LEdge, SideLPort> startPorts = new LinkedHashMap<>();
		Map<LEdge, SideLPort> endPorts = new LinkedHashMap<>();
		Map<SidePortLNode, SidePortLNode> nodeMap = new LinkedHashMap<>();

		for (LNode n : graph.getNodes()) {
			SidePortLNode node = new SidePortLNode(n);
			node.setHeight(n.getHeight());
			node.setWidth(n.getWidth());

			splitGraph.addNode(node);
			nodeMap.put((SidePortLNode) n, node);
			((SidePortLNode) n).streamLPorts().forEach(
					p -> portMap.put(p, this.splitPort(graph, p, node, startPorts, endPorts)));
		}

		Map<SideLPort, LEdge> edgeMap = new HashMap<>();

		for (LEdge e : graph.getEdges()) {
			SideLPort startPort = startPorts.get(e);
			SideLPort endPort = endPorts.get(e);

			// The new edge keeps the original as data, which initalizeSplitGraph reads to copy the
			// label.
			LEdge simulant = new LEdge(startPort, endPort, e);
			simulant.setEdgeLabel(e.getEdgeLabel());
			splitGraph.addEdge(simulant);

			startPort.getParent().addOutPort(startPort);
			endPort.getParent().addInPort(endPort);

			edgeMap.put(startPort, e);
			edgeMap.put(endPort, e);
		}

		return splitGraph;
	}

	/**
	 * Creates one port per outgoing edge, then one per incoming edge, so a port with two outgoing
	 * edges and one incoming edge yields three ports in that order. A port with no edges still
	 * yields one edge-less port, so every original port keeps a counterpart.
	 */
	private List<SideLPort> splitPort(final LGraph graph, final SideLPort port,
			final SidePortLNode parent, final Map<LEdge, SideLPort> startPorts,
			final Map<LEdge, SideLPort> endPorts) {
		List<SideLPort> splitPorts = new ArrayList<>(2);

		for (LEdge e : graph.getEdges(port)) {
			SideLPort startPort = this.createSimulantPort(parent, e, port);
			startPorts.put(e, startPort);
			splitPorts.add(startPort);
		}

		for (LEdge e : graph.getEdgesEndingAt(port)) {
			SideLPort endPort = this.createSimulantPort(parent, e, port);
			endPorts.put(e, endPort);
			splitPorts.add(endPort);
		}

		if (splitPorts.isEmpty()) {
			splitPorts.add(this.createSimulantPort(parent, null, port));
		}

		return splitPorts;
	}

	/**
	 * The new port takes the original port's side and is registered on the split node; its
	 * EdgePort data is what later initialization and ordering read.
	 */
	private SideLPort createSimulantPort(final SidePortLNode parent, final LEdge e,
			final SideLPort port) {
		EdgePort ep = new EdgePort(e, port);
		SideLPort simulant = new SideLPort(parent, port.getSide(), ep);
		parent.addLPort(simulant);
		return simulant;
	}

	/**
	 * The original layering is first moved onto the regular graph's nodes and then ordered.
	 */
	private ConvertedLayering<LNode> createConvertedLayering(final LGraph regularGraph,
			final Layering<LNode> graphLayering) throws InterruptedException {
		return this.convertLayering(regularGraph,
				this.transformToRegularLayering(regularGraph, graphLayering));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ConvertedLayering<LNode> convertLayering(final LGraph g,
			final Layering<LNode> layering) throws InterruptedException {
		// PortSweeping on g orders the nodes within layers, and a fresh LDummyGraph receives the
		// result, including any dummy nodes.
		LayerConverter<LNode> conv = new LayerConverter<>();
		PortSweeping psweep = new PortSweeping();
		psweep.setGraph(g);
		conv.setSweeping(psweep);

		DummyGraph<LNode> dummy = new LGraph.LDummyGraph();
		return conv.orderLayering(layering, g, dummy);
	}

	private Layering<LNode> transformToRegularLayering(final LGraph regularGraph,
			final Layering<LNode> graphLayering) {
		DefaultLayering<LNode> transformedLayering = new TopSortLayerAlgorithms.DefaultLayering<>();

		Map<LNode, LNode> originalToRegular = new LinkedHashMap<>();

		// A regular node's data is a split node whose data is the original node, so two getData
		// steps lead back to the node used in graphLayering.
		regularGraph.getNodes().forEach(n -> originalToRegular.put((LNode) ((LNode) n.getData()).getData(), n));

		// Layers keep their index and node order; only the nodes are swapped for their regular
		// counterparts.
		for (int i = 0; i < graphLayering.getNumberOfLayers(); i++) {
			transformedLayering.addLayer(graphLayering
					.getLayerAt(i)
					.stream()
					.map(n -> originalToRegular.get(n))
					.collect(Collectors.toCollection(ArrayList::new)));
		}

		return transformedLayering;
	}
}
