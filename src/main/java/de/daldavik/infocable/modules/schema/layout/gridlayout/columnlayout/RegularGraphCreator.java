/*
 * Builds a helper graph from a graph of SidePortLNodes. Each node is wrapped in a RegularLNode,
 * and each edge end gets one shared RegularLPort. An edge with a LEFT start or a RIGHT end is
 * split into a chain through IrregularLPorts, whose side is LEFT_RIGHT. createRegularLGraph does
 * the splitting, records each source edge's chain and then picks a left or right location for
 * every irregular port. initalizeRegularGraph must run after it: it copies sizes and port x values
 * from the source data and stacks the irregular ports outside the node, widening it.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout;

import de.daldavik.cafm.math.graph.DirectedGraph;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;
import de.daldavik.infocable.modules.schema.layout.gridlayout.BigLPort;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.Side;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SidePortLNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RegularGraphCreator {

	/**
	 * Copy of a source SideLPort, attached to a RegularLNode and keeping the source port as its
	 * data with the same side; since SideLPort extends BigLPort, the source width is always
	 * copied.
	 */
	public static class RegularLPort extends SidePortLNode.SideLPort {

		public RegularLPort(LNode parent, SidePortLNode.SideLPort data) {
			super(parent, data.getSide(), data);
			if (data instanceof BigLPort) {
				setWidth(((BigLPort) data).getWidth());
			}
		}

		public LPort getData() {
			return (LPort) super.getData();
		}
	}
// um andere Polaritaet (von Kanten zu kommen) bei Main-Ports
	enum IrregLocation {
		LEFT, RIGHT
	};

	/**
	 * Extra waypoint port on the same node as its regular port; its side is set to LEFT_RIGHT and
	 * its width to the given portWidth, replacing the width copied by the super constructor. When
	 * built through addIrregularPort, loc stays null until setLocation assigns LEFT or RIGHT.
	 */
	public static class IrregularLPort extends RegularLPort {
		private IrregLocation loc;

		public IrregularLPort(LNode parent, RegularLPort data, IrregLocation loc, double portWidth) {
			super(parent, data);
			setWidth(portWidth);
			setSide(Side.LEFT_RIGHT);
			this.loc = loc;
		}

		public IrregularLPort(LNode parent, RegularLPort data, double portWidth) {
			this(parent, data, null, portWidth);
		}

		public RegularLPort getData() {
			return (RegularLPort) super.getData();
		}

		public IrregLocation getLoc() {
			return loc;
		}

		public void setLoc(IrregLocation loc) {
			this.loc = loc;
		}

	}

	/**
	 * Wraps a SidePortLNode; irregular ports are listed here as well as among the in and out ports
	 * that addEdge gives them, so initalizeNode can place them separately.
	 */
	public static class RegularLNode extends LNode {
		private java.util.List<IrregularLPort> irregularPorts = new ArrayList<>(2);

		public RegularLNode(SidePortLNode data) {
			super(data);
		}

		public SidePortLNode getData() {
			return (SidePortLNode) super.getData();
		}

		public void addIrregularPort(IrregularLPort p) {
			irregularPorts.add(p);
		}

		public Stream<IrregularLPort> streamIrregularPorts() {
			return irregularPorts.stream();
		}
	}

	/**
	 * edgeChains maps each source edge to the one to three edges that replace it, in order from
	 * start port to end port; LinkedHashMap keeps the source edge order.
	 */
	public static class RegularLGraph extends LGraph {

		private Map<LGraph.LEdge, List<LGraph.LEdge>> edgeChains = new LinkedHashMap<>();

		public RegularLGraph(Object object) {
			super(object);
		}

		public void addChain(LGraph.LEdge origEdge, List<LGraph.LEdge> chain) {
			edgeChains.put(origEdge, chain);
		}

		public List<LGraph.LEdge> getChain(LGraph.LEdge origEdge) {
			return edgeChains.get(origEdge);
		}

	}

	/**
	 * Only irregular ports created after a change get the new width, so set it before
	 * createRegularLGraph.
	 */
	public double portWidth = 1d;

    public void setPortWidth(double portWidth) {
        this.portWidth = portWidth;
    }

    /**
     * Every node must be a RegularLNode, and every irregular port must already have a location
     * from createRegularLGraph, because initalizeNode calls equals on loc.
     */
    public void initalizeRegularGraph(RegularLGraph graph) {
		graph.getNodes().stream().map(n -> (RegularLNode) n).forEach(n -> initalizeNode(n));
	}

	private void initalizeNode(RegularLNode n) {
		// init coordinates of nodes and main ports
		n.setWidth(n.getData().getWidth());
		n.setHeight(n.getData().getHeight());
		// Irregular ports are also in these streams and first get the x of their regular port; the
		// loops below then overwrite that, since every irregular port is LEFT or RIGHT.
		n.streamInPorts().forEach(port -> port.setX(((LPort) port.getData()).getX()));
		n.streamOutPorts().forEach(port -> port.setX(((LPort) port.getData()).getX()));

		// irregular ports:
		double w = n.getWidth();
		// Sorting by the x of the regular port puts the lowest x next to the node edge and higher
		// x values further out.
		List<IrregularLPort> ports = n.streamIrregularPorts()
				.filter(port -> port.getLoc().equals(IrregLocation.LEFT))
				.sorted((first, second) -> {
					return Double.compare(first.getData().getX(), second.getData().getX());

				}).collect(Collectors.toList());
		IrregularLPort prev = null;
		double h = 0d;
		double start = -w * 0.5;
		// Ports whose regular ports share x and side share one slot; start moves left by the
		// previous width only when x or side changes. Example: w = 10, widths 1, regular x 0, 0
		// and 3 give positions -5.5, -5.5 and -6.5.
		for (IrregularLPort p : ports) {
			if (prev != null) {
				if (prev.getData().getX() != p.getData().getX()
						|| prev.getData().getSide() != p.getData().getSide()) {
					start = start - h;
				}
			}
			h = p.getWidth();
			p.setX(start - 0.5 * h);
			prev = p;
		}

		// Mirror of the left side: sorted by descending x and stacked outward from w / 2, with the
		// same slot sharing.
		ports = n.streamIrregularPorts().filter(port -> port.getLoc().equals(IrregLocation.RIGHT))
				.sorted((first, second) -> {
					return -Double.compare(first.getData().getX(), second.getData().getX());

				}).collect(Collectors.toList());
		h = 0d;
		prev = null;
		double end = w * 0.5;
		for (IrregularLPort p : ports) {
			if (prev != null) {
				if (prev.getData().getX() != p.getData().getX()
						|| prev.getData().getSide() != p.getData().getSide()) {
					end = end + h;
				}
			}
			h = p.getWidth();
			p.setX(end + 0.5 * h);
			prev = p;
		}

		// start and end mark the inner edge of the outermost slot, so the example above gives
		// max(10, 2 * 6) = 12; with no irregular ports both stay at half of w and the width is
		// unchanged.
		n.setWidth(Math.max(n.getWidth(), 2d * Math.max(Math.abs(start), end)));
	}

	/**
	 * Expects every edge end to be a SideLPort on a SidePortLNode of the same graph, since only
	 * those nodes are wrapped.
	 */
	public RegularLGraph createRegularLGraph(LGraph graph) {

		RegularLGraph reg = new RegularLGraph(graph);
		// Map from each node of the original graph to an "regular node"
		Map<SidePortLNode, RegularLNode> nodes = new LinkedHashMap<>();
		for (LNode n : graph.getNodes()) {
			if (n instanceof SidePortLNode) {
				SidePortLNode ppvNode = (SidePortLNode) n;
				RegularLNode regNode = new RegularLNode(ppvNode);
				nodes.put(ppvNode, regNode);
				reg.addNode(regNode);
			}
		}

		// Both maps are filled once per key, so all edges at one source port share one
		// RegularLPort and at most one IrregularLPort.
		Map<LPort, RegularLPort> ports = new LinkedHashMap<>();
		Map<RegularLPort, IrregularLPort> irregularPorts = new LinkedHashMap<>();

		for (LGraph.LEdge e : graph.getEdges()) {
			SidePortLNode.SideLPort startPort = (SidePortLNode.SideLPort) e.getStartPort();
			SidePortLNode.SideLPort endPort = (SidePortLNode.SideLPort) e.getEndPort();
			RegularLPort regStart = addRegularPort(startPort, ports, nodes);
			RegularLPort regEnd = addRegularPort(endPort, ports, nodes);
			List<LPort> edgePorts = new ArrayList<>(2);
			edgePorts.add(regStart);
			// A self-loop between opposite sides gets one waypoint at the start port and so
			// becomes two edges; a self-loop on one side stays a single edge.
			if (((Object) startPort.getParent()).equals(endPort.getParent())) {
				if ((startPort.getSide().equals(Side.LEFT) && endPort.getSide().equals(Side.RIGHT))
						|| (startPort.getSide().equals(Side.RIGHT) && endPort.getSide().equals(Side.LEFT))) {
					// add double vertex
					edgePorts.add(addIrregularPort(regStart, irregularPorts));
				}
			} else {
				// Between different nodes, a LEFT start and a RIGHT end each add a waypoint, so
				// LEFT to RIGHT gives regStart, irregular, irregular, regEnd and thus three edges.
				if (startPort.getSide().equals(Side.LEFT)) {
					// add vertex at regStart:
					edgePorts.add(addIrregularPort(regStart, irregularPorts));
				}
				if (endPort.getSide().equals(Side.RIGHT)) {
					edgePorts.add(addIrregularPort(regEnd, irregularPorts));

				}
			}
			edgePorts.add(regEnd);
			List<LGraph.LEdge> edges = new ArrayList<>(2);
			LPort s = regStart;
			LPort t = null;
			// Joins consecutive ports into edges in order; the list always holds at least two
			// ports, so t is set before use.
			for (int i = 1; i < edgePorts.size(); i++) {
				t = edgePorts.get(i);
				edges.add(new LGraph.LEdge(s, t));
				s = t;
			}
			edges.forEach(edge -> {
				addEdge(reg, edge);
			});
            reg.addChain(e, edges);
		}
        // Locations are chosen only after all chains exist, because setLocation counts the edges
        // at sibling ports.
        reg.getNodes().stream().map(rn -> (RegularLNode) rn).flatMap(rn -> rn.streamIrregularPorts()).forEach(ip -> setLocation(reg, ip));
		return reg;
	}

	/**
	 * Besides adding the edge, registers its start as an out port and its end as an in port of
	 * their nodes, which is how irregular ports join their node's ports.
	 */
	private void addEdge(LGraph graph, LGraph.LEdge e) {
		graph.addEdge((DirectedGraph.DirectedEdge) e);
		e.getStartPort().getParent().addOutPort(e.getStartPort());
		e.getEndPort().getParent().addInPort(e.getEndPort());

	}

	private IrregularLPort addIrregularPort(RegularLPort port, Map<RegularLPort, IrregularLPort> irregularPorts) {
		IrregularLPort irregPort = irregularPorts.get(port);
		if (irregPort == null) {
			irregPort = new IrregularLPort(port.getParent(), port, portWidth);
			((RegularLNode) port.getParent()).addIrregularPort(irregPort);
			irregularPorts.put(port, irregPort);
		}
		return irregPort;
	}

	/**
	 * Picks the side with fewer edges: counts edges at regular ports on the same node and side
	 * whose x is strictly below or above p's, ignoring edges to irregular ports. Example: 3 edges
	 * at lower x and 1 at higher x give RIGHT. On a tie, the source node's own SideLPorts left and
	 * right of p are counted instead; LEFT wins only with fewer on the left, so a full tie gives
	 * RIGHT.
	 */
	private void setLocation(RegularLGraph graph, IrregularLPort port) {
		RegularLPort p = port.getData();
		List<RegularLPort> allPorts = p.getParent().streamInPorts()
				.map(rp -> (RegularLPort) rp).collect(Collectors.toCollection(ArrayList::new));
		allPorts.addAll(p.getParent().streamOutPorts().map(rp -> (RegularLPort) rp).collect(Collectors.toList()));
		// nur reguläre Ports auf gleicher Seite kommen infrage:
		allPorts = allPorts.stream().filter(rp -> !(rp instanceof IrregularLPort))
				.filter(rp -> rp.getSide().equals(p.getSide())).collect(Collectors.toList());

		IrregLocation loc = IrregLocation.RIGHT;
		long leftCount = allPorts.stream().filter(rp -> rp.getData().getX() < p.getData().getX())
				.mapToLong(rp -> count(graph, rp)).sum();
		long rightCount = allPorts.stream().filter(rp -> rp.getData().getX() > p.getData().getX())
				.mapToLong(rp -> count(graph, rp))
				.sum();
		if (leftCount < rightCount) {
			loc = IrregLocation.LEFT;
		} else if (leftCount == rightCount) {
			List<SidePortLNode.SideLPort> ports = (
					(SidePortLNode) p.getData().getParent()).streamLPorts().collect(Collectors.toList());
			leftCount = ports.stream().filter(rp -> rp.getX() < p.getData().getX()).count();
			rightCount = ports.stream().filter(rp -> rp.getX() > p.getData().getX()).count();
			if (leftCount < rightCount) {
				loc = IrregLocation.LEFT;
			}
		}
		port.setLoc(loc);
	}

	/**
	 * Adds p's edges from getEdges and getEdgesEndingAt, skipping any whose other end is an
	 * irregular port.
	 */
	private long count(RegularLGraph graph, RegularLPort p) {
		return graph.getEdges(p).stream()
				.filter(e -> !(e.getEndPort() instanceof IrregularLPort)).count()
				+ graph.getEdgesEndingAt(p).stream()
				.filter(e -> !(e.getStartPort() instanceof IrregularLPort)).count();
	}

	private RegularLPort addRegularPort(SidePortLNode.SideLPort port, Map<LPort, RegularLPort> ports,
                                        Map<SidePortLNode, RegularLNode> nodes) {
		RegularLPort regPort = ports.get(port);
		if (regPort == null) {
			regPort = new RegularLPort(nodes.get(port.getParent()), port);
			ports.put(port, regPort);
		}
		return regPort;
	}

}
