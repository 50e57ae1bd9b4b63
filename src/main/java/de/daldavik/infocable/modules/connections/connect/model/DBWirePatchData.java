/*
 * Holds the data written for connecting a single wire: one WireConnectPpv, its port naming action,
 * the signal path patch data and a list of splice boxes. It never has a patch cable, streams
 * exactly one Ppv, and builds each NewPpv from the cable and wire of its WireConnectPpv.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PortNameAction;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class DBWirePatchData implements DBSignalpathPatchData {

    private ConnectionPpv.WireConnectPpv ppv;
    private SignalpathPatchData signalPathData;
    private PortNameAction nameAction;
    /**
     * Stays null until setSpliceBoxes is called.
     */
    private List<SpliceBox> spliceBoxes;

    public DBWirePatchData(ConnectionPpv.WireConnectPpv ppv, PortNameAction nameAction) {
        this.ppv = ppv;
        this.nameAction = nameAction;
    }

    public ConnectionPpv.WireConnectPpv getPpv() {
        return ppv;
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

    public List<SpliceBox> getSpliceBoxes() {
        return spliceBoxes;
    }

    public void setSpliceBoxes(List<SpliceBox> spliceBoxes) {
        this.spliceBoxes = spliceBoxes;
    }

    
    @Override
    public Stream<Ppv> streamPpvs() {
        return Stream.of(ppv.getPpv());
    }

    @Override
    public NewPpv createNewPpv(Ppv ppv) {
        // The parameter shadows the field, so the wrapped WireConnectPpv is reached through
        // getPpv(); the given Ppv is combined with that entry's cable and wire.
        return new NewPpv(ppv, getPpv().getCable(), getPpv().getWire());
    }

    @Override
    public Optional<PatchCable> getPatchCable() {
        return Optional.empty();
    }
    
}
