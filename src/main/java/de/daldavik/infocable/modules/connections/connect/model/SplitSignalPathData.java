/*
 * Carries the inputs for splitting a signal path: the SWG type, signalBleibt, the old SWG id, the
 * new SignalPath and, for sides 0 and 1, a POI id and a PoiPpv list. All values are set once in
 * the constructor and only read afterwards.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.connect.SignalPath;

import java.util.List;

/**
 * Diese Klasse hält verschiedene Daten über das Swg zusammen, um das Splitten bewerkstelligen zu können.
 */

public class SplitSignalPathData {
    private SwgSwgType swgType;
    private int signalBleibt;
    private long swgIdOld;
    private SignalPath spNew;
    private long[] poiIds = new long[2];
    private List<PoiPpv> ppvList[] = new List[2];

    public SplitSignalPathData(SwgSwgType swgType, int signalBleibt, long swgIdOld, SignalPath spNew, long[] poiIds, List<PoiPpv>[] ppvList) {
        this.swgType = swgType;
        this.signalBleibt = signalBleibt;
        this.swgIdOld = swgIdOld;
        this.spNew = spNew;
        // The arrays are stored as passed, not copied, so later changes by the caller show through
        // getPoiIds and getPpvList.
        this.poiIds = poiIds;
        this.ppvList = ppvList;
    }

    public SwgSwgType getSwgType() {
        return swgType;
    }

    public int getSignalBleibt() {
        return signalBleibt;
    }

    public long getSwgIdOld() {
        return swgIdOld;
    }

    public SignalPath getSpNew() {
        return spNew;
    }

    public long getPoiId(int side) {
        return poiIds[side];
    }

    public long[] getPoiIds() {
        return poiIds;
    }

    public List<PoiPpv> getPpvList(int side) {
        return ppvList[side];
    }
}
