/*
 * Holds a directed graph whose nodes wrap PortInstances and whose edges are PPV edges or transit
 * edges, each recording the signal paths added to it. The stream methods narrow the edges that
 * start or end at a node to one edge kind. Edges are reversed in place, so callers can orient the
 * graph without rebuilding it.
 */
package de.daldavik.infocable.modules.signalpath.db.model;

import de.daldavik.cafm.math.graph.DirectedGraph;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The directed SignalpathGraph contains the directed cables as edges and 
 * the infocable PortInstances as nodes.
 */
public class SignalpathGraph extends DirectedGraph<SignalpathGraph.PortInstancePort, SignalpathGraph.SignalpathEdge> {
	
	/**
	 * The start node is passed unchanged to DirectedGraph, and its type is not checked here.
	 */
	public SignalpathGraph(Object startNode) {
		super(startNode);
	}

	public Stream<TransitEdge> streamTransitEdges(PortInstancePort startPort) {
		// The instanceof filter followed by a cast drops edges of the other kind; a node with no
		// matching edges yields an empty stream.
		return getEdges(startPort).stream().filter(e -> e instanceof TransitEdge).map(e -> (TransitEdge)e); 
	}
	
	public Stream<TransitEdge> streamTransitEdgesEndingAt(PortInstancePort endPort) {
		return getEdgesEndingAt(endPort).stream().filter(e -> e instanceof TransitEdge).map(e -> (TransitEdge)e); 
	}
	
	public Stream<PpvEdge> streamPpvEdges(PortInstancePort startPort) {
		return getEdges(startPort).stream().filter(e -> e instanceof PpvEdge).map(e -> (PpvEdge)e); 
	}
	
	public Stream<PpvEdge> streamPpvEdgesEndingAt(PortInstancePort endPort) {
		return getEdgesEndingAt(endPort).stream().filter(e -> e instanceof PpvEdge).map(e -> (PpvEdge)e); 
	}

	public Optional<PortInstancePort> getNode(PortInstance poi) {
		// A linear scan that compares the wrapped PortInstances with equals. It returns empty when
		// no node wraps poi, and any one match when several do.
		return getNodes().stream().filter(n -> n.getPortInstance().equals(poi)).findAny();
	}
	
	/**
	 * A Node of the {@link SignalpathGraph} wrapping a given PortInstance.
	 */
	public static class PortInstancePort {
		/**
		 * PortInstancePort does not override equals or hashCode, so two wrappers of the same
		 * PortInstance are distinct objects; getNode compares the wrapped port for that reason.
		 */
		private final PortInstance port;
		
		public PortInstancePort(PortInstance port) {
			this.port = port;
		}
		
		public PortInstance getPortInstance() {
			return port;
		}
	}
	
	public static class TransitEdge extends SignalpathEdge {
		/**
		 * The payload may be of any type and is returned unchanged by getObject.
		 */
		private Object object;
		
		public TransitEdge(Object object, PortInstancePort startPort, PortInstancePort endPort) {
			super(startPort, endPort);
			this.object = object;
		}

		@Override
		public Object getObject() {
			return object;
		}
	}
	
	public static class PpvEdge extends SignalpathEdge {
		private Ppv ppv;
		
		public PpvEdge(Ppv ppv, PortInstancePort startPort, PortInstancePort endPort) {
			super(startPort, endPort);
			this.ppv = ppv;
		}

		@Override
		public Ppv getObject() {
			return ppv;
		}
	}
	
	/**
	 * An edge of the graph is defined by a pair of two PortInstancePort's.
	 * Its direction can be reversed.
	 * Contains the Signalpath's that were added to this edge.
	 */
	public static abstract class SignalpathEdge implements DirectedGraph.DirectedEdge<PortInstancePort> {
		private PortInstancePort startPort;
		private PortInstancePort endPort;
		/**
		 * LinkedHashSet keeps first-added order and ignores duplicate adds, so streamSignalpaths
		 * yields paths in insertion order; SwgNodeMethods takes the first of these as the edge's
		 * SWG id.
		 */
		private Collection<SignalPath> signalpaths;
		
		public SignalpathEdge(PortInstancePort startPort, PortInstancePort endPort) {
			this.startPort = startPort;
			this.endPort = endPort;
			signalpaths = new LinkedHashSet<>();
		}
		
		/**
		 * Swaps start and end in place while the paths and payload stay attached; reversing twice
		 * restores the original direction.
		 */
		public void reverseEdge() {
			PortInstancePort newStart = endPort;
			endPort = startPort; 
			startPort = newStart;
		}
		
		@Override
		public PortInstancePort getStartNode() {
			return startPort;
		}

		@Override
		public PortInstancePort getEndNode() {
			return endPort;
		}
		
		/**
		 * Returns the edge payload; PpvEdge narrows the return type to Ppv.
		 */
		public abstract Object getObject();
		
		public Stream<SignalPath> streamSignalpaths() {
			return signalpaths.stream();
		}
		
		public void addSignalpath(SignalPath sp) {
			signalpaths.add(sp);
		}
	}
}
