/*
 * Loads port-type rows for a POI with the query key "S_PORTTYP", passing the POI id as both
 * parameters. PT_SCHIRM holds 1 for shielded, 0 for not shielded and -1 for irrelevant. A null
 * PT_SCHIRM reads as -2, so both isShielded and isIrrelevant are false. PT_SEX holds a letter
 * code, and isSexPartner decides whether this type mates with another.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.port;

import de.daldavik.infocable.modules.signalpath.db.as.ConnectionMethods;

public class Porttyp extends AbstractPort {
	private static final long serialVersionUID = 4477706871806932872L;
	
	public final static int
		SHIELDED = 1,
		NOT_SHIELDED = 0,
		IRRELEVANT = -1;
	
	public final static int
		I_PT_ID = 0,
		I_PT_SCHIRM = 1,
		I_PT_TYP = 2,
		I_PT_SEX = 3,
		I_SYMBOL = 4,
		I_PT_BESCHR = 5;
	
	public final static String
		SELECT = "PT_ID, PT_SCHIRM, PT_TYP, PT_SEX, SYMBOL, PT_BESCHR",
		MALE = "m",
		FEMALE = "f",
		HERMAPHRODIT = "h";

	public Porttyp(ConnectionMethods cm, int poi_id) {
		// The query takes two parameters, and both receive the same POI id.
		this(cm, poi_id, "S_PORTTYP",  new String[] {String.valueOf(poi_id), String.valueOf(poi_id)});
	}
	public Porttyp(ConnectionMethods cm, int poi_id, String key, Object[] params) {
		super(cm, poi_id, key, SELECT, params);
	}
	public int getPT_ID() {
		return getPT_ID(0);
	}
	public int getPT_ID(int index) {
		return getInt(index, I_PT_ID);
	}
	public boolean isShielded() {
		return isShielded(0);
	}
	public boolean isShielded(int index) {
		return getPT_SCHIRM(index) == SHIELDED;
	}
	public boolean isIrrelevant() {
		return isIrrelevant(0);
	}
	public boolean isIrrelevant(int index) {
		return getPT_SCHIRM(index) == IRRELEVANT;
	}
	public int getPT_SCHIRM() {
		return getPT_SCHIRM(0);
	}
	public int getPT_SCHIRM(int index) {
		// The fallback -2 matches none of SHIELDED, NOT_SHIELDED or IRRELEVANT, so a missing value
		// is never taken as a known state.
		return getInt(index, I_PT_SCHIRM, -2);
	}
	public String getPT_TYP() {
		return getPT_TYP(0);
	}
	public String getPT_TYP(int index) {
		return getString(index, I_PT_TYP);
	}
	public boolean isSexPartner(String sex) {
		return isSexPartner(0, sex);
	}
	/**
	 * A null or empty sex gives false; only the first character is checked.
	 */
	public boolean isSexPartner(int index, String sex) {
		boolean rc = false;
		if (sex != null && sex.length() > 0)
			rc = isSexPartner(index, sex.charAt(0));
		return rc;
	}
	public boolean isSexPartner(char sex) {
		return isSexPartner(0, sex);
	}
	/**
	 * 'm' needs a female type, 'f' needs a male one, and 'h' matches any type; other characters
	 * give false. Example: isSexPartner('M') with PT_SEX "F" calls isFemale, which compares
	 * ignoring case and returns true.
	 */
	public boolean isSexPartner(int index, char sex) {
		boolean rc = false;
		switch (sex) {
			case 'm':
			case 'M':
				rc = isFemale(index);
				break;
			case 'f':
			case 'F':
				rc = isMale(index);
				break;
			case 'h':
			case 'H':
				rc = true;
		}
		return rc;
	}
	public boolean isMale() {
		return isMale(0);
	}
	public boolean isMale(int index) {
		return getPT_SEX(index).compareToIgnoreCase(MALE) == 0;
	}
	public boolean isFemale() {
		return isFemale(0);
	}
	public boolean isFemale(int index) {
		return getPT_SEX(index).compareToIgnoreCase(FEMALE) == 0;
	}
	public boolean isHermaphrodit() {
		return isHermaphrodit(0);
	}
	public boolean isHermaphrodit(int index) {
		return getPT_SEX(index).compareToIgnoreCase(HERMAPHRODIT) == 0;
	}
	public String getPT_SEX() {
		return getPT_SEX(0);
	}
	public String getPT_SEX(int index) {
		// A null PT_SEX reads as " ", so isMale, isFemale and isHermaphrodit all return false.
		return getString(index, I_PT_SEX, " ");
	}
	public String getSYMBOL() {
		return getSYMBOL(0);
	}
	public String getSYMBOL(int index) {
		return getString(index, I_SYMBOL);
	}
	public String getPT_BESCHR() {
		return getPT_BESCHR(0);
	}
	public String getPT_BESCHR(int index) {
		return getString(index, I_PT_BESCHR);
	}
}
