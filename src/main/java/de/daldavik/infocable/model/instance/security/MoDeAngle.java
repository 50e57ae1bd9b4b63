/*
 * Carries one selectable installation option together with an h and a v pair of swivel limits,
 * which MotionDetector keeps in a list and looks up by value id. The limits are set once in a
 * constructor and are only read afterwards.
 */
package de.daldavik.infocable.model.instance.security;

import de.daldavik.infocable.model.catalog.AttributeValue;

public class MoDeAngle extends Installationsart {

	private double schwenk_hmin = 0;
	private double schwenk_hmax = 0;
	private double schwenk_vmin = 0;
	private double schwenk_vmax = 0;
	
	/**
	 * The Double arguments are unboxed into primitive fields, so passing null for any limit throws
	 * NullPointerException.
	 */
	public MoDeAngle(long wert_id, String name, String wert, String title, Double min_ecke, Double max_ecke, Double min_fliese, Double max_fliese) {
		super(wert_id, name, wert, title);
		schwenk_hmin = min_ecke;
		schwenk_hmax = max_ecke;
		schwenk_vmin = min_fliese;
		schwenk_vmax = max_fliese;
	}

	public MoDeAngle(AttributeValue value, Double min_ecke, Double max_ecke, Double min_fliese, Double max_fliese) {
		super(value);
		schwenk_hmin = min_ecke;
		schwenk_hmax = max_ecke;
		schwenk_vmin = min_fliese;
		schwenk_vmax = max_fliese;
	}
	
	public Double getSchwenk_hmin() {
		return schwenk_hmin;
	}

	public Double getSchwenk_hmax() {
		return schwenk_hmax;
	}

	public Double getSchwenk_vmin() {
		return schwenk_vmin;
	}

	public Double getSchwenk_vmax() {
		return schwenk_vmax;
	}
	
}
