/*
 * Pairs one patch port with the table rows listed for it. It keeps the given list by reference and
 * exposes it only as a stream, so rows cannot be added or removed through this class.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui.model;

import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceNodePort;

import java.util.List;
import java.util.stream.Stream;

public class PatchPortTableSignalpaths {

    private InstanceNodePort patchPort;
    private List<TableSignalpath> signalpaths;

    public PatchPortTableSignalpaths(InstanceNodePort patchPort, List<TableSignalpath> signalpaths) {
        this.patchPort = patchPort;
        this.signalpaths = signalpaths;
    }

    public InstanceNodePort getPatchPort() {
        return patchPort;
    }

    public Stream<TableSignalpath> streamTableSignalpaths() {
        return signalpaths.stream();
    }

}
