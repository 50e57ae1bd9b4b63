/*
 * Node of the signal-path graph that wraps an Instance within a RootInstance. It derives its ports
 * and signal paths from the SwgEdges registered on it rather than storing them. It classifies
 * itself from the parent of its catalog structure. The parent CompoundNode and the click state are
 * set separately.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Stream;

public class SwgNode extends AbstractNode<SwgNode , SwgEdge> {
  
  public static enum SwgNodeType {ACTIVE, PASSIVE, END, NO_TYPE}

	private CompoundNode parent;

	private boolean clicked = false;
	private Collection<PortInstance> clickedPorts = new HashSet<PortInstance>();

	public SwgNode(Instance instance, RootInstance rootInstance) {
		super(instance, rootInstance);
	}
	/**
	 * Copies instance, root instance and parent only. Edges and click state are not carried over,
	 * so the copy starts without ports.
	 */
	public SwgNode(SwgNode n) {
		this(n.getInstance(), n.getRootInstance());
		setParent(n.getParent());
	}
	
	/**
	 * Searches incoming-side ports before outgoing-side ports, and returns empty when no attached
	 * edge uses the given port.
	 */
	public Optional<NodeInstancePort<SwgNode>> getNodePort(PortInstance port){
		return Stream.concat(streamInPorts(), streamOutPorts())
				.filter(p -> p.getPort().equals(port))
				.findAny();
	}
	
	/**
	 * The node's port on an incoming edge is that edge's poiOut end, and on an outgoing edge it is
	 * the poiIn end. distinct removes ports shared by several edges.
	 */
	public Stream<NodeInstancePort<SwgNode>> streamInPorts(){
		return streamEdgesIn().map(e -> e.getPoiOut())
				.distinct();
	}
	public Stream<NodeInstancePort<SwgNode>> streamOutPorts(){
		return streamEdgesOut().map(e -> e.getPoiIn())
				.distinct();
	}

	public CompoundNode getParent() {
		return parent;
	}
	public void setParent(CompoundNode parent) {
		this.parent = parent;
	}

	/**
	 * Gathers signal paths over all edges without duplicates. An edge with a pinned path
	 * contributes only that one.
	 */
	public Stream<SignalPath> streamSignalpaths() {
		return streamEdges().flatMap(e -> e.streamSignalPaths())
				.distinct();
	}

	public boolean isClicked() {
		return clicked;
	}
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public void addClicked(PortInstance poi) {
		clickedPorts.add(poi);
	}
	public Stream<PortInstance> streamClickedPorts(){
		return clickedPorts.stream();
	}

	/**
	 * Each edge inverts at most once until reset, so an edge shared with a neighbour that was
	 * already inverted stays as it is.
	 */
	public void invert() {
		streamEdges().forEach(e -> e.invert());
	}

	/**
	 * Without a catalog object or structure the type is NO_TYPE. A parent structure named AKKOMP
	 * gives ACTIVE and ENDGERAET gives PASSIVE, ignoring case. For any other name, a node with no
	 * outgoing edges is END and otherwise NO_TYPE.
	 */
	public SwgNodeType getType() {
		SwgNodeType type = SwgNodeType.NO_TYPE;

		CatalogObject co = getInstance().getCatalogObject();
		if (co != null) {
			if (co.getStructure() != null) {
				Structure strut = co.getStructure().getParent();
				
				if (strut.getName().equalsIgnoreCase("AKKOMP")) {
					type = SwgNodeType.ACTIVE;
					
				} else if (strut.getName().equalsIgnoreCase("ENDGERAET")) {
					type = SwgNodeType.PASSIVE;
					
				} else if (streamEdgesOut().count() == 0) {
					type = SwgNodeType.END;
					
				}
				
			}
			
		}
		
		return type;
	}

	/**
	 * Lists edges one per line and prints "null" when the node has none.
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " [" + 
				"KTI_ID=" + getInstance().getId() + 
				",   SwgEdges=" + streamEdges().map(SwgEdge::toString).reduce((s1, s2) -> s1 + "\n" + s2).orElse("null") + "]";
	}

}
