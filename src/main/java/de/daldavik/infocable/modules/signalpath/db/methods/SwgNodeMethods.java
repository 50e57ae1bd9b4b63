/*
 * Builds the SwgNode list for one selected signal path. It fetches an oriented SignalpathGraph,
 * collapses it into an InstanceGraph, and turns each instance node into a SwgNode that carries its
 * root instance. Each PPV edge then becomes a SwgEdge between node ports: its cable comes from a
 * cable map shared by all edges of one build, and its signal path is taken from the selection
 * where possible, otherwise from the database. When more than one child path is involved, the
 * nodes downstream of the selected first port are inverted. The class is a lazily created
 * singleton that holds no state of its own.
 */
package de.daldavik.infocable.modules.signalpath.db.methods;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.db.InstanceGraphBuilder;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph;
import de.daldavik.infocable.modules.signalpath.model.Cable;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class SwgNodeMethods {
	private static SwgNodeMethods instance;
	
	private SwgNodeMethods() {
		
	}
	
	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static SwgNodeMethods getInstance() {
		if(instance == null)
			instance = new SwgNodeMethods();
		return instance;
	}
	
	/**
	 * Provide the {@link SelectedSignalpath} {@code selected} and 
	 * the list of the children of the SWG's connected to the selected PPV's.
	 * 
	 * 
	 * @param database
	 * @param selected
	 * @param children
	 * @throws SQLException 
	 */
	public List<SwgNode> getSwgNodes(IfcaDatabase database, SelectedSignalpath selected, Collection<SignalPath> children, CalculateSwgOptions commander) throws SQLException {
		// This list is returned as is, empty, when no oriented graph can be built, so callers get
		// an empty list rather than null.
		List<SwgNode> swgNodes = new ArrayList<>(2);
		SignalpathGraph graph = SignalpathGraphMethods.getInstance(database).getOrientedSignalpathGraph(selected, children, commander);
		if(graph != null) {
			// sum is true only for two or more children (for example, three children give true and
			// one gives false), and only then are nodes inverted.
			swgNodes = createSwgNodes(database, selected, children.size() > 1, graph);
		}
		return swgNodes;
	}

	private List<SwgNode> createSwgNodes(IfcaDatabase database, SelectedSignalpath selected, boolean sum, SignalpathGraph orientedGraph) throws SQLException {
		SignalPathDatabaseMethods signalPathDatabaseMethods = SignalPathDatabaseMethods.getInstance(database);
		TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(database);
		SignalPathMethods cm = SignalPathMethods.getInstance(database);
		
		InstanceGraphBuilder builder = new InstanceGraphBuilder(); 
		
		InstanceGraph graph = builder.createSimpleInstanceGraph(orientedGraph);
		
		// LinkedHashMap keeps the InstanceGraph node order, which fixes the order of the returned
		// list and the order in which invertSumNodes scans it.
		Map<InstanceGraph.InstanceNode, SwgNode> nodeMap = new LinkedHashMap<>();
		for(InstanceGraph.InstanceNode in : graph.getNodes()) {
			nodeMap.put(in, createSwgNode(signalPathDatabaseMethods, in.getInstance()));
		}
		
		// One map serves the whole build and is handed to every getCablePPV call made for the
		// edges below.
		Map<Instance, Cable> cableMap = new HashMap<>();
		for(InstanceGraph.InstancePpvEdge e : graph.getEdges()) {
			addPpv(signalPathDatabaseMethods, transitPortMethods, cm, e, selected, nodeMap.get(e.getStartNode()), nodeMap.get(e.getEndNode()), cableMap);
		}
		
		List<SwgNode> swgNodes = new ArrayList<>(2);
		swgNodes.addAll(nodeMap.values());
		if(sum) {
			invertSumNodes(swgNodes, selected.getFirstPort());
		}
		return swgNodes;
	}

	private SwgNode createSwgNode(SignalPathDatabaseMethods spm, Instance instance) throws SQLException {
		RootInstance root = spm.getRootInstance(instance);
		return new SwgNode(instance, root);
	}

	private void addPpv(SignalPathDatabaseMethods signalPathDatabaseMethods, TransitPortMethods transitPortMethods, SignalPathMethods cm, 
			InstanceGraph.InstancePpvEdge edge, SelectedSignalpath head, SwgNode startNode, SwgNode endNode, Map<Instance, Cable> cableMap) throws SQLException {
		// Takes the first signal path added to the edge, so the edge must carry at least one; on
		// an empty edge get() throws NoSuchElementException.
		long swgId = edge.streamSignalpaths().findFirst().get().getId();
		Ppv ppv = edge.getPpv();
		
		// The cable is looked up against the root instance of the start node.
		CablePPV swgCable = signalPathDatabaseMethods.getCablePPV(ppv, startNode.getRootInstance().getInstance(), cableMap);
		SwgEdge swgEdge = null;
		// An edge is internal when both ends share the same getInstance of their root instance.
		boolean internal = startNode.getRootInstance().getInstance().equals(endNode.getRootInstance().getInstance());
		swgEdge = new SwgEdge(swgCable, getNodeInstancePort(transitPortMethods, startNode, edge.getStartPort().getPort()), getNodeInstancePort(transitPortMethods, endNode, edge.getEndPort().getPort()));
		swgEdge.setInternal(internal);
		swgEdge.setSwg(getSwg(cm, swgId, head));
	}
		
	private NodeInstancePort<SwgNode> getNodeInstancePort(TransitPortMethods transitPortMethods, SwgNode node, PortInstance poi) throws SQLException {
		// Reuses the port the node already holds for this PortInstance; only a newly created port
		// is filled with transit ports from the database.
		NodeInstancePort<SwgNode> port = node.getNodePort(poi).orElse(null);
		if(port == null) {
			port = new NodeInstancePort<>(poi, node);
			port.addTransitPorts(transitPortMethods.getTransitPorts(poi));
		}
		return port;
	}
	
	private SignalPath getSwg(SignalPathMethods cm, long swgId, SelectedSignalpath head) throws SQLException {
		SignalPath path = null;
		// The selection is tried first, matching by id: its own path, then its parent, then its
		// children.
		if(head != null) {
			SignalPath swg = head.getSignalpath();
			if(swg.getId() == swgId)
				path = swg;
			else if(swg.getParent().map(p -> p.getId() == swgId).orElse(false))
				path = swg.getParent().get();
			else {
				Optional<SignalPath> opt = Arrays.stream(swg.getChildren()).filter(s -> s.getId() == swgId).findAny();
				if(opt.isPresent())
					path = opt.get();
			}
		}
		
		// The database is queried only when nothing in the selection has the id, which includes
		// the case where head is null.
		if(path == null) {
			path = cm.getSignalPathFromSwgId(swgId);
		}
		
		return path;
	}
	
	/**
	 * Scans nodes in list order and looks for outgoing edges that enter the given port (compared
	 * by port id) and are not host SWG edges. It collects every node reachable from those edges
	 * and inverts each of them once.
	 */
	private void invertSumNodes(List<SwgNode> snList, PortInstance poi) {
		List<SwgNode> invNodes = new ArrayList<>(2);
		for(SwgNode snode : snList) {
			snode.streamEdgesOut()
				.filter(out -> out.getPoiIn().getPort().getId() == poi.getId() && !out.isHostSwg()) 
				.forEach(out -> getInvNodes(out, invNodes));
			invNodes.stream().forEach(inode -> inode.invert());
			// Stops after the first node that produced anything, so at most one downstream group
			// is inverted.
			if(invNodes.size() > 0) {
				break;
			}
		}
	}
	
	private void getInvNodes(SwgEdge edge, List<SwgNode> invNodes) {
		SwgNode snode = edge.getPoiOut().getParent();
		// The contains check visits and inverts each node only once and ends the recursion when
		// edges form a cycle.
		if(!invNodes.contains(snode)) {
			invNodes.add(snode);
			snode.streamEdgesOut().forEach(out -> getInvNodes(out, invNodes));
		}
	}
}
