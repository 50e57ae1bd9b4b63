/*
 * Holds a speaker control's catalog values nennleistung, spl11 and splM1, a selected sound
 * pressure level and frequency angle index, and lazily created lists of FrequencyAngle and
 * Installationsart entries. getAreaLength combines the chosen SPL figure with the selected level
 * to compute a length. getInstallationsart picks the entry whose value id matches the one
 * inherited from Control.
 */
package de.daldavik.infocable.model.instance.security;

import de.daldavik.infocable.model.catalog.CatalogObject;

import java.util.ArrayList;
import java.util.List;

public class Speaker extends Control {
	
	public static final String PROPERTY_CHANGE_SPEAKER = Speaker.class.getName() + "#SpeakerChanged";
	public static final String PROPERTY_CHANGE_FREQUENCY = Speaker.class.getName() + "#FrequenyChanged"; 
	public static final String PROPERTY_CHANGE_SPL = Speaker.class.getName() + "#SPLChanged";
	public static final String PROPERTY_CHANGE_ALLFREQUENCES = Speaker.class.getName() + "#AllFrequencesChanged";
	
	public static final int SPL_TICKSPACING = 6;
	public static final int SPL_MULTIPLIER = 6;
	
	public static final int DEFAULT_AREALENGTH = 8;
	
	private int soundPressureLevel  = 0;
	private int frequenceAngleIndex = 0;
	
	private boolean showAllFrequences = true;
	
	private Double nennleistung = null;
	private Double spl11 = null;
	private Double splM1 = null;
	
	private List<FrequencyAngle> speakerAngles = null;
		
	/**
	 * Selects which SPL figure getAreaLength uses: spl11 when true, splM1 when false.
	 */
	private boolean bSpl11 = true;

	private List<Installationsart> installationsarts = null;

	public Speaker(long id, String name, CatalogObject instanceArt) {
		super(id, name, instanceArt);
	}

	public Speaker(long id, String name, String description, CatalogObject deviceType) {
		super(id, name, description, deviceType);		
	}

	public Double getNennleistung() {
		return nennleistung;
	}

	public void setNennleistung(Double nennleistung) {
		this.nennleistung = nennleistung;
	}

	public Double getSpl11() {
		return spl11;
	}

	public void setSpl11(Double spl11) {
		this.spl11 = spl11;
	}

	public Double getSplM1() {
		return splM1;
	}

	public void setSplM1(Double splM1) {
		this.splM1 = splM1;
	}

	/**
	 * Lazily creates an empty list with capacity 2 and returns the live list; after
	 * setSpeakerAngle(null), the next call starts a new empty list.
	 */
	public List<FrequencyAngle> getSpeakerAngle() {
		if (speakerAngles == null){
			speakerAngles = new ArrayList<>(2);
		}
		return speakerAngles;
	}
	
	public void setSpeakerAngle(List<FrequencyAngle> speakerAngles) {
		this.speakerAngles = speakerAngles;
	}
	
	public boolean isbSpl11() {
		return bSpl11;
	}

	public void setbSpl11(boolean bSpl11) {
		this.bSpl11 = bSpl11;
	}

	
	public List<Installationsart> getInstallationsarts() {
		if (installationsarts == null){
			installationsarts = new ArrayList<>(2);
		}
		return installationsarts;
	}	
	
	/**
	 * Returns the first entry whose value id equals this speaker's, or null if none matches or the
	 * list is empty.
	 */
	public Installationsart getInstallationsart() {
		Installationsart sia = null;
		for (Installationsart a : getInstallationsarts()) {
			if (a.getWert_id() == getWert_id()) {
				sia = a;
				break;
			}
		}
		return sia;
	}
	
	public int getSoundPressureLevel() {
		return soundPressureLevel;
	}

	public void setSoundPressureLevel(int soundPressureLevel) {
		this.soundPressureLevel = soundPressureLevel;
	}

	public int getFrequenceAngleIndex() {
		return frequenceAngleIndex;
	}

	public void setFrequenceAngleIndex(int frequenceAngleIndex) {
		this.frequenceAngleIndex = frequenceAngleIndex;
	}
	
	public boolean isShowAllFrequences() {
		return showAllFrequences;
	}

	public void setShowAllFrequences(boolean showAllFrequences) {
		this.showAllFrequences = showAllFrequences;
	}
	
	/**
	 * The chosen SPL figure is truncated to an int, and the result doubles for every
	 * SPL_TICKSPACING steps between that figure and the selected level. Example: spl11 of 96.7
	 * becomes 96; with a level of 84, (96-84)/6 = 2 and 2^2 = 4, which times 1000 times a
	 * resolution of 0.01 gives 40. If the figure on the chosen side is null, this throws
	 * NullPointerException.
	 */
	public double getAreaLength(double resolution) {
		double maxSpl = isbSpl11() ? (double)getSpl11().intValue() : (double)getSplM1().intValue();
		return (Math.pow(2, 
				(maxSpl - (double)getSoundPressureLevel()) 
				/ (double)Speaker.SPL_TICKSPACING) 
				* 1000 * resolution);
	}
	
}
