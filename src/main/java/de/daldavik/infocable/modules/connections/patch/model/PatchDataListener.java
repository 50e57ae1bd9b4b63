/*
 * Lists the callbacks that PatchData invokes through its fire methods; side arguments are the same
 * index, 0 or 1, used for its per-side data.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.List;

public interface PatchDataListener {
	
	void clearPortlist(int seite);

	void fillPortlist(int seite, List<PortInstance> poiList);

	void poiListChanged(int side);

	void setPatchData();

	void rackSelectionChanged(NetObject obj);
    
    void synchCompAuswahl();    

}
