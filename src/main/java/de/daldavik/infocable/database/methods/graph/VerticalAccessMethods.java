/*
 * Reads staircases and elevators, their stairs and landings from the INFOCABLE tables and
 * assembles them into model objects through VerticalAccessFactory. Nearly every loader first asks
 * the factory for an object by id, and only on a miss runs a query and has the factory create one.
 * A VerticalAccess is read first; getVerticalAccessObject then expands it into a Staircase or
 * Elevator, loads its stairs or landings, and completes each landing with neighbour landings and
 * neighbour passages. Creating a landing recurses into getVerticalAccess, its zone and its floor.
 * Neighbour passages end up reconciled against the passages of the landing's zone.
 */
package de.daldavik.infocable.database.methods.graph;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.records.AttributeRecordMethods;
import de.daldavik.infocable.model.factory.VerticalAccessFactory;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.routing.Passage;
import de.daldavik.infocable.model.records.Classification;
import de.daldavik.infocable.model.verticalaccess.Elevator;
import de.daldavik.infocable.model.verticalaccess.Landing;
import de.daldavik.infocable.model.verticalaccess.NeighbourPassage;
import de.daldavik.infocable.model.verticalaccess.Stair;
import de.daldavik.infocable.model.verticalaccess.StairDirection;
import de.daldavik.infocable.model.verticalaccess.StairType;
import de.daldavik.infocable.model.verticalaccess.Staircase;
import de.daldavik.infocable.model.verticalaccess.UseState;
import de.daldavik.infocable.model.verticalaccess.VerticalAccess;
import de.daldavik.infocable.model.verticalaccess.VerticalAccessObject;
import de.daldavik.infocable.model.verticalaccess.VerticalAccessType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class VerticalAccessMethods extends IfcaDatabaseMethods {

	/**
	 * Returns the instance registered on the database, creating and registering one on first use
	 * so that later calls get the same object.
	 */
	public static VerticalAccessMethods getInstance(IfcaDatabase database) {
		VerticalAccessMethods m = database.getDatabaseMethods(VerticalAccessMethods.class);
		if (m == null) {
			database.addDatabaseMethods(m = new VerticalAccessMethods(database));
		}
		return m;
	}

	public VerticalAccessMethods(Database database) {
		super(database);
	}

	/**
	 * Returns the factory's object for this id when it has one; otherwise reads the TREPPENHAUS
	 * row and creates it, or returns null when no row matches. Column 3 (ZUSTAND) is passed as the
	 * state id and column 2 (TRPH_TYP) as the type, matching the parameter order of
	 * createVerticalAccess.
	 */
	public VerticalAccess getVerticalAccess(long id) throws SQLException {
		IfcaDatabase db = getDatabase();
		VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
		VerticalAccess access = f.getVerticalAccess(id);
		if (access == null) {
			String sql = "select TRPH_NAME, TRPH_TYP, ZUSTAND from INFOCABLE.TREPPENHAUS~ where TRPH_ID = ?";
			sql = db.prepareSql(sql);
			PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getVerticalAccessById", sql);
			// The prepared statement is obtained by a key built from the class name and a tag, and
			// is locked while parameters are bound and rows read, so concurrent callers such as
			// the parallel stream below cannot interleave on it.
			synchronized (ps) {
				ps.setLong(1, id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						access = createVerticalAccess(f, id, rs.getString(1), rs.getLong(3), rs.getString(2));
					}
				}
			}
		}
		return access;
	}

	/**
	 * Expands every access of the building in parallel. An access whose expansion throws
	 * SQLException has its stack trace printed and is dropped, as is any access whose type is
	 * neither elevator nor staircase, since both yield null and are filtered out.
	 */
	public Collection<VerticalAccessObject> getVerticalAccessObjectsOfBuilding(Building building)
			throws SQLException {
		Collection<VerticalAccess> accesses = getVerticalAccessesOfBuilding(building);
		return accesses.parallelStream().map(va -> {
			try {
				return getVerticalAccessObject(va);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}).filter(v -> v != null).collect(Collectors.toList());
	}

	/**
	 * An access is found through its landings (TRITT) and their floors (ETAGE), so only accesses
	 * with at least one landing on a floor of this building are returned; distinct collapses the
	 * one row per landing into one per access.
	 */
	public Collection<VerticalAccess> getVerticalAccessesOfBuilding(Building building) throws SQLException {
		Collection<VerticalAccess> accesses = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();
		VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
		String sql = "select distinct th.TRPH_ID, th.TRPH_NAME, th.TRPH_TYP, th.ZUSTAND from INFOCABLE.TREPPENHAUS~ th, INFOCABLE.TRITT~ t, "
				+ "INFOCABLE.ETAGE~ e where t.TRPH_ID = th.TRPH_ID and t.ETG_ID = e.ETG_ID and e.GEB_ID = ?";
		sql = db.prepareSql(sql);
		PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getVerticalAccessesOfBuilding",
				sql);
		synchronized (ps) {
			ps.setLong(1, building.getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					VerticalAccess va = f.getVerticalAccess(rs.getLong(1));
					if (va == null) {
						va = createVerticalAccess(f, rs.getLong(1), rs.getString(2), rs.getLong(4), rs.getString(3));
					}
					accesses.add(va);
				}
			}
		}
		// Sets the building on each returned access, including those taken from the factory.
		accesses.forEach(va -> va.setBuilding(building));
		return accesses;
	}

	/**
	 * Maps the stored type string to a VerticalAccessType and the state id to a UseState record
	 * before handing both to the factory.
	 */
	private VerticalAccess createVerticalAccess(VerticalAccessFactory f, long id, String name,
			long stateId, String type) throws SQLException {
		VerticalAccessType vaType = VerticalAccessType.get(type);
		UseState useState = AttributeRecordMethods.getInstance(getDatabase()).getUseState(stateId);
		return f.createVerticalAccess(id, name, useState, vaType);
	}

	/**
	 * Finds the access linked to the given KTI id through the AUFZ_KTI table; only the first row
	 * is used, and null is returned when there is none.
	 */
	public VerticalAccess getElevatorVerticalAccessOfKti(long ktiId) throws SQLException {
		VerticalAccess va = null;
		IfcaDatabase db = getDatabase();
		VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
		String sql = "select th.TRPH_ID, th.TRPH_NAME, th.TRPH_TYP, th.ZUSTAND from INFOCABLE.TREPPENHAUS~ th, "
				+ "INFOCABLE.AUFZ_KTI~ k where k.KTI_ID = ? and k.TRPH_ID = th.TRPH_ID";
		sql = db.prepareSql(sql);
		PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getElevatorVerticalAccessOfKti",
				sql);
		synchronized (ps) {
			ps.setLong(1, ktiId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					va = f.getVerticalAccess(rs.getLong(1));
					if (va == null) {
						va = createVerticalAccess(f, rs.getLong(1), rs.getString(2), rs.getLong(4),
								rs.getString(3));
					}
				}
			}
		}
		return va;
	}

	public VerticalAccessObject getVerticalAccessObject(long vaId) throws SQLException {
		VerticalAccess access = getVerticalAccess(vaId);
		return access != null ? getVerticalAccessObject(access) : null;
	}

	/**
	 * Dispatches on the access type; types other than ELEVATOR and STAIRCASE give null.
	 */
	public VerticalAccessObject getVerticalAccessObject(VerticalAccess access) throws SQLException {
		VerticalAccessObject vo = null;
		switch (access.getType()) {
		case ELEVATOR:
			vo = getElevator(access);
			break;
		case STAIRCASE:
			vo = getStaircase(access);
			break;
		default:
			break;
		}
		return vo;
	}

	public Staircase getStaircase(long vaId) throws SQLException {
		return getStaircase(getVerticalAccess(vaId));
	}

	/**
	 * Stairs are read only while the staircase reports that none have been added, so repeated
	 * calls do not add them twice; the landings at both ends of every stair are completed on each
	 * call.
	 */
	private Staircase getStaircase(VerticalAccess access) throws SQLException {
		Staircase staircase = null;
		if (access.getType().equals(VerticalAccessType.STAIRCASE)) {
			IfcaDatabase db = getDatabase();
			VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
			staircase = f.createStaircase(access);
			if (staircase != null && !staircase.haveStairsBeenAdded()) {
				Collection<Stair> stairs = getStairsOfStaircase(access.getId());
				for (Stair s : stairs) {
					staircase.addStair(s);
				}
			}
			for (Stair stair : staircase.streamStairs().collect(Collectors.toList())) {
				completeLanding(stair.getLowerLanding());
				completeLanding(stair.getUpperLanding());
			}
		}
		return staircase;
	}

	public Elevator getElevator(long vaId) throws SQLException {
		return getElevator(getVerticalAccess(vaId));
	}

	/**
	 * When the factory has no elevator yet, the KTI instance linked through AUFZ_KTI is looked up
	 * and the elevator is created with it, or with null when no link row exists.
	 */
	private Elevator getElevator(VerticalAccess access) throws SQLException {
		Elevator elevator = null;
		if (access.getType().equals(VerticalAccessType.ELEVATOR)) {
			IfcaDatabase db = getDatabase();
			VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
			elevator = f.getElevator(access.getId());
			Instance eleKti = null;
			if (elevator == null) {
				InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
				String sql = "select KTI_ID from INFOCABLE.AUFZ_KTI~ where TRPH_ID=?";
				sql = db.prepareSql(sql);
				PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getElevatorVA", sql);
				synchronized (ps) {
					ps.setLong(1, access.getId());
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							eleKti = instanceMethods.getInstanceById(rs.getLong(1));
						}
					}
				}
				elevator = f.createElevator(access, eleKti);
			}
		}
		// Landings are loaded once per elevator, but every landing is completed on each call,
		// which re-runs passage validation.
		if (elevator != null && !elevator.haveLandingsBeenAdded()) {
			Collection<Landing> landings = getLandingsOfVerticalAccess(access.getId());
			for (Landing l : landings) {
				elevator.addLanding(l);
			}
		}
		if (elevator != null) {
			for (Landing l : elevator.streamLandings().collect(Collectors.toList())) {
				completeLanding(l);
			}
		}
		return elevator;
	}

	/**
	 * A stair belongs to the staircase of its first landing, since TREPPE is joined to TRITT on
	 * TRITT_ID_1. Columns map in order to lower id, upper id, name, length, width, direction,
	 * classification, type and use state.
	 */
	private Collection<Stair> getStairsOfStaircase(long vaId) throws SQLException {
		Collection<Stair> stairs = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();
		VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
		AttributeRecordMethods am = AttributeRecordMethods.getInstance(db);
		String sql = "select TRITT_ID_1, TRITT_ID_2, TREPPE_NAME, LAENGE, WEGBREITE, GERICHTET, FUNKTION, UNTERART, ZUSTAND"
				+ " from INFOCABLE.TREPPE~, INFOCABLE.TRITT~ where TRITT_ID_1= TRITT_ID and TRPH_ID=?";
		sql = db.prepareSql(sql);
		PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getStairsOfStaircase", sql);
		synchronized (ps) {
			ps.setLong(1, vaId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					stairs.add(createStair(f, am, rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getDouble(4),
							rs.getDouble(5), rs.getLong(6), rs.getLong(7), rs.getLong(8), rs.getLong(9)));
				}
			}
		}
		return stairs;
	}

	/**
	 * The OR join yields one row for each landing of a stair that lies on the floor, and each row
	 * adds an entry.
	 */
	public Collection<Stair> getStairsOnFloor(Floor floor) throws SQLException {
		Collection<Stair> stairs = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();
		VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
		AttributeRecordMethods am = AttributeRecordMethods.getInstance(db);
		String sql = "select TRITT_ID_1, TRITT_ID_2, TREPPE_NAME, LAENGE, WEGBREITE, GERICHTET, FUNKTION, UNTERART, ZUSTAND"
				+ " from INFOCABLE.TREPPE~, INFOCABLE.TRITT~ where (TRITT_ID_2 = TRITT_ID or TRITT_ID_1 = TRITT_ID) and ETG_ID = ?";
		sql = db.prepareSql(sql);
		PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getStairsOnFloor", sql);
		synchronized (ps) {
			ps.setLong(1, floor.getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					stairs.add(createStair(f, am, rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getDouble(4),
							rs.getDouble(5), rs.getLong(6), rs.getLong(7), rs.getLong(8), rs.getLong(9)));
				}
			}
		}
		return stairs;
	}

	/**
	 * Returns the factory's stair for this landing pair when present. Otherwise both landings are
	 * loaded and swapped when needed so that the lower one is on the lower floor number: a first
	 * landing on floor 3 and a second on floor 1 become lower = second, upper = first; equal floor
	 * numbers keep the given order. The numeric attribute ids are resolved into their records, and
	 * length and width are passed to the factory in its own order.
	 */
	private Stair createStair(VerticalAccessFactory f, AttributeRecordMethods am, long lid1,
			long lid2, String name, double length, double width, long direction, long classification,
			long type, long useType) throws SQLException {
		Stair stair = f.getStair(lid1, lid2);
		if (stair == null) {
			Landing lower = getLanding(lid1);
			Landing upper = getLanding(lid2);
			if (lower.getFloor().getEtgEtage() > upper.getFloor().getEtgEtage()) {
				Landing swap = lower;
				lower = upper;
				upper = swap;
			}
			StairType stairType = am.getStairType(type);
			StairDirection stairDirection = am.getStairDirection(direction);
			Classification classi = am.getClassification(classification);
			UseState state = am.getUseState(useType);
			stair = f.createStair(name, lower, upper, stairType, stairDirection, classi, state, width, length);
		}
		return stair;
	}

	/**
	 * Collects every landing row of the access, reusing factory landings and creating only the
	 * missing ones.
	 */
	private Collection<Landing> getLandingsOfVerticalAccess(long vaId) throws SQLException {
		Collection<Landing> landings = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();
		VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
		String sql = "select TRITT_NAME, SYM_X, SYM_Y, ZON_ID, ETG_ID, TRPH_ID, TRITT_ID "
				+ "from INFOCABLE.TRITT~ where TRPH_ID = ?";
		sql = db.prepareSql(sql);
		PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getLandingOfVA", sql);
		synchronized (ps) {
			ps.setLong(1, vaId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Landing landing = f.getLanding(rs.getLong(7));
					if (landing == null) {
						landing = createLanding(f, rs.getLong(7), rs.getString(1), rs.getDouble(2),
								rs.getDouble(3), rs.getLong(4), rs.getLong(5), rs.getLong(6));
					}
					landings.add(landing);
				}
			}
		}
		return landings;
	}

	/**
	 * Returns the factory's landing for this id, otherwise reads and creates it from the TRITT
	 * row, or returns null when no row exists.
	 */
	public Landing getLanding(long id) throws SQLException {
		IfcaDatabase db = getDatabase();
		VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
		Landing landing = f.getLanding(id);
		if (landing == null) {
			String sql = "select TRITT_NAME, SYM_X, SYM_Y, ZON_ID, ETG_ID, TRPH_ID from INFOCABLE.TRITT~ "
					+ "where TRITT_ID = ?";
			sql = db.prepareSql(sql);
			PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getLanding", sql);
			synchronized (ps) {
				ps.setLong(1, id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						landing = createLanding(f, id, rs.getString(1), rs.getDouble(2),
								rs.getDouble(3), rs.getLong(4), rs.getLong(5), rs.getLong(6));
					}
				}
			}
		}
		return landing;
	}

	/**
	 * Only loads and validates neighbour passages; neighbour landings of the elevator's landings
	 * are not loaded here.
	 */
	public void completeLandings(Elevator elevator) throws SQLException {
		for (Landing l : elevator.streamLandings().collect(Collectors.toList())) {
			getNeighbourPassages(l);
		}
	}

	/**
	 * Neighbour landings are loaded before neighbour passages; getNeighbourPassages may reset the
	 * neighbour landings again when the landing has no zone.
	 */
	private void completeLanding(Landing landing) throws SQLException {
		getNeighbourLandings(landing);
		getNeighbourPassages(landing);
	}

	/**
	 * Runs only while the landing reports its neighbour landings as not yet added.
	 * initNeighbourLandings is called after the query has run and before any neighbour is added;
	 * each row matches this landing at either end, and both ends are resolved through getLanding.
	 */
	private void getNeighbourLandings(Landing landing) throws SQLException {
		if (!landing.neighbourLandingsHaveBeenAdded()) {
			IfcaDatabase db = getDatabase();
			VerticalAccessFactory f = VerticalAccessFactory.getFactory(db, VerticalAccessFactory.class);
			String sql = "select TRITT_ID_1, TRITT_ID_2, LAENGE from INFOCABLE.TRITT_TRITT~ "
					+ "where TRITT_ID_1 = ? or TRITT_ID_2 = ?";
			sql = db.prepareSql(sql);
			PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getNeighbourLandings",
					sql);
			synchronized (ps) {
				ps.setLong(1, landing.getId());
				ps.setLong(2, landing.getId());
				try (ResultSet rs = ps.executeQuery()) {
					landing.initNeighbourLandings();
					while (rs.next()) {
						landing.addNeighbourLanding(f.createNeighbourLanding(getLanding(rs.getLong(1)),
								getLanding(rs.getLong(2)), rs.getDouble(3)));
					}
				}
			}
		}
	}

	/**
	 * Stored passages from TRITT_DG are read only for staircase landings and only while they have
	 * not been added. Validation below runs on every call, for elevators as well.
	 */
	private void getNeighbourPassages(Landing landing) throws SQLException {
		if (!landing.neighbourPassagesHaveBeenAdded()) {
			IfcaDatabase db = getDatabase();
			PassageMethods passageMethods = PassageMethods.getInstance(db);
			if (landing.getVerticaleAccess().getType().equals(VerticalAccessType.STAIRCASE)) {
				String sql = "select KTI_ID, LAENGE from INFOCABLE.TRITT_DG~ "
						+ "where TRITT_ID = ?";
				sql = db.prepareSql(sql);
				PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#getNeighbourPassages",
						sql);
				synchronized (ps) {
					ps.setLong(1, landing.getId());
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							double distance = rs.getDouble(2);
							if (distance < 0) {
								// a negative length marks the passage as unreachable
								distance = Double.POSITIVE_INFINITY;
							}
							landing.addNeighbourPassage(new NeighbourPassage(landing,
									passageMethods.getPassage(rs.getLong(1)).get(),
									distance));
						}
					}
				}
			}
		}
		
		// Passages added during validation get distance 0 for an elevator landing and 1000 for any
		// other.
		double defaultDistance = landing.getVerticaleAccess().getType().equals(VerticalAccessType.ELEVATOR) ? 0d : 1000d;
		validateAndInitNeighbourPassages(landing, defaultDistance);
	}

	/**
	 * A landing without a zone loses its neighbour landings. With a zone, neighbour passages whose
	 * passage does not belong to the zone are removed, and zone passages not yet present are added
	 * with the default distance. Example: stored A at 5.0 and B, zone holding A and C, staircase
	 * landing: B is removed, C is added at 1000, A keeps 5.0.
	 */
	public void validateAndInitNeighbourPassages(Landing landing, double defaultDistance) throws SQLException {
		if (!landing.getZone().isPresent()) {
			landing.resetNeighbourLandings();
		}
		
		landing.initNeighbourPassages();
		if (landing.getZone().isPresent()) {
			PassageMethods passageMethods = PassageMethods.getInstance(getDatabase());
			long cpfId = landing.getFloor().getBuilding().getCompFile().getId();
			long floorId = landing.getFloor().getId();
			Collection<Passage> passages = passageMethods.getPassagesOfZone(cpfId, floorId,
					landing.getZone().get().getId());

			// The passages to remove are collected into a list first so the landing's passages are
			// not changed while they are being streamed.
			List<NeighbourPassage> invalid = landing.streamNeighbourPassages()
					.filter(p -> !passages.contains(p.getPassage())).collect(Collectors.toList());
			invalid.forEach(n -> landing.removeNeighbourPassage(n));
			passages.stream().filter(p -> !landing.streamNeighbourPassages().map(n -> n.getPassage())
					.anyMatch(n -> n.equals(p))).map(p -> new NeighbourPassage(landing, p, defaultDistance))
					.forEach(np -> landing.addNeighbourPassage(np));
		}
		
	}

	/**
	 * The access comes from getVerticalAccess, so it may be read from the database here; a zone id
	 * of zero or below means the landing has no zone. The symbol point gets z = 0.
	 */
	private Landing createLanding(VerticalAccessFactory f, long id, String name, double symX,
			double symY, long zonId, long floorId, long vaId) throws SQLException {
		VerticalAccess verticalAccess = getVerticalAccess(vaId);
		
		IfcaDatabase db = getDatabase();
		Zone zone = null;
		if (zonId > 0) {
			zone = ZoneMethods.getInstance(db).getZoneById(zonId);
		}
		Floor floor = InfraStructureMethods.getInstance(db).getFloor(floorId);
		
		// An access loaded by id has no building until one is set, so it takes the building of
		// this landing's floor; a building already set is kept.
		if (verticalAccess.getBuilding() == null) {
			verticalAccess.setBuilding(floor.getBuilding());
		}
		return f.createLanding(id, verticalAccess, name, floor, zone,
				new Point3d(symX, symY, 0));
	}
}
