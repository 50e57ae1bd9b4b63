/*
 * Computes the PPV nodes and edges for selected network objects from the database. For each signal
 * path chosen for the selection, an oriented signal-path graph is loaded. Each of its PPV edges
 * connects the nodes for the parent instances of its two ports. The nodes are shared across all
 * signal paths through a map keyed by instance. Edges are reused per cable, so that one edge
 * gathers every signal path using that cable. Interruption of the calling thread is checked before
 * each signal path and each edge.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.db;

import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalPathDatabaseMethods;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalpathGraphMethods;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.SignalpathGraph;
import de.daldavik.infocable.modules.signalpath.model.Cable;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVEdge;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class CalculatePPVs
{

	private IfcaDatabase database;

	public CalculatePPVs(IfcaDatabase database)
	{
		this.database = database;
	}

	public IfcaDatabase getDatabase()
	{
		return database;
	}

	public List<PPVNode> getPPVNodes(List<NetObject> selection, CalculateSwgOptions commander) throws InterruptedException, SQLException
	{
		SignalPathDatabaseMethods spm = SignalPathDatabaseMethods.getInstance(database);
		SignalpathGraphMethods sgm = SignalpathGraphMethods.getInstance(database);
		List<SelectedSignalpath> swgs = spm.getSelectedSwgs(selection, commander);
		// The LinkedHashMap keeps nodes unique per instance, and the result follows the order in
		// which instances were first met.
		Map<Instance, PPVNode> ppvNodes = new LinkedHashMap<>();

		
		/*
		 * Für Jede ausgewählte Schaltgruppe wird ein Signalpfad Graph erstellt
		 */
		for (SelectedSignalpath swg : swgs)
		{
			ThreadUtil.checkCurrentThreadIsntInterrupted();

			// Only edges of the PpvEdge type are used; other graph edges are filtered out.
			SignalpathGraph g = sgm.getOrientedSignalpathGraph(swg, Collections.emptyList(), commander);
			processSearchNodes(swg, g.getEdges().stream().filter(e -> e instanceof SignalpathGraph.PpvEdge).map(e -> (SignalpathGraph.PpvEdge)e).collect(Collectors.toList()), commander, ppvNodes);
		}
		return new ArrayList<>(ppvNodes.values());
	}

	private void processSearchNodes(SelectedSignalpath head, Collection<SignalpathGraph.PpvEdge> ppvEdges, CalculateSwgOptions commander, Map<Instance, PPVNode> ppvNodes) throws InterruptedException, SQLException
	{
		// A fresh cable map is used for each signal path and shared by all of its edges in the
		// getCablePPV lookups.
		Map<Instance, Cable> cableMap = new HashMap<>();
		for (SignalpathGraph.PpvEdge ppvEdge : ppvEdges)
		{
			ThreadUtil.checkCurrentThreadIsntInterrupted();
			createPPVNodes(ppvEdge, head, ppvNodes, cableMap, commander);
		}
	}

	private void createPPVNodes(SignalpathGraph.PpvEdge ppvEdge, SelectedSignalpath head, Map<Instance, PPVNode> ppvNodes, Map<Instance, Cable> cableMap, CalculateSwgOptions commander) throws SQLException
	{
		PortInstance poiIn = ppvEdge.getStartNode().getPortInstance();
		PortInstance poiOut = ppvEdge.getEndNode().getPortInstance();
		Instance kti1 = poiIn.getParentInstance();
		Instance kti2 = poiOut.getParentInstance();
		PPVNode node1 = getPPVNode(kti1, ppvNodes);
		PPVNode node2 = getPPVNode(kti2, ppvNodes);

		SignalPathDatabaseMethods spm = SignalPathDatabaseMethods.getInstance(database);
		// The clicked flag only ever turns on: once an instance matches a clicked object of any
		// signal path, later paths do not reset it.
		node1.setClicked(node1.isClicked() || head.streamClicked().anyMatch(c -> c.getId() == kti1.getId()));
		node2.setClicked(node2.isClicked() || head.streamClicked().anyMatch(c -> c.getId() == kti2.getId()));

		CablePPV swgCable = spm.getCablePPV(ppvEdge.getObject(), node1.getRootInstance().getInstance(), cableMap);
		
		// An edge already present on the start node for this cable is reused, so ports, free cable
		// points and orientation are set only when the edge is first created.
		Optional<PPVEdge> edge = node1.getEdge(swgCable);
		PPVEdge swgEdge  = null;
		if (edge.isPresent())
		{
			swgEdge = edge.get();
		}else
		{
			// The ports are looked up among the nodes' port instances; a port not found there
			// becomes null.
			swgEdge = new PPVEdge(swgCable, getPort(node1, poiIn), getPort(node2, poiOut));
			spm.addFreeCablePois(swgEdge.getCable());
			// Inversion is considered only when the spider option is off. It then happens when the
			// clicked start node uses a back port, or the clicked end node uses a front port.
			boolean invert = !commander.isSpinne();
			if (invert)
			{
				invert = (node1.isClicked() && poiIn.getLocation().equals(Location.BACK)) || (node2.isClicked() && Location.FRONT.equals(poiOut.getLocation()));
			}
			if (invert)
			{
				swgEdge.invert();
			}
		}
		// Runs for both new and reused edges, so each signal path through the cable is attached.
		swgEdge.addSignalPath(head.getSignalpath());
	}

	private NodeInstancePort< PPVNode> getPort(PPVNode node, PortInstance poi)
	{
		// Returns the node's port wrapping the given port instance, or null when the node has
		// none.
		return node.streamPorts().filter(p -> p.getPort().equals(poi)).findAny().orElse(null);
	}

	/**
	 * Erzeugt die PPVNode zur {@link Instance} oder gibt den vorhandenen zurück
	 */
	private PPVNode getPPVNode(Instance instance, Map<Instance, PPVNode> ppvNodes) throws SQLException
	{
		PPVNode mnode = ppvNodes.get(instance);
		if (mnode == null)
		{
			// A node is built, with its database lookups, only the first time its instance is
			// seen; later calls get the stored node.
			mnode = createPPVNode(instance);
			ppvNodes.put(instance, mnode);
		}
		return mnode;
	}

	private PPVNode createPPVNode(Instance instance) throws SQLException
	{
		SignalPathDatabaseMethods calculateSwg = SignalPathDatabaseMethods.getInstance(database);
		// The root instance is loaded from the database before the node is built, and the ports
		// are added right after.
		RootInstance root = calculateSwg.getRootInstance(instance);
		PPVNode mnode = new PPVNode(instance, root);
		addPortGraph(mnode);
		return mnode;
	}

	private void addPortGraph(PPVNode nmnode) throws SQLException
	{
		PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(getDatabase());
		TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(getDatabase());
		for (PortInstance poi : portInstanceMethods.getInstancePortInstances(nmnode.getInstance()))
		{
			// Each port instance of the node's instance is added with its transit ports, which
			// getPort then searches when edges attach.
			nmnode.addPortInstance(poi, transitPortMethods.getTransitPorts(poi));
		}

	}

}
