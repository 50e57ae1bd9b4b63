/*
 * Common contract for data written when patching a signal path: get and set its
 * SignalpathPatchData, an optional patch cable, the Ppvs to store, and a factory that turns a Ppv
 * into a NewPpv.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.util.Optional;
import java.util.stream.Stream;

public interface DBSignalpathPatchData {

    public SignalpathPatchData getSignalpathPatchData();
    public Optional<PatchCable> getPatchCable();
    public void setSignalpathPatchData(SignalpathPatchData signalPathData);
    public Stream<Ppv> streamPpvs();
    public NewPpv createNewPpv(Ppv ppv);
    
}
