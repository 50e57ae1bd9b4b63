/*
 * Holds the layout state of a signal path schema made of several heads and places their graphs for
 * display. Each SwgHeadLayout keeps a recursive pre-layout, the parameters it was built with, a
 * validity flag and a map of which nodes have inner graphs. setPreLayout stores a result and drops
 * that map, and setLayout then rebuilds it and marks the record valid. The outer class keys these
 * records by head in insertion order, streams nodes out of finished graphs, decides whether a
 * pre-layout can be reused, and moves visible graphs into place, centring on a clicked node,
 * clicked edge label or end node when asked.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.model;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.infocable.model.schema.Layout;
import de.daldavik.infocable.modules.schema.layout.gridlayout.RecursiveLayouter;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.SwgLayouter;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SwgLayout implements Layout {

	public static class SwgHeadLayout {
		
		private SwgHead head;
		private SwgLayouter.LayoutParameter parameter;
		/**
		 * Starts true, so a new record counts as valid until invalidate is called;
		 * hasValidPreLayout also needs a pre-layout to exist.
		 */
		private boolean valid = true;
		private RecursiveLayouter.RecursiveLayout recLayout;
		/**
		 * Stays null until setLayout runs; an entry is true when that node had an inner graph at
		 * that time.
		 */
		private Map<LNode, Boolean> expanded;
		
		public SwgHeadLayout(SwgHead head) {
			this.head = head;
		}
		
		public LGraph getGraph() {
			// Null before any pre-layout is set and after clear.
			return recLayout != null ? recLayout.getResult() : null;
		}
		
		public SwgHead getSwgHead() {
			return head;
		}
		
		public void invalidate() {
			valid = false;
		}
		
		public boolean isValid() {
			return valid;
		}
		
		public void clear() {
			setPreLayout(null, null);
		}
		
		/**
		 * The expanded map is dropped because its keys belong to the previous result graph; the
		 * valid flag is left unchanged.
		 */
		public void setPreLayout(RecursiveLayouter.RecursiveLayout recLayout, SwgLayouter.LayoutParameter parameter) {
			this.recLayout = recLayout;
			this.parameter = parameter;
			expanded = null;
		}
		
		/**
		 * Needs a pre-layout set first, since recLayout is dereferenced; the existing pre-layout
		 * is kept and only the parameter is replaced.
		 */
		public void setLayout(SwgLayouter.LayoutParameter parameter) {
			setPreLayout(recLayout, parameter);
			expanded = new HashMap<>();
			for (LNode n : recLayout.getResult().getNodes()) {
				expanded.put(n, n.getInnerGraph() != null);
			}
			// The only place where valid is set back to true after invalidate.
			valid = true;
		}
		
		public SwgLayouter.LayoutParameter getParameter() {
			return parameter;
		}
		
		public RecursiveLayouter.RecursiveLayout getRecLayout() {
			return recLayout;
		}
		
		public Map<LNode, Boolean> getExpanded() {
			return expanded;
		}
	}
	
	protected SwgSelection selection;
	
	private boolean loading = true;
	
	/**
	 * Insertion order is kept, so getGraphs, getSwgHeads and getLayouts list heads in the order
	 * they were added; a repeated head in the constructor replaces the earlier record but keeps
	 * its place.
	 */
	private LinkedHashMap<SwgHead, SwgHeadLayout> layouts = new LinkedHashMap<>();
	private SwgLayouter.LayoutParameter parameter; // current layout options
	
	public SwgLayout(List<SwgHeadLayout> layouts) {
		for (SwgHeadLayout l : layouts) {
			this.layouts.put(l.getSwgHead(), l);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public SwgSelection getSelection() {
		return selection;
	}
	
	public SwgLayouter.LayoutParameter getParameter() {
		return parameter;
	}
	
	public void setParameter(SwgLayouter.LayoutParameter parameter) {
		this.parameter = parameter;
	}
	
	public void setSelection(SwgSelection selection) {
		this.selection = selection;
	}
	
	public Stream<SwgNode> streamSwgNodes() {
		// Heads without a graph add nothing here, because streamCompoundNodes skips them.
		return streamCompoundNodes().flatMap(c -> c.getNodes().stream());
	}
	
	public Stream<CompoundNode> streamCompoundNodes() {
		return layouts.values().stream()
				.map(l -> l.getGraph()).filter(l -> l != null)
				.flatMap(n -> n.getNodes().stream())
				.filter(n -> n.getData() instanceof CompoundNode)
				.map(n -> (CompoundNode) n.getData());
	}

	@Override
	public boolean isLoading() {
		return loading;
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public List<LGraph> getGraphs() {
		List<LGraph> graphs = new ArrayList<>(2);
		for (SwgHeadLayout l : layouts.values()) {
			LGraph graph = l.getGraph();
			if (graph != null) {
				graphs.add(graph);
			}
			else {
				// ReNodes without layout
				LGraph dummyGraph = new LGraph(l.getSwgHead());
				// Adding an empty graph for the head keeps one entry per head in map order;
				// getVisibleGraphs instead skips such heads and hidden ones.
				graphs.add(dummyGraph);
			}
		}
		return graphs;
	}
	
	@Override
	public boolean hasLayout() {
		// True as soon as one head has a graph, even if that head is hidden.
		return layouts != null &&
				layouts.values().stream()
					.anyMatch(l -> l.getGraph() != null);
	}
	
	public List<LGraph> getVisibleGraphs() {
		List<LGraph> graphs = new ArrayList<>(2);
		getVisibleLayouts().forEach(l -> graphs.add(l.getGraph()));
		return graphs;
	}
	
	public boolean hasValidPreLayout(SwgHeadLayout l) {
		// A pre-layout is reused only if it exists, was not invalidated and was built with the
		// same leftRight and splitPorts as the current parameter; other parameter fields are
		// ignored. Both parameters must be non-null once a pre-layout exists.
		return l.getRecLayout() != null && l.isValid() &&
				l.getParameter().isLeftRight() == parameter.isLeftRight() &&
				l.getParameter().isSplitPorts() == parameter.isSplitPorts();
	}
	
	private Stream<SwgHeadLayout> getVisibleLayouts() {
		return layouts.values().stream()
				.filter(l -> l.getSwgHead().isShow() && l.getGraph() != null);
	}
		
	public List<SwgHead> getSwgHeads() {
		List<SwgHead> headList = new ArrayList<>(2);
		headList.addAll(layouts.keySet());
		return headList;
	}
	
	public SwgHeadLayout getSwgHeadLayout(SwgHead head) {
		return layouts.get(head);
	}
	
	// muss nicht layoutet sein
	public boolean addSwgHead(SwgHead head) {
		// An existing record is kept and false is returned, so a laid-out head is not reset.
		boolean add = layouts.get(head) == null;
		if (add) {
			layouts.put(head, new SwgHeadLayout(head));
		}
		return add;
	}
	
	public void removeSwgHead(SwgHead head) {
		SwgHead hh = null;
		for (SwgHead h : getSwgHeads()) {
			// Heads are matched by the id of their swg, so a different SwgHead object for the same
			// swg removes the stored record; with no match hh stays null and nothing is removed.
			if (h.getSwg().getId() == head.getSwg().getId()) {
				hh = h;
				break;
			}
		}
		layouts.remove(hh);
	}
		
	public Rectangle2D getBounds() {
		Set<Rectangle2D> boundsSet = getVisibleLayouts().map(l -> l.getGraph().getBounds(false)).collect(Collectors.toSet());
		// Returns null when no graph is visible; the set drops equal rectangles, which does not
		// change the union.
		Optional<Rectangle2D> b = boundsSet.stream().findAny();
		if (b.isPresent()) {
			Rectangle2D bounds = b.get();
			// Unions every rectangle into the first one in place; for example (0,0,10,10) and
			// (5,5,10,10) give (0,0,15,15).
			boundsSet.stream().forEach(bo -> Rectangle2D.union(bounds, bo, bounds));
			return bounds;
		}
		return null;
	}
	
	public void clearLayouts() {
		getLayouts().stream().forEach(l -> l.clear());
	}
	
	@Override
	public void invalidateLayouts() {
		getLayouts().stream().forEach(l -> l.invalidate());
	} 
	
	public void setLayouts(List<SwgHeadLayout> layoutList) {
		// Replaces the whole map, so heads not in the list are forgotten.
		layouts = new LinkedHashMap<>();
		for (SwgHeadLayout l : layoutList) {
			layouts.put(l.getSwgHead(), l);
		}
	}
	
	public List<SwgHeadLayout> getLayouts() {
		List<SwgHeadLayout> layoutList = new ArrayList<>(2);
		layoutList.addAll(layouts.values());
		return layoutList;
	}
	
	// je einen Kopf pro Wurzelgraph
	public void arrangeCoordinates(boolean alignClicked, double boundsDist) {
		
		// Requires setParameter to have been called.
		boolean leftRight = parameter.isLeftRight();
		
		double minX = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		
		List<LGraph> graphs = getVisibleGraphs();
		
		for (LGraph g : graphs) {
			Rectangle2D bounds = g.getBounds(false);
			if(bounds.getX() < minX) {
				minX = bounds.getX();
			}
			if(bounds.getX() + bounds.getWidth() > maxX) {
				maxX = bounds.getX() + bounds.getWidth();
			}
			if(bounds.getY() < minY) {
				minY = bounds.getY();
			}
			if(bounds.getY() + bounds.getHeight() > maxY) {
				maxY = bounds.getY() + bounds.getHeight();
			}
		}
		
		// Moves the common top-left to boundsDist; for example a smallest x of -20 with boundsDist
		// 10 gives a shift of 30, leaving the left edge at 10. With no visible graph nothing is
		// shifted.
		double xShift = -minX + boundsDist;
		double yShift = -minY + boundsDist;
		
		for (LGraph g : graphs) {
			g.shiftCoordinates(xShift, yShift);
		}
		
		// align places each graph again from its own current bounds, after the common shift.
		graphs.forEach(g -> align(g, alignClicked, leftRight));
	}
	
	protected Optional<LNode> getLNode(Stream<LNode> lnodes, boolean leftRight) {
		// Nodes without bounds are skipped; the first by the comparator is taken, which is the
		// smallest left edge in left-right mode and otherwise the largest bottom edge.
		return lnodes
				.filter(n -> n.getBounds(false) != null)
				.sorted(getLNodeComparator(leftRight))
				.findFirst();
	}
	
	protected Optional<LGraph.LEdge> getLEdge(Stream<LGraph.LEdge> ledges, boolean leftRight) {
		return ledges
				.filter(n -> n.getBounds(false) != null)
				.sorted(getLEdgeComparator(leftRight))
				.findFirst();
	}
	
	protected Comparator<LGraph.LEdge> getLEdgeComparator(boolean leftRight) {
		return (e1, e2) -> compare(e1.getBounds(false), e2.getBounds(false), leftRight);
	}
	
	protected Comparator<LNode> getLNodeComparator(boolean leftRight) {
		return (l1, l2) -> compare(l1.getBounds(false), l2.getBounds(false), leftRight);
	}
	
	protected int compare(Rectangle2D rect1, Rectangle2D rect2, boolean leftRight) {
		// In top-down mode the arguments are swapped, so a larger maxY sorts first: maxY 80 comes
		// before maxY 50.
		return leftRight ?
				Double.compare(rect1.getMinX(), rect2.getMinX()) :
				Double.compare(rect2.getMaxY(), rect1.getMaxY());
	}
		
	protected void align(LGraph graph, boolean alignClicked, boolean leftRight) {
		Rectangle2D centerBounds = null;
		Rectangle2D graphBounds = graph.getBounds(false);
		
		// Fallbacks run in order: first a clicked compound node, then a clicked edge that has a
		// label, then an end node.
		if (alignClicked) {
			// find first clicked node and center on it
			Optional<LNode> node = getLNode(graph.getNodes().stream().filter(n -> n.getData() instanceof CompoundNode && ((CompoundNode) n.getData()).isClicked()), leftRight);
			
			if (node.isPresent()) {
				LNode lNode = node.get();
				if (lNode.getInnerGraph() != null) {
					// Inside a clicked compound node, a signal node counts if it is clicked or has
					// any clicked port; if none does, the compound node itself is the centre.
					node = getLNode(lNode.getInnerGraph().getNodes().stream()
								.filter(n -> n.getData() instanceof SwgNode && (((SwgNode) n.getData()).isClicked() || ((SwgNode) n.getData()).streamClickedPorts().count() > 0)), leftRight);
					if (node.isPresent()) {
						centerBounds = node.get().getBounds(false);
					}
				}
				if (centerBounds == null) {
					centerBounds = lNode.getBounds(false);
				}
			}
			if (centerBounds == null) {
				// clicked edge
				Optional<LGraph.LEdge> edge = getLEdge(graph.getEdges().stream().filter(e -> e.getData() instanceof SwgEdge && ((SwgEdge) e.getData()).isClicked() && e.getEdgeLabel() != null), leftRight);
				if (edge.isPresent()) {
					centerBounds = edge.get().getEdgeLabel().getBounds(false);
				}
			}
			if (centerBounds == null) {
				// single sink
				node = getLNode(graph.getNodes().stream().filter(n -> n.getData() instanceof CompoundNode && ((CompoundNode) n.getData()).isEnd()), leftRight);
				if (node.isPresent()) {
					centerBounds = node.get().getBounds(false);
				}
			}
		}
		if (centerBounds == null) {
			// Without a centre the left edge moves to x 0 and, in left-right mode, the top to y 0,
			// otherwise the bottom to y 0.
			graph.shiftCoordinates(-graphBounds.getX(), leftRight ? -graphBounds.getY() : -graphBounds.getMaxY());
		}
		else {
			// In left-right mode the centre's x and the graph's top go to 0; otherwise the left
			// edge and the centre's y do. For example a centre x of 120 with a top of 15 shifts by
			// (-120, -15).
			graph.shiftCoordinates(leftRight ? -centerBounds.getCenterX() : -graphBounds.getX(), leftRight ? -graphBounds.getY() : -centerBounds.getCenterY());
		}
	}
	
	public static class SwgSelectionLayout extends SwgLayout {
	
		protected SwgSelectionLayout(List<SwgHeadLayout> layouts) {
			super(layouts);
		}
		
		public static SwgSelectionLayout createSwgLayout(SwgSelection object) {
			// The layout starts with no heads; they are added later through addSwgHead.
			return createSwgLayout(new ArrayList<SwgHead>(2), object);
		}
		
		public static SwgSelectionLayout createSwgLayout(List<SwgHead> heads, SwgSelection object) {
			List<SwgHeadLayout> layouts = new LinkedList<>();
			
			for (SwgHead h : heads) {
				// Heads without nodes get no record, so no empty head enters the layout.
				if (h.hasNodes() && h.streamNodes().findAny().isPresent()) {
					layouts.add(new SwgHeadLayout(h));
				}
			}
			
			SwgSelectionLayout layout = new SwgSelectionLayout(layouts);
			layout.setSelection(object);
			
			return layout;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public SwgSelection getSelection() {
			return selection;
		}
		
		@Override
		public void setSelection(SwgSelection selection) {
			this.selection = selection;
		}
		
	}
	
}
