/*
 * Gives empty implementations of every PatchDataListener callback, so a subclass overrides only
 * the events it needs; being abstract, the class cannot be instantiated directly.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.List;

public abstract class PatchDataAdapter implements PatchDataListener {
	
	public void clearPortlist(int seite) {
	}

	public void fillPortlist(int seite, List<PortInstance> poiList) {
	}

	public void poiListChanged(int side) {
	}

	public void setPatchData() {
	}

	public void rackSelectionChanged(NetObject obj) {
	}
    
    public void synchCompAuswahl() {
    }    
}
