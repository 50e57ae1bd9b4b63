package de.daldavik.infocable.database.methods.instance.cable;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CableMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CableInstanceMethods extends IfcaDatabaseMethods {

  private final static Predicate<Instance> LINE_INSTANCE  = PathWay.class::isInstance;
  private final static Predicate<Instance> CABLE_INSTANCE = instance ->
      StructureConstants.testInstance(instance, "KABEL", "KKABEL");

  private CableInstanceMethods(Database database) {
    super(database);
  }

  /**
   * Statt geradem Konstruktor wird diese Factory-Methode verwendet, damit jede Datenbank immer
   * nur genau ein Exemplar dieser Klasse hat (Singleton pro Database)
   */
  public static CableInstanceMethods getInstance(Database database) {
    // Looks up the instance registered for this database and creates and registers one only when
    // none exists. Two threads calling at once without outside locking could both create one.
    CableInstanceMethods cableMethods = database.getDatabaseMethods(CableInstanceMethods.class);
    if (Objects.isNull(cableMethods)) {
      cableMethods = new CableInstanceMethods(database);
      database.addDatabaseMethods(cableMethods);
    }
    return cableMethods;
  }

//################################## Methods for INFOCABLE.KTI_LAE~ ####################################

  /**
   * Sets the lengths of a cable object in table "KTI_LAE~".
   *
   * @param cableInstance The cable object for which the lengths shall be set
   * @param projCableLengthInM The cable lengths in metres as calculated in engineering ("projectierte Kabelläge)
   * @param messCableLengthInM The cable lengths in metres as measured in reality ("gemessene Kabellänge)
   * @return true in case of success, else false
   */
  public boolean updateLengths(Instance cableInstance, double projCableLengthInM, double messCableLengthInM) {
    // Errors are logged and turned into false instead of being thrown. An update that matches no
    // row still counts as success.
    boolean b = true;
    try {
      IfcaDatabase db = this.getDatabase();
      String sql = "update INFOCABLE.KTI_LAE~ set PROJ_LAE=?, MESS_LAE=? where ?=KTI_ID";
      PreparedStatement ps = db.getPreparedStatement(
          this.getClass().getSimpleName() + ".updateLengths",
          db.prepareSql(sql)
      );
      // The prepared statement is cached per key on the database and shared, so setting parameters
      // and executing must happen under its lock, or threads would mix their parameters. The same
      // applies to every statement in this class.
      synchronized (ps) {
        ps.setObject(1, projCableLengthInM);
        ps.setObject(2, messCableLengthInM);
        ps.setObject(3, cableInstance.getId());
        ps.execute();
      }
    } catch (SQLException e) {
      b = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
    }
    return b;
  }

  /**
   * Sets the lengths of a cable object in table "KTI_LAE~" for the field usually named FREI_LAE - independent of the
   * whole lengths row.
   *
   * @throws SQLException if the update execution went wrong
   */
  public void updateCableLength(Instance cableInstance, double cableLengthInM) throws SQLException {
    // The insert is tried first. Any SQLException from it, including a duplicate-row error, falls
    // back to updating FREI_LAE on the existing row. An exception from that update is passed on to
    // the caller.
    try {
      this.insertFreeLength(cableInstance, cableLengthInM);
    }
    catch (SQLException ex) {
      this.updateFreeLength(cableInstance, cableLengthInM);
    }
  }

  /**
   * Creates 1 row in the table KTI_LAE~ for the specified cable instance and fills the field FREI_LAE
   */
  private void insertFreeLength(Instance cableInstance, double cableLengthInM) throws SQLException {
    ConnectionMethods connectionMethods = ConnectionMethods.getInstance(this.getDatabase());
    connectionMethods.insertKtiLae(cableInstance, cableLengthInM);
  }

  /**
   * Updates the field FREI_LAE in table KTI_LAE~ of an existing row of the specified cable Instance.
   *
   * This method is called by the updateCableLength method in case an insert went wrong, the assumption is that there
   * should be an existing row and the update should therefore be successful.
   */
  private void updateFreeLength(Instance cableInstance, double cableLengthInM) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    String sql = "update INFOCABLE.KTI_LAE~ set FREI_LAE=? where KTI_ID=?";
    PreparedStatement ps = db.getPreparedStatement(
        this.getClass().getSimpleName() + ".updateCableLength",
        db.prepareSql(sql)
    );
    synchronized (ps) {
      ps.setObject(1, cableLengthInM);
      ps.setObject(2, cableInstance.getId());
      ps.execute();
    }
  }

  /**
   * This method returns the flexible length of a cable (field FREI_LAE of table KTI_LAE~)
   *
   * @param cableInstance The cable instance called to return the database field value of database table KTI_LAE~
   * @return The flexible database field of the requested cable's entry in table KTI_LAE~ or <code>Double.NaN</code> if
   * the requested cable has no row at all.
   *
   * @throws SQLException
   */
  public double getFlexibleLengthInM(Instance cableInstance) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    String sql = "select FREI_LAE from INFOCABLE.KTI_LAE~ where KTI_ID=?";
    PreparedStatement ps = db.getPreparedStatement(
        this.getClass().getSimpleName() + ".getFlexibleLengthInM",
        db.prepareSql(sql)
    );
    synchronized (ps) {
      // A row with a NULL FREI_LAE reads as 0.0 through getDouble, so only a missing row gives
      // NaN.
      ps.setLong(1, cableInstance.getId());
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next()) {
          return Double.NaN;
        }
        return rs.getDouble(1);
      }
    }
  }

  /**
   * Returns a map of the three cable lengths in database table KTI_LAE~:
   * (PROJ_LAE, MESS_LAE, FREI_LAE)
   *
   * If the database does not have such an entry for the cableInstance an empty HashMap will be returned
   *
   * @throws SQLException
   */
  public Map<String, Double> getLengthsInM(Instance cableInstance) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    Map<String, Double> result = new HashMap<>();
    String sql = "select PROJ_LAE, MESS_LAE, FREI_LAE from INFOCABLE.KTI_LAE~ where KTI_ID=?";
    PreparedStatement ps = db.getPreparedStatement(
        this.getClass().getSimpleName() + ".getLengthsInM",
        db.prepareSql(sql)
    );
    synchronized (ps) {
      ps.setLong(1, cableInstance.getId());
      try (ResultSet rs = ps.executeQuery()) {
        // The map keys are the column names reported by the driver, not fixed strings. NULL
        // columns are stored as 0.0.
        ResultSetMetaData meta = rs.getMetaData();
        if (rs.next()) {
          result.put(meta.getColumnName(1), rs.getDouble(1));
          result.put(meta.getColumnName(2), rs.getDouble(2));
          result.put(meta.getColumnName(3), rs.getDouble(3));
        }
      }
    }
    return result;
  }

  public double getCableCrossSectionMM2FromCableInstance(Instance cableInstance) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    CableMethods cableMethods = CableMethods.getInstance(db);
    //Catalogue object of the cable
    CatalogObject catalogObject = cableInstance.getCatalogObject();

    return cableMethods.getCableCrossSectionMM2FromCable(catalogObject);
  }

//################################## Methods for INFOCABLE.HTR_KTI~ ####################################

  public boolean containsCable(PathWay pathWay) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    // The inline view yields the pathway itself plus every pathway below it in KTI_KTI~. The same
    // id is therefore bound to both placeholders: once as the root row and once as the start of
    // the tree walk.
    String sql = "select count(KTI_ID) from INFOCABLE.HTR_KTI~ hk, "
               + "    (select ? ID from dual "
               + "     union all "
               + "     select KTI_ID_CH ID from INFOCABLE.KTI_KTI~ "
               + "     start with KTI_ID=? "
               + "     connect by prior KTI_ID_CH=KTI_ID) "
               + "where ID=hk.KTI_ID_HTR";


    PreparedStatement ps = db.getPreparedStatement(
        CableInstanceMethods.class.getSimpleName() + ".containsCable",
        db.prepareSql(sql));

    synchronized (ps) {
      ps.setLong(1, pathWay.getId());
      ps.setLong(2, pathWay.getId());

      try (ResultSet rs = ps.executeQuery()) {

        // count always returns one row; the rs.next() check only guards the read.
        return rs.next() && rs.getInt(1) > 0;
      }
    }
  }

  /**
   *  Returns all cables hosted by the specified pathway (parameter "pathWay").
   *  Subordinated pathways of the specified pathway are included in the result as well.
   *
   * @param pathWay The pathway of which the cables are getting returned
   * @return a collection of all found cables in the specified pathway, empty collection if none cables are contained
   * @throws SQLException
   */
  public Collection<Instance> getAllCablesInPathWay(PathWay pathWay) throws SQLException {

    Collection<Instance> cableInstances = new ArrayList<>(2);
    IfcaDatabase db = this.getDatabase();
    // Same pathway tree as containsCable. A cable hosted by several pathways of the tree is
    // returned once per hosting pathway.
    String sql = "select KTI_ID from INFOCABLE.HTR_KTI~ hk, "
               + "    (select ? ID from dual "
               + "     union all "
               + "     select KTI_ID_CH ID from INFOCABLE.KTI_KTI~ "
               + "     start with KTI_ID=? "
               + "     connect by prior KTI_ID_CH=KTI_ID) "
               + "where ID=hk.KTI_ID_HTR";

    PreparedStatement ps = db.getPreparedStatement(
        CableInstanceMethods.class.getSimpleName() + ".getAllCablesInPathWay",
        db.prepareSql(sql));

    synchronized (ps) {
      ps.setLong(1, pathWay.getId());
      ps.setLong(2, pathWay.getId());

      try (ResultSet rs = ps.executeQuery()) {

        InstanceMethods instanceMethods = InstanceMethods.getInstance(this.getDatabase());

        while (rs.next()) {
          // Each row costs one getInstanceById call, so large pathways issue one lookup per cable.
          cableInstances.add(instanceMethods.getInstanceById(rs.getLong(1)));
        }
      }
    }
    return cableInstances;
  }

  /**
   * Returns a Collection of instances considered as cable instances (structure types KABEL and KKABEL)
   * from the specified {@link PathWay} "pathWay".
   *
   * Use andSubPathWays to decide whether subordinated pathways shall also by considered or not
   */
  public Collection<Instance> getCablesInPathWay(PathWay pathWay, boolean andSubPathWays) throws SQLException {
    InstanceHierarchyMethods hierarchyMethods = InstanceHierarchyMethods.getInstance(this.getDatabase());
    // The database is not queried here. Cables are taken from the child lists that
    // getNetworkHierarchy fills on the PathWay object, so that call must run before the children
    // are read.
    Collection<Instance> cableInstances = new ArrayList<>(2);

    hierarchyMethods.getNetworkHierarchy(pathWay, andSubPathWays);

    //Loop 1: Take all children of the pathway which are considered as cables
    pathWay.getChildren(ci -> CABLE_INSTANCE.test(ci.getInstallation())).forEach(
        childInstance -> {
          cableInstances.add(childInstance.getInstallation());
        });

    if (andSubPathWays) {
      //Loop 2: Iterate through all children again, but now just those instances which are considered as pathways
      //Search for their cables and get them as well
      for (InstanceChildInstance childInstance : pathWay.getChildren(ci -> LINE_INSTANCE.test(ci.getInstallation()))) {

        cableInstances.addAll(getCablesInPathWay((PathWay)childInstance.getInstallation(), andSubPathWays));
      }
    }
    return cableInstances;
  }

//################################## Methods for INFOCABLE.KTI_LAGE~ ####################################

  public void insertKtiLage(Instance cableInstance, Tkn tkn1, Tkn tkn2) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    String sql = "insert into INFOCABLE.KTI_LAGE~ (KTI_ID, TKN_ID_1, TKN_ID_2) values (?, ?, ?)";
    PreparedStatement ps = db.getPreparedStatement(
        this.getClass().getSimpleName() + ".insertKtiLage",
        db.prepareSql(sql)
    );
    synchronized (ps) {
      ps.setLong(1, cableInstance.getId());
      ps.setLong(2, tkn1.getId());
      ps.setLong(3, tkn2.getId());
      ps.execute();
    }
  }

  public void deleteKtiLage(Instance cableInstance, Tkn tkn1, Tkn tkn2) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    // Deletes only the row with exactly this Tkn order; the pair stored in reverse order is not
    // removed.
    String sql = "delete INFOCABLE.KTI_LAGE~ where KTI_ID=? and TKN_ID_1=? and TKN_ID_2=?";
    PreparedStatement ps = db.getPreparedStatement(
        this.getClass().getSimpleName() + ".deleteKtiLage",
        db.prepareSql(sql)
    );
    synchronized (ps) {
      ps.setLong(1, cableInstance.getId());
      ps.setLong(2, tkn1.getId());
      ps.setLong(3, tkn2.getId());
      ps.execute();
    }
  }

  /**
   * @return the pair of Tkn stored for the cable, or null if there is none
   * @throws SQLException
   */
  public Map.Entry<Tkn, Tkn> getKtiLage(Instance cableInstance) throws SQLException {
    // Only the first KTI_LAGE~ row of the cable is used if there are several.
    Map.Entry<Tkn, Tkn> ktiLage = null;
    IfcaDatabase db = this.getDatabase();
    String sql = "select TKN_ID_1, TKN_ID_2 from INFOCABLE.KTI_LAGE~ where KTI_ID=?";
    PreparedStatement ps = db.getPreparedStatement(
        this.getClass().getSimpleName() + ".getKtiLage",
        db.prepareSql(sql)
    );
    synchronized (ps) {
      ps.setLong(1, cableInstance.getId());
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          TknMethods tknMethods = TknMethods.getInstance(db);
          Tkn tkn1 = tknMethods.getTknById(rs.getLong(1));
          Tkn tkn2 = tknMethods.getTknById(rs.getLong(2));
          ktiLage = new AbstractMap.SimpleEntry<>(tkn1, tkn2);
        }
      }
    }
    return ktiLage;
  }

  /**
   * Returns a list of all cables connected to the specified port
   *
   * return list is empty if no connections a found
   *
   * @return List of cables connected to the specified port as collection of instances
   * @throws SQLException
   */
  public Collection<Instance> getConnectedCables(PortInstance portInstance) throws SQLException {

    Collection<Instance> cables = new ArrayList<>(2);
    IfcaDatabase db = this.getDatabase();
    // A port's cables come from two sources: cables linked to a PPV~ row directly through
    // PPV_KTI~, and cables reached over line, core and cable instance tables. union all keeps
    // duplicates between the two sources.
    String sql =
        "select pv.KTI_ID from INFOCABLE.PPV~ v, (" +
        "select PPV_ID, KTI_ID" +
            " from INFOCABLE.PPV_KTI~ " +
            " union all " +
            "select distinct PPV_ID, i.KTI_ID" +
            "    from INFOCABLE.PPV_LTI~ pl, INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a, INFOCABLE.KTI~ i " +
            " where pl.LTI_ID=la.LTI_ID and la.AEI_ID=a.AEI_ID and a.KTI_ID=i.KTI_ID) pv " +
        "where ? in (v.POI_ID_1,v.POI_ID_2) " +
        "and v.PPV_ID=pv.PPV_ID";

    PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getConnectedCables", db.prepareSql(sql));

    synchronized (ps) {
      ps.setLong(1, portInstance.getId());

      try (ResultSet rs = ps.executeQuery()) {

        if (rs.next()) {

          InstanceMethods methods = InstanceMethods.getInstance(db);

          do {
            cables.add(methods.getInstanceById(rs.getLong(1)));
          } while (rs.next());
        }
      }
    }
    return cables;
  }

  /**
   * Befindet sich die Ader des Kabels auf einer Nulltrasse, wird diese zurückgegeben,
   * sonst null.
   *
   * @param tknId1 Kabeladerzugstein 1
   * @param tknId2 Kabeladerzugstein 2
   * @throws SQLException
   */
  public PathWay kabelInNulltrasse(long tknId1, long tknId2) throws SQLException {
    long ktiId = 0;
    IfcaDatabase db = this.getDatabase();
    // The PL/SQL block matches the core position in either order of the two Tkn ids, for both
    // KTI_LAGE~ and TRASSENABS~. The result is the KTI_ID of the last TRASSENABS~ row found for
    // the first cable that has any match; 0 means none was found.
    String sql = "declare"
        + "  tknId1 NUMBER := ?;"
        + "  tknId2 NUMBER := ?;"
        + "  ktiId NUMBER := 0;"
        + "  ktiIds p_type.typNumList;"
        + "begin"
        + "  select KTI_ID"
        + "    BULK COLLECT into ktiIds"
        + "  from INFOCABLE.KTI_LAGE~"
        + "  where (tknId1, tknId2) in ((TKN_ID_1, TKN_ID_2), (TKN_ID_2, TKN_ID_1));"
        + "  for i in 1..ktiIds.COUNT loop"
        + "    for t in (select t.KTI_ID"
        + "              from INFOCABLE.TRASSENABS~ t, INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ hk"
        + "              where ktiIds(i)=hk.KTI_ID and hk.KTI_ID_HTR=h.KTI_ID_HTR"
        + "              and h.KTI_ID_ROOT=t.KTI_ID"
        + "              and (tknId1, tknId2) in ((t.TKN_ID_1, t.TKN_ID_2), (t.TKN_ID_2, t.TKN_ID_1))) loop"
        + "      ktiId := t.KTI_ID;"
        + "    end loop;"
        + "    exit when ktiId != 0;"
        + "  end loop;"
        + "  ? := ktiId;"
        + "end;";
    // The cache key is built from the Class object's toString, so it begins with "class ".
    CallableStatement cs = db.prepareCall(new StringBuilder()
        .append(CableInstanceMethods.class).append("#kabelInNulltrasse").toString(),
        db.prepareSql(sql));
    synchronized (cs) {
      cs.setLong(1, tknId1);
      cs.setLong(2, tknId2);
      // The out parameter is bound as INTEGER but read back with getLong.
      cs.registerOutParameter(3, Types.INTEGER);
      cs.execute();
      ktiId = cs.getLong(3);
    }
    // A zero KTI_ID from the block stands for no match, so null is returned rather than loading
    // instance 0.
    if (ktiId != 0) {
      InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
      return (PathWay) instanceMethods.getInstanceById(ktiId);
    }
    return null;
  }

  /**
   * Kopiert die Adern des Quellkabels (sourceCable) samt deren Zuordnungen (AEI_US~) und belegten Leitungen (LTI~)
   * auf das Zielkabel (targetCable).
   * Die Adern werden nach ihrer Rolle (MA_TYP) auf dem Zielkabel zugeordnet.
   *
   * @throws SQLException
   */
  public void copyCoresAndWires(Instance sourceCable, Instance targetCable) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    String key = CableInstanceMethods.class.getName() + "#copyCoresAndWires";
    // Each core of the source cable is matched to the first still unused core of the target cable
    // type with the same MA_TYP. Matched target entries are deleted and set to NULL so that two
    // source cores with the same MA_TYP never land on the same target core.
    String sql = "declare"
        + "  TYPE typIdList is TABLE of NUMBER(38);"
        + "  TYPE typSzList is TABLE of VARCHAR2(128);"
        + "  ktiIdOld int := ?;"
        + "  ktiIdNew int := ?;"
        + "  ktIdNew  int := ?;"
        + "  ltiIdsOld  typIdList := typIdList();"
        + "  ltiIdsNew  typIdList := typIdList();"
        + "  aeIds      typIdList;"
        + "  maTyps     typSzList;"
        + "  x      int;"
        + "  aeiId  int;"
        + "  ltiId  int;"
        + "begin"
        + "  select AE_ID, MA_TYP BULK COLLECT into aeIds, maTyps from ADERN"
        + "  where ktIdNew=KT_ID order by AE_ID, MA_TYP;"
        + "  for a in (select i.*, MA_TYP from ADERN a, INFOCABLE.AEI~ i"
        + "            where ktiIdOld=KTI_ID and i.AE_ID=a.AE_ID"
        + "            order by i.AE_ID, MA_TYP) loop"
        + "    x := 1;"
        + "    while x <= maTyps.COUNT loop"
        + "      exit when a.MA_TYP = maTyps(x);"
        + "      x := x + 1;"
        + "    end loop;"
        + "    if x <= maTyps.COUNT then"
        + "    insert into INFOCABLE.AEI~ (AEI_ID, AEI_NAME, AEI_BELEGT, KTI_ID, AE_ID, IS_ZUORD)"
        + "    select S_AEI.nextval, AEI_NAME, AEI_BELEGT, ktiIdNew, aeIds(x), IS_ZUORD"
        + "      from INFOCABLE.AEI~ where AEI_ID=a.AEI_ID;"
        + "    select S_AEI.currval into aeiId from dual;"
        + "    insert into INFOCABLE.AEI_US~ (AEI_ID, US_ID)"
        + "    select aeiId, US_ID"
        + "      from INFOCABLE.AEI_US~ where AEI_ID=a.AEI_ID"
        + "        and (aeiId, US_ID) not in (select AEI_ID, US_ID from INFOCABLE.AEI_US~);"
        + "    aeIds.delete(x);    aeIds(x)  := NULL;"
        + "    maTyps.delete(x);    maTyps(x) := NULL;"
        + "    if lower(a.AEI_BELEGT)='j' then"
        + "      select LTI_ID into ltiId from INFOCABLE.LTI_AEI~ where a.AEI_ID=AEI_ID;"
        + "      x := 1;"
        + "      while x <= ltiIdsOld.COUNT loop"
        + "        exit when ltiId=ltiIdsOld(x);"
        + "        x := x + 1;"
        + "      end loop;"
        + "      if x > ltiIdsOld.COUNT then"
        + "        ltiIdsOld.extend;        ltiIdsOld(ltiIdsOld.COUNT) := ltiId;"
        + "        insert into INFOCABLE.LTI~ (LTI_ID, LT_ID, LTI_NAME, IS_ZUORD)"
        + "        select S_LTI.nextval, LT_ID, LTI_NAME, IS_ZUORD from INFOCABLE.LTI~"
        + "        where ltiIdsOld(x)=LTI_ID;"
        + "        select S_LTI.currval into ltiId from dual;"
        + "        ltiIdsNew.extend;        ltiIdsNew(ltiIdsNew.COUNT) := ltiId;"
        + "        insert into INFOCABLE.LTI_US~ (LTI_ID, US_ID)"
        + "        select ltiId, US_ID from INFOCABLE.LTI_US~ where ltiIdsOld(x)=LTI_ID"
        + "            and (ltiId, US_ID) not in (select LTI_ID, US_ID from INFOCABLE.LTI_US~);"
        + "      end if;"
        + "      insert into INFOCABLE.LTI_AEI~ (LTI_ID, AEI_ID)"
        + "      values (ltiIdsNew(x), aeiId);"
        + "    end if;"
        + "    end if;"
        + "  end loop;"
        + "end;";
    // Bind order matches the declare block: source KTI_ID, target KTI_ID, then the catalogue id of
    // the target cable, whose ADERN rows give the available cores.
    CallableStatement cs = db.prepareCall(key, db.prepareSql(sql));
    synchronized (cs) {
      cs.setObject(1, sourceCable.getId());
      cs.setObject(2, targetCable.getId());
      cs.setObject(3, targetCable.getCatalogObject().getId());
      cs.execute();
    }
  }

}
