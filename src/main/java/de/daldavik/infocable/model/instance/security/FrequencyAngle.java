/*
 * A frequency with its angle and a display color, where only the color can be changed after
 * construction.
 */
package de.daldavik.infocable.model.instance.security;

import java.awt.Color;

public class FrequencyAngle implements Comparable<Object> {
	private long id;
	private double frequency;
	private double angle;
	private Color color;
	
	public FrequencyAngle(long id, double frequency, double angle, Color color) {
		this.id	= id;
		this.frequency	= frequency;
		this.angle	= angle;
		this.color	= color;
	}
	public long getId() {
		return id;
	}
	public double getFrequency() {
		return frequency;
	}
	public double getAngle() {
		return angle;
	}
	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	@Override
	public boolean equals(Object obj) {
		boolean rc = super.equals(obj);
		if(obj instanceof FrequencyAngle){
			rc = ((FrequencyAngle)obj).getId() == this.getId();
		}
		return rc;
	}
	/**
	 * Orders by frequency alone, while equals compares ids, so two entries with different ids but
	 * the same frequency compare as 0. Any object that is not a FrequencyAngle also gives 0.
	 */
	@Override
	public int compareTo(Object o) {
		int c = 0;
		if(o instanceof FrequencyAngle){
			FrequencyAngle other = (FrequencyAngle)o;
			return (this.frequency < other.frequency) ? -1 : ((this.frequency==other.frequency)?0:1);
		}
		return c;
	}

}
