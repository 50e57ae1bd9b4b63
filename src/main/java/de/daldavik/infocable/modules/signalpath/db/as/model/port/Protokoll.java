/*
 * Loads the protocol rows of a POI with the query key "S_PPV_PR". The distinct in SELECT drops
 * duplicate rows, and the getters read by column index, row 0 by default.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.port;

import de.daldavik.infocable.modules.signalpath.db.as.ConnectionMethods;

public class Protokoll extends AbstractPort {
	private static final long serialVersionUID = -4929767620747956536L;

	// Spalten des SELECT
	public final static String SELECT = "distinct PR_ID, PR_NAME, PR_BESCHR";
	// Index der Spalten
	public final static int
		I_PR_ID = 0,
		I_PR_NAME = 1,
		I_PR_BESCHR = 2;
	
	public Protokoll(ConnectionMethods cm, int poi_id) {
		// The POI id fills both query parameters.
		this(cm, poi_id, "S_PPV_PR",  new String[] {String.valueOf(poi_id), String.valueOf(poi_id)});
	}
	public Protokoll(ConnectionMethods cm, int poi_id, String key, Object[] params) {
		super(cm, poi_id, key, SELECT, params);
	}
	public int getPR_ID() {
		return getPR_ID(0);
	}
	public int getPR_ID(int index) {
		return getInt(index, I_PR_ID);
	}
	public String getPR_NAME() {
		return getPR_NAME(0);
	}
	public String getPR_NAME(int index) {
		return getString(index, I_PR_NAME);
	}
	public String getPR_BESCHR() {
		return getPR_BESCHR(0);
	}
	public String getPR_BESCHR(int index) {
		return getString(index, I_PR_BESCHR);
	}
}
