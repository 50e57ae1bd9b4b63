/*
 * Describes one position of a naming algorithm. Its id, place, running number, kind and width are
 * fixed at construction, while its counter, list of values and zone type are set later.
 * createEndingNumberToken joins the first value with a number chosen by the place.
 */
package de.daldavik.infocable.model.naming;

import de.daldavik.infocable.model.infrastructure.zone.ZoneType;

import java.util.List;

public class AlgoPosition {
    
    private final long posId;
    private final int posStelle;
    private final int posLaufnr; 
    private final PosArt posArt;
    private final int posBreite;
    private AlgoPosCounter posCounter;
    private List<String> values;
    private ZoneType zoneType;
    
    public AlgoPosition(long posId, int posStelle, int posLaufnr, PosArt posArt, int posBreite) {
        this.posId = posId;
        this.posStelle = posStelle;
        this.posLaufnr = posLaufnr;
        this.posArt = posArt;
        this.posBreite = posBreite;
    }

    public void setPosCounter(AlgoPosCounter posCounter) {
        this.posCounter = posCounter;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public void setZoneType(ZoneType zoneType) {
        this.zoneType = zoneType;
    }
    
    public long getPosId() {
        return posId;
    }

    public int getPosStelle() {
        return posStelle;
    }

    public int getPosLaufnr() {
        return posLaufnr;
    }

    public PosArt getPosArt() {
        return posArt;
    }

    public int getPosBreite() {
        return posBreite;
    }

    public AlgoPosCounter getPosCounter() {
        return posCounter;
    }

    public List<String> getValues() {
        return values;
    }

    public ZoneType getZoneType() {        
        return zoneType;
    }
    
    /**
     * Reads numbers at posStelle - 1, so places are counted from 1, and builds a format such as
     * "%s%03d" from the width. For width 3, values ["K"], numbers {7, 42} and posStelle 2, it
     * returns "K042". A longer number is not cut to the width. values must hold at least one
     * entry.
     */
    public String createEndingNumberToken(long[] numbers) {
        final long endingNumber = numbers[getPosStelle() - 1];
        final String format = String.format("%%s%%0%dd", getPosBreite());
        return String.format(format, getValues().get(0), endingNumber);
    }
}
