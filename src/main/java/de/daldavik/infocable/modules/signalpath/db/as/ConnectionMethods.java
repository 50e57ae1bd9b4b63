/*
 * Runs signal-path lookups against the INFOCABLE tables through one DatabaseConnection and turns
 * the rows into model objects: PpvData sets, SearchNode entries in a ValidPPV, KtiBaum trees and
 * SignalPath host/child hierarchies. Every SQL text carries the "~" token, which prepareSQL
 * replaces with the planning-variant suffix or a blank, so every query depends on the plv_id fixed
 * at construction and on the planning flag cached at the first prepareSQL. Most lookups reuse
 * prepared statements cached under string keys and lock on the statement while binding and
 * reading; a few run ad-hoc Statements. SQL errors are logged and the method returns its starting
 * value (0, null, "", false or an empty or partial collection).
 */
package de.daldavik.infocable.modules.signalpath.db.as;

import de.daldavik.core.database.DatabaseConnection;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.modules.signalpath.db.as.model.kti.KtiBaum;
import de.daldavik.infocable.modules.signalpath.db.as.model.port.Poi;
import de.daldavik.infocable.modules.signalpath.db.as.model.port.TransPorts;
import de.daldavik.infocable.modules.signalpath.db.as.model.ppv.PpvData;
import de.daldavik.infocable.modules.signalpath.db.as.model.ppv.SearchNode;
import de.daldavik.infocable.modules.signalpath.db.as.model.ppv.ValidPPV;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

public class ConnectionMethods {

	/**
	 * Template for initAbstract: MessageFormat puts the column list into {0}, and the single
	 * parameter is the POI id.
	 */
	public static final String S_POI = "select {0} from INFOCABLE.POI~ where POI_ID=?";
	/**
	 * Port types of a POI come from two sources: the PO_PT links of its PO, and PT_NT rows whose
	 * PT_NT_ANZ equals the number of the POI's pin groups with that NT_ID. Both placeholders take
	 * the same POI id, so initAbstract needs that id passed twice.
	 */
	public static final String S_PORTTYP = "select {0} from PORTTYP"
			+ " where PT_ID in (select pp.PT_ID from PO_PT pp, INFOCABLE.POI~ p where p.POI_ID=? and p.PO_ID=pp.PO_ID"
			+ " union select PT_ID"
			+ " from PT_NT"
			+ " where (NT_ID, PT_NT_ANZ) in (select NT_ID, count(*)"
			+ " from PN_NT nn, INFOCABLE.PINGRUPPE~ pg"
			+ " where pg.POI_ID=? and pg.PN_ID=nn.PN_ID"
			+ " group by nn.NT_ID))";
	/**
	 * Both placeholders take the same POI id, so a PPV matches when either end is that POI; each
	 * match is joined to its PROTOKOLL row through PR_ID_1.
	 */
	public static final String S_PPV_PR = "select {0} from PROTOKOLL r, INFOCABLE.PPV~ v where (v.POI_ID_1=? or v.POI_ID_2=?) and v.PR_ID_1=r.PR_ID";

	/**
	 * Unites KTI_LAE free lengths (TYP 1) with cable lengths from KKABEL (TYP 2), both rounded to
	 * two decimals. "order by 2" sorts on TYP, and getPPVLength reads only the first row, so a
	 * free length of 3.5 wins over a cable length of 10.0 when a PPV has both.
	 */
	public static final String S_KK_LAE_M = "select LAE, TYP"
			+ " from (select KTI_ID, ROUND(FREI_LAE, 2) LAE, 1 TYP from INFOCABLE.KTI_LAE~"
			+ " union all select KTI_ID, ROUND(KK_LAE_M, 2) LAE, 2 TYP from KKABEL kk, INFOCABLE.KTI~  i where i.KT_ID=kk.KT_ID) k,"
			+ " INFOCABLE.PPV_KTI~ v"
			+ " where v.PPV_ID=? and v.KTI_ID=k.KTI_ID"
			+ " order by 2";

	/**
	 * NVL makes a null MDV_LAENGE read as 0 instead of SQL null.
	 */
	public static final String S_MDV_LAENGE_PPV = "select ROUND(NVL(MDV_LAENGE, 0), 2) from INFOCABLE.MDV~ m, INFOCABLE.PPV_LTI~ v where v.PPV_ID=? and v.LTI_ID=m.LTI_ID";

	/**
	 * rownum < 2 keeps one AEI row, so the free length comes from the KTI of a single AEI on the
	 * PPV's LTI.
	 */
	public static final String S_FREI_LAE = "select ROUND(FREI_LAE, 2) from INFOCABLE.KTI_LAE~ l, "
			+ "(select a.KTI_ID from INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ la, INFOCABLE.PPV_LTI~ v"
			+ " where v.PPV_ID=? and v.LTI_ID=la.LTI_ID and la.AEI_ID=a.AEI_ID and rownum < 2) v"
			+ " where v.KTI_ID=l.KTI_ID";

	/**
	 * replaceAll treats the token as a regex; "~" has no special meaning there, so it matches
	 * literally. With plv_id 42 in planning mode, "INFOCABLE.PPV~" becomes "INFOCABLE.PPV42V".
	 */
	public static final String PLV_TOKEN = "~";
	public static final String PLV_TAG = "V";

	/**
	 * getSwgSwgData compares the SWG_TYP column against these values when it sorts rows into hosts
	 * and children.
	 */
	public static final int SWGSWG_NONE = 0;
	public static final int SWGSWG_HOST = 1;
	public static final int SWGSWG_CHILD = 2;

	/**
	 * Type codes for isDisturbed(int, int). Only ST_KTI, ST_POI, ST_LTI and ST_AEI have a query;
	 * the other codes make it return false.
	 */
	public static final int ST_KTI = 1;
	public static final int ST_POI = 2;
	public static final int ST_SLI = 3;
	public static final int ST_LTI = 4;
	public static final int ST_AEI = 5;
	public static final int ST_SWG = 6;
	public static final int ST_TAS = 7;
	public static final int ST_BOI = 8;
	public static final int ST_TKN = 9;

	private DatabaseConnection databaseConnection = null;
	/**
	 * Null until the first prepareSQL call, then cached for the life of this object; a failed
	 * lookup leaves it null, so the next call retries.
	 */
	private Boolean isPlanning = null;
	/**
	 * Planning variant id. It is 0 unless a constructor sets it or the AKT_PVARIANT lookup finds a
	 * row.
	 */
	private long plv_id = 0;

	/**
	 * Opens the default in-server JDBC connection and reads the variant id of the current session.
	 */
	public ConnectionMethods() throws SQLException {
		this(DriverManager.getConnection("jdbc:default:connection:"));
	}

	public ConnectionMethods(long plv_id) throws SQLException {
		this(DriverManager.getConnection("jdbc:default:connection:"), plv_id);
	}

	/**
	 * Reads the variant id from AKT_PVARIANT through the given connection. The lookup runs after
	 * the field is set, because getPlvId needs it.
	 */
	public ConnectionMethods(Connection connection) {
		this.databaseConnection = new DatabaseConnection(connection);
		this.plv_id = getPlvId();
	}

	public ConnectionMethods(Connection connection, long plv_id) {
		this.databaseConnection = new DatabaseConnection(connection);
		this.plv_id = plv_id;
	}

	public ConnectionMethods(DatabaseConnection databaseConnection) {
		this.databaseConnection = databaseConnection;
		this.plv_id = getPlvId();
	}

	public ConnectionMethods(DatabaseConnection databaseConnection, long plv_id) {
		this.databaseConnection = databaseConnection;
		this.plv_id = plv_id;
	}

	/**
	 * The result starts from the current field value, which is 0 during construction, so a missing
	 * row or an SQL error yields 0.
	 */
	private long getPlvId() {
		long plvId = this.plv_id;
		Statement stmt = null;
		// Matches the row for the current database user and session id, so each session can select
		// its own variant.
		String sql = "select PLV_ID from AKT_PVARIANT where DBUSER=user and to_number(userenv('SESSIONID'))=SESS_ID";
		try {
			stmt = createStatement();
			// createStatement returns null when there is no live connection; the lookup is then
			// skipped and the default is kept.
			if (stmt != null) {
				ResultSet rs = stmt.executeQuery(sql);
				if (rs != null) {
					if (rs.next())
						plvId = rs.getLong(1);
					rs.close();
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException ex) {}
		}
		return plvId;
	}

	public boolean isConnected() {
		boolean bRet = false;
		try {
			// An SQLException from the connection check counts as not connected.
			bRet =	this.databaseConnection != null && this.databaseConnection.isConnected();
		} catch (SQLException ex) {
		}

		return bRet;
	}

	/**
	 * Returns null rather than throwing when there is no connection or it is not connected.
	 */
	protected Statement createStatement() throws SQLException {
		Statement stmt = null;
		if (this.isConnected()) {
			stmt = this.databaseConnection.createStatement();
		}
		return stmt;
	}


	/**
	 * Prepared statements are cached under string keys. The methods below build keys from the
	 * class name and method name, and sometimes a variant suffix, so each SQL text gets its own
	 * cached entry.
	 */
	public PreparedStatement getPreparedStatement(final String key) {
		return this.databaseConnection.getPreparedStatement(key);
	}

	public PreparedStatement getPreparedStatement(final String key, final String stmt) throws SQLException {
		return this.databaseConnection.getPreparedStatement(key, stmt);
	}

	public PreparedStatement getPreparedStatement(final String key,
			final String sql, final int resultSetType, final int resultSetConcurrency) throws SQLException {
		return this.databaseConnection.getPreparedStatement(key, sql, resultSetType, resultSetConcurrency);
	}

	/**
	 * Errors while dropping a cached statement are ignored, so callers can remove a key before
	 * every prepare whether or not it exists.
	 */
	public void removePreparedStatement(final String key) {
		try {
			this.databaseConnection.removePreparedStatement(key);
		} catch (SQLException ex) {}
	}

	public void removePreparedStatements() {
		this.databaseConnection.removePreparedStatements();
	}

	/**
	 * On the first call this reads PLV_TYP from PVARIANT and caches whether it equals "PLV" in any
	 * letter case; no row means not planning. Each "~" then becomes plv_id plus "V", or a single
	 * space otherwise, so "INFOCABLE.PPV~ v" becomes "INFOCABLE.PPV  v".
	 */
	private String prepareSQL(String sql, long plvId) throws SQLException {
		if (this.isPlanning == null) {
			Statement stmt = null;
			try {
				stmt = createStatement();
				ResultSet rs = stmt.executeQuery("select PLV_TYP from PVARIANT where " + plvId + "=PLV_ID");
				this.isPlanning = rs.next() && rs.getString(1).equalsIgnoreCase("PLV");
			} finally {
				if (stmt != null)
					stmt.close();
			}
		}
		String tag = " ";
		if (this.isPlanning)
			tag = this.plv_id + PLV_TAG;
		return sql.replaceAll(PLV_TOKEN, tag);
	}

	/**
	 * When the planning lookup fails, the error is logged and the SQL is returned with "~" still
	 * in place.
	 */
	public String prepareSQL(String sql) {
		String prep = sql;
		try {
			prep = prepareSQL(sql, this.plv_id);
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return prep;
	}

	/**
	 * A POI counts as an end of the SWG unless one of its transit ports with occupancy CONN_CONN
	 * or CONN_FREE lies on a PPV of that SWG. The loop stops at the first such port. Ports with
	 * other occupancy are skipped, and a POI with no transit ports is always an end.
	 */
	private boolean isSwgEnde(long poiId, long swgId) {
		boolean isEnde = true;
		ResultSet rs = null;
		String sql = "select count(v.PPV_ID) from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ s"
				+ " where SWG_ID=? and s.PPV_ID=v.PPV_ID and ? in (POI_ID_1, POI_ID_2)";
		sql = prepareSQL(sql);
		for (PortInstance poi : this.getTransPorts(poiId)) {
			if (poi.getPortOccupy().equals(PortOccupy.CONN_CONN) || poi.getPortOccupy().equals(PortOccupy.CONN_FREE))
				try {
					PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "isSwgEnde", sql);
					synchronized(stmt) {
						stmt.setLong(1, swgId);
						stmt.setLong(2, poi.getId());
						rs = stmt.executeQuery();
						if (rs != null) {
							if (rs.next())
								isEnde = rs.getInt(1) == 0;
							rs.close();
						}
					}
				} catch (SQLException ex) {
					LoggingHandler.logThrowable(ex);
				}
			// Once one port proves the POI is not an end, the remaining ports need not be queried.
			if (!isEnde)
				break;
		}
		return isEnde;
	}

	/**
	 * With a host SWG id greater than 0, the POI must be an end in both the SWG and its host.
	 */
	private boolean isSwgEnde(long poiId, long swgId, long swgId2) {
		boolean isEnde = isSwgEnde(poiId, swgId);
		if (isEnde && swgId2 > 0)
			isEnde = isSwgEnde(poiId, swgId2);
		return isEnde;
	}

	/**
	 * Tests both endpoints of every PPV in the SWG. An end POI replaces the current pick if it has
	 * no VERTEILER child type, or if nothing has been picked yet. The scan stops once the pick has
	 * an AKKOMP child type. Example: end A has VERTEILER and is picked; end B has neither type and
	 * replaces it; an end C with AKKOMP replaces B and stops the scan. Returns 0 when no end is
	 * found.
	 */
	public long getSwgEnde(long swgId) {
		long lRet = 0;
		String sql = "select POI_ID_1, POI_ID_2, nvl(sw.SWG_ID, 0) SWG_ID_H from"
				+ " INFOCABLE.PPV~ v, INFOCABLE.SWG_SWG~ sw, INFOCABLE.SWG_PPV~ sp"
				+ " where ?=sp.SWG_ID and sp.SWG_ID=sw.SWG_ID_CH(+) and sp.PPV_ID=v.PPV_ID";
		sql = prepareSQL(sql);
		try {
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getSwgEnde", sql);
			synchronized(stmt) {
				stmt.setLong(1, swgId);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					boolean found = false;
					while (rs.next() && !found) {
						// The outer join to SWG_SWG gives 0 when the SWG has no host, and the
						// two-argument isSwgEnde then skips the host check.
						long swgIdH = rs.getLong(3);
						for (int i = 1; i <= 2 && !found; ++i) {
							long poi_id = rs.getLong(i);
							if (isSwgEnde(poi_id, swgId, swgIdH) &&
										(getTypeVerteiler(poi_id) == null
												|| lRet == 0)) {
								lRet = poi_id;
								found = getTypeAkkomp(poi_id) != null;
							}
						}
					}
					rs.close();
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return lRet;
	}

	/**
	 * Walks from the POI to its KTI's catalog type, then through KT_ST to STRUKTUR, and returns
	 * the CHILD of the first row whose PARENT equals type, or null. The cache key includes type,
	 * so each parent type has its own cached statement.
	 */
	private String getChildType(long poiId, String type) {
		String child = null;
		String sql = "select s.CHILD from STRUKTUR s, KT_ST ks,"
				+ " INFOCABLE.KTI~ i, INFOCABLE.POI~ p where p.POI_ID=? and p.KTI_ID=i.KTI_ID"
				+ " and i.KT_ID=ks.KT_ID and ks.ST_ID=s.ST_ID and s.PARENT=?";
		sql = prepareSQL(sql);
		try {
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getChildType#" + type, sql);
			synchronized(stmt) {
				stmt.setLong(1, poiId);
				stmt.setString(2, type);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					if (rs.next())
						child = rs.getString(1);
					rs.close();
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return child;
	}

	private String getTypeVerteiler(long poiId) {
		return getChildType(poiId, "VERTEILER");
	}

	private String getTypeAkkomp(long poiId) {
		return getChildType(poiId, "AKKOMP");
	}

	/**
	 * Returns the host SWG that lists this SWG as a child in SWG_SWG, or 0 when there is none.
	 */
	private long getSwgHostId(long swg_id) {
		long swgIdHost = 0;
		String sql = "select SWG_ID from INFOCABLE.SWG_SWG~ where ?=SWG_ID_CH";
		sql = prepareSQL(sql);
		try {
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getSwgHostId", sql);
			synchronized(stmt) {
				stmt.setLong(1, swg_id);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					if (rs.next())
						swgIdHost = rs.getLong(1);
					rs.close();
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return swgIdHost;
	}

	private Collection<PpvData> getPpvData(long swg_id) {
		return getPpvData(swg_id, null);
	}

	/**
	 * Builds one PpvData per PPV of the SWG, in row order, with the transit ports of both ends
	 * attached. The LinkedHashSet keeps insertion order. With childSwgIds, the data of each child
	 * is appended. Without it, every entry read so far is tagged with the host id, and the host's
	 * data is appended through the one-argument form, which itself climbs to the host's own host.
	 */
	private Collection<PpvData> getPpvData(long swg_id, Collection<Long> childSwgIds) {
		Collection<PpvData> ppvData = new LinkedHashSet<PpvData>();
		String sql = "select POI_ID_1, POI_ID_2, v.PPV_ID, PPV_TYP"
				+ " from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sp"
				+ " where ?=sp.SWG_ID and sp.PPV_ID=v.PPV_ID";
		sql = prepareSQL(sql);
		try {
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getPpvData", sql);
			synchronized(stmt) {
				stmt.setLong(1, swg_id);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						// POI ids are narrowed to int because Poi.getPortInstance takes an int.
						Ppv ppv = new Ppv(rs.getLong(3),
								Poi.getPortInstance(this, (int) rs.getLong(1)),
								Poi.getPortInstance(this, (int) rs.getLong(2)));
						String type = rs.getString(4);
						// An empty PPV_TYP leaves the PPV type unset; otherwise only its first
						// character selects the PpvType.
						if (type.length() > 0)
							ppv.setPpvType(PpvType.getPpvType(type.charAt(0)));
						PpvData pd = new PpvData(ppv, swg_id);
						pd.setTpoi(getTransPorts(pd.getPoi(0).getId()), getTransPorts(pd.getPoi(1).getId()));
						ppvData.add(pd);
					}
					// The result set is closed before any recursive call, because the recursion
					// executes this same cached statement again on the same thread, and the lock
					// is re-entrant.
					rs.close();
				}
				if (childSwgIds != null) {
					for (long swgIdCh : childSwgIds) {
						ppvData.addAll(getPpvData(swgIdCh));
					}
				} else {
					long swgIdHost = this.getSwgHostId(swg_id);
					if (swgIdHost > 0) {
						// Tagging happens before the host's rows are added, so only this SWG's own
						// entries get the host id.
						ppvData.forEach(pd -> pd.setHostSwgId(swgIdHost));
						ppvData.addAll(getPpvData(swgIdHost));
					}
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return ppvData;
	}

	/**
	 * The key picks one of three templates, and an unknown key returns an empty list without
	 * touching the database. Each row becomes a Vector with one element per column in select
	 * order. On any exception the rows read so far are returned.
	 */
	public Collection<Vector<Object>> initAbstract(String key, String select, Object... params) {
		String query = null;
		Collection<Vector<Object>> list = new ArrayList<Vector<Object>>();
		if (key.equals("S_PPV_PR"))
			query = S_PPV_PR;
		else if (key.equals("S_PORTTYP"))
			query = S_PORTTYP;
		else if (key.equals("S_POI"))
			query = S_POI;
		else
			return list;

		try {
			ResultSet rs = null;
			ResultSetMetaData rm = null;
			Vector<Object> row = null;

			// The column list is inserted before prepareSQL, so any "~" in the select text is also
			// replaced.
			query = MessageFormat.format(query, select);
			query = prepareSQL(query);
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "initAbstract#" + key, query);
			synchronized(stmt) {
				// Parameters are bound in order from index 1, so their number and order must match
				// the placeholders of the chosen template.
				if (params != null)
					for (int i = 0; i < params.length; ++i)
						stmt.setObject(i + 1, params[i]);
				rs = stmt.executeQuery();
				rm = rs.getMetaData();
				int n = rm.getColumnCount();
				while (rs.next()) {
					row = new Vector<Object>(n);
					// setSize fills the vector with nulls first, because setElementAt only
					// replaces existing slots.
					row.setSize(n);
					for (int i = 1; i <= n; ++i)
						row.setElementAt(rs.getObject(i), i - 1);
					list.add(row);
				}
				rs.close();
			}
		} catch (Exception ex) {
			LoggingHandler.logThrowable(ex);
		}
		return list;
	}

	/**
	 * Joins the group names of the POI in name order, for example "Alpha, Beta". Returns null when
	 * the POI is in no group.
	 */
	public String getGRP_POI(int poiId) {
		String grpPoi = null;
		String query = "select GRP_BEZ from INFOCABLE.GRUPPE~ g, INFOCABLE.GRP_POI~ p"
				+ " where ?=POI_ID and p.GRP_ID=g.GRP_ID order by GRP_BEZ";
		query = prepareSQL(query);
		try {
			ResultSet rs = null;
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getGRP_POI", query);
			synchronized(stmt) {
				stmt.setInt(1, poiId);
				rs = stmt.executeQuery();
				if (rs != null) {
					while (rs.next())
						if (grpPoi == null)
							grpPoi = rs.getString(1);
						else
							grpPoi += ", " + rs.getString(1);
					rs.close();
				}
			}
		} catch (Exception ex) {
			LoggingHandler.logThrowable(ex);
		}
		return grpPoi;
	}

	public TransPorts getTransPorts(long poi_id) {
		return getTransPorts(poi_id, null);
	}

	/**
	 * Collects the POIs linked to poi_id through POI_POI in either column order, optionally only
	 * those with the given POI_LAGE. The key gets a "#PoiLage" suffix so each of the two SQL texts
	 * has its own cache entry. Errors are logged and the ports read so far are returned.
	 */
	public TransPorts getTransPorts(long poi_id, Location poi_lage) {
		TransPorts tp = new TransPorts();

		String sql = "select POI_ID, POI_LAGE, POI_BELEGT from INFOCABLE.POI~ p, INFOCABLE.POI_POI~ where (?, POI_ID) in ((POI_ID_1, POI_ID_2), (POI_ID_2, POI_ID_1))";
		String key = "#getTransPort";
		if (poi_lage != null) {
			sql += " and POI_LAGE=?";
			key += "#PoiLage";
		}

		try {
			PreparedStatement ps = getPreparedStatement(key, prepareSQL(sql));
			synchronized(ps) {
				ps.setObject(1, poi_id);
				if (poi_lage != null)
					ps.setObject(2, String.valueOf(poi_lage.getSymbol()));
				// try-with-resources closes the result set even when reading a row fails.
				try (ResultSet rs = ps.executeQuery()) {
					while(rs.next()) {
						tp.add(rs.getInt(1), rs.getString(2), rs.getString(3));
					}
				}
			}
		} catch(Exception ex) {
			LoggingHandler.logThrowable(ex);
		}
		return tp;
	}

	/**
	 * True when a row of the chosen table has id mslink and bit 512 set in IS_ZUORD. Each type
	 * gets its own cache key suffix, because the four SQL texts differ.
	 */
	public boolean isDisturbed(int mslink, int type) {
		boolean bRet = false;

		String query = null;
		String key = this.getClass().getName() + '#' + "isDisturbed#";
		switch (type) {
			case ST_KTI:
				query = "select KTI_ID from INFOCABLE.KTI~"
						+ " where bitand(IS_ZUORD, 512)!=0 and KTI_ID=?";
				key += "KTI";
				break;
			case ST_POI:
				query = "select POI_ID from INFOCABLE.POI~"
						+ " where bitand(IS_ZUORD, 512)!=0 and POI_ID=?";
				key += "POI";
				break;
			case ST_LTI:
				query = "select LTI_ID from INFOCABLE.LTI~"
						+ " where bitand(IS_ZUORD, 512)!=0 and LTI_ID=?";
				key += "LTI";
				break;
			case ST_AEI:
				query = "select AEI_ID from INFOCABLE.AEI~"
						+ " where bitand(IS_ZUORD, 512)!=0 and AEI_ID=?";
				key += "AEI";
				break;
		}
		if (query != null) {
			query = prepareSQL(query);
			try {
				PreparedStatement stmt = getPreparedStatement(key, query);
				synchronized(stmt) {
					stmt.setInt(1, mslink);
					ResultSet rs = stmt.executeQuery();
					if (rs != null) {
						bRet = rs.next();
						rs.close();
					}
				}
			} catch(SQLException ex) {
				LoggingHandler.logThrowable(ex);
			}
		}
		return bRet;
	}

	/**
	 * Returns the first column of the first row as an int, or 0 when there is no row or an error
	 * occurs; 0 doubles as "not found".
	 */
	private int getID(String query, String key, int id) {
		int iRet = 0;
		query = prepareSQL(query);
		key = this.getClass().getName() + '#' + "getID#" + key;
		try {
			PreparedStatement stmt = getPreparedStatement(key, query);
			synchronized(stmt) {
				stmt.setInt(1, id);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					if (rs.next())
						iRet = rs.getInt(1);
					rs.close();
				}
			}
		} catch(SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return iRet;
	}

	/**
	 * Same as getID, but collects the first column of every row; the result is empty on no rows or
	 * an error.
	 */
	private Integer[] getIDs(String query, String key, int id) {
		Collection<Integer> ids = new ArrayList<Integer>();
		query = prepareSQL(query);
		key = this.getClass().getName() + '#' + "getIDs#" + key;
		try {
			PreparedStatement stmt = getPreparedStatement(key, query);
			synchronized(stmt) {
				stmt.setInt(1, id);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					while (rs.next())
						ids.add(rs.getInt(1));
					rs.close();
				}
			}
		} catch(SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return ids.toArray(new Integer[ids.size()]);
	}

	/**
	 * Checks the PPV's linked KTI first. Without one, it checks the linked LTI, then each AEI of
	 * that LTI until one is disturbed, and finally the KTI of the last AEI read. Example: AEIs [7,
	 * 9], neither disturbed, so the KTI of AEI 9 decides. A PPV with neither a KTI nor an LTI link
	 * gives false.
	 */
	public boolean isDisturbed(int ppv_id) {
		boolean bRet = false;

		String query = "select KTI_ID from INFOCABLE.PPV_KTI~ where PPV_ID=?";
		int id = 0;
		id = getID(query, "PPV_KTI", ppv_id);
		if (id > 0)
			bRet = isDisturbed(id, ST_KTI);
		else {
			id = getID("select LTI_ID from INFOCABLE.PPV_LTI~ where PPV_ID=?", "PPV_LTI", ppv_id);
			if (id > 0) {
				bRet = isDisturbed(id, ST_LTI);
				if (!bRet) {
					Integer[] ids = getIDs("select AEI_ID from INFOCABLE.LTI_AEI~ where LTI_ID=?", "LTI_AEI", id);
					for (int i = 0; !bRet && i < ids.length; ++i) {
						id = ids[i];
						bRet = isDisturbed(id, ST_AEI);
					}
					if (!bRet && ids.length > 0) {
						// After the loop, id holds the last AEI id, because the loop ran to the
						// end without a hit.
						id = getID("select KTI_ID from INFOCABLE.AEI~ where AEI_ID=?", "AEI", id);
						bRet = isDisturbed(id, ST_KTI);
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * The key picks one of three length queries, and an unknown key gives 0. Only the first row
	 * counts; a null value gives 0. The value is parsed from its string form, so any numeric
	 * column type works.
	 */
	public double getPPVLength(String key, int ppv_id) {
		double dRet = 0;
		String query = null;
		if (key.equals("S_KK_LAE_M"))
			query = S_KK_LAE_M;
		else if (key.equals("S_MDV_LAENGE_PPV"))
			query = S_MDV_LAENGE_PPV;
		else if (key.equals("S_FREI_LAE"))
			query = S_FREI_LAE;
		if (query != null) {
			try {
				ResultSet rs = null;
				query = prepareSQL(query);
				PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getPPVLength#" + key, query);
				synchronized(stmt) {
					stmt.setInt(1, ppv_id);
					rs = stmt.executeQuery();
					if (rs != null) {
						if (rs.next()) {
							Object o = rs.getObject(1);
							if (o != null)
								dRet = Double.parseDouble(o.toString());
						}
						rs.close();
					}
				}
			} catch (Exception ex) {
				LoggingHandler.logThrowable(ex);
			}
		}
		return dRet;
	}

	/**
	 * Writes the ids of validPorts as a comma list into an IN clause and loads every PPV that
	 * starts at one of those ports into validPpv as SearchNodes. portDir limits the start ports to
	 * one side. When the commander stops while the list is being built or before the query runs,
	 * nothing is queried.
	 */
	public void getValidPPV(ValidPPV validPpv, IOptionCommander ocom, int poi_id_trans, TransPorts validPorts, int swg_id, Location portDir) {
		if (validPorts != null && validPorts.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; !ocom.isStopped() && i < validPorts.size(); ++i) {
				if (i > 0)
					sb.append(',');
				sb.append(validPorts.getPoi(i).getId());
			}
			if (!ocom.isStopped()) {
				Statement stmt = null;
				ResultSet rs = null;
				String poi = "INFOCABLE.POI~";
				String query = "select v.PPV_ID, PPV_TYP, p1.POI_ID POI_ID_1, p2.POI_ID POI_ID_2, p1.KTI_ID KTI_ID_1, p2.KTI_ID KTI_ID_2, s.SWG_ID, nvl(sw.SWG_ID, 0) SWG_ID_HOST"
						+ " from INFOCABLE.POI~ p2, INFOCABLE.SWG_SWG~ sw, INFOCABLE.SWG_PPV~ s, INFOCABLE.PPV~ v, %s p1"
						+ " where p1.POI_ID in (%s) and (p1.POI_ID, p2.POI_ID) in ((v.POI_ID_1, v.POI_ID_2), (v.POI_ID_2, v.POI_ID_1))"
						+ " and v.PPV_ID=s.PPV_ID and s.SWG_ID=sw.SWG_ID_CH(+)";

				// The start-port table is swapped for a subquery filtered on the side symbol. This
				// happens before prepareSQL, so the "~" inside the subquery is also replaced.
				if (portDir != null)
					poi = String.format("(select * from %s where POI_LAGE='%c')", poi, portDir.getSymbol());
				query = String.format(query, poi, sb.toString());
				query = prepareSQL(query);

				try {
					stmt = createStatement();
					rs = stmt.executeQuery(query);
					SearchNode sn = null;
					SearchNode s0 = null;
					// s0 is the first node already stored for swg_id. It lets rows of that SWG or
					// of its host pass the SWG filter below.
					if (validPpv.getNodeList().size() > 0)
						s0 = validPpv.getFirst(swg_id);

					if (rs != null) {
						while (!ocom.isStopped() && rs.next()) {
							sn = new SearchNode(rs);

							// With a nonzero swg_id, rows of other SWGs are skipped unless s0
							// exists and the row's SWG is s0's SWG or s0's host.
							if (swg_id != 0 && swg_id != sn.getSWG_ID()) {
								boolean doContinue = true;
								if (s0 != null && (s0.getSWG_ID() == sn.getSWG_ID() || s0.getSWG_ID_HOST() == sn.getSWG_ID()))
									doContinue = false;
								if (doContinue)
									continue;
							}

							// A disturbed start POI or PPV always marks validPpv as disturbed. The
							// row itself is dropped only when option 33554432L is active.
							if (isDisturbed(sn.getPOI_ID_1(), ST_POI) || isDisturbed(sn.getPPV_ID())) {
								validPpv.setDisturbed(true);
								if (ocom.isActive(33554432L, 0L))
									continue;
							}

							// Every row gets the caller's transit POI, not its own start POI.
							sn.setPOI_ID_TRANS(poi_id_trans);

							// Rows that belong to s0's host SWG are filed under s0's SWG id as a
							// string, so they group with the child path.
							if (s0 != null && s0.getSWG_ID_HOST() == sn.getSWG_ID())
								validPpv.put(String.valueOf(s0.getSWG_ID()), sn);
							else
								validPpv.put(sn);
						}
						rs.close();
					}
				} catch (Exception ex) {
					LoggingHandler.logThrowable(ex);
				} finally {
					try {
						if (stmt != null)
							stmt.close();
					} catch (SQLException ex) {}
				}
			}
		}
	}

	/**
	 * Collects PPVs starting at ports of kti, then repeats for each child in the KtiBaum. Without
	 * poi_lage all ports of the KTI count. With poi_lage, ports linked through PO_PO or PN_PN to a
	 * port on that side count, plus the side's own ports. The return value is true when this node
	 * or any child visited is disturbed.
	 */
	public boolean getValidPPVfromKTI(ValidPPV validPpv, IOptionCommander ocom, KtiBaum kti, Location portDir, Location poi_lage, int swg_id) {
		// The KTI itself is checked first. When it is disturbed and option 33554432L is active,
		// the whole subtree is skipped and true is returned.
		boolean disturbed = isDisturbed(kti.getKTI_ID(),  ST_KTI);
		if (!disturbed || !ocom.isActive(33554432L, 0L)) {
			Statement stmt = null;
			ResultSet rs = null;
			String query = "select v.PPV_ID, PPV_TYP, p1.POI_ID POI_ID_1, p2.POI_ID POI_ID_2, p1.KTI_ID KTI_ID_1, p2.KTI_ID KTI_ID_2, s.SWG_ID, nvl(sw.SWG_ID, 0) SWG_ID_HOST"
					+ " from INFOCABLE.SWG_SWG~ sw, INFOCABLE.SWG_PPV~ s, INFOCABLE.POI~ p2, INFOCABLE.PPV~ v, INFOCABLE.POI~ p1"
					+ " where {0} and (p1.POI_ID, p2.POI_ID) in ((v.POI_ID_1, v.POI_ID_2), (v.POI_ID_2, v.POI_ID_1))"
					+ " and v.PPV_ID=s.PPV_ID and s.SWG_ID=sw.SWG_ID_CH(+)";

			String sub = null;

			// The side symbol is written straight into the SQL. The subquery combines ports linked
			// to that side's ports through PO_PO, ports sharing a PN_PN pin link, and the side's
			// own ports.
			if (poi_lage == null)
				sub = String.format("p1.KTI_ID=%d", kti.getKTI_ID());
			else
				sub = String.format(
						"p1.POI_ID in ( select p4.POI_ID"
							+ " from PO_PO pp, INFOCABLE.POI~ p4, INFOCABLE.POI~ p3"
							+ " where p3.KTI_ID=%1$d and p3.POI_LAGE='%2$s' and p4.KTI_ID=%1$d"
								+ " and (p3.PO_ID, p4.PO_ID) in ((pp.PO_ID_1,pp.PO_ID_2), (pp.PO_ID_2,pp.PO_ID_1))"
							+ " union all"
							+ " select distinct pg4.POI_ID"
							+ " from PN_PN pp, INFOCABLE.PINGRUPPE~ pg4, INFOCABLE.PINGRUPPE~ pg3, INFOCABLE.POI~ p3"
							+ " where p3.KTI_ID=%1$d and p3.POI_LAGE='%2$s' and p3.POI_ID=pg3.POI_ID and pg4.KTI_ID=%1$d"
								+ " and (pg3.PN_ID, pg4.PN_ID) in ((pp.PN_ID_1, pp.PN_ID_2),(pp.PN_ID_2, pp.PN_ID_1))"
							+ " union all"
							+ " select POI_ID from INFOCABLE.POI~ where KTI_ID=%1$d and POI_LAGE='%2$s')",
						kti.getKTI_ID(), poi_lage.getSymbol());
			// portDir further limits which start ports count, independent of poi_lage.
			if  (portDir != null)
				sub += " and p1.POI_LAGE='" + portDir.getSymbol() + "'";

			// The filter goes in before prepareSQL, so its "~" tokens are replaced as well.
			query = MessageFormat.format(query, sub);
			query = prepareSQL(query);

			// The SWG filter is appended after prepareSQL and holds no token.
			if (swg_id != 0)
				query += " and s.SWG_ID=" + swg_id;

			try {
				stmt = createStatement();
				rs = stmt.executeQuery(query);
				SearchNode sn = null;

				if (rs != null) {
					while (rs.next()) {
						sn = new SearchNode(rs);

						if (isDisturbed(sn.getPOI_ID_1(), ST_POI) || isDisturbed(sn.getPPV_ID())) {
							disturbed = true;
							if (ocom.isActive(33554432L, 0L))
								continue;
						}

						// Rows read after a stop are not stored, but the result set is still read
						// to the end.
						if (!ocom.isStopped()) {
							// Unlike getValidPPV, each node's transit POI is its own start POI.
							sn.setPOI_ID_TRANS(sn.getPOI_ID_1());
							validPpv.put(sn);
						}
					}
					rs.close();
				}
			} catch (Exception ex) {
				LoggingHandler.logThrowable(ex);
			} finally {
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException ex) {}
			}

			// Child nodes are visited in list order through getDown/getNext until the commander
			// stops, and their disturbed results are ORed into this one.
			KtiBaum curr = kti.getDown();
			while (!ocom.isStopped() && curr != null) {
				disturbed |= getValidPPVfromKTI(validPpv, ocom, curr, portDir, poi_lage, swg_id);
				curr = curr.getNext();
			}
		}
		return disturbed;
	}

	/**
	 * Adds one map per POI of the KTI to ktiBaum, keyed by column name. POI_LAGE is lowercased.
	 * The KTI id is formatted in after prepareSQL, which leaves "%d" untouched.
	 */
	public void searchKtiPorts(KtiBaum ktiBaum, int kti_id, String poi_lage) {
		Statement stmt = null;
		ResultSet rs = null;
		String query = "select POI_ID, POI_LOGAD, POI_PHYSAD,POI_BELEGT, PO_ID, POI_EINBAU,lower(POI_LAGE) POI_LAGE, KTI_ID,"
				+ "POI_NAME, POI_SEITE,POI_MAXBELEGT from INFOCABLE.POI~ where KTI_ID=%d";

		query = prepareSQL(query);

		query = String.format(query, kti_id);

		try {
			stmt = createStatement();
			rs = stmt.executeQuery(query);
			if (rs != null) {
				ResultSetMetaData rm = rs.getMetaData();
				int n = rm.getColumnCount();
				HashMap<String, Object> val = null;
				while (rs.next()) {
					ktiBaum.add((val = new HashMap<String, Object>()));
					for (int i = 1; i <= n; ++i)
						val.put(rm.getColumnName(i), rs.getObject(i));
				}
				rs.close();
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException ex) {}
		}
	}

	/**
	 * Reads the child KTIs from three link sources in name order. All rows are read and the result
	 * set is closed before any child KtiBaum is built. Each child is pushed in front of the
	 * current first child, so children A and B end up as B then A. The node count adds each
	 * child's count.
	 */
	public void searchKtiChilds(KtiBaum ktiBaum, int kti_id, String poi_lage) {
		String query = "select i.KTI_ID, KTI_NAME from INFOCABLE.KTI~ i, "
				+ "(select KTI_ID, KTI_ID_CH CID from INFOCABLE.KTI_KTI~ union all "
				+ "select KTI_ID_MA KTI_ID, KTI_ID_SL CID from INFOCABLE.KTI_MA_SL~ union all "
				+ "select KTI_ID, KTI_ID_SLOBJ CID from INFOCABLE.SLI_KTI~ sk, INFOCABLE.SLI~ s "
				+ "where s.SLI_ID=sk.SLI_ID) c where c.KTI_ID=? and CID=i.KTI_ID order by KTI_NAME";
		query = prepareSQL(query);
		try {
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "searchKtiChilds", query);
			synchronized(stmt) {
				stmt.setInt(1, kti_id);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					Collection<Instance> childs = new ArrayList<Instance>();
					while (rs.next())
						childs.add(new Instance(rs.getInt(1), rs.getString(2), null));
					rs.close();
					for (Instance inst : childs) {
						ktiBaum.setDown(new KtiBaum(this, (int) inst.getId(), inst.getName(), ktiBaum.getDown(), poi_lage));
						ktiBaum.setNumOfNodes(ktiBaum.getNumOfNodes() + ktiBaum.getDown().getNumOfNodes());
					}
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
	}

	/**
	 * Returns an empty string, not null, when the KTI is not found.
	 */
	public String getKtiName(int kti_id) {
		String kti_name = "";
		String query = "select KTI_NAME from INFOCABLE.KTI~ where KTI_ID=?";
		query = prepareSQL(query);
		try {
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getKtiName", query);
			synchronized (stmt) {
				stmt.setInt(1, kti_id);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					if (rs.next()) {
						kti_name = rs.getString(1);
					}
					rs.close();
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return kti_name;
	}

	/**
	 * Uses the same three link sources as searchKtiChilds, looked up from the child side. Only the
	 * first parent row is used, and its KT_ID is wrapped in a CatalogObject.
	 */
	public Instance getParentInstance(int kti_id) {
		Instance parent = null;
		String query = "select i.KTI_ID, KTI_NAME, KT_ID from INFOCABLE.KTI~ i, "
				+ "(select KTI_ID, KTI_ID_CH CID from INFOCABLE.KTI_KTI~ union all "
				+ "select KTI_ID_MA KTI_ID, KTI_ID_SL CID from INFOCABLE.KTI_MA_SL~ union all "
				+ "select KTI_ID, KTI_ID_SLOBJ CID from INFOCABLE.SLI_KTI~ sk, INFOCABLE.SLI~ s "
				+ "where s.SLI_ID=sk.SLI_ID) c where CID=? and c.KTI_ID=i.KTI_ID";
		query = prepareSQL(query);
		try {
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getParentInstance", query);
			synchronized (stmt) {
				stmt.setInt(1, kti_id);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					if (rs.next()) {
						parent = new Instance(rs.getInt(1), rs.getString(2), new CatalogObject(rs.getInt(3), null, null, 0L));
					}
					rs.close();
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return parent;
	}

	/**
	 * Returns the KTI's KT_ID, or 0 when the KTI is not found or an error occurs.
	 */
	public long getCatalogId(long kti_id) {
		long lRet = 0;
		String query = "select KT_ID from INFOCABLE.KTI~ where KTI_ID=?";
		query = prepareSQL(query);
		try {
			PreparedStatement stmt = getPreparedStatement(this.getClass().getName() + '#' + "getCatalogId", query);
			synchronized (stmt) {
				stmt.setLong(1, kti_id);
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					if (rs.next()) {
						lRet = rs.getLong(1);
					}
					rs.close();
				}
			}
		} catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return lRet;
	}

	/**
	 * Parses the comma list, binds one placeholder per id, and returns the ids in SWG_BEZ order,
	 * for example "3, 5" becomes "in (?,?)". The cached statement is dropped first because the SQL
	 * text changes with the id count. A non-numeric entry is logged and gives an empty list.
	 */
	public List<Integer> getSortedSwgIds(String swgIds) {
		List<Integer> swgList = new ArrayList<Integer>();
		String query = "select SWG_ID, SWG_BEZ from INFOCABLE.SIGNALWEG~ where SWG_ID in (%s) order by SWG_BEZ";

		try {
			List<Long> ids = parseIds(swgIds);
			query = String.format(prepareSQL(query), placeholders(ids.size()));
			String key = this.getClass().getName() + '#' + "getSortedSwgIds";
			removePreparedStatement(key);
			PreparedStatement stmt = getPreparedStatement(key, query);
			synchronized (stmt) {
				for (int i = 0; i < ids.size(); ++i)
					stmt.setLong(i + 1, ids.get(i));
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					while (rs.next())
						swgList.add(rs.getInt(1));
					rs.close();
				}
			}
		} catch (SQLException | NumberFormatException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return swgList;
	}

	/**
	 * Splits on commas and trims each part, so " 3,5 " gives [3, 5]. A null string gives an empty
	 * list, while an empty or non-numeric part throws NumberFormatException.
	 */
	private static List<Long> parseIds(String ids) {
		List<Long> list = new ArrayList<Long>();
		if (ids != null)
			for (String id : ids.split(","))
				list.add(Long.valueOf(id.trim()));
		return list;
	}

	/**
	 * Builds n comma-separated placeholders, for example 3 gives "?,?,?", and 0 gives an empty
	 * string.
	 */
	private static String placeholders(int n) {
		return String.join(",", Collections.nCopies(n, "?"));
	}

	/**
	 * Runs two queries in turn: PPVs that end directly at the POI, and PPVs that end at POIs
	 * linked to it through POI_POI. Both accept only POIs whose POI_LAGE is ppvDir, or either
	 * FRONT or BACK when ppvDir is null. SWG ids are kept once each, in the order first seen.
	 */
	public List<Long> getSwgIdsFromPoiId(long poi_id, Location ppvDir) {
		List<Long> swgIds = new ArrayList<Long>();
		String[] key = {this.getClass().getName() + '#' + "getSwgIdsFromPoiId#Direct",
			this.getClass().getName() + '#' + "getSwgIdsFromPoiId#Transit" };
		String[] query = {
			"select SWG_ID from INFOCABLE.SWG_PPV~ sv, INFOCABLE.PPV~ v, INFOCABLE.POI~ p"
				+ " where ?=p.POI_ID and p.POI_LAGE in (?,?) and p.POI_ID in (POI_ID_1,POI_ID_2)"
				+ " and v.PPV_ID=sv.PPV_ID",
			"select SWG_ID from INFOCABLE.SWG_PPV~ sv, INFOCABLE.POI~ p,"
				+ " (select POI_ID_1 p1, POI_ID_2 p2 from INFOCABLE.POI_POI~ union all"
				+ " select POI_ID_2 p1, POI_ID_1 p2 from INFOCABLE.POI_POI~) pp,"
				+ " (select PPV_ID, PPV_TYP, POI_ID_1 POI_ID from INFOCABLE.PPV~ union all"
				+ " select PPV_ID, PPV_TYP, POI_ID_2 POI_ID from INFOCABLE.PPV~) v"
				+ " where ?=pp.p1(+) and pp.p2=p.POI_ID and p.POI_LAGE in (?,?)"
				+ " and pp.p2=v.POI_ID(+) and v.PPV_ID=sv.PPV_ID"
		};
		try {
			for (int i = 0; i < query.length; ++i) {
				query[i] = prepareSQL(query[i]);
				PreparedStatement stmt = getPreparedStatement(key[i], query[i]);
				synchronized(stmt) {
					stmt.setLong(1, poi_id);
					if (ppvDir == null) {
						stmt.setString(2, String.valueOf(Location.FRONT.getSymbol()));
						stmt.setString(3, String.valueOf(Location.BACK.getSymbol()));
					} else {
						stmt.setString(2, String.valueOf(ppvDir.getSymbol()));
						// Both side placeholders get the same symbol, so the IN test reduces to a
						// single side.
						stmt.setString(3, String.valueOf(ppvDir.getSymbol()));
					}
					ResultSet rs = stmt.executeQuery();
					if (rs != null) {
						while (rs.next()) {
							Long swgId = rs.getLong(1);
							if (!swgIds.contains(swgId))
								swgIds.add(swgId);
						}
						rs.close();
					}
				}
			}
		} catch(SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return swgIds;
	}

	/**
	 * Removes duplicate ids and writes them straight into an IN list. An empty collection returns
	 * an empty list without a query. The cached statement is dropped because the SQL text depends
	 * on the ids.
	 */
	public List<SignalPath> getSignalPaths(Collection<Long> ids) {
		List<SignalPath> signalpaths = new ArrayList<SignalPath>(2);
		ids=ids.stream().distinct().collect(Collectors.toList());
		if(!ids.isEmpty()) {
			StringBuffer swgIds=new StringBuffer();
			boolean first=true;
			for(Long id: ids) {
				if(!first)
					swgIds.append(',');
				swgIds.append(id);
				first=false;
			}

			String query = "select s.SWG_ID, s.SWG_BEZ from  INFOCABLE.SIGNALWEG~ s where s.SWG_ID in (%1$s)";
			query = String.format(prepareSQL(query), swgIds);
			String key = this.getClass().getName() + '#' + "getSwgsByIdst#";
			removePreparedStatement(key);
			try{
				PreparedStatement stmt = getPreparedStatement(key, query);
				synchronized (stmt) {
					ResultSet rs = stmt.executeQuery();
					if (rs != null) {
						while (rs.next()) {
							long id = rs.getLong("SWG_ID");
							String name = rs.getString("SWG_BEZ");
							signalpaths.add(new SignalPath(id, name));
						}
						rs.close();
					}
				}
			}catch (SQLException ex) {
				LoggingHandler.logThrowable(ex);
			}
		}
		return signalpaths;
	}

	/**
	 * Hosts must be resolved first: getChildSwgs queries children of every entry in the map,
	 * including the hosts that getHostSwgs adds.
	 */
	public void getHostAndChildSwgs(Collection<SignalPath> swgs) {
		if(!swgs.isEmpty()) {
			Map<Long, SignalPath> signalPaths= this.getHostSwgs(swgs);
			this.getChildSwgs(signalPaths);
		}
	}

	/**
	 * The map starts with the given paths in their order. For each SWG_SWG row whose child is in
	 * the map, the host is looked up or created, added to the map, and given that child.
	 */
	private Map<Long,SignalPath> getHostSwgs(Collection<SignalPath> swgs) {
		Map<Long, SignalPath> signalPaths = new LinkedHashMap<Long, SignalPath>();
		swgs.stream().forEach(s -> signalPaths.put(s.getId(), s));

		StringBuffer swgIds=new StringBuffer();
		boolean first=true;
		for(SignalPath swg: swgs) {
			if(!first)
				swgIds.append(',');
			swgIds.append(swg.getId());
			first=false;
		}

		String query = "select s.SWG_ID, s.SWG_BEZ, sw.SWG_ID_CH from  INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_SWG~ sw where s.SWG_ID = sw.SWG_ID and sw.SWG_ID_CH in (%1$s)";
		query = String.format(prepareSQL(query), swgIds);
		String key = this.getClass().getName() + '#' + "getSwgHostsResultSet#";
		removePreparedStatement(key);
		try{
			PreparedStatement stmt = getPreparedStatement(key, query);
			synchronized (stmt) {
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						long hostId = rs.getLong("SWG_ID");
						long childId = rs.getLong("SWG_ID_CH");
						String hostName = rs.getString("SWG_BEZ");
						SignalPath child = signalPaths.get(childId);
						if(child != null) {	//verhindert NPE's
							SignalPath host = signalPaths.get(hostId);
							if(host == null) {
								host = new SignalPath(hostId, hostName);
								signalPaths.put(hostId, host);
							}
							host.addChild(child);
						}
					}
					rs.close();
				}
			}
		}catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
		return signalPaths;
	}

	/**
	 * Treats every path in the map as a possible host. It attaches each child row to its host and
	 * creates missing children in the map. It uses the same cache key as getHostSwgs, and the
	 * earlier removal makes sure this SQL text is the one that gets prepared.
	 */
	private void getChildSwgs(Map<Long,SignalPath> signalPaths) {
		StringBuffer swgIds=new StringBuffer();
		boolean first=true;
		for(SignalPath swg: signalPaths.values()) {
			if(!first)
				swgIds.append(',');
			swgIds.append(swg.getId());
			first=false;
		}

		String query = "select sw.SWG_ID_CH, s.SWG_BEZ, sw.SWG_ID from  INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_SWG~ sw where s.SWG_ID = sw.SWG_ID_CH and sw.SWG_ID in (%1$s)";
		query = String.format(prepareSQL(query), swgIds);
		String key = this.getClass().getName() + '#' + "getSwgHostsResultSet#";
		removePreparedStatement(key);
		try{
			PreparedStatement stmt = getPreparedStatement(key, query);
			synchronized (stmt) {
				ResultSet rs = stmt.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						long hostId = rs.getLong("SWG_ID");
						long childId = rs.getLong("SWG_ID_CH");
						String childName = rs.getString("SWG_BEZ");
						SignalPath host = signalPaths.get(hostId);
						if(host != null) {	//verhindert NPE's
							SignalPath child = signalPaths.get(childId);
							if(child == null) {
								child = new SignalPath(childId, childName);
								signalPaths.put(childId, child);
							}
							host.addChild(child);
						}
					}
					rs.close();
				}
			}
		}catch (SQLException ex) {
			LoggingHandler.logThrowable(ex);
		}
	}

	/**
	 * Format arguments: %1 is the child type, %2 the none type, %3 the host type, and %4 the
	 * placeholders for swgIds. With SEL_SUM, rows are grouped per host in host name order: the
	 * host, one separator row (id -1), then its children. Each child is therefore added to the
	 * most recently read host, or to the list when no host has been read yet, as with SEL_EIN.
	 * Rows of any other type are dropped.
	 */
	public List<SignalPath> getSwgSwgData(String key, int swgTypeChild, int swgTypeHost, int swgTypeNone, String swgIds) {
		List<SignalPath> swgList = new ArrayList<SignalPath>();
		ResultSet rs = null;
		String query = null;
		// SEL_EIN returns only the SWGs that are children of the given ids, typed as child, in
		// name order. An unknown key returns an empty list.
		if (key.equals("SEL_SUM"))
			query =
					 "select SWG_TYP, SWG_ID, lvl, SWG_BEZ from"
					+ " (select distinct %3$d SWG_TYP, s.SWG_ID, 0 lvl, SWG_BEZ, sw.SWG_ID SWG_ID_HOST"
					+ " from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_SWG~ sw where sw.SWG_ID=s.SWG_ID"
					+ " union all"
					+ " select distinct %2$d SWG_TYP, -1, 1 lvl, '-', sw.SWG_ID SWG_ID_HOST"
					+ " from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_SWG~ sw where sw.SWG_ID_CH=s.SWG_ID"
					+ " union all"
					+ " select distinct %1$d SWG_TYP, s.SWG_ID, 2 lvl, SWG_BEZ, sw.SWG_ID SWG_ID_HOST"
					+ " from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_SWG~ sw where sw.SWG_ID_CH=s.SWG_ID) where SWG_ID_HOST in (%4$s)"
					+ " order by (select h.SWG_BEZ from INFOCABLE.SIGNALWEG~ h where h.SWG_ID=SWG_ID_HOST), SWG_ID_HOST, lvl, SWG_BEZ";
		else if (key.equals("SEL_EIN"))
			query = "select  distinct %1$d SWG_TYP, s.SWG_ID, SWG_BEZ"
					+ " from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_SWG~ sw where sw.SWG_ID_CH in (%4$s) and sw.SWG_ID_CH=s.SWG_ID order by SWG_BEZ";
		if (query != null) {
			List<Long> ids;
			try {
				ids = parseIds(swgIds);
			} catch (NumberFormatException ex) {
				LoggingHandler.logThrowable(ex);
				return swgList;
			}
			// Format arguments are positional: child type, none type, host type, then one
			// placeholder per id.
			query = String.format(prepareSQL(query), swgTypeChild, swgTypeNone, swgTypeHost, placeholders(ids.size()));
			key = this.getClass().getName() + '#' + "getSwgSwgResultSet#" + key;
			// The cached statement is dropped because the placeholder count, and so the SQL text,
			// changes with the id list.
			removePreparedStatement(key);
			SignalPath host = null;

			try {
				PreparedStatement stmt = getPreparedStatement(key, query);
				synchronized(stmt) {
					for (int i = 0; i < ids.size(); ++i)
						stmt.setLong(i + 1, ids.get(i));
					rs = stmt.executeQuery();

					if (rs != null) {
						while (rs.next()) {
							int swg_type = rs.getInt("SWG_TYP");
							int swg_id = rs.getInt("SWG_ID");
							String swg_bez = rs.getString("SWG_BEZ");

							SignalPath swg = new SignalPath(swg_id, swg_bez);

							// Rows are sorted by the SWGSWG_HOST and SWGSWG_CHILD constants, not
							// by the swgTypeHost and swgTypeChild arguments. Rows are kept only
							// when the caller passes those same values.
							if (swg_type == SWGSWG_HOST) {
								host = swg;
								swgList.add(swg);
							} else if (swg_type == SWGSWG_CHILD) {
								if (host != null)
									host.addChild(swg);
								else
									swgList.add(swg);
							}
						}
						rs.close();
					}
				}
			} catch (SQLException ex) {
				LoggingHandler.logThrowable(ex);
			}
		}
		return swgList;
	}
}
