/*
 * Wraps a SignalPath in a net object with the same id and name, whose name can then differ from
 * the path's; resetName copies the path's current name back.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.AbstractNetObject;

public class RenameableSignalpath extends AbstractNetObject {

	private final SignalPath signalpath;

	public RenameableSignalpath(SignalPath signalpath) {
		super(signalpath.getId(), signalpath.getName());
		this.signalpath = signalpath;
	}

	public SignalPath getSignalPath() {
		return signalpath;
	}

	public void resetName() {
		setName(signalpath.getName());
	}

}
