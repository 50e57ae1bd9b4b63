/*
 * Reads and writes the Tkn nodes of the network and the links between those nodes and instances,
 * paths, openings and localities. The work is done through JDBC against the INFOCABLE tables and a
 * few PL/SQL blocks. Tkn objects come from a shared TknFactory, which is asked first, so a node
 * already built is reused and gets more locations added to it. Stored coordinates are divided by
 * the CPF_UOR value of their CPF on every read and multiplied by it on every insert. Most queries
 * run on a prepared statement fetched by a string key and held under a lock from binding through
 * reading.
 */
package de.daldavik.infocable.database.methods.instance.tkn;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;

import java.awt.geom.Point2D;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Per-database helper, reached only through getInstance because the constructor is private.
 */
public class TknMethods extends IfcaDatabaseMethods {

  /**
   * Matches the VARCHAR2(50) size of the tknName variable in insertTrassenkn; a longer name makes
   * that PL/SQL assignment fail.
   */
  public static final int MAX_TKN_NAME_LENGTH = 50;

  private TknMethods(Database database) {
    super(database);
  }

  /**
   * Keeps one TknMethods per Database: the first call creates it and registers it with the
   * database, and later calls get that registered object back.
   */
  public static TknMethods getInstance(Database database) {
    TknMethods tknMethods = database.getDatabaseMethods(TknMethods.class);
    if (Objects.isNull(tknMethods)) {
      tknMethods = new TknMethods(database);
      database.addDatabaseMethods(tknMethods);
    }
    return tknMethods;
  }

  /**
   * Both end nodes must lie in the same CPF, because the query joins tc1.CPF_ID to tc2.CPF_ID.
   * Only the first row is used. If no row matches, the path keeps whatever start and end nodes it
   * already had.
   */
  public void setPathWayStartAndEndTkn(PathWay pathWay) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = ""
      + "select t1.TKN_ID, t1.TKN_NAME, t1.TKN_ART, "
      + "      tc1.CPF_ID, tc1.ETG_ID, "
      + "      tc1.TKN_CPF_X/cu.UOR, tc1.TKN_CPF_Y/cu.UOR, tc1.TKN_CPF_Z/cu.UOR, "
      + "      t2.TKN_ID, t2.TKN_NAME, t2.TKN_ART, "
      + "      tc2.CPF_ID, tc2.ETG_ID, "
      + "      tc2.TKN_CPF_X/cu.UOR, tc2.TKN_CPF_Y/cu.UOR, tc2.TKN_CPF_Z/cu.UOR, "
      + "       m1.TKN_NAME, m2.TKN_NAME, m1.TKN_ID, m2.TKN_ID from CPF_UOR cu, "
      + "    INFOCABLE.TRASSENKN~ t2, INFOCABLE.TKN_CPF~ tc2, INFOCABLE.MULTI_TKN~ m2, "
      + "    INFOCABLE.TRASSENKN~ t1, INFOCABLE.TKN_CPF~ tc1, INFOCABLE.MULTI_TKN~ m1, "
      + "    INFOCABLE.HTR_TKN~ where KTI_ID_HTR=? "
      + "and TKN_ID_1=tc1.TKN_ID and tc1.TKN_ID=t1.TKN_ID and t1.TKN_ID=m1.TKN_ID(+) "
      + "and TKN_ID_2=tc2.TKN_ID and tc2.TKN_ID=t2.TKN_ID and t2.TKN_ID=m2.TKN_ID(+) "
      + "and tc1.CPF_ID=tc2.CPF_ID and tc1.CPF_ID=cu.CPF_ID";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".setPathWayStartAndEndTkn", db.prepareSql(sql));
    // The lock covers binding, executing and reading, so no other caller holding the same keyed
    // statement can rebind its parameter halfway through.
    synchronized (ps) {
      ps.setLong(1, pathWay.getId());
      try (ResultSet rs = ps.executeQuery()) {
        TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);
        // Columns 1–8 describe the start node, 9–16 the end node, and 17–20 come from the
        // outer-joined MULTI_TKN rows.
        if (rs.next()) {
          Tkn startTkn;
          // The value is read only so that wasNull can be checked. A null column 19 means the
          // start node has no MULTI_TKN row, so the node is built from this row's single location.
          // Otherwise getTknById loads it with every location it has.
          rs.getLong(19);
          if (rs.wasNull()) {
            startTkn = tknFactory.createTkn(rs.getLong(1), rs.getString(2), TknArt.get(rs.getString(3)));
            Point3d point3d1 = new Point3d(rs.getDouble(6), rs.getDouble(7), rs.getDouble(8));
            startTkn.addTknLocation(new TknLocation(point3d1, rs.getLong(4), rs.getLong(5)));
          } else {
            startTkn = getTknById(rs.getLong(1));
          }
          Tkn endTkn;
          // Same test for the end node, using column 20 and the end-node columns 9–16.
          rs.getLong(20);
          if (rs.wasNull()) {
            endTkn = tknFactory.createTkn(rs.getLong(9), rs.getString(10), TknArt.get(rs.getString(11)));
            Point3d point3d2 = new Point3d(rs.getDouble(14), rs.getDouble(15), rs.getDouble(16));
            endTkn.addTknLocation(new TknLocation(point3d2, rs.getLong(12), rs.getLong(13)));
          } else {
            endTkn = getTknById(rs.getLong(9));
          }
          pathWay.setStartTkn(startTkn);
          pathWay.setEndTkn(endTkn);
        }
      }
    }
  }

  /**
   * Builds both LOCHKN nodes of an opening from the first matching LOCHKN row. No row leaves the
   * opening unchanged.
   */
  public void addTknInstance(Opening opening) throws SQLException {
    String sql = ""
      + "select tc1.ETG_ID, tc1.CPF_ID, "
      + "       tc1.TKN_ID, tc1.TKN_CPF_X/cu.UOR, tc1.TKN_CPF_Y/cu.UOR, tc1.TKN_CPF_Z/cu.UOR, "
      + "       tc2.TKN_ID, tc2.TKN_CPF_X/cu.UOR, tc2.TKN_CPF_Y/cu.UOR, tc2.TKN_CPF_Z/cu.UOR "
      + "from  CPF_UOR cu, "
      + "      INFOCABLE.TKN_CPF~ tc2, INFOCABLE.LOCHKN~ l, INFOCABLE.TKN_CPF~ tc1 "
      + " where tc1.TKN_ID=l.TKN_ID_1 "
      + "  and l.TKN_ID_2=tc2.TKN_ID and l.KTI_ID=? "
      + "  and tc1.CPF_ID=cu.CPF_ID";
    IfcaDatabase db = getDatabase();
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".addTknInstance#Opening", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, opening.getId());
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          long etgId = rs.getLong(1);
          long cpfId = rs.getLong(2);
          TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);
          // Both nodes are created without a name and with the CPF_ID and ETG_ID read from the
          // first two columns. Only their coordinate triples differ.
          Tkn tkn1 = tknFactory.createTkn(rs.getLong(3), null, TknArt.LOCHKN,
            new Point3d(rs.getDouble(4), rs.getDouble(5), rs.getDouble(6)), cpfId, etgId);
          Tkn tkn2 = tknFactory.createTkn(rs.getLong(7), null, TknArt.LOCHKN,
            new Point3d(rs.getDouble(8), rs.getDouble(9), rs.getDouble(10)), cpfId, etgId);
          opening.setTkn1(tkn1);
          opening.setTkn2(tkn2);
        }
      }
    }
  }

  /**
   * Picks the loader by runtime type: paths and openings go to their own methods, and any other
   * instance is loaded here from NETZKN. Instances already reported as having their Tkn are
   * skipped entirely.
   */
  public void addTknInstance(Instance instance) throws SQLException {
    if (!instance.isTknAdded()) {
      if (instance instanceof PathWay) {
        setPathWayStartAndEndTkn((PathWay) instance);
      } else if (instance instanceof Opening) {
        addTknInstance((Opening) instance);
      } else {
        // Structures of type KKABEL or KABEL get no query, so they reach the final check without a
        // Tkn.
        Structure st = instance.getCatalogObject().getStructure();
        if (!st.isType("KKABEL") && !st.isType("KABEL")) {
          IfcaDatabase db = getDatabase();
          // Die Tkns einer Instance müssen in absteigender Reihenfolge referenziert werden
          String sql = ""
            + "select t.TKN_ID, t.TKN_NAME, t.TKN_ART, "
            + "      tc.CPF_ID, tc.ETG_ID, "
            + "      tc.TKN_CPF_X/cu.UOR, tc.TKN_CPF_Y/cu.UOR, tc.TKN_CPF_Z/cu.UOR, "
            + "       m.TKN_NAME from CPF_UOR cu, "
            + "    INFOCABLE.TRASSENKN~ t, INFOCABLE.TKN_CPF~ tc, "
            + "    INFOCABLE.NETZKN~ n, INFOCABLE.MULTI_TKN~ m "
            + "where n.KTI_ID=? and n.TKN_ID=m.TKN_ID(+) and n.TKN_ID=tc.TKN_ID "
            + "and tc.TKN_ID=t.TKN_ID and tc.CPF_ID=cu.CPF_ID order by ETG_ID desc";
          PreparedStatement ps = db.getPreparedStatement(
            TknMethods.class + ".addTknInstance", db.prepareSql(sql));
          synchronized (ps) {
            ps.setObject(1, instance.getId());
            try (ResultSet rs = ps.executeQuery()) {
              Tkn tkn = null;
              TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);

              // The first row supplies ID, name and art. Each later row only sets the property
              // point name from column 9, and every row adds one location. For example, rows with
              // ETG_ID 5 and then 3 give a Tkn whose first location is on ETG 5. An empty result
              // calls setTkn(null).
              while (rs.next()) {
                if (tkn == null) {
                  tkn = tknFactory.createTkn(rs.getLong(1), rs.getString(2), TknArt.get(rs.getString(3)));
                } else {
                  tkn.setPropertyPointName(rs.getString(9));
                }
                Point3d location = new Point3d(rs.getDouble(6), rs.getDouble(7), rs.getDouble(8));
                tkn.addTknLocation(new TknLocation(location, rs.getLong(4), rs.getLong(5)));
              }
              instance.setTkn(tkn);
            }
          }
        }
      }
    }
    // Any instance still reported as not having its Tkn, such as a cable structure or a path with
    // no row, gets setTkn(null) here.
    if (!instance.isTknAdded()) {
      instance.setTkn(null);
    }
  }

  /**
   * Batch form of addTknInstance for the NETZKN case. It skips instances already reported as
   * having their Tkn, and every instance still missing one at the end gets setTkn(null).
   */
  public void addTknInstances(Collection<Instance> instances) throws SQLException {
    IfcaDatabase db = getDatabase();
    // Die Tkns einer Instance müssen in absteigender Reihenfolge referenziert werden
    String format = ""
      + "select t.TKN_ID, t.TKN_NAME, t.TKN_ART, "
      + "      tc.CPF_ID, tc.ETG_ID, "
      + "      tc.TKN_CPF_X/cu.UOR, tc.TKN_CPF_Y/cu.UOR, tc.TKN_CPF_Z/cu.UOR, "
      + "       m.TKN_NAME, n.KTI_ID from CPF_UOR cu, "
      + "    INFOCABLE.TRASSENKN~ t, INFOCABLE.TKN_CPF~ tc, "
      + "    INFOCABLE.NETZKN~ n, INFOCABLE.MULTI_TKN~ m "
      + "where n.KTI_ID in (%s) and n.TKN_ID=m.TKN_ID(+) and n.TKN_ID=tc.TKN_ID "
      + "and tc.TKN_ID=t.TKN_ID and tc.CPF_ID=cu.CPF_ID order by t.TKN_ID, n.KTI_ID, ETG_ID desc";
    // IdIterator hands out the pending IDs a group at a time. Each group is written into the IN
    // list and run as its own plain Statement, which the try block closes.
    for (IdIterator<Long> idIterator = new IdIterator<>(instances.stream().
      filter((i) -> !i.isTknAdded()).map((i) -> i.getId())); idIterator.hasNext();) {
      String sql = String.format(format, idIterator.nextIds());
      try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        long ktiId = 0L;
        long tknId = 0L;
        Tkn tkn = null;
        TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);

        // Rows are sorted by TKN_ID and KTI_ID, so a change of either hands the current Tkn to
        // the instance of the previous row's KTI_ID. If one TKN_ID serves several instances,
        // every instance gets it.
        while (rs.next()) {
          // Example with rows (TKN 7, KTI 100), (7, 101), (9, 101): the second row hands Tkn 7 to
          // instance 100, the third hands Tkn 7 to 101 and starts Tkn 9, and the block after the
          // loop then hands Tkn 9 to 101 too.
          if (tknId != rs.getLong(1) || ktiId != rs.getLong(10)) {
            if (Objects.nonNull(tkn)) {
              Instance instance = getInstance(instances, ktiId);
              if (Objects.nonNull(instance)) {
                instance.setTkn(tkn);
              }
            }
          }
          // A repeated TKN_ID keeps extending the same Tkn object, even when the KTI_ID has
          // changed, so that object gains one location per row.
          if (tknId != rs.getLong(1)) {
            tknId = rs.getLong(1);
            tkn = tknFactory.createTkn(tknId, rs.getString(2), TknArt.get(rs.getString(3)));
          } else if (tkn != null) {
            tkn.setPropertyPointName(rs.getString(9));
          }
          if (tkn != null) {
            Point3d location = new Point3d(rs.getDouble(6), rs.getDouble(7), rs.getDouble(8));
            tkn.addTknLocation(new TknLocation(location, rs.getLong(4), rs.getLong(5)));
          }
          ktiId = rs.getLong(10);
        }
        if (Objects.nonNull(tkn)) {
          Instance instance = getInstance(instances, ktiId);
          if (Objects.nonNull(instance)) {
            instance.setTkn(tkn);
          }
        }
      }
    }
    // Covers IDs that returned no rows and an empty input, where no query runs at all.
    instances.stream().filter((i) -> !i.isTknAdded()).forEach((i) -> i.setTkn(null));
  }

  /**
   * Returns the first instance with a matching ID. findFirst().get() throws NoSuchElementException
   * when none matches.
   */
  private Instance getInstance(Collection<Instance> instances, long id) {
    return instances.stream().filter((i) -> i.getId() == id).findFirst().get();
  }

  /**
   * Each TKN_ID is resolved through getTknById, so nodes the factory already holds are reused
   * instead of queried again.
   */
  public Collection<Tkn> getTkns(Planning planning) throws SQLException {
    Collection<Tkn> tkns = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    String sql="select TKN_ID from InfoCABLE.TRASSENKN~ where PLV_ID=?";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".getTknsByPlanning", db.prepareSql(sql));
    synchronized (ps) {
      ps.setObject(1, planning.getPlvId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          tkns.add(getTknById(rs.getLong(1)));
        }
      }
    }
    return tkns;
  }
  
  /**
   * Same as the planning form, but it gathers the nodes of every PLV_ID that PVARIANT lists for
   * the project.
   */
  public Collection<Tkn> getTkns(Project project) throws SQLException {
    Collection<Tkn> tkns = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    String sql="select TKN_ID from InfoCABLE.TRASSENKN~ where PLV_ID in "
      + "(select PLV_ID from PVARIANT where PRO_ID=?)";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".getTknsByProject", db.prepareSql(sql));
    synchronized (ps) {
      ps.setObject(1, project.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          tkns.add(getTknById(rs.getLong(1)));
        }
      }
    }
    return tkns;
  }
  
  /**
   * Answers from the factory when it can. Only on a miss does it query, building the Tkn from rows
   * sorted by ETG_ID descending. It returns null when the ID has no TKN_CPF row.
   */
  public Tkn getTknById(long tknId) throws SQLException {
    TknFactory tknFactory = TknFactory.getFactory(getDatabase(), TknFactory.class);
    Tkn tkn = tknFactory.getTkn(tknId);
    if (Objects.isNull(tkn)) {
      IfcaDatabase db = getDatabase();
      // Die Tkns einer Instance müssen in absteigender Reihenfolge referenziert werden
      String sql = ""
        + "select t.TKN_NAME, t.TKN_ART, "
        + "      tc.CPF_ID, tc.ETG_ID, "
        + "      tc.TKN_CPF_X/cu.UOR, tc.TKN_CPF_Y/cu.UOR, tc.TKN_CPF_Z/cu.UOR, "
        + "       m.TKN_NAME from CPF_UOR cu, "
        + "    INFOCABLE.TRASSENKN~ t, INFOCABLE.MULTI_TKN~ m, INFOCABLE.TKN_CPF~ tc "
        + "where tc.TKN_ID=? and tc.TKN_ID=m.TKN_ID(+) and tc.TKN_ID=t.TKN_ID and tc.CPF_ID=cu.CPF_ID order by ETG_ID desc";
      PreparedStatement ps = db.getPreparedStatement(
        TknMethods.class + ".getTknById", db.prepareSql(sql));
      synchronized (ps) {
        ps.setObject(1, tknId);
        try (ResultSet rs = ps.executeQuery()) {
          tkn = null;
          while (rs.next()) {
            if (tkn == null) {
              tkn = tknFactory.createTkn(tknId, rs.getString(1), TknArt.get(rs.getString(2)));
            } else {
              tkn.setPropertyPointName(rs.getString(8));
            }
            Point3d location = new Point3d(rs.getDouble(5), rs.getDouble(6), rs.getDouble(7));
            tkn.addTknLocation(new TknLocation(location, rs.getLong(3), rs.getLong(4)));
          }
        }
      }
    }
    return tkn;
  }
  
  /**
   * A cached Tkn that has no locations is rebuilt as if it were missing. For MULTI_TKN the
   * locations come from the database and the location argument is ignored. For any other art the
   * argument is appended, so a cached node with one location ends up with two.
   */
  public Tkn createTkn(long tknId, String name, String multiTknName, TknArt tknArt,
    TknLocation location) throws SQLException {
    TknFactory tknFactory = TknFactory.getFactory(getDatabase(), TknFactory.class);
    Tkn tkn = tknFactory.getTkn(tknId);
    if (Objects.isNull(tkn) || tkn.getTknLocations().isEmpty()) {
      tkn = tknFactory.createTkn(tknId, name, tknArt);
      if (tkn.getTknArt() == TknArt.MULTI_TKN) {
        addTknLocations(tkn);
        tkn.setPropertyPointName(multiTknName);
      }
    }
    if (tkn.getTknArt()!=TknArt.MULTI_TKN) {
      tkn.addTknLocation(location);
    }
    return tkn;
  }

  /**
   * The stored function is called with the instance ID and the PLV_ID of the database's current
   * planning. An instance that already holds a Tkn returns it without a query.
   */
  public Tkn getRootInstanceTkn(Instance instance) throws SQLException {
    Tkn tkn = instance.getTkn();
    if (tkn==null) {
      IfcaDatabase db = getDatabase();
      String sql = "select INFOCABLE.p_get.getTknFromKtiId(kti_id=>?, plvId=>?) from dual";
      PreparedStatement ps = db.getPreparedStatement(
        TknMethods.class + ".getTknByInstance", sql);
      synchronized (ps) {
        ps.setLong(1, instance.getId());
        ps.setLong(2, db.getPlanning().getPlvId());
        try (ResultSet rs = ps.executeQuery()) {
          // A SQL NULL result reads as 0, which is then passed to getTknById as ID 0.
          if (rs.next()) {
            tkn = getTknById(rs.getLong(1));
          }
        }
      }
    }
    return tkn;
  }
  
  /**
   * Appends every stored location and does not clear the existing ones first, so calling it twice
   * adds each location twice.
   */
  public void addTknLocations(Tkn tkn) throws SQLException {
    IfcaDatabase db = getDatabase();
    // Die Tkns einer Instance müssen in absteigender Reihenfolge referenziert werden
    String sql = ""
      + "select tc.CPF_ID, tc.ETG_ID, "
      + "      tc.TKN_CPF_X/cu.UOR, tc.TKN_CPF_Y/cu.UOR, tc.TKN_CPF_Z/cu.UOR "
      + "from CPF_UOR cu, INFOCABLE.TKN_CPF~ tc "
      + "where tc.TKN_ID=? and tc.CPF_ID=cu.CPF_ID order by ETG_ID desc";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".addTknLocations", db.prepareSql(sql));
    synchronized (ps) {
      ps.setObject(1, tkn.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          Point3d location = new Point3d(rs.getDouble(3), rs.getDouble(4), rs.getDouble(5));
          tkn.addTknLocation(new TknLocation(location, rs.getLong(1), rs.getLong(2)));
        }
      }
    }
  }
  
  /**
   * addTknLocations runs first, so the result holds one locality for each location the Tkn held
   * before the call, plus one for each stored location.
   */
  public Collection<Locality> getFloorAndAreas(Tkn tkn) throws SQLException {
    List<Locality> localities = new ArrayList<>(2);
    addTknLocations(tkn);
    for (TknLocation tknLocation : tkn.getTknLocations()) {
      localities.add(getFloorArea(tknLocation));
    }
    return localities;
  }
  
  /**
   * A positive ETG_ID resolves to a floor. Zero or a negative value falls back to the area of the
   * CPF_ID.
   */
  public Locality getFloorArea(TknLocation tknLocation) throws SQLException {
    IfcaDatabase db = getDatabase();
    InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
    if (tknLocation.getEtgId()>0) {
      return infraStructureMethods.getFloor(tknLocation.getEtgId());
    }
    return infraStructureMethods.getArea(tknLocation.getCpfId());
  }
  
  /**
   * When no TKN_CPF row matches, etgId stays 0 and the area of cpfId is returned.
   */
  public Locality getTknLocality(long tknId, long cpfId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "select ETG_ID from INFOCABLE.TKN_CPF~ where ?=TKN_ID and ?=CPF_ID";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class.getName() + "#getTknLocality", db.prepareSql(sql));
    long etgId = 0L;
    synchronized(ps) {
      ps.setLong(1, tknId);
      ps.setLong(2, cpfId);
      try (ResultSet rs=ps.executeQuery()) {
        if (rs.next()) {
          etgId=rs.getLong(1);
        }
      }
    }
    if (etgId!=0L) {
      return InfraStructureMethods.getInstance(db).getFloor(etgId);
    }
    return InfraStructureMethods.getInstance(db).getArea(cpfId);
  }
  
  /**
   * Creates the node row and its first location in one PL/SQL block and returns a Tkn holding that
   * location.
   */
  public Tkn insertTrassenkn(String tknName, TknArt tknArt, TknLocation tknLocation)
    throws SQLException {
    IfcaDatabase db = getDatabase();
    // The loop runs once if the CPF_UOR row exists. It takes the new TKN_ID from S_TRASSENKN and
    // scales each coordinate by UOR, so x 1.5 with UOR 1000 is stored as 1500 and read back as
    // 1500/1000 = 1.5. An unknown CPF_ID inserts nothing and leaves the out parameter null, which
    // getLong reads as 0.
    String sql
      = "declare "
      + "  tknName   VARCHAR2(50) := ?;"
      + "  tknArt    VARCHAR2(10) := ?;"
      + "  x         FLOAT  := ?;"
      + "  y         FLOAT  := ?;"
      + "  z         FLOAT  := ?;"
      + "  cpfId     NUMBER := ?;"
      + "  etgId     NUMBER := ?;"
      + "  plvId     NUMBER := ?;"
      + "begin "
      + "  for i in (select S_TRASSENKN.nextval TKN_ID, UOR from INFOCABLE.CPF_UOR where CPF_ID=cpfId) loop"
      + "    insert into INFOCABLE.TRASSENKN~ (TKN_ID, TKN_NAME, TKN_ART) values (i.TKN_ID, tknName, tknArt);"
      + "    insert into INFOCABLE.TKN_CPF~ "
      + "      (TKN_ID, CPF_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z, ETG_ID)"
      + "    values (i.TKN_ID, cpfId, x*i.UOR, y*i.UOR, z*i.UOR, etgId);"
      + "    if tknArt != ? then"
      + "    insert into INFOCABLE.TKC_ZON~ (TKN_ID, CPF_ID, ZON_ID)"
      + "    select i.TKN_ID, cpfId, column_value"
      + "    from TABLE(p_zone.contains(x*i.UOR, y*i.UOR, cpfId, etgId, plvId));"
      + "    end if;"
      + "    ? := i.TKN_ID;"
      + "  end loop;"
      + "end;";
    sql = db.prepareSql(sql);
    // The statement is prepared on the raw connection for this call only and is closed by the try
    // block. That is why no lock is taken here.
    try (CallableStatement cs = db.getDatabaseConnection().getConnection().prepareCall(sql)) {
      cs.setObject(1, tknName);
      cs.setString(2, tknArt.getDbSymbol());
      Point3d location = tknLocation.getLocation();
      cs.setDouble(3, location.getX());
      cs.setDouble(4, location.getY());
      cs.setDouble(5, location.getZ());
      cs.setLong(6, tknLocation.getCpfId());
      cs.setLong(7, tknLocation.getEtgId());
      cs.setLong(8, db.getPlanning().getPlvId());
      // Binds the ninth marker, the tknArt != ? test: zone membership rows are written only for
      // arts other than ZONE.
      cs.setString(9, TknArt.ZONE.getDbSymbol());
      // The tenth marker receives i.TKN_ID. The Tkn is built only after execute succeeds, so a
      // failing block produces no object.
      cs.registerOutParameter(10, Types.INTEGER);
      cs.execute();
      TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);
      Tkn tkn = tknFactory.createTkn(cs.getLong(10), tknName, tknArt);
      tkn.addTknLocation(tknLocation);
      return tkn;
    }
  }
  
  /**
   * Adds one stored location together with its zone membership rows, scaled by UOR just as in
   * insertTrassenkn. Unlike there, the zone rows are written for every art.
   */
  public void insertTknLocation(Tkn tkn, TknLocation tknLocation) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql
      = "declare "
      + "  x FLOAT := ?;"
      + "  y FLOAT := ?;"
      + "  z FLOAT := ?;"
      + "  cpfId NUMBER := ?;"
      + "  etgId NUMBER := ?;"
      + "  plvId NUMBER := ?;"
      + "  tknId NUMBER := ?;"
      + "begin "
      + "  for i in (select UOR from INFOCABLE.CPF_UOR where CPF_ID=cpfId) loop"
      + "    insert into INFOCABLE.TKN_CPF~ "
      + "      (TKN_ID, CPF_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z, ETG_ID)"
      + "    values (tknId, cpfId, x*i.UOR, y*i.UOR, z*i.UOR, etgId);"
      + "    insert into INFOCABLE.TKC_ZON~ (TKN_ID, CPF_ID, ZON_ID)"
      + "    select tknId, cpfId, column_value"
      + "    from TABLE(p_zone.contains(x*i.UOR, y*i.UOR, cpfId, etgId, plvId));"
      + "  end loop;"
      + "end;";
    PreparedStatement ps = db.getPreparedStatement(TknMethods.class
      + ".insertTknLocation", db.prepareSql(sql));
    synchronized(ps) {
      Point3d location = tknLocation.getLocation();
      ps.setDouble(1, location.getX());
      ps.setDouble(2, location.getY());
      ps.setDouble(3, location.getZ());
      ps.setLong(4, tknLocation.getCpfId());
      ps.setLong(5, tknLocation.getEtgId());
      ps.setLong(6, db.getPlanning().getPlvId());
      ps.setLong(7, tkn.getId());
      // The in-memory location is added only after execute returns. A SQLException therefore
      // leaves the Tkn as it was.
      ps.execute();
      tkn.addTknLocation(tknLocation);
    }
  }
  
  /**
   * Deletes the TKN_CPF row that matches TKN_ID, CPF_ID and ETG_ID, plus every TKC_ZON row for
   * that TKN_ID and CPF_ID whatever its ETG_ID. The in-memory location is removed only after the
   * block succeeds.
   */
  public void deleteTknLocation(Tkn tkn, TknLocation tknLocation) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql
      = "declare"
      + "  tknId NUMBER := ?;"
      + "  cpfId NUMBER := ?;"
      + "  etgId NUMBER := ?;"
      + "begin"
      + "  delete INFOCABLE.TKN_CPF~ where TKN_ID=tknId and CPF_ID=cpfId and ETG_ID=etgId;"
      + "  delete INFOCABLE.TKC_ZON~ where TKN_ID=tknId and CPF_ID=cpfId;"
      + "end;";
    PreparedStatement ps = db.getPreparedStatement(TknMethods.class
      + ".deleteTknLocation", db.prepareSql(sql));
    synchronized(ps) {
      ps.setLong(1, tkn.getId());
      ps.setLong(2, tknLocation.getCpfId());
      ps.setLong(3, tknLocation.getEtgId());
      ps.execute();
      tkn.removeTknLocation(tknLocation);
    }
  }
  
  /**
   * The instance must already hold a Tkn, because its ID goes into TKN_ID. The NKN_ID comes from
   * S_NETZKN, and NKN_WINKEL takes the instance's current angle.
   */
  public void insertNetzkn(Instance instance, double inclanationDeg) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "insert into INFOCABLE.NETZKN~ (NKN_ID, TKN_ID, KTI_ID, NKN_WINKEL, NKN_NEIGUNG) "
      + "select S_NETZKN.nextval, ?, ?, ?, ? from dual";
    PreparedStatement ps = db.getPreparedStatement(TknMethods.class
      + ".insertNetzkn", db.prepareSql(sql));
    synchronized(ps) {
      ps.setObject(1, instance.getTkn().getId());
      ps.setObject(2, instance.getId());
      ps.setObject(3, instance.getAngle());
      ps.setObject(4, inclanationDeg);
      ps.execute();
    }
  }
  
  /**
   * Openings are added only when the node has neither NETZKN instances nor paths.
   */
  public Collection<Instance> getTknComponents(Tkn tkn) throws SQLException {
    Collection<Instance> instances = getNETZKN(tkn);
    instances.addAll(getPathWays(tkn));
    if (instances.isEmpty()) {
      instances.addAll(getOpenings(tkn));
    }
    return instances;
  }
  
  /**
   * Each instance is loaded by ID, given the stored NKN_WINKEL as its angle and filled through
   * addTknInstance before it is collected.
   */
  public Collection<Instance> getNETZKN(Tkn tkn) throws SQLException {
    ArrayList<Instance> nodeComponents = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
    String sql="select KTI_ID, NKN_WINKEL from INFOCABLE.NETZKN~ where TKN_ID=?";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".getNodeComponents", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, tkn.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          Instance instance = instanceMethods.getInstanceById(rs.getLong(1));
          instance.setAngle(rs.getDouble(2));
          addTknInstance(instance);
          nodeComponents.add(instance);
        }
      }
    }
    return nodeComponents;
  }
  
  /**
   * distinct keeps a path that touches the node at both ends from appearing twice.
   */
  public Collection<Instance> getPathWays(Tkn tkn) throws SQLException {
    ArrayList<Instance> pathWays = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
    String sql="select distinct KTI_ID from INFOCABLE.TRASSENABS~ where ? in (TKN_ID_1, TKN_ID_2)";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".getPathWays", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, tkn.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          pathWays.add(instanceMethods.getInstanceById(rs.getLong(1)));
        }
      }
    }
    return pathWays;
  }
  
  /**
   * Collects the openings whose LOCHKN row names the node as either end.
   */
  public Collection<Instance> getOpenings(Tkn tkn) throws SQLException {
    ArrayList<Instance> openings = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
    String sql="select KTI_ID from INFOCABLE.LOCHKN~ where  ? in (TKN_ID_1, TKN_ID_2)";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".getOpenings", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, tkn.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          openings.add(instanceMethods.getInstanceById(rs.getLong(1)));
        }
      }
    }
    return openings;
  }
  
  /** Liegt der Tkn am Ende wenigstens eines Trassenabschnitts. */
  public boolean isPathWayEnd(Tkn tkn) throws SQLException {
    // Counts HTR_TKN rows that name the node as either end, and returns true for any count above
    // zero.
    IfcaDatabase db = getDatabase();
    String sql="select count(KTI_ID_HTR) from INFOCABLE.HTR_TKN~ where ? in (TKN_ID_1, TKN_ID_2)";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".isPathWayEnd", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, tkn.getId());
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() && rs.getInt(1)>0;
      }
    }
  }

  /** Prüft, ob ein Tkn mit wenigstens einer Instanz in Beziehung steht. */
  public boolean isNetzknOrPathWayTkn(Tkn tkn) throws SQLException {
    IfcaDatabase db = getDatabase();
    String[] sql = {
      "select count(KTI_ID) from INFOCABLE.NETZKN~ where ?=TKN_ID",
      "select count(KTI_ID) from INFOCABLE.TRASSENABS~ where ? in (TKN_ID_1, TKN_ID_2)"
    };
    // The NETZKN query runs first. The TRASSENABS query runs only if that count is zero, and each
    // query gets its own key through the index suffix.
    for (int i=0; i<sql.length; i++) {
      PreparedStatement ps = db.getPreparedStatement(
        TknMethods.class + "#isInstanceTkn."+i, db.prepareSql(sql[i]));
      synchronized (ps) {
        ps.setLong(1, tkn.getId());
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next() && rs.getInt(1)>0) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /** Prüft, ob mit einem Tkn ein Trassenabschnitt verbunden ist. */
  public boolean isPathWayNode(Tkn tkn) throws SQLException {
    // Same check as the second query of isNetzknOrPathWayTkn.
    IfcaDatabase db = getDatabase();
    String sql="select count(KTI_ID) from INFOCABLE.TRASSENABS~ where ? in (TKN_ID_1, TKN_ID_2)";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".isPathWayNode", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, tkn.getId());
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() && rs.getInt(1)>0;
      }
    }
  }

  /**
   * A null name is checked as an empty string, and any other name is trimmed first. For example,
   * if only TKN_ID 4 carries the name, checking it for 4 gives true and for 5 gives false.
   */
  public boolean isUniqueTknName(long tknId, String tknName) throws SQLException {
    IfcaDatabase db=getDatabase();
    String sql = "select TKN_ID from INFOCABLE.TRASSENKN~ where TKN_NAME=?";
    PreparedStatement ps=db.getPreparedStatement(
      TknMethods.class + ".isUniqueTknName", db.prepareSql(sql));
    synchronized(ps) {
      ps.setString(1, Optional.ofNullable(tknName)
        .map(String::trim).orElse(""));
      try (ResultSet rs=ps.executeQuery()) {
        while (rs.next()) {
          // Der Name ist nur eindeutig, wenn ihn kein anderer Tkn trägt
          if (rs.getLong(1)!=tknId) {
            return false;
          }
        }
        return true;
      }
    }
  } 
  
  /**
   * Stores the art's database symbol for the given TKN_ID. An unknown ID updates no row.
   */
  public void updateTknArt(long tknId, TknArt tknArt) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "update INFOCABLE.TRASSENKN~ set TKN_ART=? where TKN_ID=?";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".updateTknArt", db.prepareSql(sql));
    synchronized (ps) {
      ps.setString(1, tknArt.getDbSymbol());
      ps.setLong(2, tknId);
      ps.execute();
    }
  }
  
  /**
   * Stores the name as given, without trimming.
   */
  public void updateTknName(long tknId, String tknName) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "update INFOCABLE.TRASSENKN~ set TKN_NAME=? where TKN_ID=?";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".updateTknName", db.prepareSql(sql));
    synchronized (ps) {
      ps.setString(1, tknName);
      ps.setLong(2, tknId);
      ps.execute();
    }
  }
  
  /** Setzt Minpunkt, Maxpunkt und Mittelpunkt der Tkn-Koordinaten einer Locality. */
  public void getLocalityExtentsMM(Locality locality, Point2D minPoint2D, Point2D maxPoint2D,
    Point2D centerPoint2D) throws SQLException {
    // The caller sees minimum and maximum only through non-null arguments. A null min or max is
    // replaced by a local object that still feeds the centre, so the centre is computed either
    // way.
    IfcaDatabase db=getDatabase();
    String sql = "select min(TKN_CPF_X/cu.UOR), min(TKN_CPF_Y/cu.UOR), "
      + "      max(TKN_CPF_X/cu.UOR), max(TKN_CPF_Y/cu.UOR) "
      + "from CPF_UOR cu, INFOCABLE.TKN_CPF~ t "
      + "where ?=t.CPF_ID and ?=t.ETG_ID and t.CPF_ID=cu.CPF_ID";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + "#getLocalityExtents", db.prepareSql(sql));
    synchronized(ps) {
      ps.setLong(1, locality.getCpfId());
      ps.setLong(2, locality.getEtgId());
      try (ResultSet rs=ps.executeQuery()) {
        if (rs.next()) {
          if (Objects.isNull(minPoint2D)) {
            minPoint2D=new Point2D.Double();
          }
          minPoint2D.setLocation(rs.getDouble(1), rs.getDouble(2));
          if (Objects.isNull(maxPoint2D)) {
            maxPoint2D=new Point2D.Double();
          }
          maxPoint2D.setLocation(rs.getDouble(3), rs.getDouble(4));
          // The centre is the midpoint of the two corners: min (0,0) and max (10,4) give (5,2).
          if (Objects.nonNull(centerPoint2D)) {
            centerPoint2D.setLocation(minPoint2D.getX()+(maxPoint2D.getX()-minPoint2D.getX())/2d,
              minPoint2D.getY()+(maxPoint2D.getY()-minPoint2D.getY())/2d);
          }
        }
      }
    }
  }
  
  /** Liefert den Mittelwert all TKN_CPF~ Koordinaten einer Locality. */
  public Point3d avgMM(Locality locality) throws SQLException {
    // An aggregate query returns a row even when nothing matches. Its NULL averages then read as
    // 0, giving (0,0,0).
    Point3d point3d = new Point3d();
    IfcaDatabase db=getDatabase();
    String sql = "select avg(TKN_CPF_X/cu.UOR), avg(TKN_CPF_Y/cu.UOR), avg(TKN_CPF_Z/cu.UOR)"
      + "from  CPF_UOR cu, INFOCABLE.TKN_CPF~ t "
      + "where ?=t.CPF_ID and ?=t.ETG_ID and t.CPF_ID=cu.CPF_ID";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".avgMM", db.prepareSql(sql));
    synchronized(ps) {
      ps.setLong(1, locality.getCpfId());
      ps.setLong(2, locality.getEtgId());
      try (ResultSet rs=ps.executeQuery()) {
        if (rs.next()) {
          point3d.set(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3));
        }
      }
    }
    return point3d;
  }
  
  /** Setzt Minpunkt und Maxpunkt der Tkn-Koordinaten einer Locality. */
  public void getBoundsMM(Locality locality, Point2D minPoint2D, Point2D maxPoint2D)
    throws SQLException {
    // Both points must be non-null. When no location matches, the NULL aggregates read as 0 and
    // both points are set to (0,0).
    IfcaDatabase db=getDatabase();
    String sql = "select min(TKN_CPF_X/cu.UOR), min(TKN_CPF_Y/cu.UOR), "
      + "      max(TKN_CPF_X/cu.UOR), max(TKN_CPF_Y/cu.UOR) "
      + "from  CPF_UOR cu, INFOCABLE.TKN_CPF~ t "
      + "where ?=t.CPF_ID and ?=t.ETG_ID and t.CPF_ID=cu.CPF_ID";
    PreparedStatement ps = db.getPreparedStatement(
      TknMethods.class + ".getBoundsMM", db.prepareSql(sql));
    synchronized(ps) {
      ps.setLong(1, locality.getCpfId());
      ps.setLong(2, locality.getEtgId());
      try (ResultSet rs=ps.executeQuery()) {
        if (rs.next()) {
          minPoint2D.setLocation(rs.getDouble(1), rs.getDouble(2));
          maxPoint2D.setLocation(rs.getDouble(3), rs.getDouble(4));
        }
      }
    }
  }
  
  /** Setzt zu einem Tkn den Namen und die Tkn-Art aus der Datenbank. */
  public void setTknNameAndTknArt(Tkn tkn) throws SQLException {
    // Columns are read by label. A missing TKN_ID leaves the Tkn unchanged.
    IfcaDatabase db=getDatabase();
    String sql="select TKN_NAME, TKN_ART from INFOCABLE.TRASSENKN~ where ?=TKN_ID";
    PreparedStatement ps=db.getPreparedStatement(
      TknMethods.class + "#setTknNameAndTknArt", db.prepareSql(sql));
    synchronized(ps) {
      ps.setLong(1, tkn.getId());
      try (ResultSet rs=ps.executeQuery()) {
        if (rs.next()) {
          tkn.setName(rs.getString("TKN_NAME"));
          tkn.setTknArt(TknArt.get(rs.getString("TKN_ART")));
        }
      }
    }
  }

}
