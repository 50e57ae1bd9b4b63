/*
 * Pairs a PortInstance with the Ppv leading on to another port instance and an equivalence class
 * number; a new entry has no Ppv and class 0 until the setters fill them.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;

public class PoiPpv {

    private PortInstance poi;
    private Ppv ppv;  // PPV zu weiterer PortInstance
    private int equiClass; // equivalence class: Cluster = group of Weiselektor connected poi's && ppv

    public PoiPpv(PortInstance poi) {
        this.ppv = null;
        this.poi = poi;
        this.equiClass = 0;
    }

    public PortInstance getPoi() {
        return poi;
    }

    public Ppv getPpv() {
        return ppv;
    }

    public void setPpv(Ppv ppv) {
        this.ppv = ppv;
    }

    public int getEquiClass() {
        return equiClass;
    }

    public void setEquiClass(int equiClass) {
        this.equiClass = equiClass;
    }
}
