package de.daldavik.infocable.modules.connections.connect.model.alpha;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Hilfklasse um den Status eines Ports bei (un)maskierten Verkabelungen zu führen
 *
 *
 */
public class PoiStatus {

    /**
     * Possible outcomes of processing a port or PPV; PpvStatus uses the same type.
     */
    public enum Status {
        DO_CONTINUE, END, ERROR,
        NOTHING, SUCCESS, SUCCESS_SUB
    }

    /**
     * Created on the first getSwgList call unless set from outside.
     */
    protected List<NetObject> swgList; //Liste der am POI angeschlossenen Signalpfade
    protected Status status; //Der Staus, der beschreibt ob Fehler oder Abbruch vorliegen
    protected PortInstance poi; //Der POI auf den sich die Daten beziehen

    /**
     * poi must not be null: getPoiId, getName and getLocation call it without a check.
     */
    public PoiStatus(PortInstance poi) {
        this.poi = poi;
    }

    public List<NetObject> getSwgList() {
        // Lazy creation means callers always get a list and can add to it directly, even on a
        // fresh object.
        if (swgList == null) {
            swgList = new ArrayList<>();
        }
        return swgList;
    }

    /**
     * Replaces the list reference; null is allowed and is replaced by an empty list on the next
     * get.
     */
    public void setSwgList(List<NetObject> swgList) {
        this.swgList = swgList;
    }

    /**
     * Null until setPoiStatus has been called; no default status is set.
     */
    public Status getPoiStatus() {
        return status;
    }

    public void setPoiStatus(Status status) {
        this.status = status;
    }

    public PortInstance getPoi() {
        return poi;
    }

    public long getPoiId() {
        return poi.getId();
    }

    public String getName() {
        return poi.getName();
    }

    public Location getLocation() {
        return poi.getLocation();
    }

}
