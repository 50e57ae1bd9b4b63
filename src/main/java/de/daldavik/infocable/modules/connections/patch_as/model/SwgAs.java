/*
 * A SignalPath subtype that adds working state to the inherited id and name: a port instance, a
 * Ppv, an end port, a second id and name, a string, an action flag and a second SignalPath. Every
 * added field is set only through its setter.
 */
package de.daldavik.infocable.modules.connections.patch_as.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.model.SwgAction;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;

public class SwgAs extends SignalPath {

    /**
     * As a primitive field this is false until setUnbedingt is called.
     */
    boolean unbedingt;
    PortInstance poi = null;
    Ppv ppv = null;
    EndPort ep = null;
    /**
     * Stays 0 until setSwg_id_neu is called.
     */
    long swg_id_neu = 0;
    String swg_name;
    String poi_nameH;
    /**
     * Starts as SWG_DoNothing, so a new instance carries no action until setSwg_action assigns
     * one.
     */
    SwgAction swg_action = SwgAction.SWG_DoNothing;
    SignalPath swg_new = null; 

    public SwgAs(long id, String name) {
        super(id, name);
    }

    public SwgAs(SignalPath signalPath) {
        // Only the id and name of the given path are passed on; every added field keeps its
        // declared default.
        super(signalPath.getId(), signalPath.getName());
    }

    public boolean isUnbedingt() {
        return unbedingt;
    }

    public void setUnbedingt(boolean unbedingt) {
        this.unbedingt = unbedingt;
    }

    public Ppv getPpv() {
        return ppv;
    }

    public void setPpv(Ppv ppv) {
        this.ppv = ppv;
    }

    public PortInstance getPoi() {
        return poi;
    }

    public void setPoi(PortInstance poi) {
        this.poi = poi;
    }

    public EndPort getEndPort() {
        return ep;
    }

    public void setEndPort(EndPort ep) {
        this.ep = ep;
    }

    public long getSwg_id_neu() {
        return swg_id_neu;
    }

    public void setSwg_id_neu(long swg_id_neu) {
        this.swg_id_neu = swg_id_neu;
    }

    public String getSwg_name() {
        return swg_name;
    }

    public void setSwg_name(String swg_name) {
        this.swg_name = swg_name;
    }

    public String getPoi_nameH() {
        return poi_nameH;
    }

    public void setPoi_nameH(String poiNameH) {
        poi_nameH = poiNameH;
    }

    public SwgAction getSwg_action() {
        return swg_action;
    }

    public void setSwg_action(SwgAction swg_action) {
        this.swg_action = swg_action;
    }

    public SignalPath getSwgNew() {
        return swg_new;
    }

    public void setSwgNew(SignalPath swg_new) {
        this.swg_new = swg_new;
    }
}
