/*
 * Minimal PoiConnect for mux patching. It wraps a port and carries a second port poiH, a PPV, a
 * validity flag and an origin point. Occupancy is always reported as FREE and setBelegt ignores
 * its argument. All three list accessors return null rather than empty lists, so callers must not
 * iterate their results.
 */
package de.daldavik.infocable.modules.connections.muxpatch.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;

import java.awt.geom.Point2D;
import java.util.List;

public class PoiMux implements PoiConnect {
	private PortInstance poi = null;
	/**
	 * Starts as valid until setValid changes it.
	 */
	private boolean valid = true;
	private PortInstance poiH = null;
	private Ppv ppv = null;
	
	private Point2D origin = null;

	public PoiMux(PortInstance poi){
		this.poi = poi;
	}
	
    @Override
    public PortInstance getPoi() {
        return poi;
    }
    
    @Override
    public boolean isValid(){
    	return valid;
    }
    
    @Override
    public void setValid(boolean valid){
    	this.valid = valid;
    }

    @Override
    public Point2D getOrigin(){
    	return origin;
    }
    
    @Override
    public void setOrigin(Point2D origin){
    	this.origin = origin;
    }

    @Override
    public PoiOccupancy getBelegt(){
    	return PoiOccupancy.FREE;
    }
    
    @Override
    public void setBelegt(PoiOccupancy belegt){
    }
    
    public PortInstance getPoiH(){
    	return poiH;
    }

	@Override
	public List<SignalPath> getSwgList() {
		return null;
	}

	@Override
	public List<EndPort> getEndPortList() {
		return null;
	}

	@Override
	public List<EndPort> getEndPortList(SignalPath swg) {
		return null;
	}

	public void setPoiH(PortInstance poiH) {
		this.poiH = poiH;
    }

	public Ppv getPpv() {
		return ppv;
	}

	public void setPpv(Ppv ppv) {
		this.ppv = ppv;
	}
}
