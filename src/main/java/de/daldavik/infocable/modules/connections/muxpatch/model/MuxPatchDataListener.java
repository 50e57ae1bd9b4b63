/*
 * Callbacks MuxPatchData raises on host-port changes and execution requests.
 */
package de.daldavik.infocable.modules.connections.muxpatch.model;

public interface MuxPatchDataListener {
    public void hostPortsChanged(boolean useHost);
    public void doExecute();
}
