/*
 * Builds a graph of cable edges and instance nodes for the signal paths picked by a selection.
 * getEdges gets the selected signal paths, turns each one into SWG nodes and then branches, and
 * passes every SwgEdge of every branch to createBlinkEdge. The node, port and edge maps live only
 * for one getEdges call and are shared by the helpers, so each Ppv, parent Instance and
 * PortInstance gets one BlinkEdge, BlinkNode or NodeInstancePort. A cable crossed by two signal
 * paths therefore becomes one edge that carries both paths.
 */
package de.daldavik.infocable.modules.signalpath.blink.db;

import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.blink.model.BlinkEdge;
import de.daldavik.infocable.modules.signalpath.blink.model.BlinkNode;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalPathDatabaseMethods;
import de.daldavik.infocable.modules.signalpath.db.methods.SwgNodeMethods;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.list.db.SignalpathListMethods;
import de.daldavik.infocable.modules.signalpath.model.Cable;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.selection.SelectedSignalPathObjectMethods;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class SignalpathBlinkMethods {

	/**
	 * Returns empty when the selection yields no map. Otherwise it returns a set of the edges,
	 * which is empty if no branch holds an edge. The result is a HashSet copy of the map's values,
	 * so the Ppv insertion order kept while building is not carried over.
	 */
	public Optional<Collection<BlinkEdge>> getEdges(IfcaDatabase database,
						Window window, SwgSelection swgSelection,
						CalculateSwgOptions calculateSwgOptions)
						throws InterruptedException, SQLException
	{
		Map<Ppv,BlinkEdge> edges = null;
		Map<SelectedSignalpath, List<SignalPath>> signalpathsMap
						= SelectedSignalPathObjectMethods.getInstance().
				selectSignalpaths(database, window,swgSelection, calculateSwgOptions).orElse(null);
		if(signalpathsMap != null) {
			SwgNodeMethods swgNodeMethods = SwgNodeMethods.getInstance();
			// Keyed by the signal path of each selection, in selection order. If two selections
			// have the same signal path, only the later node list is kept.
			Map<SignalPath,List<SwgNode>> swgNodeMap = new LinkedHashMap<>();
			List<List<SwgEdge>> branches = new ArrayList<>(2);
			for (SelectedSignalpath selectedSignalpath : signalpathsMap.keySet()) {
				List<SignalPath> signalPaths = signalpathsMap.get(selectedSignalpath);
				List<SwgNode> nodes = swgNodeMethods.getSwgNodes(database, selectedSignalpath, signalPaths, calculateSwgOptions);
				swgNodeMap.put(selectedSignalpath.getSignalpath(), nodes);
			}
			// Branches from all signal paths go into one list, so the edge loop below takes them
			// signal path by signal path, branch after branch.
			swgNodeMap.entrySet().forEach(entry -> branches.addAll(SignalpathListMethods.getInstance().createBranches(entry.getValue())));
			// These caches are shared across all branches, which merges repeated cables, instances
			// and ports into single objects.
			edges = new LinkedHashMap<>(2);
			Map<Instance, Cable> cableMap = new HashMap<>(2);
			Map<Instance, BlinkNode> nodeMap = new HashMap<>(2);
			Map<PortInstance, NodeInstancePort<BlinkNode>> portMap = new HashMap<>(2);
			for(List<SwgEdge> branch : branches) {
				for(SwgEdge swgEdge : branch) {
					createBlinkEdge(database,swgEdge,cableMap,nodeMap,portMap,edges);
				}
			}
		}
		return edges != null ? Optional.of(new HashSet<>(edges.values())) : Optional.empty();
	}

	/**
	 * Finds or builds the BlinkEdge for the edge's Ppv, then records the edge's signal path on it.
	 * Only the first SwgEdge for a Ppv builds the nodes and ports and links the edge to both
	 * nodes. Later ones, such as the same cable reached by a second signal path, only add that
	 * path.
	 */
	private void createBlinkEdge(IfcaDatabase database, SwgEdge edge,
								 Map<Instance,Cable> cableMap,
								 Map<Instance, BlinkNode> nodes,
								 Map<PortInstance, NodeInstancePort<BlinkNode>> ports,
								 Map<Ppv,BlinkEdge> edges)
			throws SQLException, InterruptedException
	{
		CablePPV cablePPV = edge.getCablePPV();
		BlinkEdge blinkEdge = edges.get(cablePPV.getPpv());

		if(blinkEdge == null) {
			// Checked only when a new edge is about to be built, before the database lookups that
			// follow.
			ThreadUtil.checkCurrentThreadIsntInterrupted();
			SignalPathDatabaseMethods spm = SignalPathDatabaseMethods.getInstance(database);

			PortInstance poi1 = edge.getPoiIn().getPort();
			PortInstance poi2 = edge.getPoiOut().getPort();

			BlinkNode node1 = getBlinkNode(spm, poi1.getParentInstance(), nodes);
			BlinkNode node2 = getBlinkNode(spm, poi2.getParentInstance(), nodes);

			TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(database);

			blinkEdge = new BlinkEdge(cablePPV,
					getPort(transitPortMethods, node1, poi1, ports),
					getPort(transitPortMethods, node2, poi2, ports));

			// Both end nodes are told of the edge here. This happens once per Ppv, because the
			// edge is cached right after.
			node1.addEdge(blinkEdge);
			node2.addEdge(blinkEdge);

			edges.put(cablePPV.getPpv(),blinkEdge);
		}

		// Runs for new and cached edges alike, so every signal path crossing this Ppv ends up on
		// the one edge.
		blinkEdge.addSignalPath(edge.getSwg());
	}

	/**
	 * Returns the single NodeInstancePort for a PortInstance. A port seen again keeps the node it
	 * was first created with, and the node argument is then ignored.
	 */
	private NodeInstancePort<BlinkNode> getPort(TransitPortMethods tpm,BlinkNode node,
												PortInstance poi,
												Map<PortInstance, NodeInstancePort<BlinkNode>> ports)
															throws SQLException
	{
		NodeInstancePort<BlinkNode> port = ports.get(poi);
		if(port == null) {
			port = new NodeInstancePort<>(poi,node);
			ports.put(poi,port);
			tpm.getTransitPorts(poi);
		}
		return port;
	}

	/**
	 * Creates one BlinkNode per parent Instance and queries its RootInstance only on that first
	 * creation. Edge ends on the same instance therefore share one node and one root lookup.
	 */
	private BlinkNode getBlinkNode(SignalPathDatabaseMethods spm, Instance instance,
								   Map<Instance,BlinkNode> nodes)
												throws SQLException
	{
		BlinkNode node =nodes.get(instance);
		if(node == null) {
			RootInstance root = spm.getRootInstance(instance);
			node =new BlinkNode(instance,root);
			nodes.put(instance,node);
		}
		return node;
	}


}
