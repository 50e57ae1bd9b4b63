/*
 * Lays out signal path graphs. For each shown head of a SwgLayout it builds a two-level LGraph:
 * one node per CompoundNode, each holding an inner graph of SwgNodes. Up to four sort orders are
 * tried, and the one with the fewest edge crossings is kept as the pre-layout. Nodes, dummy ports
 * and edge labels are then sized from the J2D factories, and a RecursiveLayouter positions
 * everything using the shared grid LGraphLayouter. normalize splices inner boundary edge chains
 * into the outer edges, turns the axes for left-to-right mode and shifts the labels. The
 * layouters, the factories, curLayout and the shift flags are instance state reused and
 * reconfigured by every doLayout call.
 */
package de.daldavik.infocable.modules.signalpath.schema.single;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSort;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.schema.layout.gridlayout.LGraphLayouter;
import de.daldavik.infocable.modules.schema.layout.gridlayout.RecursiveLayouter;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DCompoundNodeFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DSingleSwgNodeFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DSwgEdgeFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.J2DVerticalCNFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.PortLineNumbers;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.SwgNodePrelabelFactory;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgHead;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgLayout;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Layouter for signal path graphs.
 *
 * @param <L> the type of layout
 */
public class SwgLayouter<L extends SwgLayout> implements Layouter<L> {

	/**
	 * Sizes SwgNodes inside inner graphs and supplies the port line numbers that set port
	 * coordinates.
	 */
	private J2DSingleSwgNodeFactory singleNodeFact;
	/**
	 * Used when LayoutParameter.isLeftRight is true; getFactory picks between this and
	 * verticalFactory.
	 */
	private J2DCompoundNodeFactory horizontalFactory;
	private J2DCompoundNodeFactory verticalFactory;
	/**
	 * Measures edge label dimensions from SwgEdges in setEdgeLabelDimension.
	 */
	private J2DSwgEdgeFactory edgeFact;

	/**
	 * Both compound factories are built up front, so switching orientation between layouts needs
	 * no rebuild; the last createFactory argument is true only for the horizontal one.
	 */
	public SwgLayouter(LayoutViewOptions viewOpts, final J2DCompoundNodeFactory.PreLabelFactory<SwgEdge> edgeLabelFact) {
		this.distinctPorts = false;
		
		this.horizontalFactory = J2DCompoundNodeFactory.createFactory(viewOpts, edgeLabelFact, true);
		this.verticalFactory = J2DCompoundNodeFactory.createFactory(viewOpts, edgeLabelFact, false);
		this.edgeFact = new J2DSwgEdgeFactory(edgeLabelFact);
		this.singleNodeFact = new J2DSingleSwgNodeFactory(new SwgNodePrelabelFactory.PortLineNumbersPrelabelFactory(), new SwgNodePrelabelFactory(viewOpts.getInstanceOptions()), viewOpts.getLayoutViewPortsOption());

		this.layouter = new LGraphLayouter();
		this.recLayouter = new RecursiveLayouter();
	}

	/**
	 * Although these fields are declared after the constructor, their initializers run before its
	 * body, so the constructor's assignments are the values that remain.
	 */
	private LGraphLayouter layouter;
	private RecursiveLayouter recLayouter;
	/**
	 * When true, getLPort never merges ports by id and the split-port skipping in createInnerGraph
	 * is bypassed, so every edge end keeps its own port.
	 */
	private boolean distinctPorts = false;
	/**
	 * Reset to false at the start of each layout() call; in layout() it selects yShift computation
	 * and a 0.1 factor on the inner label shift.
	 */
	private boolean completeShift = false;
	/**
	 * Reset to true at the start of each layout() call; while true, the header-based shift is
	 * applied to inner label offsets.
	 */
	private boolean edgeShift = true;
	private L curLayout;

	@Override
	public void doLayout(final L layout) throws InterruptedException {
		this.curLayout = layout;
		createSwgLayout();
	}
	
	/**
	 * Configures the shared LGraphLayouter once per SwgLayout before any head is laid out, so
	 * every head of that layout uses the same parameters. Left-to-right mode uses a vertical
	 * factor of 0.17 and a port factor of 0.8; top-to-bottom uses 0.08 and 0.5.
	 */
	private void initLayouter(LayoutParameter actParameter) {
		layouter.getParameter().setVerticalFactor(actParameter.isLeftRight()?.17:.08);
		layouter.getParameter().setHorizontalGap(actParameter.getHorizontalBoundsGap());
		layouter.getParameter().setVerticalGap(actParameter.getVerticalBoundsGap());
		layouter.getParameter().setUniform(false);
		layouter.getParameter().setLayout(LGraphLayouter.LGraphLayouterParameter.GridLayout.PSEUDO_DIRECT_GRID);
		layouter.getParameter().setSplitPorts(actParameter.isSplitPorts());
		layouter.getEdgeRoutingParameter().getEdgeParameter().setInsideGap(18);
		layouter.getEdgeRoutingParameter().getEdgeParameter().setLabelLeft(actParameter.isEdgeLabelLeft());
		layouter.getEdgeRoutingParameter().getEdgeParameter().setLabelOrVar(actParameter.isEdgeLabelOrVar());
		// Forced alignment is the inverse of isEdgeLabelPosVar, so variable label positions turn
		// alignment off.
		layouter.getEdgeRoutingParameter().getClusterParameter().setForceAlignment(!actParameter.isEdgeLabelPosVar());
		layouter.getEdgeRoutingParameter().getClusterParameter().setPreferStart(actParameter.isEdgeLabelStart());
		layouter.getEdgeRoutingParameter().getClusterParameter().setPreferLeft(actParameter.isEdgeLabelLeft());
		layouter.getParameter().setUnifyEdgeLabels(actParameter.isDymanicWidth());
		layouter.getParameter().setPortFactor(actParameter.isLeftRight()?.8:.5);
		layouter.getParameter().setUnifyByPrec(false);
		layouter.getParameter().setMinPrecision(200);
		layouter.getParameter().setMaxPrecision(400);
	}

	/**
	 * Derives the bounds of the shared RecursiveLayouter from the gaps and returns that same
	 * mutated instance. With a horizontal gap of 40 and a vertical gap of 60, left-to-right gives
	 * 40 by 45, and top-to-bottom gives 80 by 15.
	 */
	private RecursiveLayouter getRecursiveLayouter(LayoutParameter actParameter) {
		final double width  = actParameter.isLeftRight()?actParameter.getHorizontalBoundsGap():2.*actParameter.getHorizontalBoundsGap();
		final double height = actParameter.isLeftRight()?actParameter.getVerticalBoundsGap()*.75:actParameter.getVerticalBoundsGap()*.25;
		this.recLayouter.setBoundsWidth(width);
		this.recLayouter.setBoundsHeight(height);
		this.recLayouter.setMinSize(false);
		return this.recLayouter;
	}


	/**
	 * A TopSort.CycleException stops the loop over the remaining heads and is only printed; an
	 * InterruptedException propagates to the caller.
	 */
	private void createSwgLayout() throws InterruptedException {
		if (this.curLayout != null) {
			try {
				final SwgLayout actLayout = this.curLayout;
				creatSwgLayout(actLayout);
			} catch (TopSort.CycleException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Checks for thread interruption before each head so a long multi-head layout can be cancelled
	 * between heads. Hidden heads are skipped and keep whatever layout they had.
	 */
	private void creatSwgLayout(final SwgLayout layout) throws TopSort.CycleException, InterruptedException {
		initLayouter(layout.getParameter());

		for(SwgLayout.SwgHeadLayout l : layout.getLayouts()) {
			ThreadUtil.checkCurrentThreadIsntInterrupted();
			if (l.getSwgHead().isShow()) {
				// A stored recursive layout that the SwgLayout no longer accepts as a pre-layout
				// is invalidated first, which makes layout() see res.isValid() as false.
				if( (l.getRecLayout() != null) && !layout.hasValidPreLayout(l))
					l.invalidate();
				
				layout(l, layout.getParameter());
			}
		}
	}

	/**
	 * Only a factory of type J2DVerticalCNFactory needs the graph before sizing; any other factory
	 * is left untouched.
	 */
	private void initFactory(final LGraph g, final boolean leftRight) {
		final J2DCompoundNodeFactory fact = getFactory(leftRight);
		if (fact instanceof J2DVerticalCNFactory) {
			((J2DVerticalCNFactory) fact).initalize(g);
		}
	}

	private J2DCompoundNodeFactory getFactory(final boolean leftRight) {
		return leftRight ? this.horizontalFactory : this.verticalFactory;
	}

	/**
	 * Compares every getter of LayoutParameter with ==, including exact double equality. Any
	 * difference forces a full relayout, and a NaN gap would never compare equal.
	 */
	private boolean areEqual(LayoutParameter p1, LayoutParameter p2) {
		boolean equal = true;
		equal &= p1.getHorizontalBoundsGap()==p2.getHorizontalBoundsGap();
		equal &= p1.getVerticalBoundsGap()==p2.getVerticalBoundsGap();
		equal &= p1.getSwgNodeHeight()==p2.getSwgNodeHeight();
		equal &= p1.getSwgNodeWidth()==p2.getSwgNodeWidth();
		equal &= p1.getEdgeLabelWidth()==p2.getEdgeLabelWidth();
		equal &= p1.isEdgeLabelLeft()==p2.isEdgeLabelLeft();
		equal &= p1.isEdgeLabelOrVar()==p2.isEdgeLabelOrVar();
		equal &= p1.isEdgeLabelPosVar()==p2.isEdgeLabelPosVar();
		equal &= p1.isEdgeLabelStart()==p2.isEdgeLabelStart();
		equal &= p1.getCompoundNodeHeight()==p2.getCompoundNodeHeight();
		equal &= p1.getCompoundNodeWidth()==p2.getCompoundNodeWidth();
		equal &= p1.getDummyPortSize()==p2.getDummyPortSize();
		equal &= p1.isDymanicWidth()==p2.isDymanicWidth();
		equal &= p1.isDynamicNodeWidth()==p2.isDynamicNodeWidth();
		equal &= p1.isLeftRight()==p2.isLeftRight();
		equal &= p1.isSplitPorts()==p2.isSplitPorts();
		return equal;
	}

	/**
	 * Decides whether the head needs a new layout and, if so, sizes everything and runs the
	 * recursive layouter. The pre-layout is only built when no recursive layout exists yet, so the
	 * costly crossing search runs once per head.
	 */
	private void layout(SwgLayout.SwgHeadLayout res, LayoutParameter actParameter) throws TopSort.CycleException, InterruptedException {
		this.edgeShift = true;
		this.completeShift = false;
		if (res.getRecLayout() == null) {
			res.setPreLayout(createPreLayout(res.getSwgHead(), actParameter.isLeftRight()), actParameter);
		}
		// expanded holds the expand state of each node from the last layout; null means the head
		// was never laid out.
		Map<LNode, Boolean> expanded = res.getExpanded();
		boolean newLayout = ( (expanded == null) || !areEqual(actParameter, res.getParameter()) || !res.isValid());
		if (!newLayout)
			newLayout = res.getGraph().getNodes().stream().anyMatch(n -> {
				Boolean exp = expanded.get(n);
				return (exp == null) || !exp.equals(((CompoundNode) n.getData()).isExpand());
			});

		if (newLayout) {
			// Order matters here: the factory is initialized before sizing, and top-level node
			// sizes exist before the expand flags are copied and the inner graphs are sized.
			initFactory(res.getGraph(), actParameter.isLeftRight());
			setNodeDimensions(res.getGraph(), actParameter, actParameter.getCompoundNodeWidth(), actParameter.getCompoundNodeHeight());
			setEdgeLabelDimension(res.getGraph(), actParameter, 1);
			// Copies each CompoundNode's expand flag onto its LNode; after this, getInnerGraph is
			// non-null exactly for the expanded nodes handled in the loop below.
			res.getGraph().getNodes().stream().forEach(n -> n.setExpand(((CompoundNode) n.getData()).isExpand()));
			double shift = 0, yShift = 0;
			final J2DCompoundNodeFactory dimFactory = getFactory(actParameter.isLeftRight());
			// Top-to-bottom only. shift is the widest header minus the horizontal gap, so a header
			// width of 120 with a gap of 40 gives 80; on an empty graph it stays 0. yShift is
			// minus half the tallest header, so a height of 30 gives -15.
			if (!actParameter.isLeftRight()) {
				final Optional<Double> maxWidth = res.getGraph().getNodes().stream().map(n -> dimFactory.getHeaderDimension((CompoundNode) n.getData(), 1)[0]).max(Double::compare);
				if (maxWidth.isPresent()) {
					shift = maxWidth.get() - actParameter.getHorizontalBoundsGap();
				}
				if (!this.completeShift) {
					final Optional<Double> maxHeight = res.getGraph().getNodes().stream().map(n -> dimFactory.getHeaderDimension((CompoundNode) n.getData(), 1)[1]).max(Double::compare);
					yShift = -.5*maxHeight.orElse(0.);
				}
			}
			double fShift = this.edgeShift? shift: 0.;
			for(LNode n : res.getGraph().getNodes()) {
				if (n.getInnerGraph() != null) {
					double[] dim = dimFactory.getHeaderDimension((CompoundNode) n.getData(), 1);
					// Left-to-right offsets the inner label by half the header height. Otherwise
					// it uses 0.1 of fShift while completeShift is false, so a shift of 80 gives
					// 8.
					n.getInnerGraph().setLabelShiftX(actParameter.isLeftRight() ? dim[1]*.5: fShift*(this.completeShift?.5:.1));
					// Inner SwgNodes use the SwgNode width, and the dummy port size serves as
					// their height.
					setNodeDimensions(n.getInnerGraph(), actParameter, actParameter.getSwgNodeWidth(), actParameter.getDummyPortSize());
					setEdgeLabelDimension(n.getInnerGraph(), actParameter, 1);
				}
			}
			// Collapsed nodes expose no inner graph, so each is briefly expanded to set its label
			// shift and then collapsed again to keep its state.
			res.getGraph().getNodes().stream().filter(n -> n.getInnerGraph() == null).forEach(n -> {
				n.setExpand(true);
				double s = 0.;
				if (this.edgeShift) {
					final double[] dim = dimFactory.getHeaderDimension((CompoundNode) n.getData(), 1);
					s = (actParameter.isLeftRight() ? dim[1]: dim[0]);
				}
				n.getInnerGraph().setLabelShiftX(s);
				n.setExpand(false);
			});
			final RecursiveLayouter l = getRecursiveLayouter(actParameter);
			l.setyShift(yShift);
			// Dynamic node width is passed as the horizontal flag in left-to-right mode and as the
			// vertical flag otherwise.
			l.layoutGraphs(res.getRecLayout(), this.layouter,
					actParameter.isDynamicNodeWidth() && actParameter.isLeftRight(),
					actParameter.isDynamicNodeWidth() && !actParameter.isLeftRight());
			normalize(res.getGraph(), actParameter.isLeftRight());
			// Recording the parameter is what the next call compares against in areEqual.
			res.setLayout(actParameter);
		}
	}

	/**
	 * Merges the routing inside expanded compound nodes into the outer edges. Matching is by port
	 * data: an outer edge ending at n whose end port carries the same PortInstance as an inner
	 * start edge gets that inner chain appended as copied points. The inner chain is then set to
	 * null so each point is carried only by the outer edge.
	 */
	private void normalize(final LGraph graph, final boolean isLeftRight) {
		for (LNode n: graph.getNodes()) {
			final LNode.InnerLGraph inner = n.getInnerGraph();
			if (inner != null) {
				for (LGraph.LEdge e: inner.getStartEdges()) {
					final LPort p = e.getEndPort();
					for (LGraph.LEdge eg: graph.getEdgesEndingAt(n))
						if (eg.getEndPort().getData().equals(p.getData())) {
							for (Point2D po: e.getChain())
								eg.getChain().add(new java.awt.geom.Point2D.Double(po.getX(), po.getY()));
						}
					e.setChain(null);
				}
				// For end edges the copied points are inserted at index 0, so the inner segment
				// comes before the outer chain of the edge leaving n.
				for (LGraph.LEdge e: inner.getEndEdges()) {
					final LPort p = e.getStartPort();
					for (LGraph.LEdge eg: graph.getEdges(n))
						if (eg.getStartPort().getData().equals(p.getData())) {
							final List<Point2D> ps = new ArrayList<Point2D>(2);
							for (Point2D po: e.getChain())
								ps.add(new java.awt.geom.Point2D.Double(po.getX(), po.getY()));
							eg.getChain().addAll(0, ps);
						}
					e.setChain(null);
				}
			}
		}
		// In left-to-right mode the top-down result is transformed here, before the labels are
		// shifted. shiftEdgeLabel's left-to-right branch works on the final axes.
		if (isLeftRight) {
			graph.switchDimension();
			graph.scaleCoordinates(-1, 1);
			graph.switchCoordinates();
			graph.scaleCoordinates(-1, 1);
		}
		shiftEdgeLabels(graph, isLeftRight);
		graph.decentralizeCoordinates();
	}

	/**
	 * dist scales with the edge routing inside gap; a gap of 20 gives 3. The method recurses into
	 * every inner graph so nested labels are shifted too.
	 */
	private void shiftEdgeLabels(LGraph graph, final boolean isLeftRight) {
		final double dist = this.layouter.getEdgeRoutingParameter().getInsideGap()*.15;
		graph.getEdges().stream().filter(e -> e.getEdgeLabel() instanceof LGraph.PlacedLabel)
		.map(e -> (LGraph.PlacedLabel) e.getEdgeLabel())
		.forEach(e -> shiftEdgeLabel(e, dist, isLeftRight, e.isLeft()));
		graph.getNodes().stream()
		.filter(n -> n.getInnerGraph() != null)
		.forEach(n -> shiftEdgeLabels(n.getInnerGraph(), isLeftRight));
	}

	/**
	 * Moves a label from its anchor to its top-left corner. Left-to-right: x is centered, and y
	 * moves up 4.5 for left labels or by height - dist/2 - 4.5 otherwise, so a height of 20 with
	 * dist 3 gives y - 14. Top-to-bottom: y is centered, and x moves by -width + 5*dist for left
	 * labels or by -dist otherwise, so a width of 50 gives x - 35 or x - 3.
	 */
	private void shiftEdgeLabel(LGraph.PlacedLabel label, final double dist, final boolean leftRight, final boolean left) {
		double x, y;
		if (leftRight) {
			x = label.getCoordinate().getX()-.5*label.getWidth();
			y = label.getCoordinate().getY()-(!left?label.getHeight()-.5*dist-4.5:4.5);
		} else {
			x = label.getCoordinate().getX()+(left ? -label.getWidth()+5*dist: -dist);
			y = label.getCoordinate().getY()-.5*label.getHeight();
		}
		label.setCoordinate(new Point2D.Double(x, y));
	}

	/**
	 * Tries ids ascending, ids descending, names ascending and names descending, stopping at the
	 * first layout with zero crossings. createLayout keeps whichever of the new and previous
	 * layouts has fewer crossings.
	 */
	private RecursiveLayouter.RecursiveLayout createPreLayout(SwgHead head, boolean leftRight) throws TopSort.CycleException, InterruptedException {
		final RecursiveLayouter layouter = this.recLayouter;
		RecursiveLayouter.RecursiveLayout notSorted = createLayout(layouter, head, leftRight, true, false, 1, null);
		if (notSorted.getNumberOfCrossings() > 0)
			notSorted = createLayout(layouter, head, leftRight, true, false, -1, notSorted);
		if (notSorted.getNumberOfCrossings() > 0)
			notSorted = createLayout(layouter, head, leftRight, true, true, 1, notSorted);
		if (notSorted.getNumberOfCrossings() > 0)
			notSorted = createLayout(layouter, head, leftRight, true, true, -1, notSorted);
		return notSorted;
	}

	private RecursiveLayouter.RecursiveLayout createLayout(final RecursiveLayouter layouter, final SwgHead head, final boolean leftRight, final boolean sort, final boolean name, final int sign, final RecursiveLayouter.RecursiveLayout prev) throws TopSort.CycleException, InterruptedException {
		// Builds two separate but identically constructed graphs, so the recursive layouter gets
		// distinct objects for its two graph arguments. Strictly fewer crossings are needed to
		// replace prev, so on a tie the earlier ordering wins.
		RecursiveLayouter.RecursiveLayout next = layouter.layoutGraph(createLGraph(head, leftRight, sort, name, sign), createLGraph(head, leftRight, sort, name, sign), this.layouter);
		if (prev != null)
			next = next.getNumberOfCrossings() < prev.getNumberOfCrossings()?next: prev;
		return next;
	}

	/**
	 * Adds all nodes before any edge so that every target lookup in nodeMap can succeed. Inner
	 * graphs are built last, so the parent ports created by the outer edges already exist and
	 * getLPort reuses them.
	 */
	private LGraph createLGraph(SwgHead head, final boolean leftRight, final boolean sort, final boolean name, final int sign) {
		LGraph graph = new LGraph(head);
		Map<CompoundNode, LNode> nodeMap = new HashMap<>();
		Stream<CompoundNode> nodesStream = head.streamNodes();
		if (sort)
			nodesStream = nodesStream.sorted((c1, c2) -> compare(c1, c2));
		List<CompoundNode> nodes = nodesStream.collect(Collectors.toList());
		for (CompoundNode compNode : nodes) {
			LNode node = new LNode(compNode);
			initNode(node);
			graph.addNode(node);
			nodeMap.put(compNode, node);
		}
		for (CompoundNode compSrcNode : nodes) {
			LNode startNode = nodeMap.get(compSrcNode);
			// Outgoing edges are ordered by their start port, which sets the order in which outer
			// ports are created.
			List<SwgEdge> outList = compSrcNode.streamEdgesOut().collect(Collectors.toList());
			if (sort)
			outList = outList.stream()
					.sorted((e1, e2) -> compare(e1.getPoiIn().getPort(), e2.getPoiIn().getPort(), name, sign))
					.collect(Collectors.toList());
			for (SwgEdge swgEdge : outList) {
				// An edge's target is the CompoundNode owning its getNodeOut node; getPoiIn's port
				// becomes an out port of the start node, and getPoiOut's port becomes an in port
				// of the target.
				final LNode targetNode = nodeMap.get(swgEdge.getNodeOut().getParent());
				addEdge(graph, swgEdge, startNode, targetNode, 1, false);
			}
		}
		for (CompoundNode compSrcNode : nodes) {
			final LNode node = nodeMap.get(compSrcNode);
			node.setHeight(1);
			node.setWidth(1);
			createInnerGraph(node, compSrcNode, leftRight, sort, name, sign);
		}
		return graph;
	}

	/**
	 * Nodes without an instance sort as id 0, ahead of any positive id.
	 */
	private int compare(CompoundNode n1, CompoundNode n2) {
		long i1 = n1.getInstance() != null ? n1.getInstance().getId(): 0;
		long i2 = n2.getInstance() != null ? n2.getInstance().getId(): 0;
		return Long.compare(i1, i2);
	}

	/**
	 * Finds or creates the port for inst on one side of node. When id is requested, or split ports
	 * are on, and distinctPorts is false, ports are matched by PortInstance id, so edges sharing
	 * an id share one port. Otherwise only the identical PortInstance object matches.
	 */
	private LPort getLPort(LNode node, PortInstance inst, boolean out, boolean id) {
		id = (id || this.layouter.getParameter().isSplitPorts()) && !this.distinctPorts;
		final boolean fid = id;
		Stream<LPort> ports = out ? node.streamOutPorts() : node.streamInPorts();
		Optional<LPort> opPort = ports
				.filter(p -> ((p.getData() instanceof PortInstance) && !fid && (p.getData() == inst)) || (fid && (((PortInstance) p.getData()).getId() == inst.getId())))
				.findFirst();

		LPort port = opPort.isPresent() ? opPort.get() : null;
		if (port == null) {
			port = new LPort(node);
			port.setData(inst);
			if (out)
				node.addOutPort(port);
			else
				node.addInPort(port);
		}
		return port;
	}

	/**
	 * Every edge gets a fresh PlacedLabel, which setEdgeLabelDimension sizes later and
	 * shiftEdgeLabels moves.
	 */
	private void addEdge(LGraph graph, SwgEdge swgEdge, LNode startNode, final LNode targetNode, final double fact, final boolean id) {
		LPort in = getLPort(startNode, swgEdge.getPoiIn().getPort(), true, id);
		LPort out = getLPort(targetNode, swgEdge.getPoiOut().getPort(), false, id);
		LGraph.LEdge edge = new LGraph.LEdge(in, out);
		LGraph.PlacedLabel label = new LGraph.PlacedLabel();
		edge.setEdgeLabel(label);
		edge.setData(swgEdge);
		graph.addEdge(edge);
	}

	/**
	 * A sign of -1 reverses the order; name comparison ignores case.
	 */
	private int compare(NetObject n1, NetObject n2, boolean name, int sign) {
		return sign*(name?n1.getName().compareToIgnoreCase(n2.getName()): Long.compare(n1.getId(), n2.getId()));
	}

	/**
	 * The node is expanded while its inner graph is built. Inner edges link only SwgNodes of the
	 * same compound, and their ports are matched by id.
	 */
	private LNode.InnerLGraph createInnerGraph(LNode node, CompoundNode compSrcNode, final boolean leftRight, final boolean sort, final boolean name, final int sign) {
		LNode.InnerLGraph graph = node.createInnerGraph(compSrcNode);
		node.setExpand(true);
		Map<SwgNode, LNode> nodes = new HashMap<>();
		List<SwgNode> swgNodes = compSrcNode.getNodes();
		if (sort)
		swgNodes = swgNodes.stream().sorted((s1, s2) -> compare(s1, s2, name, sign)).collect(Collectors.toList()); 
		for (SwgNode n : swgNodes) {
			LNode inNode = new LNode(n);
			initNode(inNode);
			graph.addNode(inNode);
			nodes.put(n, inNode);
		}

		for (SwgNode n : swgNodes) {
			LNode startNode = nodes.get(n);
			if (startNode != null) {
				Stream<SwgEdge> stream = n.streamEdgesOut();
				if (sort)
					stream = stream.sorted((e1, e2) -> compare(e1.getPoiIn().getPort(), e2.getPoiIn().getPort(), name, sign));
				final List<SwgEdge> outList = stream.collect(Collectors.toList());
				for (SwgEdge swgEdge : outList) {
					LNode targetNode = nodes.get(swgEdge.getNodeOut());
					if (targetNode != null)
						addEdge(graph, swgEdge, startNode, targetNode, 1, true);
				}
			}
		}
		// Each edge entering the compound gets a dummy start port linking the inner node's in port
		// to the compound's in port. With split ports on, an inner port that already has a dummy
		// is skipped, so it gets only one.
		Set<LPort> ports = new HashSet<>();
		List<SwgEdge> inList = compSrcNode.streamEdgesIn().collect(Collectors.toList());
		if (sort)
			inList = inList.stream()
			.sorted((e1, e2) -> compare(e1.getPoiOut().getPort(), e2.getPoiOut().getPort(), name, sign))
			.collect(Collectors.toList());
		for (SwgEdge swgEdge : inList) {
			PortInstance p = swgEdge.getPoiOut().getPort();
			LNode startNode = nodes.get(swgEdge.getNodeOut());
			LPort startPort = getLPort(startNode, p, false, true);
			if (!this.distinctPorts)
				if (this.layouter.getParameter().isSplitPorts() && ports.contains(startPort))
					continue;

			// id is false here, so this finds the exact outer port created by addEdge, unless
			// split ports force matching by id.
			LPort parentPort = getLPort(node, p, false, false);
			LNode n = graph.addStartPort(startPort, parentPort, swgEdge);
			initNode(n);
			ports.add(startPort);
		}

		// The set is recreated so that in-side and out-side ports are deduplicated separately.
		ports = new HashSet<>();
		List<SwgEdge> outList = compSrcNode.streamEdgesOut().collect(Collectors.toList());
		if (sort)
			outList = outList.stream()
			.sorted((e1, e2) -> compare(e1.getPoiIn().getPort(), e2.getPoiIn().getPort(), name, sign))
			.collect(Collectors.toList());
		for (SwgEdge swgEdge : outList) {
			PortInstance p = swgEdge.getPoiIn().getPort();
			LNode endNode = nodes.get(swgEdge.getNodeIn());
			LPort endPort = getLPort(endNode, p, true, true);
			if (!this.distinctPorts)
				if (this.layouter.getParameter().isSplitPorts() && ports.contains(endPort))
					continue;
			LPort parentPort = getLPort(node, p, true, false);
			LNode n = graph.addEndPort(endPort, parentPort, swgEdge);
			initNode(n);
			ports.add(endPort);
		}

		setPortCoordinates(graph, leftRight);

		return graph;
	}

	/**
	 * Creates a 1 by 1 placeholder; the real sizes are set later by setNodeDimensions.
	 */
	private void initNode(LNode node) {
		node.setHeight(1);
		node.setWidth(1);
	}

	/**
	 * Only edges carrying a SwgEdge are resized; the others keep their label size.
	 */
	private void setEdgeLabelDimension(LGraph graph, LayoutParameter actParameter, double fact) throws InterruptedException {
		ThreadUtil.checkCurrentThreadIsntInterrupted();
		final double width  = actParameter.getEdgeLabelWidth();
		double height = 0;
		graph.getEdges().stream()
				.filter(e -> e.getEdgeLabel() != null)
				.forEach(e -> {
					double w = width;
					double h = height;
					SwgEdge swgEdge = null;
					if (e.getData() instanceof SwgEdge) {
						swgEdge = (SwgEdge) e.getData();

					}
					if (swgEdge != null) {
						final double[] dim = edgeFact.getEdgeLabelDimension(swgEdge, 1, actParameter.isLeftRight());
						if (actParameter.isDymanicWidth()) {
							// With dynamic width, top-to-bottom labels add 0.3 of the inside gap.
							// Left-to-right labels are rounded up past the next multiple of 10, so
							// 37 becomes 40 and 40 becomes 50. The configured width is always the
							// minimum.
							w = dim[0] + (actParameter.isLeftRight() ? 0 : this.layouter.getEdgeRoutingParameter().getInsideGap() * .3);
							if (actParameter.isLeftRight()) {
								w = w - (w % 10.) + 10;
							}
						}
						w = Math.max(width, w);
						h = dim[1];
						if (e.getEdgeLabel() instanceof LGraph.PlacedLabel) {
							final LGraph.PlacedLabel label = (LGraph.PlacedLabel) e.getEdgeLabel();
							// In left-to-right mode the measured width becomes the label height,
							// because the axes are exchanged later in normalize.
							if (actParameter.isLeftRight()) {
								label.setHeight(w * fact);
								label.setWidth(h * fact);
							} else {
								label.setHeight(h * fact);
								label.setWidth(w * fact);
							}
						}
					}
				});
	}

	/**
	 * Counts the dummies per inner node, doubling the value per extra dummy (1, 2, 4, ...) and
	 * capping it at 4096. A lone dummy gets width 1; otherwise it gets width 2*width divided by
	 * that value, so three dummies with width 40 get 20 each. Every dummy has height 0.
	 */
	private void setDummyPortSize(List<LPort.DummyPort> ports, final double width) {
		Map<LNode, Integer> sizeMap = new HashMap<>();
		for (LPort.DummyPort p : ports) {
			Integer psize = sizeMap.get(p.getPort().getParent());
			if (psize == null)
				sizeMap.put(p.getPort().getParent(), 1);
			else {
				sizeMap.put(p.getPort().getParent(), Math.min(psize * 2, 4096));
			}
		}
		for (LPort.DummyPort p : ports) {
			p.getParent().setHeight(0);
			if (sizeMap.get(p.getPort().getParent()) == 1) {
				p.getParent().setWidth(1);
			} else
				p.getParent().setWidth(2.*width / sizeMap.get(p.getPort().getParent()));
		}
	}

	/**
	 * Without dynamic width the given defaults apply. With it, the factory height is used and the
	 * width is never below nodeWidth; left-to-right swaps width and height.
	 */
	private <T> void setNodeDimension(LGraph graph, Predicate<LNode> pred, J2DCompoundNodeFactory.NodeFactory<T> factory, final LayoutParameter actParameter, final double nodeWidth, final double nodeHeight) {
		graph.getNodes().stream()
				.filter(pred)
				.forEach(n -> {
					double h = nodeHeight;
					double w = nodeWidth;
					if (actParameter.isDynamicNodeWidth()) {
						double[] dim = factory.getNodeDimension(n.getData(), 1);
						h = dim[1];
						w = Math.max(dim[0], nodeWidth);
					}
					if (actParameter.isLeftRight()) {
						n.setHeight(w);
						n.setWidth(h);
					} else {
						n.setWidth(w);
						n.setHeight(h);
					}
				});
	}

	private void setNodeDimensions(LGraph graph, LayoutParameter actParameter, final double nodeWidth, final double nodeHeight) throws InterruptedException {
		ThreadUtil.checkCurrentThreadIsntInterrupted();
		// The cast requires the chosen factory to be a CompoundLNodeFactory. In left-to-right mode
		// the dummy port width comes from nodeHeight, because the axes are swapped.
		final J2DCompoundNodeFactory.CompoundLNodeFactory compoundNodeFactory = (J2DCompoundNodeFactory.CompoundLNodeFactory) getFactory(actParameter.isLeftRight());
		double shift = 80.;
		double width = actParameter.isLeftRight() ? nodeHeight: nodeWidth;
		if (graph instanceof LNode.InnerLGraph) {
			setNodeDimension(graph, n -> (n.getData() instanceof SwgNode), singleNodeFact, actParameter, nodeWidth, nodeHeight);

			List<LPort.DummyPort> ports = ((LNode.InnerLGraph) graph).getStartPorts();
			setDummyPortSize(ports, width);
			ports = ((LNode.InnerLGraph) graph).getEndPorts();
			setDummyPortSize(ports, width);
		} else {
			// DynamicSize
			setNodeDimension(graph, n -> (n.getData() instanceof CompoundNode), compoundNodeFactory, actParameter, nodeWidth, nodeHeight);

			// Endknoten entsprechend weiter vergrößern:
			graph.getNodes().stream()
			.filter(n -> (n.getData() instanceof CompoundNode) && (((CompoundNode) n.getData()).isEnd()))
			.forEach(n -> {
				// End nodes grow by 80, plus 0.75 of the horizontal gap when expanded, so a gap of
				// 40 gives 110. In top-to-bottom mode an expanded end node's inner label moves up
				// by 40; a collapsed one is briefly expanded to reset it to 0.
				final double add = shift+(((CompoundNode) n.getData()).isExpand()? actParameter.getHorizontalBoundsGap()*.75: 0.);
				if (actParameter.isLeftRight())
					n.setWidth(n.getWidth() + add);
				else {
					n.setHeight(n.getHeight() + add);
					if (((CompoundNode) n.getData()).isExpand()) {
						n.setExpand(true);
						n.getInnerGraph().setLabelShiftY(-shift*.5);
					} else {
						n.setExpand(true);
						n.getInnerGraph().setLabelShiftY(0);
						n.setExpand(false);
					}
				}
			});
		}
		// Only nodes carrying a SwgNode are affected, so on the top-level graph this sets nothing.
		setPortCoordinates(graph, actParameter.isLeftRight());
	}

	private void setPortCoordinates(LGraph graph, boolean leftRight) {
		graph.getNodes().stream()
		.filter(n -> n.getData() instanceof SwgNode)
		.forEach(n -> setPortCoordinates(n, (SwgNode) n.getData(), graph, leftRight));
	}


	/**
	 * Left-to-right places ports by their line number; top-to-bottom orders them and asks the
	 * layouter for coordinates.
	 */
	private void setPortCoordinates(LNode n, SwgNode swgNode, LGraph g, boolean leftRight) {
		PortLineNumbers numbers = singleNodeFact.getLineNumbers(swgNode);
		if (leftRight)
			setPortCoordinatesPosition(n, numbers);
		else
			setPortCoordinatesOrder(n, numbers, g);
	}

	private void setPortCoordinatesPosition(LNode n, PortLineNumbers numbers) {
		Map<PortInstance, LPort> inPorts = new HashMap<>();
		n.streamInPorts().filter(p -> (p.getData() instanceof PortInstance))
		.forEach(p -> inPorts.put((PortInstance) p.getData(), p));

		// The base is half the node width minus 1.75 line spaces. Each numbered port then sits
		// number*(FONTSIZE_SMALL+LINE_SPACE) below it, so port 0 is at the base.
		Point2D base = new Point2D.Double(0, (n.getWidth() * .5) -(1.75*J2DLayoutUtil.LINE_SPACE)); // 1.75; -> Zeilenabstand bei Label!


		Map<PortInstance, LPort> outPorts = new HashMap<>();
		n.streamOutPorts().filter(p -> (p.getData() instanceof PortInstance))
		.forEach(p -> outPorts.put((PortInstance) p.getData(), p));

		numbers.streamPorts()
		.forEach(p -> setPortCoordinatesPosition(p, base, inPorts, outPorts));
	}

	private void setPortCoordinatesPosition(PortLineNumbers.NumberedPort np, Point2D base, Map<PortInstance, LPort> inPorts, Map<PortInstance, LPort> outPorts) {
		// IN_OUT ports are placed on both the in and out side at the same coordinate. Numbered
		// ports without a matching LPort are skipped.
		final boolean in  = np.getType().equals(PortLineNumbers.PortType.IN)  || np.getType().equals(PortLineNumbers.PortType.IN_OUT);
		final boolean out = np.getType().equals(PortLineNumbers.PortType.OUT) || np.getType().equals(PortLineNumbers.PortType.IN_OUT);
		if (in) {
			LPort lp = inPorts.get(np.getPort());
			if (lp != null)
				lp.setX(base.getY() - np.getNumber() * (J2DLayoutUtil.FONTSIZE_SMALL+J2DLayoutUtil.LINE_SPACE));
		}
		if (out) {
			LPort lp = outPorts.get(np.getPort());
			if (lp != null)
				lp.setX(base.getY() - np.getNumber() * (J2DLayoutUtil.FONTSIZE_SMALL+J2DLayoutUtil.LINE_SPACE));
		}
	}

	private void setPortCoordinatesOrder(LNode n, PortLineNumbers numbers, final LGraph g) {
		setPortCoordinatesOrder(n, numbers, PortLineNumbers.PortType.IN, g);
		setPortCoordinatesOrder(n, numbers, PortLineNumbers.PortType.OUT, g);
	}

	/**
	 * Ports are sorted by descending line number, and each gets its X from the layouter based on
	 * its place in that list. Every PortInstance port on the node needs a number of this type or
	 * IN_OUT, because the comparator unboxes the looked-up value.
	 */
	private void setPortCoordinatesOrder(LNode n, PortLineNumbers numbers, final PortLineNumbers.PortType type, final LGraph g) {
		Map<PortInstance, Integer> portNumbers = new HashMap<>();
		numbers.streamPorts()
		.filter(p -> p.getType().equals(type) || p.getType().equals(PortLineNumbers.PortType.IN_OUT))
		.forEach(p -> portNumbers.put(p.getPort(), p.getNumber()));
		Stream<LPort> portStream = type.equals(PortLineNumbers.PortType.IN) ? n.streamInPorts(): n.streamOutPorts();
		final List<LPort> orderedPorts = portStream
				.filter(p -> (p.getData() instanceof PortInstance))
				.sorted((p1, p2) -> -Integer.compare(portNumbers.get(p1.getData()), portNumbers.get(p2.getData())))
				.collect(Collectors.toList());
		orderedPorts.forEach(p -> setPortCoordinatesOrder(orderedPorts, p, g));
	}

	private void setPortCoordinatesOrder(List<LPort> orderedPorts, LPort port, final LGraph g) {
		port.setX(this.layouter.getPortCoordinate(orderedPorts, port, g));
	}

	/**
	 * Every getter here is compared in areEqual, so a new getter must also be added there for a
	 * change to it to trigger a relayout. isDymanicWidth sizes edge labels; isDynamicNodeWidth
	 * sizes nodes.
	 */
	public interface LayoutParameter {
		double getHorizontalBoundsGap();
		double getVerticalBoundsGap();
		double getSwgNodeHeight();
		double getSwgNodeWidth();
		double getEdgeLabelWidth();
		boolean isEdgeLabelLeft();
		boolean isEdgeLabelOrVar();
		boolean isEdgeLabelStart();
		boolean isEdgeLabelPosVar();
		double getCompoundNodeHeight();
		double getDummyPortSize();
		double getCompoundNodeWidth();
		boolean isDymanicWidth();
		boolean isDynamicNodeWidth();
		boolean isLeftRight();
		boolean isSplitPorts();
	}
}
