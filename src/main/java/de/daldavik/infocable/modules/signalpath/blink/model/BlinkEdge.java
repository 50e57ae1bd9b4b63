/*
 * Cable edge between two BlinkNode ports that also collects the signal paths running over it.
 * SignalpathBlinkMethods creates one per Ppv and calls addSignalPath for each path that uses it.
 */
package de.daldavik.infocable.modules.signalpath.blink.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

public class BlinkEdge extends CableEdge<BlinkNode> {

	/**
	 * Insertion ordered with no repeats, so a path added twice is kept once and is streamed in
	 * first-added order.
	 */
	private final Collection<SignalPath> signalpaths = new LinkedHashSet<>(2);

	public BlinkEdge(CablePPV cable, NodeInstancePort<BlinkNode> poiIn, NodeInstancePort<BlinkNode> poiOut) {
		super(cable, poiIn, poiOut);
	}

	@Override
	public Stream<SignalPath> streamSignalPaths() {
		return signalpaths.stream();
	}

	public void addSignalPath(SignalPath swg) {
		signalpaths.add(swg);
	}

}
