/*
 * Directed edge between two node ports through a CablePPV; the nodes at either end are the parents
 * of the ports. invert swaps the ports, which turns the edge around. Equality and hash rest on the
 * CablePPV plus the set of signal paths from streamSignalPaths. That set is empty in this class,
 * so two CableEdges with equal CablePPVs are equal whatever their ports.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Wire;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressWarnings("unchecked")
public class CableEdge<T extends NodeInstance> {

    private CablePPV cable;
    private NodeInstancePort<T> poiIn;
    private NodeInstancePort<T> poiOut;

    public CableEdge(CablePPV cable, NodeInstancePort<T> poiIn, NodeInstancePort<T> poiOut) {
        this.cable = cable;
        this.poiIn = poiIn;
        this.poiOut = poiOut;
    }

    public NodeInstancePort<T> getPoiIn() {
        return poiIn;
    }

    public NodeInstancePort<T> getPoiOut() {
        return poiOut;
    }

    public Cable getCable() {
        return cable.getCable();
    }

    public CablePPV getCablePPV() {
        return cable;
    }

    /**
     * Source node; it follows poiIn, so it changes after invert.
     */
    public T getNodeIn() {
        return getPoiIn().getParent();
    }

    public T getNodeOut() {
        return getPoiOut().getParent();
    }

    public double getLength() {
        return this.cable.getLength();
    }

    public Optional<Wire> getLti() {
        return cable.getWire();
    }

    public Stream<SignalPath> streamSignalPaths() {
        return Stream.empty();
    }

    @Override
    public int hashCode() {
        return this.getCablePPV().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = getClass() == obj.getClass();
        CableEdge<?> other = (CableEdge<?>) obj;
        if (eq) {
            eq = this.getCablePPV().equals(other.getCablePPV());
        }
        if (eq) {
            Collection<SignalPath> sps = this.streamSignalPaths().collect(Collectors.toSet());
            Collection<SignalPath> otherSps = other.streamSignalPaths().collect(Collectors.toSet());
            // The sets are compared by size and containment, so order and duplicates in the
            // streams do not matter.
            eq = sps.size() == otherSps.size() && sps.containsAll(otherSps);
        }
        return eq;
    }

    /**
     * Swapping changes getNodeIn and getNodeOut, and with them whether AbstractNode counts the
     * edge as in or out, since that is computed per call; hash and equality stay the same.
     */
    public void invert() {
        NodeInstancePort<T> swap = this.poiIn;
        this.poiIn = this.poiOut;
        this.poiOut = swap;
    }

}
