/*
 * Runs SQL queries and updates over the INFOCABLE tables to support mux patching. It finds signal
 * paths (SWG) that pass through a port, finds the port on the far side of a path's 'v'-typed PPV,
 * counts and fetches virtual PPVs, and adds or removes parent/child rows in SWG_SWG. Each
 * statement is fetched from the database's cache under a fixed key after passing through
 * db.prepareSql. Every SQLException is logged at SEVERE and not thrown, so callers get an empty
 * list, false, zero or null instead. findMuxHostPorts combines the private port lookup,
 * getSwgEndport and ConnectionStatements, and writes its results into arrays the caller passes in.
 */
package de.daldavik.infocable.modules.connections.muxpatch.db;

import de.daldavik.core.app.CommandLine;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionStatements;
import de.daldavik.infocable.modules.connections.connect.model.SwgSwgType;
import de.daldavik.infocable.modules.connections.muxpatch.view.HostSignalweg;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalpathGraphMethods;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MuxPatchMethods extends IfcaDatabaseMethods {

	/**
	 * Returns the instance already registered on the database, or creates and registers one on the
	 * first call, so later calls share it.
	 */
	public static MuxPatchMethods getInstance(IfcaDatabase database){
		MuxPatchMethods m = database.getDatabaseMethods(MuxPatchMethods.class);
		if (m == null){
			database.addDatabaseMethods(m = new MuxPatchMethods(database));
		}
		return m;
	}	

	public MuxPatchMethods(Database database) {
		super(database);
	}

	/**
	 * Lists each signal path that SWG_PPV links to a PPV whose type is not 'v' (compared in lower
	 * case) and that has the port at either end. The query has no distinct, so a path joined by
	 * several such PPVs appears once per PPV. The list is empty when nothing matches or the query
	 * fails.
	 */
	public List<HostSignalweg.SignalPathAuswahl> getSwgByPortId(long poi_id) {
		List<HostSignalweg.SignalPathAuswahl> list = new ArrayList<>(2);
		String sql = 
				"select s.SWG_ID, SWG_BEZ"
				+ " from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_PPV~ sp, INFOCABLE.PPV~ v"
				+ " where ? in (POI_ID_1, POI_ID_2) and lower(v.PPV_TYP) != 'v' and v.PPV_ID=sp.PPV_ID and sp.SWG_ID=s.SWG_ID";
		IfcaDatabase db = getDatabase();
		try {
			PreparedStatement ps = db.getPreparedStatement("MuxPatchMethods#getSwgByPortId", db.prepareSql(sql));
			// The cached statement is shared under its key, so binding parameters and reading
			// results must not interleave with another thread using the same statement.
			synchronized (ps) {
				ps.setLong(1, poi_id);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						HostSignalweg.SignalPathAuswahl swg = new HostSignalweg.SignalPathAuswahl(rs.getLong("SWG_ID"), rs.getString("SWG_BEZ"));
						list.add(swg);
					}
				} 
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return list;
	}

	/**
	 * Returns true when no PPV of swg_id touches the partner of poi_id in any POI_POI row. decode
	 * picks POI_ID_2 when poi_id equals POI_ID_1, and POI_ID_1 otherwise. Example: for a pair row
	 * (5, 9) and poi_id 5 the partner is 9; any PPV of the path with 9 at an end makes the count 1
	 * or more, so the result is false. It is also false when the query fails.
	 */
	public boolean checkIsPortSignalEnd(long poi_id, long swg_id) {
		boolean bRet = false;
		//erfolgreich, wenn Ergebnis = 0 ist
		String sql = 
				"select count(v.PPV_ID)"
				+ " from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sp, INFOCABLE.POI_POI~ pp"
				+ " where ? in (pp.POI_ID_1, pp.POI_ID_2) and decode(?,pp.POI_ID_1,pp.POI_ID_2,pp.POI_ID_1) in (v.POI_ID_1,v.POI_ID_2)"
				+ " and v.PPV_ID=sp.PPV_ID and sp.SWG_ID=?";
		IfcaDatabase db = getDatabase();
		try {
			PreparedStatement ps = db.getPreparedStatement("MuxPatchMethods#checkIsPortSignalEnd", db.prepareSql(sql));
			synchronized (ps) {
				// The port id is bound twice: once to filter the pair rows and once as the value
				// decode compares against.
				ps.setLong(1, poi_id);
				ps.setLong(2, poi_id);
				ps.setLong(3, swg_id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						bRet = (rs.getInt(1) == 0);
					}
				} 
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return bRet;
	}

	/**
	 * Starts at poisMux[0] and follows the path's 'v' PPV to the opposite port, storing that PPV
	 * in ppvs[0]. For NONE, the opposite port becomes poisMux[1]. For CHILD, it becomes
	 * poisHost[0]. The host path id then leads through getSwgEndport to poisHost[1], and a second
	 * 'v' PPV of the child path, stored in ppvs[1], gives poisMux[1]. For other types only the
	 * first lookup runs. The result is false when the first lookup finds no port.
	 */
	public boolean findMuxHostPorts(long swg_id, SwgSwgType type, PortInstance[] poisMux, PortInstance[] poisHost, Ppv[] ppvs){
		PortInstance poiOut = getOtherPortByPortAndPpvTyp(poisMux[0], swg_id, ppvs, 0, "v");
		boolean bRet =  poiOut != null;
		if (bRet){
			if(type.equals(SwgSwgType.NONE)){
				poisMux[1] = poiOut;
			} else if(type.equals(SwgSwgType.CHILD)){
				long[] swgIdHost = new long[1];
				poisHost[0] = poiOut;
				bRet = ConnectionStatements.getSwgHostId(swg_id, swgIdHost);
				// When the host id is zero or less, or no other end port is found, poisHost[1] and
				// poisMux[1] stay unset and the result of getSwgHostId is returned.
				if (bRet && swgIdHost[0] > 0){
					poisHost[1] = getSwgEndport(poisHost[0], swgIdHost[0]);
					if (poisHost[1] != null){
						poiOut = getOtherPortByPortAndPpvTyp(poisHost[1], swg_id, ppvs, 1, "v");
						// The assignment inside the condition sets bRet to false when the second
						// lookup finds no port, so the caller sees the failure.
						if (bRet = poiOut != null){
							poisMux[1] = poiOut;
						}
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Loads the signal path for swg_id, asks the graph methods for its end ports and returns any
	 * one that is not equal to poiStart. findAny makes the choice among several candidates
	 * unspecified. Returns null when there is no other end or the lookup fails.
	 */
	public PortInstance getSwgEndport(PortInstance poiStart, long swg_id) {
		PortInstance poi = null;

		int anzEnden = 0;
		IfcaDatabase db = getDatabase();
		SignalPathMethods ccm = SignalPathMethods.getInstance(db);
		try {
			SignalPath sp = ccm.getSignalPathFromSwgId(swg_id);
			Collection<PortInstance> endPorts = SignalpathGraphMethods.getInstance(db).getEndPorts(sp);
			poi = endPorts.stream().filter(p -> !p.equals(poiStart)).findAny().orElse(null);
			// Counts the end ports besides the start, assuming poiStart is one of them: 3 end
			// ports give 2. The value only feeds the debug check below.
			anzEnden = endPorts.size() - 1;
		} catch (SQLException e1) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e1);
		}
		// Only runs with the "debug" command-line option. A HOST-type path with more than two end
		// ports prints a notice that the sum signal path has branches.
		if (CommandLine.getInstance().hasOption("debug")){
			if (anzEnden > 1){
				SwgSwgType type = ConnectionStatements.getSwgSwgType(swg_id);
				if (type.equals(SwgSwgType.HOST)){
					System.out.println("Summensignalweg hat Verzweigungen!");
				}
			}
		}
		return poi;
	}

	/**
	 * Finds a PPV of the given type on the path that has poiIn at one end. It returns the port at
	 * the other end and stores the PPV in ppv[ppvIndex]. Only the first row is used, and the row
	 * order is unspecified. When no row matches, ppv[ppvIndex] is left as it was. The type is
	 * compared case-sensitively here, unlike the lower() comparisons in the other queries.
	 */
	private PortInstance getOtherPortByPortAndPpvTyp(PortInstance poiIn, long swg_id, Ppv[] ppv, int ppvIndex, String type) {
		PortInstance poiOut = null;
		String sql = 
				"select DECODE(?,POI_ID_1,POI_ID_2,POI_ID_1), v.PPV_ID"
						+ " from INFOCABLE.SWG_PPV~ sv, INFOCABLE.PPV~ v where ? in (POI_ID_1, POI_ID_2) and PPV_TYP=? and v.PPV_ID=sv.PPV_ID and sv.SWG_ID=?";
		IfcaDatabase db = getDatabase();
		PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
		PpvMethods ppvMethods = PpvMethods.getInstance(db);
		try {
			PreparedStatement ps = db.getPreparedStatement("MuxPatchMethods#getOtherPortByPortAndPpvTyp", db.prepareSql(sql));
			synchronized (ps) {
				// The first binding is decode's comparison value and the second is the end-port
				// filter.
				ps.setLong(1, poiIn.getId());
				ps.setLong(2, poiIn.getId());
				ps.setString(3, type);
				ps.setLong(4, swg_id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						poiOut = portInstanceMethods.getPortInstance(rs.getLong(1));
						ppv[ppvIndex] = ppvMethods.getPpvFromPpvId(rs.getLong(2));
					}
				} 
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return poiOut;
	}

	/**
	 * Counts the PPVs of type 'v', in any case, linked to the path. Returns 0 when none match or
	 * the query fails.
	 */
	public int getCntVirtPpvAtSwg(long swg_id) {
		int cnt = 0;
		String sql = 
				"select count(v.PPV_ID)"
						+ " from INFOCABLE.SWG_PPV~ sv, INFOCABLE.PPV~ v where lower(PPV_TYP) = 'v' and v.PPV_ID= sv.PPV_ID and sv.SWG_ID=?";

		IfcaDatabase db = getDatabase();
		try {
			PreparedStatement ps = db.getPreparedStatement("MuxPatchMethods#getCntVirtPpvAtSwg", db.prepareSql(sql));
			synchronized (ps) {
				ps.setLong(1, swg_id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						cnt = rs.getInt(1);
					}
				} 
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return cnt;
	}

	/**
	 * Returns the first virtual PPV of the path that has the port at an end. rownum < 2 limits the
	 * query to one row. Returns null when none is found or the query fails.
	 */
	public Ppv getVirtPpvByPoiAndSwg(long poi_id, long swg_id) {
		Ppv ppv = null;
		String sql = 
				"select v.PPV_ID"
						+ " from INFOCABLE.SWG_PPV~ sv, INFOCABLE.PPV~ v where ? in (POI_ID_1,POI_ID_2) and lower(PPV_TYP) = 'v' and v.PPV_ID= sv.PPV_ID and sv.SWG_ID=? and rownum < 2";

		IfcaDatabase db = getDatabase();
		PpvMethods ppvMethods = PpvMethods.getInstance(db);
		try {
			PreparedStatement ps = db.getPreparedStatement("MuxPatchMethods#getVirtPpvByPoiAndSwg", db.prepareSql(sql));
			synchronized (ps) {
				ps.setLong(1, poi_id);
				ps.setLong(2, swg_id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						ppv = ppvMethods.getPpvFromPpvId(rs.getLong(1));
					}
				} 
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}
		return ppv;
	}

	/**
	 * Records swgIdChild as a child of swgId. Returns false only when the insert throws.
	 */
	public boolean insertSwgSwg(long swgId, long swgIdChild) {
		boolean bRet = true;

		IfcaDatabase db = getDatabase();
		String sql = "insert into INFOCABLE.SWG_SWG~ (SWG_ID, SWG_ID_CH) values(?, ?)";
		try {
			PreparedStatement ps = db.getPreparedStatement("MuxPatchMethods#insertSwgSwg", db.prepareSql(sql));
			synchronized (ps) {
				ps.setLong(1, swgId);
				ps.setLong(2, swgIdChild);
				ps.execute();
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Deletes every SWG_SWG row that names swgIdCh as the child, whatever its parent, and returns
	 * true even when no row matched. The database comes from ConnectionModule's connection
	 * support, not from getDatabase().
	 */
	public boolean delSwgSwg(long swgIdCh) {
		boolean bRet = true;

		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		String sql = "delete INFOCABLE.SWG_SWG~ where SWG_ID_CH=?";
		try {
			PreparedStatement ps = db.getPreparedStatement("MuxPatchMethods#delSwgSwg", db.prepareSql(sql));
			synchronized (ps) {
				ps.setLong(1, swgIdCh);
				ps.execute();
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
			bRet = false;
		}
		return bRet;
	}
}
