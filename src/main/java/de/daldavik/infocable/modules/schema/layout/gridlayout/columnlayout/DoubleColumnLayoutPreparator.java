/*
 * Prepares a layered graph whose nodes carry sided ports for a one- or two-column grid layout.
 * doLayout gets a layering that is computed once and cached, then chooses port sides, initialises
 * every node through the NodeFactory, and ends in initalizeEdges, which turns some self-loops
 * around, initialises every edge and picks the end at which each label sits. LayoutData carries
 * the graph, the cached layering and a flag that limits side assignment to the first run. The
 * PreparatorParameter must be set before doLayout, because the edge step always reads it.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout;

import de.daldavik.cafm.math.graph.DefaultGraph;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.cafm.math.graph.Graph.EdgeGraph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LGraph.LEdge;
import de.daldavik.cafm.math.graph.LGraph.LEdgeLabel;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.algorithm.ConnectedCompontensAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.ConnectedCompontensAlgorithm.ConnectedComponents;
import de.daldavik.cafm.math.graph.algorithm.GraphUtil;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.ILayerAlgorithm.Layering;
import de.daldavik.cafm.math.graph.algorithm.layering.LayerAlgorithm;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSort.CycleException;
import de.daldavik.cafm.math.graph.algorithm.layering.TopSortLayerAlgorithms.Alignment;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.BoundaryLGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.Side;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel.LabelPosition;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode.SideLPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DoubleColumnLayoutPreparator implements Layouter<DoubleColumnLayoutPreparator.LayoutData>{
	private NodeFactory nodeFactory;
	private EdgeFactory edgeFactory;
	private ILayerAlgorithm<LNode> layerAlgorithm;
	private EdgeLabelFactory labelFact;
	/**
	 * Null until setParameter is called; doLayout needs it.
	 */
	private PreparatorParameter parameter;
	
	public static interface NodeFactory{
		void initalize(SidePortLNode node, double grain);
		public double getPortWidth();
		/**
		 * Rounds d up to the next multiple of base, truncating both to int before dividing: d=7.5,
		 * base=2 gives 7/2=3, 3*2=6 differs from 7.5, so 8; d=6 stays 6. A base below 1 truncates
		 * to 0 and the integer division throws ArithmeticException.
		 */
		static double unifySize(double d, double base){
			int i = (int)d / (int)base;
			if(i *base != d){
				d = (i + 1) * base;
			}
			return d;
		} 
	}
	
	/**
	 * Keeps one graph's preparation state between doLayout runs. setGraph does not clear a cached
	 * layering, so a new graph still uses the old layering until setLayering(null) is called.
	 */
	public static class LayoutData{
		private BoundaryLGraph graph;
		private Layering<LNode> layering;
		/**
		 * True until the first doLayout finishes, so port sides are assigned and possibly flipped
		 * only once per LayoutData.
		 */
		private boolean setPortSides = true;

		public LayoutData(BoundaryLGraph graph){
			this.graph = graph;
		}
		public BoundaryLGraph getGraph() {
			return graph;
		}
		public Layering<LNode> getLayering() {
			return layering;
		}
		public boolean isSetPortSides() {
			return setPortSides;
		}
		public void setGraph(BoundaryLGraph graph) {
			this.graph = graph;
		}
		public void setLayering(Layering<LNode> layering) {
			this.layering = layering;
		}
		public void setSetPortSides(boolean setPortSides) {
			this.setPortSides = setPortSides;
		}		
	}

	public static interface EdgeFactory {
		public void initalize(LEdge edge, EdgeLabelFactory labelFactort, double grain);
	}

	/**
	 * FIXED keeps sides as they are, BY_LAYER decides once for a whole layer, and VARIABLE decides
	 * per node or per edge.
	 */
	public static enum SideHeuristic{
		FIXED, BY_LAYER, VARIABLE;
	}

	public static class SideLabelFactory implements EdgeLabelFactory{
		private LabelPosition side;
		public SideLabelFactory(LabelPosition side) {
			this.side = side;
		}
		/**
		 * Each label takes the side that is current at creation; a later setSide affects only
		 * labels created after it.
		 */
		@Override
		public SideLabel createEdgeLabel(LEdge edge, LEdgeLabel leftLabel, LEdgeLabel rightLabel) {
			return new SideLabel(side, leftLabel, rightLabel);
		}
		public LabelPosition getSide() {
			return side;
		}
		@Override
		public void setSide(LabelPosition side) {
			this.side = side;
		}
	}

	public static interface EdgeLabelFactory{
		public SideLabel createEdgeLabel(LEdge edge, LEdgeLabel leftLabel, LEdgeLabel rightLabel);
		public void setSide(SideLabel.LabelPosition side);
	}

	/**
	 * Edge and port side heuristics, the preferred label end, and whether nodes get ports on both
	 * columns.
	 */
	public static class PreparatorParameter{
		protected SideHeuristic edgeSideHeuristic;
		protected LabelPosition preferedLabelSide;
		protected SideHeuristic portSideHeuristic;
		protected boolean hasTwoColumns;
		public PreparatorParameter(
				SideHeuristic edgeSideHeuristic,
				LabelPosition preferedLabelSide, SideHeuristic portSideHeuristic, boolean hasTwoColumns) {
			super();
			this.edgeSideHeuristic = edgeSideHeuristic;
			this.preferedLabelSide = preferedLabelSide;
			this.portSideHeuristic = portSideHeuristic;
			this.hasTwoColumns = hasTwoColumns;
		}
		public SideHeuristic getEdgeSideHeuristic() {
			return edgeSideHeuristic;
		}
		public LabelPosition getPreferedLabelSide() {
			return preferedLabelSide;
		}
		public SideHeuristic getPortSideHeuristic() {
			return portSideHeuristic;
		}
		public boolean hasTwoColumns() {
			return hasTwoColumns;
		}
		public void setEdgeSideHeuristic(SideHeuristic edgeSideHeuristic) {
			this.edgeSideHeuristic = edgeSideHeuristic;
		}
		public void setPreferedLabelSide(LabelPosition preferedLabelSide) {
			this.preferedLabelSide = preferedLabelSide;
		}
		public void setPortSideHeuristic(SideHeuristic portSideHeuristic) {
			this.portSideHeuristic = portSideHeuristic;
		}
		public void setHasTwoColumns(boolean hasTwoColumns) {
			this.hasTwoColumns = hasTwoColumns;
		}
	}

	public DoubleColumnLayoutPreparator(NodeFactory nodeFactory, EdgeFactory edgeFactory,
			EdgeLabelFactory labelFact) {
		this.nodeFactory = nodeFactory;
		this.edgeFactory = edgeFactory;
		this.labelFact = labelFact;
		// The cast below only holds for this default; setLayerAlgorithm can swap in another
		// ILayerAlgorithm later.
		layerAlgorithm = new LayerAlgorithm<>();
		((LayerAlgorithm<LNode>)layerAlgorithm).setAlignment(Alignment.LEFT_ALIGNED);
	}

	public NodeFactory getNodeFactory() {
		return nodeFactory;
	}

	public EdgeFactory getEdgeFactory() {
		return edgeFactory;
	}

	public ILayerAlgorithm<LNode> getLayerAlgorithm() {
		return layerAlgorithm;
	}

	public EdgeLabelFactory getLabelFact() {
		return labelFact;
	}

	public void setNodeFactory(NodeFactory nodeFactory) {
		this.nodeFactory = nodeFactory;
	}

	public void setEdgeFactory(EdgeFactory edgeFactory) {
		this.edgeFactory = edgeFactory;
	}

	public void setLayerAlgorithm(ILayerAlgorithm<LNode> layerAlgorithm) {
		this.layerAlgorithm = layerAlgorithm;
	}

	public void setLabelFact(EdgeLabelFactory labelFact) {
		this.labelFact = labelFact;
	}
	
	public PreparatorParameter getParameter() {
		return parameter;
	}
	
	public void setParameter(PreparatorParameter parameter) {
		this.parameter = parameter;
	}

	@Override
	public void doLayout(LayoutData layout) throws InterruptedException {
		BoundaryLGraph graph = layout.getGraph();
		Layering<LNode> layering = getLayering(layout);
		if(layout.isSetPortSides()) setSides(layering);
		// Grain 1 is passed to every node, and every node must be a SidePortLNode or the cast
		// fails.
		graph.getNodes().forEach(n->nodeFactory.initalize((SidePortLNode)n, 1));
		initalizeEdges(graph, layering);
		// Later runs reuse the sides already chosen instead of flipping ports again.
		layout.setSetPortSides(false);
	}

	private Layering<LNode> getLayering(LayoutData preLayout){
		// The layering is computed only once and kept in the LayoutData for later runs. On a cycle
		// no layering exists, so an IllegalStateException is thrown.
		if(preLayout.getLayering() == null)
			try {
				preLayout.setLayering(layerAlgorithm.getLayering(getLayeringGraph(preLayout.getGraph())));
			} catch (CycleException e) {
				throw new IllegalStateException("Graph contains a cycle, no layering possible", e);
			}
		return preLayout.getLayering();
	}

	/**
	 * Hides self-loops from the layer algorithm: a node is left out of its own adjacency and
	 * start==target yields an empty edge list, so a self-loop cannot be seen as a cycle.
	 */
	@SuppressWarnings("unchecked")
	private LayeringGraph getLayeringGraph(LGraph graph){
		return new LayeringGraph() {
			@Override
			public Collection<LNode> getNodes() {
				return graph.getNodes();
			}			
			@Override
			public Collection<LNode> getAdjacentNodes(LNode node) {
				Collection<LNode> adNodes = graph.getAdjacentNodes(node);
				adNodes.remove(node);
				return adNodes;
			}			
			@Override
			public Collection<LEdge> getEdges(LNode start, LNode target) {
				return start == target ? new ArrayList<>(2) : graph.getEdges(start, target);
			}
		};
	}

	private void initalizeEdges(LGraph graph, Layering<LNode> layering){
		// Picks self-loops that run from a RIGHT port to a LEFT port of the same node.
		List<LEdge> toInvert = graph.getNodes().stream().flatMap(
				n->graph.getEdges(n, n).stream()).filter(
				e->e.getStartPort() instanceof SideLPort && e.getEndPort() instanceof SideLPort).filter(
				e->((SideLPort)e.getStartPort()).getSide().equals(Side.RIGHT)).filter(
				e->((SideLPort)e.getEndPort()).getSide().equals(Side.LEFT)).collect(Collectors.toList());
		// Adds self-loops whose two ports share a side and whose start lies left of its end
		// (smaller x); the two filters exclude each other, so no edge is picked twice.
		toInvert.addAll(graph.getNodes().stream().flatMap(
				n->graph.getEdges(n, n).stream()).filter(
				e->e.getStartPort() instanceof SideLPort && e.getEndPort() instanceof SideLPort).filter(
				e->((SideLPort)e.getStartPort()).getSide() == ((SideLPort)e.getEndPort()).getSide()).filter(
				e->e.getStartPort().getX() < e.getEndPort().getX()).collect(Collectors.toList()));
		// Each picked edge is removed and replaced by a new LEdge that runs from its end port to
		// its start port with the same data.
		toInvert.forEach(e->graph.removeEdge(e));
		toInvert.stream().map(e->new LEdge(e.getEndPort(), e.getStartPort(), e.getData())).forEach(e->graph.addEdge(e));
		LabelPosition side = parameter.getPreferedLabelSide();
		SideHeuristic sideHeuristic = parameter.getEdgeSideHeuristic();
		labelFact.setSide(side);
		// The label factory gets the preferred side first, so labels created while edges are
		// initialised start on that side.
		graph.getEdges().forEach(edge->edgeFactory.initalize(edge, labelFact, 1.0));
		// With FIXED, or when the preferred side is START_END, the sides set at creation are kept.
		if(sideHeuristic.equals(SideHeuristic.FIXED) || side.equals(LabelPosition.START_END))
			return;
		if(sideHeuristic.equals(SideHeuristic.VARIABLE)){
			// Only edges with a SideLabel are changed; each gets a side from its own two ports'
			// edge counts.
			graph.getEdges().stream().filter(e->e.getEdgeLabel() instanceof SideLabel).forEach(e->((SideLabel)e.getEdgeLabel()).setLabelPosition(getLabelSide(graph, e, side)));
		} else {
			// Any heuristic other than FIXED and VARIABLE, that is BY_LAYER, lands here.
			setLabelSidesByLayering(graph, layering, side);
		}
	}

	/**
	 * Gives each layer a label side from the traffic between it and the next layer, then applies
	 * it to the outgoing edges of every layer but the last.
	 */
	private void setLabelSidesByLayering(LGraph graph, Layering<LNode> layering, LabelPosition side) {
		ArrayList<LabelPosition> layerLabelSides = new ArrayList<>(2);
		for(int i = 0; i < layering.getNumberOfLayers();i++)
			layerLabelSides.add(getLabelSide(graph, layering.getLayerAt(i), i + 1 < layering.getNumberOfLayers() ? layering.getLayerAt(i + 1) : null, side));
		Map<LNode, Integer> layeringMap = GraphUtil.getLayerMap(layering);
		// The last layer is skipped, so its outgoing edges keep the side they were created with.
		for(int i = 0; i < layering.getNumberOfLayers() - 1; i++){
			LabelPosition layerSide = layerLabelSides.get(i);
			for(LNode n : layering.getLayerAt(i))
				for(LEdge e : graph.getEdges(n)){
					if(!(e.getEdgeLabel() instanceof SideLabel)) continue;
					LabelPosition edgeSide = layerSide;
					// An edge that skips layers compares this layer's side with the side stored
					// for its target's layer.
					if(layeringMap.get(e.getEndPort().getParent()) > i + 1){
						LabelPosition otherSide = layerLabelSides.get(layeringMap.get(e.getEndPort().getParent()));
						// If one side is START and the other END, the preferred side is used; a
						// START layer with any other target side keeps START; otherwise the target
						// layer's side wins.
						if(layerSide.equals(LabelPosition.START)){
							if(otherSide.equals(LabelPosition.END)) edgeSide = side;
						}
						else if(otherSide.equals(LabelPosition.START)) edgeSide = side;
						else edgeSide = otherSide;
					}
					((SideLabel)e.getEdgeLabel()).setLabelPosition(edgeSide);
				}
		}

	}

	/**
	 * Sums port edge counts over edges leaving startLayer and, if there is one, edges entering
	 * endLayer; the smaller count wins, so starting=2, ending=5 gives START, and a tie keeps
	 * preferred.
	 */
	private LabelPosition getLabelSide(LGraph graph, Collection<LNode> startLayer, Collection<LNode> endLayer, LabelPosition preferred){
		LabelPosition side = preferred;
		int [] layerCount = new int[] {0, 0};
		
		for(LNode n : startLayer) count(graph, graph.getEdges(n), layerCount);
		// The last layer has no next layer and counts only its outgoing edges.
		if(endLayer != null)
			for(LNode n : endLayer) count(graph, graph.getEdgesEndingAt(n), layerCount);
		
		int starting = layerCount[0];
		int ending = layerCount[1];
		
		if(starting < ending)
			side = LabelPosition.START;
		else if(ending < starting)
			side = LabelPosition.END;
		return side;
	}
	
	/**
	 * Adds each edge's start and end counts into layerCount[0] and layerCount[1] in place.
	 */
	private void count(LGraph graph, Collection<LEdge> edges, int[] layerCount){
		for(LEdge e : edges){
			int[] count = getPortEdgeCount(graph, e);
			layerCount[0] += count[0];
			layerCount[1] += count[1];
		}
	}

	/**
	 * Same rule as the layer version for one edge, but a tie keeps the label's current position
	 * instead of the preferred one.
	 */
	private LabelPosition getLabelSide(LGraph graph, LEdge edge, LabelPosition preferred){
		LabelPosition side = ((SideLabel) edge.getEdgeLabel()).getLabelPosition();
		int [] portEdgeCount = getPortEdgeCount(graph, edge);
		
		int starting = portEdgeCount[0];
		int ending = portEdgeCount[1];
		
		if(starting < ending)
			side = LabelPosition.START;
		else if(ending < starting)
			side = LabelPosition.END;
		return side;
	}
	
	/**
	 * Counts the other edges at each end port: a start port with 3 outgoing and 1 incoming edge
	 * gives 2, plus 1 unless it is LEFT_RIGHT, so 3. Both ports must be SideLPorts or the casts
	 * fail.
	 */
	private int[] getPortEdgeCount(LGraph graph, LEdge edge) {
		SideLPort startPort = (SideLPort) edge.getStartPort();
		int starting = graph.getEdges(startPort).size() - 1; //vorsicht mit schleifen: mit sich selbs verbundene ports werden zweimal gezählt!
		// A one-sided port takes edges in both directions on one column, so edges in both
		// directions are counted.
		if(!startPort.getSide().equals(Side.LEFT_RIGHT))
			starting += graph.getEdgesEndingAt(startPort).size();
		
		SideLPort endPort = (SideLPort) edge.getEndPort();
		// Mirrors the start count: incoming edges minus this one, plus outgoing ones unless the
		// port is LEFT_RIGHT.
		int ending = graph.getEdgesEndingAt(endPort).size() - 1;
		if(!endPort.getSide().equals(Side.LEFT_RIGHT))
			ending += graph.getEdges(endPort).size();
		return new int[] {starting, ending};
	}

	/**
	 * Runs layer by layer: ports are first made LEFT_RIGHT where the rule below says so, then, for
	 * two columns and a heuristic other than FIXED, sides are flipped per layer (BY_LAYER) or per
	 * node (VARIABLE).
	 */
	private void setSides(Layering<LNode> layering) {
		SideHeuristic ps = parameter.getPortSideHeuristic();
		boolean twoSided = parameter.hasTwoColumns();
		boolean variableSides = !ps.equals(SideHeuristic.FIXED);
		boolean fixedLayerSides = ps.equals(SideHeuristic.BY_LAYER);
		for(int i = 0; i < layering.getNumberOfLayers(); i++){
			layering.getLayerAt(i).stream().map(n->(SidePortLNode)n)
				.forEach(n->initalizeOneSidedPorts(n, twoSided));
			if(twoSided && variableSides){
				if(fixedLayerSides)
					setSidesByLayering(layering.getLayerAt(i));
				else 
					layering.getLayerAt(i).forEach(
						n->{setSideIndividually((SidePortLNode)n);
					});
			}
		}
	}

	/**
	 * Adds up wrong and right port counts over the layer and flips every node in it only if wrong
	 * ports outnumber right ones; a tie leaves the sides.
	 */
	private void setSidesByLayering(Collection<LNode> layer){
		long[] wrongSideCounts = layer.stream().map(n->(SidePortLNode)n).map(n->getWrongSideCounts(n))
			.reduce(new long[]{0,0}, (l1, l2)->new long[] {
					l1[0] + l2[0],
					l1[1] + l2[1]
				});
		if(wrongSideCounts[0] > wrongSideCounts[1]){
			layer.forEach(node->switchSides((SidePortLNode)node));
		}
	}

	private void setSideIndividually(SidePortLNode node) {
		long[] wrongSidedCounts = getWrongSideCounts(node);
		if(wrongSidedCounts[0] > wrongSidedCounts[1])
			switchSides(node);
	}

	/**
	 * Flips every port of the node to the opposite of its current side.
	 */
	private void switchSides(SidePortLNode node){
		node.streamLPorts().forEach(p->p.setSide(p.getSide().getOpposite()));
	}

	/**
	 * Ports joined through the node's inner graph form undirected components.
	 */
	private void initalizeOneSidedPorts(SidePortLNode node, boolean twoSided) {
		if(twoSided){
			ConnectedCompontensAlgorithm<SideLPort> alg = new ConnectedCompontensAlgorithm<>();
			DefaultGraph<SideLPort> graph = new DefaultGraph<>(false);
			node.streamLPorts().forEach(p->graph.addNode(p));
			node.getInnerGraph().getEdges().stream().forEach(e->graph.addEdge((SideLPort)e.getStartPort(), (SideLPort)e.getEndPort()));
			ConnectedComponents<SideLPort> transitComponents = alg.getConnectedComponents(graph);
			for(int i = 0; i < transitComponents.getNumberOfConnectedComponents(); i++){
				Collection<SideLPort> transitPorts = transitComponents.getConnectedComponent(i);
				// A component whose ports share one side, including a single unconnected port, or
				// that has any LEFT_RIGHT port, becomes wholly LEFT_RIGHT; only mixed LEFT and
				// RIGHT components keep their sides.
				if(transitPorts.stream().map(p->p.getSide()).distinct().count() == 1 ||
					transitPorts.stream().anyMatch(p->p.getSide().equals(Side.LEFT_RIGHT)))
					transitPorts.forEach(p->p.setSide(Side.LEFT_RIGHT));
			}
		} else node.streamLPorts().forEach(p->p.setSide(Side.LEFT_RIGHT));
	}

	/**
	 * Returns {wrong, right}: in-ports on RIGHT and out-ports on LEFT count as wrong. Two RIGHT
	 * in-ports and one RIGHT out-port give total 3, right 1, wrong 2, so the node is flipped.
	 */
	private long[] getWrongSideCounts(SidePortLNode node) {
		long connectedPortsSum = node.streamInPorts().count() + node.streamOutPorts().count();
		long regPorts = node.streamInPorts().filter(p->!((SideLPort)p).getSide().equals(Side.RIGHT)).count() + node.streamOutPorts().filter(p->!((SideLPort)p).getSide().equals(Side.LEFT)).count(); 
		return new long[] {connectedPortsSum - regPorts, regPorts};
	}
	
	/**
	 * Joins node adjacency and edge lookup into the single view that the layer algorithm reads.
	 */
	private interface LayeringGraph extends Graph<LNode>, EdgeGraph<LNode, LEdge>{
		
	}
}
