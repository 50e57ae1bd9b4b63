/*
 * Loads the rows of one POI with the SELECT columns, using the query key "S_POI" unless another
 * key is given. The I_ constants are column positions within SELECT, and each getter has a
 * no-argument form that reads row 0. The protocol, the port type and the group value are fetched
 * on first request and cached in fields. getPortInstance loads a fresh Poi and copies its first
 * row into a PortInstance.
 */
package de.daldavik.infocable.modules.signalpath.db.as.model.port;

import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Electrical;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.modules.signalpath.db.as.ConnectionMethods;

public class Poi extends AbstractPort {
	// Serialisierung
	private static final long serialVersionUID = -1513087840257210185L;
	
	// Selektionsstring
	public final static String SELECT = "POI_ID, FREMD_TN_ID, FREMD_TN_TYP, PO_ID, KTI_ID, POI_MAXBELEGT, " +
			"POI_NAME, POI_LOGAD, POI_PHYSAD, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_SEITE";
	/**
	 * Single-letter codes, compared case-insensitively against the POI_EINBAU and POI_LAGE
	 * columns.
	 */
	public final static String VORNE = "v";
	public final static String HINTEN = "h";
	public final static String VISIBLE = "j";
	public final static String HIDDEN = "n";
	public final static String BESCHALTET_BESCHALTET = "j";
	public final static String FREI_FREI = "n";
	public final static String FREI_BESCHALTET = "a";
	public final static String BESCHALTET_FREI = "p";
	public final static String SYNCHRONIZE = "s";
	
	// Index der Selektion
	public final static int I_POI_ID = 0;
	public final static int I_FREMD_TN_ID = 1;
	public final static int I_FREMD_TN_TYP = 2;
	public final static int I_PO_ID = 3;
	public final static int I_KTI_ID = 4;
	public final static int I_POI_MAXBELEGT = 5;
	public final static int I_POI_NAME = 6;
	public final static int I_POI_LOGAD = 7;
	public final static int I_POI_PHYSAD = 8;
	public final static int I_POI_BELEGT = 9;
	public final static int I_POI_EINBAU = 10;
	public final static int I_POI_LAGE = 11;
	public final static int I_POI_SEITE = 12;

	// Abhängige Objekte
	private Protokoll m_Protokoll = null;
	private Porttyp m_Porttyp = null;
	
	// Merker
	private String m_GRP_POI = null;
	
	public Poi(ConnectionMethods cm, int poi_id) {
		this(cm, poi_id, "S_POI");
	}
	public Poi(ConnectionMethods cm, int poi_id, String key) {
		super(cm, poi_id, key, SELECT);
	}
	/**
	 * Reads the POI_ID column of row 0 instead of the id passed to the constructor. With no rows,
	 * Vector.get throws.
	 */
	public int getPOI_ID() {
		return getPOI_ID(0);
	}
	public int getPOI_ID(int index) {
		return getInt(index, I_POI_ID);
	}
	public int getFREMD_TN_ID() {
		return getFREMD_TN_ID(0);
	}
	public int getFREMD_TN_ID(int index) {
		return getInt(index, I_FREMD_TN_ID);
	}
	public int getFREMD_TN_TYP() {
		return getFREMD_TN_TYP(0);
	}
	public int getFREMD_TN_TYP(int index) {
		return getInt(index, I_FREMD_TN_TYP);
	}
	public int getPO_ID() {
		return getPO_ID(0);
	}
	public int getPO_ID(int index) {
		return getInt(index, I_PO_ID);
	}
	public int getKTI_ID() {
		return getKTI_ID(0);
	}
	public int getKTI_ID(int index) {
		return getInt(index, I_KTI_ID);
	}
	public int getPOI_MAXBELEGT() {
		return getPOI_MAXBELEGT(0);
	}
	public int getPOI_MAXBELEGT(int index) {
		return getInt(index, I_POI_MAXBELEGT);
	}
	public String getPOI_NAME() {
		return getPOI_NAME(0);
	}
	public String getPOI_NAME(int index) {
		return getString(index, I_POI_NAME);
	}
	public String getPOI_LOGAD() {
		return getPOI_LOGAD(0);
	}
	public String getPOI_LOGAD(int index) {
		return getString(index, I_POI_LOGAD);
	}
	public String getPOI_PHYSAD() {
		return getPOI_PHYSAD(0);
	}
	public String getPOI_PHYSAD(int index) {
		return getString(index, I_POI_PHYSAD);
	}
	public String getPOI_BELEGT() {
		return getPOI_BELEGT(0);
	}
	public String getPOI_BELEGT(int index) {
		return getString(index, I_POI_BELEGT);
	}
	public boolean isVisible() {
		return isVisible(0);
	}
	public boolean isVisible(int index) {
		// True only when POI_EINBAU equals "j" ignoring case. A null column reads as "", which
		// gives false.
		return getPOI_EINBAU(index).compareToIgnoreCase(VISIBLE) == 0;
	}
	public String getPOI_EINBAU() {
		return getPOI_EINBAU(0);
	}
	public String getPOI_EINBAU(int index) {
		return getString(index, I_POI_EINBAU);
	}
	public boolean frontPort() {
		return frontPort(0);
	}
	public boolean frontPort(int index) {
		// True only when POI_LAGE equals "v" ignoring case; a null column gives false.
		return getPOI_LAGE(index).compareToIgnoreCase(VORNE) == 0;
	}
	public String getPOI_LAGE() {
		return getPOI_LAGE(0);
	}
	public String getPOI_LAGE(int index) {
		return getString(index, I_POI_LAGE);
	}
	public String getPOI_SEITE() {
		return getPOI_SEITE(0);
	}
	public String getPOI_SEITE(int index) {
		return getString(index, I_POI_SEITE);
	}
	public String getGRP_POI() {
		if (m_GRP_POI == null)
			m_GRP_POI = connectMethods.getGRP_POI(m_POI_ID);
		return m_GRP_POI;
	}
	public Protokoll getProtokoll() {
		if (m_Protokoll == null)
			m_Protokoll = new Protokoll(getConnectionMethods(), m_POI_ID);
		return m_Protokoll;
	}
	/**
	 * Uses the given cm only on the first call. Later calls return the cached Porttyp whatever cm
	 * is passed.
	 */
	public Porttyp getPorttyp(ConnectionMethods cm) {
		if (m_Porttyp == null)
			m_Porttyp = new Porttyp(cm, m_POI_ID);
		return m_Porttyp;
	}
	/**
	 * Copies the name, a parent Instance holding only the KTI id, and the occupancy and location
	 * taken from the first letter of POI_BELEGT and POI_LAGE. A null column for either reads as
	 * "", so charAt(0) throws.
	 */
	public static PortInstance getPortInstance(ConnectionMethods cm, int poi_id) {
		Poi poi = new Poi(cm, poi_id);
		PortInstance pi = new PortInstance(poi_id);
		pi.setName(poi.getPOI_NAME());
		pi.setParentInstance(new Instance(poi.getKTI_ID(), "", null));
		pi.setPortOccupy(PortOccupy.getOccupied(poi.getPOI_BELEGT().charAt(0)));
		pi.setLocation(Location.getLocation(poi.getPOI_LAGE().charAt(0)));
		pi.setInstallationVisibility(InstallationVisibility.getVisibility(poi.isVisible()));
		// Only PO_ID comes from the row; the port's location, visibility, electrical type and
		// count are fixed values.
		pi.setPort(new Port(poi.getPO_ID(), "", "", Location.FRONT, 
				InstallationVisibility.getVisibility(false), Electrical.NONE, 1, null));
		return pi;
	}
}
