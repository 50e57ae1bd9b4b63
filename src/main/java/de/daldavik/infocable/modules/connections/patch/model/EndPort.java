package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

/**
 * Kapselt den am Ende einer freien Leiter gefundenen Port. Dieser Port wird
 * einem Port einer Spleisswanne oder eines Kabelendes (KTI_CH_ARC) zugeordnet.
 *
 */
public class EndPort {
	/**
	 * Signal path along which this end port was found.
	 */
	SignalPath swg;
	PortInstance poi;
	Instance root;

	/**
	 * Holds the end port found at the end of a free conductor, together with its signal path and
	 * root instance.
	 */
	public EndPort(SignalPath swg, PortInstance poi, Instance root) {
		this.swg = swg;
		this.poi = poi;
		this.root = root;
	}

	public SignalPath getSignalPath() {
		return swg;
	}

	public PortInstance getPortInstance() {
		return poi;
	}

	public Instance getRoot() {
		return root;
	}
}
