package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.infrastructure.zone.ZonTkn;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;

import java.awt.geom.Path2D;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class ZoneTknMethods extends IfcaDatabaseMethods {

	public ZoneTknMethods(Database database) {
		super(database);
	}

	/**
	 * Returns the one ZoneTknMethods registered with this database, creating and registering it on
	 * first use so later calls share it.
	 */
	public static ZoneTknMethods getInstance(Database database) {
		ZoneTknMethods zonTknMethods = database.getDatabaseMethods(ZoneTknMethods.class);
		if (zonTknMethods == null) {
			zonTknMethods = new ZoneTknMethods(database);
			database.addDatabaseMethods(zonTknMethods);
		}
		return zonTknMethods;
	}
	
	/**
	 * Returns null when the node belongs to no zone or the zone's node list has no entry with the
	 * same id.
	 */
	public ZonTkn getZonTkn(Tkn tkn) throws SQLException {
		Zone zone = this.getZone(tkn);
		if (Objects.nonNull(zone)) {
			// May load the zone's nodes from the database as a side effect, through getZonTkns.
			List<ZonTkn> zonTkns = this.getZonTkns(zone);
			return zonTkns.stream()
						  .filter(zonTkn -> zonTkn.getTkn().getId() == tkn.getId())
						  .findFirst()
						  .orElse(null);
		}
		return null;
	}
	
	public Zone getZone(Tkn zonTkn) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		String sql = "select ZON_ID from INFOCABLE.ZON_TKN~ where TKN_ID=?";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#getZone", db.prepareSql(sql));
		// The prepared statement is cached and shared under its key, so setting parameters and
		// executing must happen under one lock to keep other threads from overwriting the bound
		// values.
		synchronized(ps) {
			ps.setLong(1, zonTkn.getId());
			try (ResultSet rs = ps.executeQuery()) {
				// A node in no zone gives null rather than an exception.
				if (!rs.next()) {
					return null;
				}
				ZoneMethods zoneMethods = ZoneMethods.getInstance(db);
				return zoneMethods.getZoneById(rs.getLong(1));
			}
		}
	}
	
	public int getZonTknNr(Tkn tkn) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		String sql = "select ZON_TKN_NR from INFOCABLE.ZON_TKN~ where TKN_ID=?";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#getZonTknNr", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, tkn.getId());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					// -1 marks a node with no ZON_TKN~ row, since stored numbers start at 1.
					return -1;
				}
				return rs.getInt(1);
			}
		}
	}
	
	public List<ZonTkn> getZonTkns(Zone zone) throws SQLException {
		// Loads from the database only while the zone holds no nodes; a zone already filled in
		// memory is returned as it is.
		if (zone.getTknList().isEmpty()) {
			// Netzknoten der Zone aus der Datenbank nachladen
			this.getZoneTkns(zone);
		}
		return zone.getZonTkns();
	}
	
	/**
	 * Returns the zone's own node list, filled in place, so callers see the same collection the
	 * zone keeps.
	 */
	public Collection<Tkn> getZoneTkns(Zone zone) throws SQLException {
		Collection<Tkn> zoneTkns = zone.getTknList();
		if (zoneTkns.isEmpty()) {
			IfcaDatabase db = this.getDatabase();
			TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);
			// Coordinates are divided by the plan's UOR, e.g. a stored X of 150000 with UOR 1000
			// gives 150.0; order by ZON_TKN_NR keeps the polygon's point order.
			String sql = "select TKN_CPF_X/UOR X, TKN_CPF_Y/UOR Y, TKN_CPF_Z/UOR Z, " +
					 	 "       tc.TKN_ID, tc.CPF_ID, tc.ETG_ID " +
					 	 "from INFOCABLE.CPF_UOR c, INFOCABLE.TKN_CPF~ tc, INFOCABLE.ZON_TKN~ tz " +
					 	 "where ?=tz.ZON_ID and tz.TKN_ID=tc.TKN_ID and tc.CPF_ID=c.CPF_ID " +
					 	 "order by ZON_TKN_NR";
			PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+".getZoneNodes", db.prepareSql(sql));
			synchronized (ps) {
				ps.setLong(1, zone.getId());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// Nodes are built as TknArt.ZONE with one location carrying the CPF_ID and
						// ETG_ID of the row.
						Tkn tkn = tknFactory.createTkn(rs.getLong(4), null, TknArt.ZONE);
						tkn.addTknLocation(new TknLocation(new Point3d(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3)), rs.getLong(5), rs.getLong(6)));
						zone.addTkn(tkn);
					}
				}
			}
		}
		return zoneTkns;
	}
	
	public Collection<Tkn> getZonLochknTkns(long zonId) throws SQLException {
		// Only nodes that are end points of a LOCHKN~ row and also in the zone are returned.
		Collection<Tkn> lochknTkns = new ArrayList(2);
		IfcaDatabase db = this.getDatabase();
		String sql = "select TKN_ID " +
				 	 "from INFOCABLE.LOCHKN~, INFOCABLE.ZON_TKN~ " +
				 	 "where ZON_ID=? and TKN_ID in (TKN_ID_1, TKN_ID_2)";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#selectZonLochkn", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, zonId);
			try (ResultSet rs = ps.executeQuery()) {
				TknMethods tknMethods = TknMethods.getInstance(db);
				while (rs.next()) {
					lochknTkns.add(tknMethods.getTknById(rs.getLong(1)));
				}
			}
		}
		return lochknTkns;
	}
	
	/**
	 * Fuegt die Tkn der Zone in Tabelle ZON_TKN~ ein.
	 */
	public void insertIntoZonTkn(Zone zone) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		List<Tkn> zoneTkns = zone.getTknList();
		String sql = "insert into INFOCABLE.ZON_TKN~ (ZON_ID, TKN_ID, ZON_TKN_NR) " +
				 	 "values(?, ?, ?)";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#insertIntoZonTkn", db.prepareSql(sql));
		synchronized(ps) {
			// The zone id stays bound for every row; only the node id and number change per
			// iteration.
			ps.setLong(1, zone.getId());
			// ZON_TKN_NR follows list order, so the list's order is the stored polygon order.
			for (int i=0; i < zoneTkns.size(); i++) {
				ps.setLong(2, zoneTkns.get(i).getId());
				ps.setLong(3, i + 1); // Zaehlung beginnt bei 1
				ps.execute();
			}
		}
	}
	
	public void deleteAllZonTkns(long zonId) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		String sql = "declare" +
					 "  zonId NUMBER := ?;" + // ZON_ID
					 "  tknIds P_TYPE.typNumList;" +
					 "begin" +
					 "  select TKN_ID BULK COLLECT into tknIds" +
					 "  from INFOCABLE.ZON_TKN~ where zonId=ZON_ID " + this.forUpdateNowait() + ";" +
					 "  delete INFOCABLE.ZON_TKN~ where zonId=ZON_ID;" +
					 "  forall i in tknIds.first..tknIds.last" +
					 "    delete INFOCABLE.TRASSENKN~ t " +
					 "    where tknIds(i)=TKN_ID and not exists" +
					 "      (select KTI_ID from INFOCABLE.LOCHKN~ where tknIds(i) in (TKN_ID_1, TKN_ID_2));" +
					 "end;";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#deleteAllZonTkns", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, zonId);
			ps.execute();
		}
	}
	
	/**
	 * Fuegt ZonTkn in Tabelle ZON_TKN~ ein. Muss die ZON_TKN_NR einer bestehenden ZonTkn
	 * geaendert werden, wird die ZON_TKN_NR in aufsteigender Reihenfolge um 1 erhoeht.
	 * 
	 * @param zonId gibt ID der Zone an, der ZonTkn hinzugefuegt wird
	 * @param tknId gibt ID des Netzknotens an, der der ZonTkn hinzugefuegt wird
	 * @param zonTknNr	gibt ZON_TKN_NR der ZonTkn an
	 * @throws SQLException 
	 */
	public void insertZonTkn(long zonId, long tknId, long zonTknNr) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		String sql = "declare" +
				 	 "  zonId NUMBER := ?;" +
				 	 "  tknId NUMBER := ?;" +
				 	 "  zonTknNr NUMBER := ?;" +
				 	 "begin" +
				 	 "  for upd in (select TKN_ID from INFOCABLE.ZON_TKN~" +
				 	 "              where zonId=ZON_ID and ZON_TKN_NR >= zonTknNr  " + this.forUpdateNowait() + ")" +
				 	 " loop" +
				 	 "    update INFOCABLE.ZON_TKN~ set ZON_TKN_NR=ZON_TKN_NR+1 where upd.TKN_ID=TKN_ID;" +
				 	 "  end loop;" +
				 	 "  insert into INFOCABLE.ZON_TKN~ (ZON_ID, TKN_ID, ZON_TKN_NR)" +
				 	 " values (zonId, tknId, zonTknNr);" +
				 	 "end;";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#insertZonTkn", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, zonId);
			ps.setLong(2, tknId);
			ps.setLong(3, zonTknNr);
			ps.execute();
		}
	}
	
	/**
	 * Loescht ZonTkn aus Tabelle ZON_TKN~ und aktualisiert in betroffenen Satzen die Spalte ZON_TKN_NR,
	 * indem in aufsteigender Reihenfolge die ZON_TKN_NR um 1 verringert wird.
	 * Anschliessend wird der Netzknoten auch aus Tabelle TRASSENKN~ geloescht,
	 * sofern er nicht einer Leerrohrverbindung zugeordnet ist.
	 * 
	 * @param zonId gibt ID der Zone an, aus der die ZonTkn geloescht wird
	 * @param tknId gibt ID des Netzknotens an, der aus der ZonTkn geloescht wird
	 * @throws SQLException 
	 */
	public void deleteZonTkn(long zonId, long tknId) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		String sql = "declare" +
				 	 "  zonId NUMBER := ?;" +
				 	 "  tknId NUMBER := ?;" +
				 	 "begin" +
				 	 "  for del in (select TKN_ID, ZON_TKN_NR" +
				 	 "              from INFOCABLE.ZON_TKN~ where tknId=TKN_ID " + this.forUpdateNowait() + ")" +
				 	 " loop" +
				 	 "    delete INFOCABLE.ZON_TKN~ where del.TKN_ID=TKN_ID;" +
				 	 "    for upd in (select TKN_ID from INFOCABLE.ZON_TKN~" +
				 	 "                where zonId=ZON_ID and del.ZON_TKN_NR < ZON_TKN_NR " + this.forUpdateNowait() + ")" +
				 	 " loop" +
				 	 "      update INFOCABLE.ZON_TKN~ set ZON_TKN_NR=ZON_TKN_NR-1 where upd.TKN_ID=TKN_ID;" +
				 	 "    end loop;" +
				 	 "  end loop;" +
				 	 "  for delTkn in (select TKN_ID from INFOCABLE.TRASSENKN~ where tknId=TKN_ID " + this.forUpdateNowait() + ")" +
				 	 " loop" +
				 	 "    delete INFOCABLE.TRASSENKN~" +
				 	 "    where delTkn.TKN_ID=TKN_ID and not exists" +
				 	 "      (select KTI_ID from INFOCABLE.LOCHKN~ where delTkn.TKN_ID in (TKN_ID_1, TKN_ID_2));" +
				 	 "  end loop;" +
				 	 "end;";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#deleteZonTkn", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, zonId);
			ps.setLong(2, tknId);
			ps.execute();
		}
	}

	/**
	 * Ordnet die Netzknoten der Trasse, die innerhalb des Zonenpolygons liegen und keiner
	 * Unterzone zugeordnet sind, in Tabelle TKC_ZON~ der Zone zu.
	 * @param cpfId gibt CPF_ID der Trasse an
	 * @param etgId	gibt ETG_ID der Trasse an
	 * @param zonId gibt ZON_ID des Zonenpolygons an, ueber das Trasse gelegt wird
	 * @throws SQLException
	 */
	public void insertTkcZon(long cpfId, long etgId, long zonId) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		Zone zone = getZone(zonId);
		// Only nodes of the given plan and floor that lie inside the polygon and in no child zone
		// are assigned.
		Collection<Long> tknIdList = this.preSelectTknIdsInsideZonePolygon(zone, cpfId, etgId);
		IdIterator<Long> tknIdIterator = new IdIterator(tknIdList.stream());
		// The ids are written into the text, so each batch from the IdIterator becomes its own
		// anonymous block.
		String format = "declare" +
						"  cpfId NUMBER := %d;"+ // CPF_ID
						"  zonId NUMBER := %d;"+ // ZON_ID
						"  tknIds P_TYPE.typNumList := P_TYPE.typNumList(%s);" +
						"begin" +
						"  if tknIds.COUNT > 0 then" +
						"    forall i in tknIds.first..tknIds.last" +
						"      delete INFOCABLE.TKC_ZON~ tkc" +
						"      where tknIds(i)=TKN_ID and cpfId=CPF_ID;" +
						"    forall i in tknIds.first..tknIds.last" +
						"      insert into INFOCABLE.TKC_ZON~ (TKN_ID, CPF_ID, ZON_ID)" +
						" values(tknIds(i), cpfId, zonId);" +
						"  end if;" +
						"end;";
		while (tknIdIterator.hasNext()) {
			String sql = String.format(format, cpfId, zonId, tknIdIterator.nextIds());
			try (Statement s = db.createStatement()) {
				s.execute(db.prepareSql(sql));
			}
		}
	}
	
	/**
	 * Verschiebt die bisherigen Zuordnungen der Zone in Tabelle TKC_ZON~ in die Vaterzone und ordnet
	 * anschliessend die Netzknoten der Trasse, die innerhalb des Zonenpolygons liegen, der Zone zu.
	 * @param zonId gibt ZON_ID des Zonenpolygons an, ueber das Trasse gelegt wird
	 * @param cpfId gibt CPF_ID der Trasse an
	 * @param etgId	gibt ETG_ID der Trasse an
	 * @throws SQLException
	 */
	public void updateTkcZon(long zonId, long cpfId, long etgId) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		// The node set is computed before the old assignments are moved, so it reflects child-zone
		// assignments as they stand now.
		Zone zone = this.getZone(zonId);
		Collection<Long> tknIdList = this.preSelectTknIdsInsideZonePolygon(zone, cpfId, etgId);
		IdIterator<Long> tknIdIterator = new IdIterator(tknIdList.stream());
		// The zone's current assignments are removed and, if a parent exists, handed to it under
		// the given plan id.
		String sql = "declare" +
				 	 "  tknIds P_TYPE.typNumList;" +
				 	 "  zonId NUMBER := ?;" +
				 	 "  zonIdVg NUMBER := ?;" +
				 	 "  cpfId NUMBER := ?;" +
				 	 "begin" +
				 	 "  select TKN_ID BULK COLLECT into tknIds" +
				 	 "  from INFOCABLE.TKC_ZON~ where zonId=ZON_ID " + this.forUpdateNowait() + ";" +
				 	 "  if tknIds.COUNT > 0 then" +
				 	 "    forall i in tknIds.first..tknIds.last" +
				 	 "      delete INFOCABLE.TKC_ZON~ where tknIds(i)=TKN_ID;" +
				 	 "    if zonIdVg != 0 then" +
				 	 "      forall i in tknIds.first..tknIds.last" +
				 	 "        insert into INFOCABLE.TKC_ZON~ (TKN_ID, CPF_ID, ZON_ID)" +
				 	 " values(tknIds(i), cpfId, zonIdVg);" +
				 	 "    end if;" +
				 	 "  end if;" +
				 	 "end;";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#updateTkcZon", db.prepareSql(sql));
		synchronized (ps) {
			ps.setLong(1, zonId);
			// 0 stands for no parent zone; the block then only deletes.
			ps.setLong(2, Optional.ofNullable(zone.getParentZone()).map(AbstractNetObject::getId).orElse(0L));
			ps.setLong(3, cpfId);
			ps.execute();
		}
		// Same batching as in insertTkcZon; here the delete is by node id alone, regardless of
		// plan.
		String format = "declare" +
			 	 "  cpfId NUMBER := %d;"+ // CPF_ID
			 	 "  zonId NUMBER := %d;"+ // ZON_ID
				 "  tknIds P_TYPE.typNumList := P_TYPE.typNumList(%s);" +
				 "begin" +
				 "  if tknIds.COUNT > 0 then" +
				 "    forall i in tknIds.first..tknIds.last" +
				 "      delete INFOCABLE.TKC_ZON~ where tknIds(i)=TKN_ID;" +
				 "    forall i in tknIds.first..tknIds.last" +
				 "      insert into INFOCABLE.TKC_ZON~ (TKN_ID, CPF_ID, ZON_ID)" +
				 " values(tknIds(i), cpfId, zonId);" +
				 "  end if;" +
				 "end;";
		while (tknIdIterator.hasNext()) {
			sql = String.format(format, cpfId, zonId, tknIdIterator.nextIds());
			try (Statement s = db.createStatement()) {
				s.execute(db.prepareSql(sql));
			}
		}
	}
	
	private Collection<Long> preSelectTknIdsInsideZonePolygon(Zone zone, long cpfId, long etgId) throws SQLException {
		Collection<Long> tknIds = new ArrayList(2);
		IfcaDatabase db = this.getDatabase();
		String sql = "select * from INFOCABLE.TKN_CPF~ tc where ?=CPF_ID and ?=ETG_ID " +
					 "and exists " +
					 "  (select KTI_ID from INFOCABLE.NETZKN~ n where tc.TKN_ID=n.TKN_ID)";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#preSelectTknIdsInsideZonePolygon", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, cpfId);
			ps.setLong(2, etgId);
			try (ResultSet rs = ps.executeQuery()) {
				double uor = getCpfUor(cpfId);
				Path2D zonePolygonPath2D = zone.getPath2D();
				while (rs.next()) {
					// Stored coordinates are scaled by the plan's UOR before the test against the
					// zone's Path2D.
					double x = rs.getDouble("TKN_CPF_X") / uor;
					double y = rs.getDouble("TKN_CPF_Y") / uor;
					// Path2D.contains uses only x and y; the floor is chosen through etgId in the
					// query.
					if (zonePolygonPath2D.contains(x, y)) {
			    		long tknId = rs.getLong("TKN_ID");
			    		// A node already assigned to any child zone stays there, so an inner zone
			    		// takes priority over its ancestors.
			    		if (!isInsideZoneHierarchy(zone, tknId)) {
			    			tknIds.add(tknId);
			    		}
					}	
				}
			}
		}
		return tknIds;
	}
	
	private boolean isInsideZoneHierarchy(Zone zone, long tknId) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		IdIterator<Long> childZonIdIterator = new IdIterator(this.getChildZoneIds(zone).stream());
		String format = "select count(TKN_ID) from INFOCABLE.TKC_ZON~ where TKN_ID=%d and ZON_ID in (%s)";
		// The child zone ids are queried in batches; the first batch with a match ends the search.
		while (childZonIdIterator.hasNext()) {
			String sql = String.format(format, tknId, childZonIdIterator.nextIds());
			try (Statement s = db.createStatement();
				 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
				if (rs.next()) {
					if (rs.getInt(1) > 0) return true;
				}
			}
		}
		// A zone without child zones never reports a node as inside the hierarchy.
		return false;
	}
	
	private List<Long> getChildZoneIds(Zone zone) {
		return zone.getAllChildZones().stream().map(Zone::getId).collect(Collectors.toList());
	}
	
	private Zone getZone(long zonId) throws SQLException {
		ZoneMethods zoneMethods = ZoneMethods.getInstance(this.getDatabase());
		return zoneMethods.getZoneById(zonId);
	}
	
	private double getCpfUor(long cpfId) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		String sql = "select * from INFOCABLE.CPF_UOR where ?=CPF_ID";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#getCpfUor", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, cpfId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) return rs.getDouble("UOR");
				// Without a CPF_UOR row the coordinates are used unscaled.
				return 1.0;
			}
		}
	}
	
	/**
	 * Loescht die Zuordnungen der Zone aus Tabelle TKC_ZON~. Ist eine Ziel- bzw. Vaterzone
	 * angegeben, werden die Zuordnungen dieser Zone uebertragen.
	 * @param zonId				gibt ID der Startzone an
	 * @param zonIdVg			gibt ID der Ziel- bzw. Vaterzone an
	 * @param cpfId				gibt ID des Kabelplans an, in dem die Trasse gefuehrt wird
	 * @throws SQLException
	 */
	public void deleteTkcZon(long zonId, long zonIdVg, long cpfId) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		String sql = "declare" +
					 "  zonId NUMBER := ?;" +
					 "  zonIdVg NUMBER := ?;" +
				 	 "  cpfId NUMBER := ?;" +
					 "  tknIds P_TYPE.typNumList;" +
					 "  cpfIds  P_TYPE.typNumList;" +
					 "begin" +
					 "  select TKN_ID, CPF_ID BULK COLLECT into tknIds, cpfIds" +
					 "  from INFOCABLE.TKC_ZON~ where zonId=ZON_ID " + this.forUpdateNowait() + ";" +
					 "  if tknIds.COUNT > 0 then" +
					 "    forall i in tknIds.first..tknIds.last" +
					 "      delete INFOCABLE.TKC_ZON~ where tknIds(i)=TKN_ID;" +
					 "    if zonIdVg != 0 then" +
					 "      forall i in tknIds.first..tknIds.last" +
					 "        insert into INFOCABLE.TKC_ZON~ (ZON_ID, TKN_ID, CPF_ID) " +
					 "        select ZON_ID, tknIds(i), cpfIds(i) from INFOCABLE.ZONEN~ where zonIdVg=ZON_ID;" +
					 "    end if;" +
					 "  end if;" +
					 "end;";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#deleteTkcZon", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, zonId);			// ZON_ID
			ps.setLong(2, zonIdVg);			// Ziel- oder Vatergebiet
			ps.setLong(3, cpfId);
			ps.execute();
		}
	}
	
	/**
	 * Prueft, ob der uebergebene Netzpunkt ein Leerrohrverbindungs-Endpunkt ist.
	 * Das ist der Fall, wenn mindestens ein Satz in LOCHKN~ mit der TKN_ID des Netzpunkts
	 * Spalten TKN_ID_1 oder TKN_ID_2 existiert.
	 * @param tkn	Netzpunkt
	 * @return	true, wenn es sich um einen Leerrohrverbindungs-Endpunkt handelt
	 * @throws SQLException
	 */
	public boolean isLochkn(Tkn tkn) throws SQLException {
		// Only zone nodes are checked in the database; every other kind is judged by its TknArt
		// alone.
		if (tkn.getTknArt() == TknArt.ZONE) {
			IfcaDatabase db = this.getDatabase();
			String sql = "select count(KTI_ID) from INFOCABLE.LOCHKN~ where ? in (TKN_ID_1, TKN_ID_2)";
			PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#isLochkn", db.prepareSql(sql));
			synchronized(ps) {
				ps.setLong(1, tkn.getId());
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() && rs.getInt(1) > 0;
				}
			}
		} else {
			return tkn.getTknArt() == TknArt.LOCHKN;
		}
	}
	
	/**
	 * Ermittelt und Zaehlt Netzknoten, die als Polygon in der uebergebenen Zone vorliegen.
	 */
	public int countZonePolygonTkn(Zone zone) throws SQLException {
		IfcaDatabase db = this.getDatabase();
		// End points of LOCHKN~ rows are left out, so only the polygon's own corner nodes are
		// counted.
		String sql = "select count(TKN_ID) from INFOCABLE.ZON_TKN~ zt where ZON_ID=? and not exists" +
				 	 "  (select KTI_ID from INFOCABLE.LOCHKN~ where zt.TKN_ID in (TKN_ID_1, TKN_ID_2))";
		PreparedStatement ps = db.getPreparedStatement(ZoneTknMethods.class+"#countZoneTkn", db.prepareSql(sql));
		synchronized(ps) {
			ps.setLong(1, zone.getId());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) return 0;
				return rs.getInt(1);
			}
		}
	}

}
