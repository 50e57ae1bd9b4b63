/*
 * Extends PatchData with host-side state for a mux patch: the selected host port and root instance
 * for each side, and the host signal path. It also keeps a list of listeners that are told when
 * the host ports change or when execution is requested. Sides are array positions 0 and 1, and any
 * other value throws ArrayIndexOutOfBoundsException.
 */
package de.daldavik.infocable.modules.connections.muxpatch.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

public class MuxPatchData extends PatchData{
	// selektierte Ports je Seite des Hostsignalwegs
	private PortInstance[] hostPois = new PortInstance[2];
	private Instance[] hostRootKtis = new Instance[2];
	private SignalPath swgHost;
	private Optional<Collection<MuxPatchDataListener>> muxpatchListener = Optional.empty();

	public MuxPatchData(Component parent) {
		super(parent);
	}

	public PortInstance getHostPoi(int seite){
		return hostPois[seite];
	}

	public void setHostPoi(int seite, PortInstance poi){
		hostPois[seite] = poi;
	}

	public Instance getHostRootKti(int seite){
		return hostRootKtis[seite];
	}

	public void setHostRootKti(int seite, Instance kti){
		hostRootKtis[seite] = kti;
	}

	public SignalPath getSwgHost() {
		return swgHost;
	}

	public void setSwgHost(SignalPath swgHost) {
		this.swgHost = swgHost;
	}

	/**
	 * The listener list is created on the first registration. A listener already in the list,
	 * judged by equals, is not added again.
	 */
	public void addMuxPatchDataListener( MuxPatchDataListener l ) {
		if (!muxpatchListener.isPresent()) {
			muxpatchListener = Optional.of( new ArrayList<MuxPatchDataListener>( 2 ) );
		}
		muxpatchListener.ifPresent(ll -> {
			if (!ll.contains( l)) {
				ll.add( l );
			}
		});
	}

	public void removeMuxPatchDataListener( MuxPatchDataListener l ) {
		muxpatchListener.ifPresent(ll -> {
			ll.remove( l );
		});
	}

	public void fireHostPortsChanged( boolean useHost ) {
		muxpatchListener.ifPresent(ll -> {
			// Notification iterates over a copy of the list, so a listener can add or remove
			// listeners during the callback without a ConcurrentModificationException.
			MuxPatchDataListener[] lll = ll.toArray( new MuxPatchDataListener[ll.size()] );
			for (MuxPatchDataListener l : lll) {
				l.hostPortsChanged( useHost );
			}
		});
	}

	public void fireDoExecute() {
		muxpatchListener.ifPresent(ll -> {
			MuxPatchDataListener[] lll = ll.toArray( new MuxPatchDataListener[ll.size()] );
			for (MuxPatchDataListener l : lll) {
				l.doExecute();
			}
		});
	}
}
