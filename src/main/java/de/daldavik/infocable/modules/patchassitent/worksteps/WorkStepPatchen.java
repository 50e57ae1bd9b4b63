/*
 * Describes patching one port: the port, the patch cable, the signal paths running through it, and
 * the counterpart port, component and rack at the cable's other end. Each name getter returns an
 * empty string when its reference is null or, for signal paths, when the collection is null or
 * empty. equals compares the port, cable and counterpart references but not the signal paths.
 * hashCode reads only the port's name. LocationComparator sorts these steps by their port node.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

public class WorkStepPatchen extends WorkStep {

	private PortInstance port;
	private Instance patchcable;
	private Collection<SignalPath> signalpaths;
	private PortInstance counterPartPort;
	private Instance counterPartComponent;
	private Instance counterPartRack;

	public String getPortName() {
		String name = "";
		if (Objects.nonNull(this.port)) {
			name = this.port.getName();
		}
		return name;
	}

	public PortInstance getPort() {
		return port;
	}

	public void setPort(PortInstance port) {
		this.port = port;
	}

	public String getPatchcableName() {
		String name = "";
		if (Objects.nonNull(this.patchcable)) {
			name = this.patchcable.getName();
		}
		return name;
	}

	public Instance getPatchcable() {
		return patchcable;
	}

	public void setPatchcable(Instance patchcableName) {
		this.patchcable = patchcableName;
	}

	/**
	 * Takes the first element in the collection's iteration order, so the name depends on the
	 * order the given collection keeps.
	 */
	public String getFirstSignalPathName() {
		String name = "";
		if (Objects.nonNull(this.signalpaths) && !this.signalpaths.isEmpty()) {
			name = this.signalpaths.stream().findFirst().get().getName();
		}
		return name;
	}
	
	/**
	 * Names are joined with a comma and no space, so paths named A and B give "A,B".
	 */
	public String getAllSignalPathNames() {
		String name = "";
		if (Objects.nonNull(this.signalpaths) && !this.signalpaths.isEmpty()) {
			name = this.signalpaths.stream().map(swg -> swg.getName()).collect(Collectors.joining(","));
		}
		return name;
	}

	/**
	 * Returns null when there are no signal paths, so callers must check for null.
	 */
	public SignalPath getFirstSignalPath() {
		SignalPath signalpath = null;
		if (Objects.nonNull(this.signalpaths) && !this.signalpaths.isEmpty()) {
			signalpath = this.signalpaths.stream().findFirst().get();
		}
		return signalpath;
	}

	public Collection<SignalPath> getSignalpaths() {
		return signalpaths;
	}

	public void setSignalpaths(Collection<SignalPath> signalpaths) {
		this.signalpaths = signalpaths;
	}

	public String getCounterPartPortName() {
		String name = "";
		if (Objects.nonNull(this.counterPartPort)) {
			name = this.counterPartPort.getName();
		}
		return name;
	}

	public PortInstance getCounterPartPort() {
		return counterPartPort;
	}

	public void setCounterPartPort(PortInstance counterPartPort) {
		this.counterPartPort = counterPartPort;
	}

	public String getNameOfCounterPartComponent() {
		String name = "";
		if (Objects.nonNull(this.counterPartComponent)) {
			name = this.counterPartComponent.getName();
		}
		return name;
	}

	public Instance getCounterPartComponent() {
		return counterPartComponent;
	}

	public void setCounterPartComponent(Instance counterPartComponent) {
		this.counterPartComponent = counterPartComponent;
	}

	public String getNameOfCounterPartRack() {
		String name = "";
		if (Objects.nonNull(this.counterPartRack)) {
			name = this.counterPartRack.getName();
		}
		return name;
	}

	public Instance getCounterPartRack() {
		return counterPartRack;
	}

	public void setCounterPartRack(Instance counterPartRoot) {
		this.counterPartRack = counterPartRoot;
	}

	/**
	 * Only the port's name feeds the hash, and a null port gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((port == null) ? 0 : port.getName().hashCode());
		return result;
	}

	/**
	 * Two steps with the same port, cable and counterparts are equal even when their signal paths
	 * differ. A null field matches only another null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WorkStepPatchen other = (WorkStepPatchen) obj;
		if (Objects.isNull(port)) {
			if (Objects.nonNull(other.port))
				return false;
		} else if (!port.equals(other.port))
			return false;
		if (Objects.isNull(patchcable)) {
			if (Objects.nonNull(other.patchcable))
				return false;
		} else if (!patchcable.equals(other.patchcable))
			return false;

		if (Objects.isNull(counterPartPort)) {
			if (Objects.nonNull(other.counterPartPort))
				return false;
		} else if (!counterPartPort.equals(other.counterPartPort))
			return false;

		if (Objects.isNull(counterPartComponent)) {
			if (Objects.nonNull(other.counterPartComponent))
				return false;
		} else if (!counterPartComponent.equals(other.counterPartComponent))
			return false;

		if (Objects.isNull(counterPartRack)) {
			if (Objects.nonNull(other.counterPartRack))
				return false;
		} else if (!counterPartRack.equals(other.counterPartRack))
			return false;

		return true;
	}

}
