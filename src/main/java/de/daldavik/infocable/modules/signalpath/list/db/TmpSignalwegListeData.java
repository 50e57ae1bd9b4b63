/*
 * Immutable row of the signal path temp table: one cable edge of a signal path with its branch
 * number, its position in the branch, and its port, root instance and cable ids.
 */
package de.daldavik.infocable.modules.signalpath.list.db;

class TmpSignalwegListeData {

    private final long ppvId;
    private final long swgId;
    private final long poiId1;
    private final long poiId2;
    private final long ktiRoot1;
    private final long ktiRoot2;
    private final long cable;
    /**
     * 1-based position of the edge within its branch, as numbered by SignalpathListMethods.
     */
    private final int rFolge;
    /**
     * 1-based branch number within the signal path.
     */
    private final int zweig;

    /**
     * Parameter order differs from field order: rFolge and zweig come third and fourth, and both
     * port ids come before both root ids.
     */
    TmpSignalwegListeData(long ppvId, long swgId, int rFolge, int zweig, long poiId1, long poiId2, long ktiRoot1, long ktiRoot2, long cable) {
        this.ppvId = ppvId;
        this.swgId = swgId;
        this.rFolge = rFolge;
        this.zweig = zweig;
        this.poiId1 = poiId1;
        this.poiId2 = poiId2;
        this.ktiRoot1 = ktiRoot1;
        this.ktiRoot2 = ktiRoot2;
        this.cable = cable;
    }

    long getPpvId() {
        return ppvId;
    }

    long getSwgId() {
        return swgId;
    }

    int getrFolge() {
        return rFolge;
    }

    int getZweig() {
        return zweig;
    }

    long getPoiId1() {
        return poiId1;
    }

    long getPoiId2() {
        return poiId2;
    }

    long getKtiRoot1() {
        return ktiRoot1;
    }

    long getKtiRoot2() {
        return ktiRoot2;
    }

    long getCable() {
        return cable;
    }
}
