/*
 * Collects the data written for one patch cable: the cable, the CableConnectPpv entries added for
 * it in insertion order, the signal path patch data and a port naming action. streamPpvs yields
 * the Ppv of each entry in that order, and createNewPpv ties a given Ppv to the cable's instance.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PortNameAction;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class DBCablePatchData implements DBSignalpathPatchData {

    private PatchCable cable;
    private List<ConnectionPpv.CableConnectPpv> connectPpvs;
    private SignalpathPatchData signalPathData;
    private PortNameAction nameAction;

    public DBCablePatchData(PatchCable cable) {
        this.cable = cable;
        this.connectPpvs = new LinkedList<>();
    }

    public PatchCable getCable() {
        return cable;
    }

    @Override
    public Optional<PatchCable> getPatchCable() {
        // Uses ofNullable, so a null cable gives an empty Optional rather than an exception.
        return Optional.ofNullable(getCable());
    }

    public List<ConnectionPpv.CableConnectPpv> getConnectPpvs() {
        return connectPpvs;
    }

    public void addCableConnectPpv(ConnectionPpv.CableConnectPpv ppv) {
        connectPpvs.add(ppv);
    }

    @Override
    public SignalpathPatchData getSignalpathPatchData() {
        return signalPathData;
    }

    @Override
    public void setSignalpathPatchData(SignalpathPatchData signalPathData) {
        this.signalPathData = signalPathData;
    }

    public PortNameAction getNameAction() {
        return nameAction;
    }

    public void setNameAction(PortNameAction nameAction) {
        this.nameAction = nameAction;
    }

    @Override
    public Stream<Ppv> streamPpvs() {
        return getConnectPpvs().stream().map(p -> p.getPpv());
    }

    @Override
    public NewPpv createNewPpv(Ppv ppv) {
        // Reads cable.getInstance(), so unlike getPatchCable this needs a non-null cable.
        return new NewPpv(ppv, cable.getInstance());
    }
}
