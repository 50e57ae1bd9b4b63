/*
 * Keeps the per-port state for this module: the port instance, validity, drawing origin,
 * occupancy, signal paths, end ports, ring role and a render flag. It implements the PoiConnect
 * and RenderFlag contracts with plain fields and lazily created lists. The converting constructor
 * lets a PoiConnect from the patch module be carried over, and equality is decided by the port
 * instance.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.RenderFlag;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implementation of PoiConnect for KA.
 */
public class PoiKa implements PoiConnect, RenderFlag {
    private PortInstance poi = null;
    private boolean valid = false;
    private Point2D origin = null;
    private PoiOccupancy belegt = PoiOccupancy.FREE;
    private List<SignalPath> swgList = null;
    private List<EndPort> epList = null;
    private RinglVert ring = RinglVert.RLV_NO;
    private boolean render = true;
    
    /**
     * Generate instance.
     * 
     * @param poi port instance
     */
    public PoiKa( PortInstance poi ) {
        this.poi = poi;
    }
    
    /**
     * Conversion from PoiConnect.
     * 
     * @param pc source
     */
    public PoiKa(PoiConnect pc) {
        this.poi = pc.getPoi();
        this.valid = pc.isValid();
        this.origin = pc.getOrigin();
        this.belegt = pc.getBelegt();
        // Stores the list objects returned by pc's getters without copying them.
        this.swgList = pc.getSwgList();
        this.epList = pc.getEndPortList();
        // A converted entry starts with rendering off. Its ring role is taken only when the source
        // is itself a PoiKa, otherwise it stays RLV_NO.
        render = false;
        if(pc instanceof PoiKa) {
            this.ring = ((PoiKa)pc).getRing();
        }
    }

    @Override
    public PortInstance getPoi() {
        return poi;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setValid( boolean valid ) {
        this.valid = valid;
    }


    @Override
    public Point2D getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin( Point2D origin ) {
        this.origin = origin;
    }

    @Override
    public PoiOccupancy getBelegt() {
        return belegt;
    }

    @Override
    public void setBelegt( PoiOccupancy belegt ) {
        this.belegt = belegt;
    }

    @Override
    public List<SignalPath> getSwgList() {
        // Created on first access with capacity 2, so callers never get null and can add to the
        // returned list.
        if(swgList==null)
            swgList = new ArrayList<>(2);
        return swgList;
    }

    @Override
    public List<EndPort> getEndPortList() {
        if(epList==null)
            epList = new ArrayList<>(2);
        return epList;
    }

    @Override
    public List<EndPort> getEndPortList(SignalPath swg) {
        // Returns a new list of the end ports whose signal path equals swg, so edits to it leave
        // the stored list unchanged. swg must not be null.
        return getEndPortList().stream().filter((ep) -> swg.equals(ep.getSignalPath())).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public void setDoRender( boolean render ) {
        this.render = render;
    }

    @Override
    public boolean doRender() {
        return render;
    }

    /**
     * 
     * @return ring/vert-related
     */
    public RinglVert getRing() {
        return ring;
    }

    /**
     * 
     * @param ring ring/vert-related
     */
    public void setRing( RinglVert ring ) {
        this.ring = ring;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean b = super.equals(obj);
        // When the objects are not identical, two PoiKa still count as equal if their port
        // instances are equal, which needs getPoi() to be non-null.
        if(!b && obj instanceof PoiKa)
            b = getPoi().equals(((PoiKa)obj).getPoi());
        return b;
    }
    
}
