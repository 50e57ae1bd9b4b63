package de.daldavik.infocable.modules.connections.connect.model.alpha;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;

/**
 * Hilfklasse um den Status eines Ports bei (un)maskierten Verkabelungen zu führen
 *
 *
 */
public class PpvStatus {

    private Ppv ppv; //Das abzuarbeitende PPV
    /**
     * Any value other than 0 is treated like 1 by getPoi1 and getPoi2.
     */
    private int side; //Die Seite = 0 -> Wir Beginnen mit P1, Seite = 1 -> wir beginnen mit P2 um ggf. korrespondierend den korrekten Port zu nehmen
    /**
     * Not set by either constructor, so it starts as null.
     */
    protected PoiStatus.Status status; //Der Staus, der beschreibt ob Fehler oder Abbruch vorliegen

    /**
     * Constriktor
     * @param ppv Das PPV mit dem gearbeitet werden soll
     * @param side Die Seite = 0 -> Wir Beginnen mit P1, Seite = 1 -> wir beginnen mit P2 um korrekten Port zu nehmen
     */
    public PpvStatus(Ppv ppv, int side) {
        this.ppv = ppv;
        this.side = side;
    }

    /**
     * Spezieller Copy Constructor um reinen PPV Status zu übernehmen
     * @param inState Das mitgegebene Inputobject
     */
    public PpvStatus(PpvStatus inState) {
        // Copies only PPV and side; the status is left null, so the copy starts without a result.
        this.ppv = inState.getPpv();
        this.side = inState.side;
    }

    public Ppv getPpv() {
        return ppv;
    }

    public void setPpv(Ppv ppv) {
        this.ppv = ppv;
    }

    public PortInstance getPoi1() {
        // With side 0 this returns port 1; with side 1 it returns port 2, so the caller always
        // gets its starting port first.
        return this.side == 0 ? ppv.getPortInstance1() : ppv.getPortInstance2();
    }

    public PortInstance getPoi2() {
        // Always the port opposite to getPoi1 for the same side.
        return this.side == 0 ? ppv.getPortInstance2() : ppv.getPortInstance1();
    }

    public PoiStatus.Status getStatus() {
        return status;
    }

    public void setStatus(PoiStatus.Status status) {
        this.status = status;
    }

}
