package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PoiPatch implements EnableFlag, RenderFlag, PoiConnect {
	
	/** Referenz auf KKP*/
	private PortInstance poi = null;
	/** Bool, ob der Port gültig ist (wenn bereits evtl. eine Schaltung auf dem Port existiert*/
	private boolean valid = false;
	/** Bool, ob der Port enabled ist */
	private boolean enabled = true;
	/** Ursprung des Nähkästchenfeldes in den Pixel-Koordinaten des KtiPanels */
	private Point2D origin = null;
	/** Belegungszustand des Ports */
	private PoiOccupancy belegt = PoiOccupancy.FREE;
	/** List aller Schaltungen auf dem POI */
	private List<SignalPath> swgList = null;
	/** List aller EndPorts auf den POI */
	private List<EndPort> epList = null;
	/* Bool, ob der Port gezeichnet oder ausgeblendet werden soll */
	private boolean render = true;

	public PoiPatch (PortInstance poi) {
		this.poi = poi;
	}
	
	/**
	 * Copy constructor: lists are shared with pc, not copied, and the copy starts with rendering
	 * off. The enabled flag is taken only from another PoiPatch, otherwise it stays true.
	 */
	public PoiPatch (PoiConnect pc) {
		this.poi = pc.getPoi();
		this.valid = pc.isValid();
		this.origin = pc.getOrigin();
		this.belegt = pc.getBelegt();
		this.swgList = pc.getSwgList();
		this.epList = pc.getEndPortList();
		this.render = false;
		if (pc instanceof PoiPatch) {
			this.enabled = ((PoiPatch)pc).isEnabled();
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
	public void setValid(boolean valid) {
		this.valid = valid;
	}	

	@Override
	public Point2D getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(Point2D origin) {
		this.origin = origin;
	}

	@Override
	public PoiOccupancy getBelegt() {
		return belegt;
	}

	@Override
	public void setBelegt(PoiOccupancy belegt) {
		this.belegt = belegt;
	}

	@Override
	public List<SignalPath> getSwgList() {
		if (this.swgList == null) {
			this.swgList = new ArrayList<>();
		}
		return swgList;
	}

	@Override
	public List<EndPort> getEndPortList() {
		if (this.epList == null) {
			this.epList = new ArrayList<>(2);
		}
		return epList;
	}	
	
	@Override
	public List<EndPort> getEndPortList(SignalPath swg) {
		// swg must not be null; end ports with a null signal path are skipped. Returns a new list
		// each call.
		return getEndPortList().stream().filter(ep->swg.equals(ep.getSignalPath())).collect(Collectors.toCollection(ArrayList::new));
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setDoRender(boolean render) {
		this.render = render;
	}

	@Override
	public boolean doRender() {
		return this.render;
	}
	
	/**
	 * Two PoiPatch objects are equal when they refer to an equal port, so getPoi must not be null.
	 * hashCode is not overridden to match.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean b = super.equals(obj);
		if (!b && (obj instanceof PoiPatch)) {
			b = this.getPoi().equals(((PoiPatch)obj).getPoi());
		}
		return b;
	}
	

}
