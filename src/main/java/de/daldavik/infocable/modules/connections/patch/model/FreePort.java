package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

/**
 * Leistet nichts weiter, als einen gefundenen Port eines Kabels (dem nicht
 * zugeordneten Ende) zurückzugeben. Dieser kann von der Applikation in die
 * kti_ch_arc-Tabelle eingehängt werden.
 *
 */
public class FreePort {
	/**
	 * Cable port at the end that has not been assigned yet.
	 */
	private PortInstance cablePoi;
	private Instance cable;

	public FreePort(PortInstance cablePoi, Instance cable) {
		this.cablePoi = cablePoi;
		this.cable = cable;
	}

	public PortInstance getCablePoi() {
		return cablePoi;
	}

	public Instance getCable() {
		return cable;
	}

	@Override
	public boolean equals(Object obj) {
		boolean bRet = super.equals(obj);
		if (!bRet) {
			if (obj instanceof FreePort) {
				FreePort other = (FreePort) obj;
				// Two free ports are equal when their cable ports match, whatever the cable. This
				// throws if the other object's cable port is null.
				bRet = other.getCablePoi().equals(getCablePoi());
			}
		}
		return bRet;
	}
}
