/*
 * Holds a pair of cable edges and signal paths. Both input collections are copied into new lists
 * at construction, so later changes by the caller don't reach this object.
 */
package de.daldavik.infocable.modules.signalpath.blink.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Stream;

public class SignalpathElements {

	private final Collection<CableEdge<?>> edges;
	private final Collection<SignalPath> signalpaths;

	public SignalpathElements(Collection<? extends CableEdge<?>> edges, Collection<? extends SignalPath> signalpaths) {
		this.edges = new ArrayList<>(edges);
		this.signalpaths = new ArrayList<>(signalpaths);
	}

	/**
	 * Returns the internal list itself, so changes made through it show up in later calls and
	 * streams.
	 */
	public Collection<CableEdge<?>> getEdges() {
		return edges;
	}

	public Stream<CableEdge<?>> streamCableEdges() {
		return edges.stream();
	}

	public Collection<SignalPath> getSignalpaths() {
		return signalpaths;
	}

	public Stream<SignalPath> streamSignalpaths() {
		return signalpaths.stream();
	}
}
