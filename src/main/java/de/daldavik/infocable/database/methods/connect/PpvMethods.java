package de.daldavik.infocable.database.methods.connect;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.ConnectFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.model.status.Status;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * <b>namespace:</b> INFOCABLE
 * <p><b>Singleton</b></p>
 */
public final class PpvMethods extends IfcaDatabaseMethods {

	private PpvMethods(Database database) {
		super(database);
	}

	/**
	 *
	 * @param database
	 * @return the singleton object for database
	 */
	public static PpvMethods getInstance(Database database) {
		return Optional.ofNullable(database.getDatabaseMethods(PpvMethods.class)).orElseGet(() -> database.addDatabaseMethods(new PpvMethods(database)));
	}

	//TODO: was ist mit Timestamps?
	/**
	 * create PPV
	 *
	 * @param ppvName
	 * @param poi1
	 * @param poi2
	 * @param ppvType
	 * @param pt1
	 * @param pt2
	 * @param pr1
	 * @param pr2
	 * @return
	 * @throws SQLException
	 *
	 * <p>if {@code ppvName} is null "unbenannt" is stored <br>
	 * the active state of the database, if any, is added to the new PPV.</p>
	 *
	 * @see PpvType
	 * @see PortType
	 * @see Protocol
	 */
	public Ppv createPpv(String ppvName, PortInstance poi1, PortInstance poi2, PpvType ppvType, PortType pt1, PortType pt2, Protocol pr1, Protocol pr2) throws SQLException {
		IfcaDatabase db = getDatabase();
		String sql = "begin  insert into INFOCABLE.PPV~ (PPV_ID, PPV_NAME, POI_ID_1, POI_ID_2, PPV_TYP,                               PT_ID_1, PT_ID_2, PR_ID_1, PR_ID_2, PPV_STARR)  select S_PPV.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, 'n' from dual;  ? := S_PPV.CURRVAL;end;";

		// The PL/SQL block inserts with S_PPV.NEXTVAL and hands the new key back through out
		// parameter 9 via CURRVAL, so both happen in one call on the same session and the returned
		// ID matches the inserted row.
		CallableStatement cs = db.prepareCall(getClass().getSimpleName() + ".createPpv", db.prepareSql(sql));
		Ppv ppv;

		// The callable statement is cached under a fixed name and shared, so parameter binding,
		// execution and reading the out parameter must stay inside one lock; otherwise another
		// thread could overwrite parameters or the result between execute and getLong.
		synchronized (cs) {
			// The stored name falls back to "unbenannt", but the in-memory PPV built below keeps
			// the original ppvName, so it can be null while the row is not.
			cs.setString(1, Optional.ofNullable(ppvName).orElse("unbenannt"));
			cs.setLong(2, poi1.getId());
			cs.setLong(3, poi2.getId());
			cs.setString(4, String.valueOf(ppvType.getSymbol()));
			// Port types and protocols are optional; setObject with null writes a SQL NULL instead
			// of failing on a missing object.
			cs.setObject(5, Optional.ofNullable(pt1).map(PortType::getId).orElse(null));
			cs.setObject(6, Optional.ofNullable(pt2).map(PortType::getId).orElse(null));
			cs.setObject(7, Optional.ofNullable(pr1).map(Protocol::getId).orElse(null));
			cs.setObject(8, Optional.ofNullable(pr2).map(Protocol::getId).orElse(null));
			cs.registerOutParameter(9, Types.INTEGER);
			cs.execute();

			ConnectFactory factory = ConnectFactory.getFactory(db, ConnectFactory.class);
			// The cable instance is passed as null because a freshly created PPV has no cabling
			// yet.
			ppv = factory.createPpv(cs.getLong(9), ppvName, ppvType, poi1, pt1, pr1, poi2, pt2, pr2, null);
			// Only a non-null active state is attached; with none, the PPV carries no status.
			Optional.ofNullable(db.getActiveState()).ifPresent((Consumer<Status>) status -> ppv.addStatus(status));
		}
		return ppv;
	}

	/**
	 *
	 * @param ppvId
	 * @return
	 * @throws SQLException
	 *
	 */
	public Ppv getPpvFromPpvId(long ppvId) throws SQLException {
		IfcaDatabase db = getDatabase();
		ConnectFactory factory = ConnectFactory.getFactory(db, ConnectFactory.class);
		// The factory cache is checked first; the database is read only on a miss, and a cached
		// PPV just gets its cabling filled in if it is still missing.
		Ppv ppv = factory.getPpv(ppvId);

		if (Objects.isNull(ppv)) {
			String sql = "select * from INFOCABLE.PPV~ where ?=PPV_ID";
			PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPpvFromPpvId", db.prepareSql(sql));

			synchronized (ps) {
				ps.setObject(1, ppvId);
				try (ResultSet rs = ps.executeQuery()) {
					// An unknown ID returns null, since ppv stays null when no row matches.
					if (rs.next()) {
						PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
						PortMethods portMethods = PortMethods.getInstance(db);
						// Only the first character of PPV_TYP is used to look up the PpvType,
						// matching the single symbol written by createPpv.
						ppv = factory.createPpv(ppvId, rs.getString("PPV_NAME"), PpvType.getPpvType(rs.getString("PPV_TYP").charAt(0)),
								portInstanceMethods.getPortInstance(rs.getLong("POI_ID_1")), portMethods.getPortType(rs.getLong("PT_ID_1")),
								portMethods.getProtocol(rs.getLong("PR_ID_1")), portInstanceMethods.getPortInstance(rs.getLong("POI_ID_2")),
								portMethods.getPortType(rs.getLong("PT_ID_2")), portMethods.getProtocol(rs.getLong("PR_ID_2")),
								getCablingFromPpvId(ppvId));
					}
				}
			}
		} else {
			getCablingFromPpv(ppv);
		}
		return ppv;
	}

	/**
	 * gets PPVs instanced from {@code ppvIds}
	 *
	 * @param ppvIds
	 * @return
	 * @throws SQLException
	 */
	public Collection<Ppv> getPpvFromPpvIds(Collection<Long> ppvIds) throws SQLException {
		IfcaDatabase db = getDatabase();
		ConnectFactory factory = ConnectFactory.getFactory(db, ConnectFactory.class);
		// Every requested ID is put into the map, with null for those not in the factory cache;
		// duplicates in ppvIds collapse to one entry.
		Map<Long, Ppv> ppvs = ppvIds.stream().collect(HashMap::new, (m, id) -> m.put(id, factory.getPpv(id)), HashMap::putAll);
		// Only the uncached IDs are loaded, in chunks of the size chosen by IdIterator, so one IN
		// list never grows with the whole input.
		IdIterator<Long> idIterator = new IdIterator(ppvs.keySet().stream().filter(plvId -> Objects.isNull(ppvs.get(plvId))));

		Ppv ppv;
		String sql, format = "select * from INFOCABLE.PPV~ where PPV_ID in (%s)";
		String name;

		while (idIterator.hasNext()) { // no PreparedStatements
			sql = String.format(format, idIterator.nextIds());
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
				PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
				PortMethods portMethods = PortMethods.getInstance(db);
				while (rs.next()) {
					name = rs.getString("PPV_NAME");

					ppv = factory.createPpv(rs.getLong("PPV_ID"), name, PpvType.getPpvType(rs.getString("PPV_TYP").charAt(0)),
							portInstanceMethods.getPortInstance(rs.getLong("POI_ID_1")), portMethods.getPortType(rs.getLong("PT_ID_1")),
							portMethods.getProtocol(rs.getLong("PR_ID_1")), portInstanceMethods.getPortInstance(rs.getLong("POI_ID_2")),
							portMethods.getPortType(rs.getLong("PT_ID_2")), portMethods.getProtocol(rs.getLong("PR_ID_2")),
							null);
					// Loaded rows replace the null placeholders; an ID with no row is left out of
					// the result.
					ppvs.put(ppv.getId(), ppv);
				}
			}
		}
		ppvs.values().removeIf(Objects::isNull);
		// Cabling is resolved after all rows are read, covering cached and newly loaded PPVs
		// alike, and only where it is still missing.
		for (Ppv ppv2 : ppvs.values())
			getCablingFromPpv(ppv2);
		return new ArrayList<>(ppvs.values());
	}

	/**
	 * gets PPVs containing the specified {@code portInstances}
	 *
	 * @param portInstance
	 * @param portInstances
	 * @return
	 * @throws SQLException
	 */
	public Collection<Ppv> getPpvsFromPortInstances(PortInstance portInstance, PortInstance... portInstances) throws SQLException {
		IfcaDatabase db = getDatabase();
		// The first port instance is a separate parameter so at least one ID is always queried;
		// the varargs may be empty.
		IdIterator<Long> poiIds = new IdIterator(Stream.concat(List.of(portInstance).stream(), Arrays.stream(portInstances)).map(AbstractNetObject::getId));
		Collection<Long> ppvIds = new ArrayList<>(2);

		// A PPV linked to two of the given ports can appear in more than one chunk;
		// getPpvFromPpvIds then merges the repeats through its map.
		String sql, format = "select distinct PPV_ID " + "from INFOCABLE.PPV~, INFOCABLE.POI~ " + "where POI_ID in (%s) and POI_ID in (POI_ID_1, POI_ID_2)";

		while (poiIds.hasNext()) { // no PreparedStatements
			sql = String.format(format, poiIds.nextIds());
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
				while (rs.next())
					ppvIds.add(rs.getLong(1));
			}
		}
		return getPpvFromPpvIds(ppvIds);
	}

	/**
	 * gets all PPVs of {@code portInstance}
	 *
	 * @param portInstance
	 * @return
	 * @throws SQLException
	 */
	public Collection<Ppv> getPpvsFromPortInstance(PortInstance portInstance) throws SQLException {
		IfcaDatabase db = getDatabase();
		Collection<Long> ppvIds = new ArrayList<>(2);
		// One port instance may be either end of a PPV, so both columns are matched against the
		// single bound ID.
		String sql = "select distinct PPV_ID from INFOCABLE.PPV~ where ? in (POI_ID_1, POI_ID_2)";

		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPpvsFromPortInstance", db.prepareSql(sql));
		synchronized (ps) {
			ps.setObject(1, portInstance.getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					ppvIds.add(rs.getLong(1));
			}
		}
		return getPpvFromPpvIds(ppvIds);
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		System.out.println(PpvMethods.class + "#getPpvIdsFromPathWayCables" + 1);
		System.exit(0);
	}

	// @formatter:off
	/**
	 * gets IDs of all PPV that are related to the cables of a given {@code ktiIdHtr}, including subordination
	 *
	 * @param ktiIdHtr
	 * @return the IDs of PPVs
	 * @throws SQLException
	 */
	// @formatter:on
	public List<Long> getPpvIdsFromPathWay(long ktiIdHtr) throws SQLException {
		IfcaDatabase db = getDatabase();
		List<Long> ppvIds = new ArrayList<>(2);

		// 1) determine KTI on HTR, including its children
		String sql = """
				select ? from dual \
				union all select KTI_ID_CH from INFOCABLE.KTI_KTI~ start with KTI_ID=? connect by prior KTI_ID_CH=KTI_ID""";
		PreparedStatement ps, ps2;
		// The statement key includes the class and a fixed suffix, so the two statements of this
		// method are cached separately.
		ps = db.getPreparedStatement(PpvMethods.class + "#getPpvIdsFromPathWayCables" + 11, db.prepareSql(sql));

		synchronized (ps) {
			ps.setLong(1, ktiIdHtr);
			ps.setLong(2, ktiIdHtr);

			try (ResultSet rs11 = ps.executeQuery()) {
				// 2) determine PPV(s) on these KTI as well as the PPV of the wires of their cables
				sql = """
						select PPV_ID from INFOCABLE.PPV_KTI~ pk, INFOCABLE.HTR_KTI~ hk \
						where hk.KTI_ID_HTR=? and hk.KTI_ID=pk.KTI_ID \
						union all select distinct PPV_ID from INFOCABLE.PPV_LTI~ pl, INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a, INFOCABLE.HTR_KTI~ hk \
						where hk.KTI_ID_HTR=? and hk.KTI_ID=a.KTI_ID and a.AEI_ID=la.AEI_ID and la.LTI_ID=pl.LTI_ID""";

				ps2 = db.getPreparedStatement(PpvMethods.class + "#getPpvIdsFromPathWayCables" + 22, db.prepareSql(sql));
				// The second statement runs once per KTI row of the first query, both under the
				// lock of the first statement only.
				while (rs11.next()) {
					ps2.setLong(1, rs11.getLong(1));
					ps2.setLong(2, rs11.getLong(1));
					try (ResultSet rs22 = ps2.executeQuery()) {
						while (rs22.next())
							ppvIds.add(rs22.getLong(1));
					}
				}
			}
		}
		return ppvIds;
	}

	/**
	 * gets the PPV IDs associated to {@code portInstanceIDs}
	 * 
	 * @param portInstanceIDs
	 * @return the IDs of PPVs
	 * @throws SQLException
	 */
	public List<Long> getPpvIdsFromPortInstanceIDs(Collection<Long> portInstanceIDs) throws SQLException {
		List<Long> ppvIds = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();
		IdIterator<Long> idIterator = new IdIterator(portInstanceIDs.stream());
		// No distinct here, so a PPV that touches several given port instances is returned once
		// per match.
		String sql, format = "select PPV_ID from INFOCABLE.PPV~, INFOCABLE.POI~ where POI_ID in (%s) and POI_ID in (POI_ID_1, POI_ID_2)";

		while (idIterator.hasNext()) { // no PreparedStatements
			sql = String.format(format, idIterator.nextIds());
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
				while (rs.next())
					ppvIds.add(rs.getLong(1));
			}
		}
		return ppvIds;
	}

	/**
	 *
	 * calls {@link #getPpvFromPpvId(long)} based on {@code wire}'s ID
	 *
	 * @param wire
	 * @return PPV or null
	 * @throws SQLException
	 */
	public Ppv getPpvFromWire(Wire wire) throws SQLException {
		IfcaDatabase db = getDatabase();
		String sql = "select PPV_ID from INFOCABLE.PPV_LTI~ where ?=LTI_ID";

		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPpvFromWire", db.prepareSql(sql));
		synchronized (ps) {
			ps.setObject(1, wire.getId());
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row counts; a wire is treated as belonging to at most one PPV,
				// and no row gives null.
				if (rs.next())
					return getPpvFromPpvId(rs.getLong(1));
			}
		}
		return null;
	}

	/**
	 * queries all rows from INFOCABLE.SWG_PPV~, which is based on SWG_ID,
	 * and assigns them to {@code signalPath}'s PPVs;
	 * {@link SignalPath#getPpvs()} is returned then.
	 *
	 * @param signalPath
	 * @return PPVs
	 * @throws SQLException
	 */
	public Collection<Ppv> getPpvsFromSignalPath(SignalPath signalPath) throws SQLException {
		// The signal path remembers whether its PPVs were loaded, so the query runs at most until
		// that flag is set and later calls return the held list.
		if (!signalPath.isPpvsAdded()) {
			IfcaDatabase db = getDatabase();
			String sql = "select PPV_ID from INFOCABLE.SWG_PPV~ where ?=SWG_ID";

			PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPpvsFromSignalPath", db.prepareSql(sql));
			synchronized (ps) {
				ps.setObject(1, signalPath.getId());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						signalPath.addPpv(getPpvFromPpvId(rs.getLong(1)));
					}
				}
			}
		}
		return signalPath.getPpvs();
	}

	/**
	 * queries all PPVs associated with
	 * {@code planning}
	 *
	 * @param planning
	 * @return
	 * @throws SQLException
	 */
	public Collection<Ppv> getPpvsFromPlanning(Planning planning) throws SQLException {
		Collection<Ppv> ppvs = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();
		String sql = "select PPV_ID from INFOCABLE.PPV~ where PLV_ID=?";

		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPpvs.Planning", db.prepareSql(sql));
		synchronized (ps) {
			ps.setLong(1, planning.getPlvId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					ppvs.add(getPpvFromPpvId(rs.getLong(1)));
			}
		}
		return ppvs;
	}

	/**
	 * queries all PPVs associated with
	 * {@code project}
	 *
	 * @param project
	 * @return
	 * @throws SQLException
	 */
	public Collection<Ppv> getPpvsFromProject(Project project) throws SQLException {
		Collection<Ppv> ppvs = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();
		// The project is resolved through its planning variants, so every PPV of every planning of
		// the project is returned.
		String sql = "select PPV_ID from INFOCABLE.PPV~ where PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?)";

		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPpvs.Project", db.prepareSql(sql));
		synchronized (ps) {
			ps.setLong(1, project.getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					ppvs.add(getPpvFromPpvId(rs.getLong(1)));
			}
		}
		return ppvs;
	}

	/**
	 * calls {@link ConnectedCableMethods#getPpvsFromCables(Instance...)} +
	 * {@link ConnectedCableMethods#getPpvsFromPatchCables(Instance...)}
	 *
	 * @param cables
	 * @return PPVs
	 * @throws SQLException
	 */
	public Collection<Ppv> getPpvsFromCableInstances(Instance... cables) throws SQLException {
		IfcaDatabase db = getDatabase();
		ConnectedCableMethods cableMethods = ConnectedCableMethods.getInstance(db);
		// The returned collection from getPpvsFromCables is extended in place with the patch-cable
		// PPVs, so it must be modifiable.
		Collection<Ppv> ppvs = cableMethods.getPpvsFromCables(cables);
		ppvs.addAll(cableMethods.getPpvsFromPatchCables(cables));
		return ppvs;
	}

	/**
	 * queries cabling for {@code ppv}.
	 *
	 * @param ppv
	 * @return the Cabling as Instance or null
	 * @throws SQLException
	 */
	public Instance getCablingFromPpv(Ppv ppv) throws SQLException {
		// Cabling is looked up only once per PPV; if the lookup yields null it is tried again on
		// the next call.
		if (Objects.isNull(ppv.getCableInstance())) {
			IfcaDatabase db = getDatabase();
			// Patch cables belong to PPVs of type Cable and cables to PPVs of type Wire; other
			// types get no cabling.
			if (ppv.getPpvType() == PpvType.Cable) {
				ppv.setCableInstance(PpvPatchCableMethods.getInstance(db).getPatchCableFromPpv(ppv));
			} else if (ppv.getPpvType() == PpvType.Wire) {
				ppv.setCableInstance(PpvWireMethods.getInstance(db).getCableFromPpv(ppv));
			}
		}
		return ppv.getCableInstance();
	}

	/**
	 * queries a cabling through {@code ppvId}
	 *
	 * @param ppvId
	 * @return cabling
	 * @throws SQLException
	 */
	protected Instance getCablingFromPpvId(long ppvId) throws SQLException {
		IfcaDatabase db = getDatabase();
		// The patch-cable lookup comes first and the wire lookup runs only when it finds nothing,
		// because the type is not known from the ID alone.
		Instance cable = PpvPatchCableMethods.getInstance(db).getPatchCableFromPpvId(ppvId);
		if (Objects.isNull(cable)) 
			cable = PpvWireMethods.getInstance(db).getCableFromPpvId(ppvId);
		return cable;
	}

	/**
	 * gets the IDs of cabling instances containing PPVs with the given {@code ppvIds}.
	 *
	 * @param ppvIds
	 * @return IDs of cablings (patch cables, cables)
	 * @throws SQLException
	 */
	public Collection<Long> getCableInstanceIdsFromPpvIds(Collection<Long> ppvIds) throws SQLException {
		IfcaDatabase db = getDatabase();
		PpvPatchCableMethods patchCableMethods = PpvPatchCableMethods.getInstance(db);
		PpvWireMethods ppvWireMethods = PpvWireMethods.getInstance(db);
		Collection<Long> cableInstanceIds = patchCableMethods.getPatchCableInstanceIdsFromPpvIds(ppvIds);
		// The collection from the patch-cable query is extended in place, so it must be
		// modifiable.
		cableInstanceIds.addAll(ppvWireMethods.getCableInstancIdsFromPpvIds(ppvIds));
		return cableInstanceIds;
	}
}
