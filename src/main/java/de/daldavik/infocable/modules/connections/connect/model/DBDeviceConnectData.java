/*
 * Wraps a DBCablePatchData for a device connection and adds two Tkn endpoints, an optional path
 * way, a poiDistance value and a WLAN flag. Patch cable, signal path data and the Ppv stream all
 * go straight to the wrapped object, so setting signal path data here changes it there too. All
 * fields are final and set once in the constructor.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Connection data to be written to the db
 */
public class DBDeviceConnectData implements DBSignalpathPatchData {

    private final DBCablePatchData patchData;
    private final Tkn tnk1, tkn2;
    private final boolean isWlanConnection;
    private final Optional<PathWay> pathWay;
    private final double poiDistance;

    public DBDeviceConnectData(DBCablePatchData patchData, Tkn tnk1, Tkn tkn2, Optional<PathWay> optionalPathWay, double poiDistance, boolean isWlanConnection) {
        this.patchData = patchData;
        this.tnk1 = tnk1;
        this.tkn2 = tkn2;
        this.pathWay = optionalPathWay;
        this.poiDistance = poiDistance;
        this.isWlanConnection = isWlanConnection;
    }

    public DBCablePatchData getPatchData() {
        return patchData;
    }

    @Override
    public Optional<PatchCable> getPatchCable() {
        return patchData.getPatchCable();
    }

    public Tkn getTnk1() {
        return tnk1;
    }

    public Tkn getTkn2() {
        return tkn2;
    }

    public Optional<PathWay> getPathWay() {
        return pathWay;
    }

    public double getPoiDistance() {
        return poiDistance;
    }



    @Override
    public SignalpathPatchData getSignalpathPatchData() {
        return patchData.getSignalpathPatchData();
    }

    @Override
    public void setSignalpathPatchData(SignalpathPatchData data) {
        patchData.setSignalpathPatchData(data);
    }

    @Override
    public Stream<Ppv> streamPpvs() {
        return patchData.streamPpvs();
    }

    @Override
    public NewPpv createNewPpv(Ppv ppv) {
        // For a WLAN connection the given Ppv itself is marked PpvType.WLAN before delegating, so
        // the caller's object changes; otherwise its type is left as it was.
        if(isWlanConnection()) {
            ppv.setPpvType(PpvType.WLAN);
        }
        return patchData.createNewPpv(ppv);
    }
    
    public boolean isWlanConnection() {
        return isWlanConnection;
    }
}
