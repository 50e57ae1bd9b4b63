/*
 * Holds what a patch needs: the new PPV connections, a left and a right instance graph, the patch
 * ports of each side and an ExistingPpv for each graph edge. Most accessors take a boolean that
 * selects the left or right side. The left side has a single patch port, while the right side keys
 * its patch ports by PortInstance. The list and maps are kept as passed, not copied. From
 * Selection, close does nothing and createStructuredList throws.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.schema.Selection;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceNodePort;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstancePpvEdge;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class SignalpathPatchData implements Selection {

	/**
	 * isOneToN is true for both 1:N values and false only for NORMAL.
	 */
	public static enum PatchType {
		NORMAL, INCOMPLETE_1_N, COMPLETE_1_N;
	}

	private final IfcaDatabase database;
	private final List<NewPpv> newPpvs;

	private final InstanceGraph leftGraph;
	private final InstanceGraph rightGraph;

	/**
	 * The single patch port of the left side; the right side can have several, one per
	 * PortInstance.
	 */
	private final InstanceNodePort leftRangierPort;
	private final Map<PortInstance, InstanceNodePort> rightRangierPorts;
	private final Map<InstancePpvEdge, ExistingPpv> existingPpvs;
	private final PatchType type;

	public SignalpathPatchData(IfcaDatabase db, List<NewPpv> newPpvs, InstanceGraph leftGraph, InstanceGraph rightGraph, InstanceNodePort leftRangierPort,
		Map<PortInstance, InstanceNodePort> rightRangierPorts, Map<InstancePpvEdge, ExistingPpv> existingPpvs, PatchType type) {
		this.database = db;
		this.newPpvs = newPpvs;
		this.leftGraph = leftGraph;
		this.rightGraph = rightGraph;
		this.leftRangierPort = leftRangierPort;
		this.rightRangierPorts = rightRangierPorts;
		this.existingPpvs = existingPpvs;
		this.type = type;
	}

	public IfcaDatabase getDatabase() {
		return database;
	}

	public Stream<NewPpv> streamNewPpvs() {
		return newPpvs.stream();
	}

	public InstanceGraph getGraph(boolean left) {
		return left ? leftGraph : rightGraph;
	}

	public Stream<ExistingPpv> streamExistingPpvs() {
		return Stream.concat(streamExistingPpvs(true), streamExistingPpvs(false));
	}

	/**
	 * Maps each edge of the chosen graph through existingPpvs; an edge with no entry yields a null
	 * element.
	 */
	public Stream<ExistingPpv> streamExistingPpvs(boolean left) {
		return getGraph(left).getEdges().stream().map(e -> getExistingPpv(e));
	}

	public ExistingPpv getExistingPpv(InstancePpvEdge edge) {
		return existingPpvs.get(edge);
	}

	public Stream<InstanceNodePort> streamPatchPorts(boolean left) {
		// The left side always yields one element, the left patch port; the right side yields the
		// map's values.
		return left ? Stream.of(leftRangierPort) : rightRangierPorts.values().stream();
	}

	public InstanceNodePort getLeftPatchPort() {
		return leftRangierPort;
	}

	public Optional<InstanceNodePort> getPatchPort(PortInstance port, boolean left) {
		// On the left, the port matches only if it equals the single left patch port's port;
		// otherwise the result is empty.
		return Optional.ofNullable(
			left ? leftRangierPort.getPort().equals(port) ? leftRangierPort : null : rightRangierPorts.get(port));
	}

	public Optional<NewPpv> getNewPpv(PortInstance leftPort, PortInstance rightPort) {
		// Linear search that matches the ordered pair, leftPort as port instance 1 and rightPort
		// as 2; the swapped pair does not match.
		return newPpvs.stream().filter(ppv -> ppv.getPpv().getPortInstance1().equals(leftPort)
			&& ppv.getPpv().getPortInstance2().equals(rightPort)).findAny();
	}

	public Optional<InstanceNodePort> getPatchPort(PortInstance port) {
		// The left side is tried first, so a port present on both sides resolves to the left patch
		// port.
		Optional<InstanceNodePort> p = getPatchPort(port, true);
		if (!p.isPresent()) {
			p = getPatchPort(port, false);
		}
		return p;
	}

	@Override
	public void close() {

	}

	@Override
	public List<String[]> createStructuredList() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public PatchType getType() {
		return type;
	}

	public boolean isOneToN() {
		// type must not be null, or equals throws a NullPointerException.
		return !type.equals(PatchType.NORMAL);
	}

}
