/*
 * Holds the state of a motion detector control: optional range values that stay null until set,
 * display settings for orientation, selected range and whether both ranges are shown, and a list
 * of MoDeAngle options. getInstArt finds the active option by matching the value id inherited from
 * Control against that list, so the list must be filled before the lookup can return anything.
 */
package de.daldavik.infocable.model.instance.security;

import de.daldavik.infocable.model.catalog.CatalogObject;

import java.util.ArrayList;
import java.util.List;

public class MotionDetector extends Control {

	/**
	 * Each event name joins the full class name and a suffix, which keeps it distinct from event
	 * names that other classes build the same way.
	 */
	public static final String PROPERTY_CHANGE_DETECTOR = MotionDetector.class.getName() + "#DetectorChanged";
	public static final String PROPERTY_CHANGE_BOTHRANGES = MotionDetector.class.getName() + "#BOTHRANGES";
	public static final String PROPERTY_CHANGE_RANGE = MotionDetector.class.getName() + "#RangeChanged"; 

	public static final int STRIPE_COUNT = 9;
	
	public static final String NAME_PROJECTION_BASE = "NAME_PROJECTION_BASE";
	public static final String NAME_PROJECTION_STRIPES = "NAME_PROJECTION_STRIPES";
	
	private Double ebereich_q = null;
	private Double ebereich_f = null;
	
	private Double ebereich_wmin = null;
	private Double ebereich_wmax = null;

	private boolean bereichQuer = true;				// orientation of detection range 
	private double detectionRange = 0;				// detection range index
	private boolean showBothRanges = true;			// show detection range or both ranges  

	private List<MoDeAngle> schwenkList = null;
	
	public MotionDetector(long id, String name, CatalogObject instanceArt) {
		super(id, name, instanceArt);
	}
	
	public MotionDetector(long id, String name, String description, CatalogObject deviceType) {
		super(id, name, description, deviceType);
	}

	public Double getEbereich_q() {
		return ebereich_q;
	}

	public void setEbereich_q(Double ebereich_q) {
		this.ebereich_q = ebereich_q;
	}

	public Double getEbereich_f() {
		return ebereich_f;
	}

	public void setEbereich_f(Double ebereich_f) {
		this.ebereich_f = ebereich_f;
	}

	public Double getEbereich_wmin() {
		return ebereich_wmin;
	}

	public void setEbereich_wmin(Double ebereich_wmin) {
		this.ebereich_wmin = ebereich_wmin;
	}

	public Double getEbereich_wmax() {
		return ebereich_wmax;
	}

	public void setEbereich_wmax(Double ebereich_wmax) {
		this.ebereich_wmax = ebereich_wmax;
	}
	
	/**
	 * Scans the list in order and returns the first option whose value id equals this detector's;
	 * with an empty list or no match it returns null.
	 */
	public MoDeAngle getInstArt() {
		MoDeAngle mda = null;
		for (MoDeAngle a : getSchwenkList()) {
			if (a.getWert_id() == getWert_id()) {
				mda = a;
				break;
			}
		}
		return mda;
	}

	public boolean isBereichQuer() {
		return bereichQuer;
	}

	public void setBereichQuer(boolean bereichQuer) {
		this.bereichQuer = bereichQuer;
	}

	public double getDetectionRange() {
		return detectionRange;
	}

	public void setDetectionRange(double detectionRange) {
		this.detectionRange = detectionRange;
	}

	public boolean isShowBothRanges() {
		return showBothRanges;
	}

	public void setShowBothRanges(boolean showBothRanges) {
		this.showBothRanges = showBothRanges;
	}

	/**
	 * Creates the list on the first call and returns the same live list afterwards, which is how
	 * callers add options.
	 */
	public List<MoDeAngle> getSchwenkList() {
		if (schwenkList == null){
			schwenkList = new ArrayList<>();
		}
		return schwenkList;
	}

	
}
