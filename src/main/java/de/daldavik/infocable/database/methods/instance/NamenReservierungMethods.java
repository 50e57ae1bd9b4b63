/*
 * Reads, creates and deletes name reservations of a project. Every read adds a correlated subquery
 * that counts KTI rows carrying the reserved name under a structure whose PARENT or CHILD is
 * "KABEL" or "KKABEL". A count above zero becomes the reservation's cable-placed flag. Cached
 * statements are fetched from the IfcaDatabase by key and locked while they are bound and read.
 * insertNamenReservierungen calls upateNamenReservierung afterwards to read back the time and the
 * flag of the new row.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.LogonMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.naming.NamenReservierung;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NamenReservierungMethods extends IfcaDatabaseMethods {

	private NamenReservierungMethods(Database database) {
		super(database);
	}
	
	/**
	 * Creates and registers an instance only when the database has none yet for this class; later
	 * calls return the registered one.
	 */
	public static NamenReservierungMethods getInstance(final IfcaDatabase ifcadb) {
		NamenReservierungMethods namenReservierungMethods =
				ifcadb.getDatabaseMethods(NamenReservierungMethods.class);
		if (Objects.isNull(namenReservierungMethods)) {
			namenReservierungMethods = new NamenReservierungMethods(ifcadb);
			ifcadb.addDatabaseMethods(namenReservierungMethods);
		}
		return namenReservierungMethods;
	}
	
	/**
	 * Covers the project of the database's current planning, with rows ordered by member so that
	 * equal members come one after another.
	 */
	public List<NamenReservierung> getProjectNamenReservierungen() throws SQLException {
		List<NamenReservierung> namenReservierungen = new ArrayList<>(2);
		IfcaDatabase db = super.getDatabase();
		String sql = 
			"select NRE_ID, NRE_NAME, MITGL, PLV_TIME, "
			+ "      (select count(KTI_ID) "
			+ "        from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i "
			+ "       where i.KTI_NAME=NRE_NAME and i.KT_ID=ks.KT_ID "
			+ "       and ks.ST_ID=s.ST_ID and (s.PARENT=? or s.CHILD=?))"
			+ "from INFOCABLE.NAMENRESERVIERUNG where PRO_ID=? order by MITGL";
		PreparedStatement ps = db.getPreparedStatement(NamenReservierungMethods.class + "#getProjectNamenReservierungen",
				db.prepareSql(sql));
		synchronized (ps) {
			ps.setString(1, "KABEL");
			ps.setString(2, "KKABEL");
			ps.setLong(3, db.getPlanning().getProject().getId());
			synchronized (ps) {
				try (ResultSet rs = ps.executeQuery()) {
					LogonMethods logonMethods = LogonMethods.getInstance(db);
					// Member logons are loaded once up front so that rows can be matched in memory
					// instead of querying per row.
					List<Logon> logons = logonMethods.getProMitglLogons(db.getPlanning().getProject());
					Logon logon = null;
					while (rs.next()) {
						// rows are ordered by MITGL, so the logon is only looked up again when the member changes
						if (Objects.isNull(logon) || !logon.getDbUser().equalsIgnoreCase(rs.getString(3))) {
							String mitgl = rs.getString(3);
							// The match is case-insensitive. If no logon matches, the reservation
							// gets a null logon, and the next row searches again because logon is
							// null.
							logon = logons.stream()
									.filter(l -> Objects.compare(l.getDbUser(), mitgl, String.CASE_INSENSITIVE_ORDER) == 0)
									.findFirst().orElse(null);
						}
						namenReservierungen.add(new NamenReservierung(rs.getLong(1), rs.getString(2), logon, rs.getDate(4),
								rs.getInt(5) > 0));
					}
				}
			}
		}
		return namenReservierungen;
	}
	
	/**
	 * A null logon returns an empty list without touching the database.
	 */
	public List<NamenReservierung> getNamenReservierungen(final Logon logon) throws SQLException {
		List<NamenReservierung> namenReservierungen = new ArrayList<>(2);
		if (Objects.nonNull(logon)) {
			IfcaDatabase db = super.getDatabase();
			// The project and member both come from the logon, and NLSSORT with BINARY_CI sorts
			// the names without regard to case.
			String sql = "select NRE_ID, NRE_NAME, PLV_TIME, "
					+ "      (select count(KTI_ID) "
					+ "        from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i "
					+ "       where i.KTI_NAME=NRE_NAME and i.KT_ID=ks.KT_ID "
					+ "       and ks.ST_ID=s.ST_ID and (s.PARENT=? or s.CHILD=?))"
					+ "from INFOCABLE.NAMENRESERVIERUNG where PRO_ID=? and MITGL=? order by NLSSORT(NRE_NAME, 'NLS_SORT=BINARY_CI')";
			PreparedStatement ps = db.getPreparedStatement(
					NamenReservierungMethods.class + "#getNamenReservierungen", db.prepareSql(sql));
			synchronized (ps) {
				ps.setString(1, "KABEL");
				ps.setString(2, "KKABEL");
				ps.setLong(3, logon.getProject().getId());
				ps.setString(4, logon.getDbUser());
				synchronized (ps) {
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							namenReservierungen.add(new NamenReservierung(rs.getLong(1), rs.getString(2), logon,
									rs.getDate(3), rs.getInt(4) > 0));
						}
					}
				}
			}
		}
		return namenReservierungen;
	}
	
	public List<NamenReservierung> selectNamenReservierungen(Project project, String nreName) throws SQLException {
		List<NamenReservierung> namenReservierungen = new ArrayList<>(2);
		IfcaDatabase db = super.getDatabase();
		// The project is reached through PVARIANT by PLV_ID, so reservations of any planning
		// variant in the project match, ordered by PLV_TIME.
		String sql = "select r.NRE_ID, r.NRE_NAME, r.MITGL, r.PLV_TIME, "
				+ "      (select count(KTI_ID) "
				+ "        from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i "
				+ "       where i.KTI_NAME=r.NRE_NAME and i.KT_ID=ks.KT_ID "
				+ "       and ks.ST_ID=s.ST_ID and (s.PARENT=? or s.CHILD=?)) "
				+ "from INFOCABLE.PVARIANT v, INFOCABLE.NAMENRESERVIERUNG r "
				+ "where r.NRE_NAME=? and r.PLV_ID=v.PLV_ID and v.PRO_ID=? order by r.PLV_TIME";
		PreparedStatement ps = db.getPreparedStatement(
				NamenReservierungMethods.class + "#selectNamenReservierungen", db.prepareSql(sql));
		synchronized (ps) {
			ps.setString(1, "KABEL");
			ps.setString(2, "KKABEL");
			ps.setString(3, nreName);
			ps.setLong(4, project.getId());
			try (ResultSet rs = ps.executeQuery()) {
				LogonMethods logonMethods = LogonMethods.getInstance(db);
				while (rs.next()) {
					// The name is taken from the argument rather than the row, and the logon is
					// looked up separately for each row.
					namenReservierungen.add(new NamenReservierung(rs.getLong(1),
							nreName,
							logonMethods.getLogon(project, rs.getString(3)),
							rs.getDate(4), rs.getInt(5) > 0));
				}
			}
		}
		return namenReservierungen;
	}
	
	public List<Instance> selectCableInstances(Project project, String nreName) throws SQLException {
		List<Instance> cableInstances = new ArrayList<>(2);
		IfcaDatabase db = super.getDatabase();
		// Unlike the counting subqueries, this matches only structures whose CHILD is one of the
		// two names, restricted to the project through PVARIANT.
		String sql = "select i.KTI_ID from INFOCABLE.PVARIANT v, INFOCABLE.STRUKTUR s, "
				+ "INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i "
				+ "where i.KTI_NAME=? and i.KT_ID=ks.KT_ID "
				+ "and ks.ST_ID=s.ST_ID and s.CHILD in (?, ?) and i.PLV_ID=v.PLV_ID and v.PRO_ID=? order by i.PLV_TIME";
		PreparedStatement ps = db.getPreparedStatement(
				NamenReservierungMethods.class + "#getCableInstances", db.prepareSql(sql));
		synchronized (ps) {
			ps.setString(1, nreName);
			ps.setString(2, "KABEL");
			ps.setString(3, "KKABEL");
			ps.setLong(4, project.getId());
			try (ResultSet rs = ps.executeQuery()) {
				InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
				while (rs.next()) {
					// Each found id costs one more lookup through InstanceMethods to build the
					// full instance.
					cableInstances.add(instanceMethods.getInstanceById(rs.getLong(1)));
				}
			}
		}
		return cableInstances;
	}
	
	public void insertNamenReservierungen(NamenReservierung namenReservierung) throws SQLException {
		IfcaDatabase db = super.getDatabase();
		// The anonymous block inserts with the sequence's next value and returns the same value
		// through the fourth parameter, so the id is known without a second query.
		String sql = "begin "
				+ " insert into INFOCABLE.NAMENRESERVIERUNG (NRE_ID, PRO_ID, MITGL, NRE_NAME) "
				+ " values (S_NAMENRESERVIERUNG.nextval, ?, ?, ?); "
				+ " ? := S_NAMENRESERVIERUNG.currval;"
				+ "end;";
		CallableStatement cs = db.prepareCall(
				NamenReservierungMethods.class + "#insertNamenReservierungen", db.prepareSql(sql));
		synchronized (cs) {
			// The project and the member are both read from the reservation's logon, so the logon
			// must be set before inserting.
			cs.setLong(1, namenReservierung.getLogon().getProject().getId());
			cs.setString(2, namenReservierung.getLogon().getDbUser());
			cs.setString(3, namenReservierung.getNreName());
			cs.registerOutParameter(4, Types.INTEGER);
			cs.execute();
			namenReservierung.setNreId(cs.getLong(4));
			// Fills PLV_TIME and the placed flag from the stored row, which the insert itself does
			// not return.
			this.upateNamenReservierung(namenReservierung);
		}
	}
	
	/**
	 * Re-reads one reservation by its id; if no row is found, the object keeps its previous time
	 * and flag.
	 */
	private void upateNamenReservierung(NamenReservierung namenReservierung) throws SQLException {
		IfcaDatabase db = super.getDatabase();
		String sql = "select r.PLV_TIME, "
				+ "        (select count(KTI_ID) "
				+ "        from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i "
				+ "       where i.KTI_NAME=r.NRE_NAME and i.KT_ID=ks.KT_ID "
				+ "       and ks.ST_ID=s.ST_ID and (s.PARENT=? or s.CHILD=?))"
				+ "from INFOCABLE.NAMENRESERVIERUNG r where r.NRE_ID=?";
		PreparedStatement ps = db.getPreparedStatement(
				NamenReservierungMethods.class + "#upateNamenReservierung", db.prepareSql(sql));
		synchronized (ps) {
			ps.setString(1, "KABEL");
			ps.setString(2, "KKABEL");
			ps.setLong(3, namenReservierung.getNreId());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					namenReservierung.setPlvTime(rs.getDate(1));
					namenReservierung.setKabelPlatziert(rs.getInt(2) > 0);
				}
			}
		}
	}
	
	public void deleteNamenReservierung(List<NamenReservierung> namenReservierungen) throws SQLException {
		IfcaDatabase db = super.getDatabase();
		// IdIterator hands the ids out in groups, and each group becomes one IN list.
		IdIterator<Long>nreIds = new IdIterator<Long>(namenReservierungen.stream().map(NamenReservierung::getNreId));
		String format = "delete INFOCABLE.NAMENRESERVIERUNG where NRE_ID in (%s)";
		String sql;
		// Each group is deleted with its own statement, so an empty list runs no statement at all.
		while (nreIds.hasNext()) {
			sql = String.format(format, nreIds.nextIds());
			db.execute(db.prepareSql(sql));
		}
	}
}
