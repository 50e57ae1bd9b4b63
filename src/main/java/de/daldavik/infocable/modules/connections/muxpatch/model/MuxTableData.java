/*
 * Holds one row of the mux table: a display label, a side, a state marker, a signal path with its
 * port, an optional virtual PPV of the host path, a link port and a replacement path. toString
 * returns the label when it is set and falls back to Object's default otherwise.
 */
package de.daldavik.infocable.modules.connections.muxpatch.model;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;

public class MuxTableData {
	// state
	public static final int MUXSTATE_NONE = 0;
	public static final int MUXSTATE_LINKED = 1;
	public static final int MUXSTATE_LINK = 2;
	public static final int MUXSTATE_UNLINK = 4;
	public static final int MUXSTATE_HOST = 8;
	public static final int MUXSTATE_DISABLED = 16;

	private int side = 0;
	private int state = MUXSTATE_NONE; // Markierung
	private String display = null;

	// Host-SWG
	private Ppv ppvV	= null;		// wenn vorhanden		

	// Patch-SWG
	private PortInstance poi = null;
	private PortInstance poiLink = null; //Link
	private SignalPath swg = null;
	private SignalPath swgNew = null;

	public MuxTableData(String display){
		this.display = display;
	}

	/**
	 * The label is taken from swg.getName(), so swg must not be null.
	 */
	public MuxTableData(int side, int state, SignalPath swg, PortInstance poi, Ppv ppv){
		this.side = side;
		this.state = state;
		this.swg = swg;
		this.poi = poi;
		this.ppvV = ppv;
		this.display = swg.getName();
	}

	/**
	 * Copies side and state, makes a new String of the label, and shares the references to swg,
	 * swgNew, poi and ppvV. poiLink is not copied and stays null in the copy.
	 */
	public MuxTableData(MuxTableData d){
		this.side = d.getSide(); 
		this.state = d.getState(); 
		if (d.getDisplay() != null){
			this.display = new String(d.getDisplay());
		}
		this.swg = d.getSwg(); 
		this.swgNew = d.getSwgNew(); 
		this.poi = d.getPoi(); 
		this.ppvV = d.getPpvV(); 
	}

	public int getState(){
		return state;
	}

	public int getSide(){
		return side;
	}

	public void setSide(int side){
		this.side = side;
	}

	public void setState(int state){
		this.state = state;
	}

	public String getDisplay(){
		return display;
	}

	public void setDisplay(String display){
		this.display = display;
	}

	public SignalPath getSwg(){
		return swg;
	}

	public void setSwg(SignalPath swg){
		this.swg = swg;
	}

	public PortInstance getPoi(){
		return poi;
	}

	public Ppv getPpvV(){
		return ppvV;
	}

	public void setPpvV(Ppv ppv){
		this.ppvV = ppv;
	}

	public SignalPath getSwgNew(){
		return swgNew;
	}

	public void setSwgNew(SignalPath swgNew){
		this.swgNew = swgNew;
	}

	/**
	 * @return the poiLink
	 */
	public PortInstance getPoiLink() {
		return poiLink;
	}

	/**
	 * @param poiLink the poiLink to set
	 */
	public void setPoiLink(PortInstance poiLink) {
		this.poiLink = poiLink;
	}

	@Override
	public String toString(){
		String name = super.toString();
		if (this.display != null){
			name = display;
		}
		return name;
	}
}
