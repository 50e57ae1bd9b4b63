package de.daldavik.infocable.modules.connections.signalpaths.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.modules.connections.signalpaths.db.SignalpathGraphMerger;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceNode;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceNodePort;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstancePpvEdge;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceTransitEdge;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Creates a SignalpathPatchData instance containing all objects for the
 * signalpath data dialog.
 *
 */
public class PatchDataFactory {

	private final SignalpathGraphMerger merger;
	private final IfcaDatabase database;

	public PatchDataFactory(IfcaDatabase db) {
		merger = new SignalpathGraphMerger(db);
		database = db;
	}

	/**
	 * Creates a PatchData instance for a new patch.
	 *
	 * @param newPpvs A list of pairs of ports to be connected. Each entry in
	 * newPpvs MUST create a NEW PPV connection.
	 * @param type the kind of patch
	 * @return the patch data
	 * @throws SQLException if building the instance graphs fails
	 */
	public SignalpathPatchData createPatchData(List<NewPpv> newPpvs, SignalpathPatchData.PatchType type) throws SQLException {
		// collect patch ports:
		List<PortInstance> leftRangierPorts = newPpvs.stream().map(p -> p.getPpv().getPortInstance1()).distinct().collect(Collectors.toList());
		List<PortInstance> rightRangierPorts = newPpvs.stream().map(p -> p.getPpv().getPortInstance2()).distinct().collect(Collectors.toList());

		Map<PortInstance, InstanceGraph.InstanceNodePort> leftMap = new LinkedHashMap<>();
		Map<PortInstance, InstanceGraph.InstanceNodePort> rightMap = new LinkedHashMap<>();

		// Each call fills its map from port instance to graph node; LinkedHashMap keeps the order
		// of the distinct ports.
		InstanceGraph leftGraph = merger.createInstanceGraph(leftRangierPorts, leftMap);
		InstanceGraph rightGraph = merger.createInstanceGraph(rightRangierPorts, rightMap);

		// at this point, the two trees are NOT connected, for the time being!
		// When tracing signalpaths, we need the entire graphs (including
		// transit ports) -> add transit ports:
		completeTransitGraph(leftGraph);
		// Transit ports must be added before the patch ports are processed, because
		// addTransitPorts skips transit ports that are already adjacent.
		completeTransitGraph(rightGraph);
		// all ports are added (including transit nodes and edges):
		// now add the transit ports at the patch ports as well:

		leftRangierPorts.stream().map(p -> leftMap.get(p)).forEach(p -> addTransitPorts(p));
		rightRangierPorts.stream().map(p -> rightMap.get(p)).forEach(p -> addTransitPorts(p));
		// Built only after transit completion, so it holds every edge the graphs have at this
		// point.
		Map<InstanceGraph.InstancePpvEdge, ExistingPpv> existingPpvs = new HashMap<>();
		for (InstanceGraph.InstancePpvEdge e : leftGraph.getEdges()) {
			existingPpvs.put(e, getPpvSignalpaths(e, true));
		}
		for (InstanceGraph.InstancePpvEdge e : rightGraph.getEdges()) {
			existingPpvs.put(e, getPpvSignalpaths(e, false));
		}

		return new SignalpathPatchData(database, newPpvs, leftGraph, rightGraph,
			leftMap.values().stream().findAny().orElse(null), rightMap, existingPpvs, type);

	}

	// complete the given graph by tracing all INTERNAL connections at its leaves
	// and adding the according port instances as nodes and the transit connections
	// as edges:
	private void completeTransitGraph(InstanceGraph graph) {
		graph.getNodes().stream().forEach(n -> completeTransitGraph(graph, n));
	}

	private void completeTransitGraph(InstanceGraph graph, InstanceNode node) {
		// A set, so a port reached by several edges gets its transit ports added once.
		Collection<InstanceNodePort> ports = graph.getEdgesEndingAt(node).stream().map(e -> e.getEndPort()).collect(Collectors.toSet());
		ports.forEach(p -> addTransitPorts(p));
	}

	// for all TRANSIT-PORTs belonging to port, add their instances (only if they
	// are not already in the graph) and add the according edges:
	private void addTransitPorts(InstanceNodePort port) {
		InstanceGraph.InstanceTransitGraph graph = port.getParent().getGraph();
		try {
			// An SQLException is logged and the port simply gets no transit edges; the graph is
			// still returned.
			TransitPortMethods.getInstance(database).getTransitPorts(port.getPort()).stream()
				.filter(t -> isFree(t)) // transit ports must be FREE!
				.filter(t -> graph.getAdjacentNodes(port).stream()
				.noneMatch(it -> it.getPort().equals(t))) // transit port must not
				// be already used
				// somewhere else
				.map(t -> graph.getNodes().stream()
				.filter(p -> p.getPort().equals(t)) // --> get existing adjacent
				.findFirst().orElse(new InstanceNodePort(t, port.getParent()))) // --> or
				// create
				// new node
				.forEach(tp -> graph.addEdge(new InstanceTransitEdge(port, tp)));
		} catch (SQLException ex) {
			Logger.getLogger(PatchDataFactory.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * FREE_FREE always counts as free; otherwise a BACK port counts as free when only its front
	 * side is connected (CONN_FREE), and a FRONT port when only its back side is (FREE_CONN).
	 */
	private boolean isFree(PortInstance poi) {
		boolean free = PortOccupy.FREE_FREE.equals(poi.getPortOccupy());
		if (!free) {
			switch (poi.getLocation()) {
				case BACK:
					free = PortOccupy.CONN_FREE.equals(poi.getPortOccupy());
					break;
				case FRONT:
					free = PortOccupy.FREE_CONN.equals(poi.getPortOccupy());
					break;
				default:
					break;
			}
		}
		return free;
	}

	private ExistingPpv getPpvSignalpaths(InstancePpvEdge edge, boolean left) {
		SignalpathFactory factory = SignalpathFactory.getInstance();
		Collection<ExistingSignalpath> signalpaths = edge.streamSignalpaths().map(s -> factory.getExistingSignalpath(s)).collect(Collectors.toList());
		return new ExistingPpv(edge.getPpv(), signalpaths);
	}
}
