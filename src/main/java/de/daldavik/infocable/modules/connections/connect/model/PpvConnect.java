package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;

public class PpvConnect extends AbstractNetObject {
    private final Ppv ppv;
    private final PoiConnect poiConnect1, poiConnect2;

    /**
     * Diese Klasse verbindet Poi und Ppv. Damit kann an die SignalPath besser gearbeitet werden, nachdem ein SWG in 2 geteilt wurde.
     *
     * @param ppv : Ausgangspunkt
     * @param pc1 : Poi als Path-Beginn
     * @param pc2 : Poi als Path-End.
     */
    public PpvConnect(Ppv ppv, PoiConnect pc1, PoiConnect pc2) {
        super();
        this.ppv = ppv;
        this.poiConnect1 = pc1;
        this.poiConnect2 = pc2;
    }

    @Override
    public long getId() {
        // Id and name are taken from the wrapped Ppv, so two PpvConnect objects around the same
        // Ppv report the same id; a null ppv fails here, not in the constructor.
        return ppv.getId();
    }

    @Override
    public String getName() {
        return ppv.getName();
    }

    public Ppv getPpv() {
        return ppv;
    }

    public PoiConnect getPoiConnect1() {
        return poiConnect1;
    }

    public PoiConnect getPoiConnect2() {
        return poiConnect2;
    }

    /**
     * Only index 0 selects the path start; every other value, including negative ones, returns the
     * path end.
     */
    public PoiConnect getPoiConnect(int index) {
        if (index == 0)
            return poiConnect1;
        else
            return poiConnect2;
    }


}
