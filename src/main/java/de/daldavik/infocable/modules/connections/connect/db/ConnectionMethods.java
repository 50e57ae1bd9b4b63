/*
 * Reads and writes connection data through one IfcaDatabase: PPV rows joining two port instances,
 * their PPV_KTI or PPV_LTI links, signal paths in SIGNALWEG with SWG_PPV and SWG_SWG links, port
 * occupancy and names, splice boxes and pathway fill. Most methods format SQL text, pass it
 * through prepareSql and execute it. Those binding parameters reuse named cached
 * PreparedStatements and hold the statement's monitor while binding and reading. Errors are either
 * thrown or logged with a false result; results come back through caller lists or one-element
 * arrays. Patch flows resolve the cable, then ports, PPV, link and occupancy, then signal paths.
 */
package de.daldavik.infocable.modules.connections.connect.db;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CableMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.pathway.PathWayMethods;
import de.daldavik.infocable.database.methods.instance.pathway.PathWaySectionMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortOccupyMethods;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.connect.model.CompFileAuswahl;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionPpv;
import de.daldavik.infocable.modules.connections.connect.model.DBCablePatchData;
import de.daldavik.infocable.modules.connections.connect.model.DBWirePatchData;
import de.daldavik.infocable.modules.connections.connect.model.InstType;
import de.daldavik.infocable.modules.connections.connect.model.PatchCable;
import de.daldavik.infocable.modules.connections.connect.model.PoiPpv;
import de.daldavik.infocable.modules.connections.connect.model.PreFabCableData;
import de.daldavik.infocable.modules.connections.connect.model.SpliceBox;
import de.daldavik.infocable.modules.connections.connect.model.TkGroupInstance;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PortNameAction;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.EinbauData;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.signalpaths.db.SignalpathPatchMethods;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;

import java.awt.geom.Point2D;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Holds no fields of its own, so every method works only from its arguments and the database
 * reached through getDatabase() inherited from IfcaDatabaseMethods.
 */
public class ConnectionMethods extends IfcaDatabaseMethods {

  /**
   * Returns the instance registered on the database, creating and registering one on the first
   * call so later calls for the same database get that same object back.
   */
  public static ConnectionMethods getInstance(IfcaDatabase database){
    ConnectionMethods m = database.getDatabaseMethods(ConnectionMethods.class);
    if(m == null){
      database.addDatabaseMethods(m = new ConnectionMethods(database));
    }
    return m;
  }

  public ConnectionMethods(Database database) {
    super(database);
  }

  /**
   * Returns false without writing anything when there are no connect PPVs. Otherwise resolves the
   * cable once, then for each connect PPV fills missing cable port instances, inserts the PPV with
   * its PPV_KTI link and rewires the signal path data to the new id. Only after the loop are the
   * signal paths stored; port names are changed only when that succeeded and a name action was
   * chosen. The cables map is read and extended, so callers can pass one map across several calls
   * to reuse the same cable instance.
   */
  public boolean insertUpdateDBPatchData(DBCablePatchData data, Map<PatchCable, Instance> cables) throws SQLException {
    boolean bRet = data.getConnectPpvs().size() > 0;
    SignalpathPatchData signalpathData = data.getSignalpathPatchData();
    if (bRet) {
      Instance cable = updateInsertPatchCable(data.getCable(), cables);

      //--- assign PoI's

      HashMap<Port, PortInstance> portPoiMap = new HashMap<>();
      for (ConnectionPpv.CableConnectPpv ppv : data.getConnectPpvs()) {
        ppv.setCablePortInstance1(getPortInstance(cable, ppv.getCablePort1(), ppv.getCablePortInstance1(),
                portPoiMap));
        ppv.setCablePortInstance2(getPortInstance(cable, ppv.getCablePort2(), ppv.getCablePortInstance2(),
                portPoiMap));

        Ppv newPpv = insertCableConnectPpv(cable, ppv);
        // The template's id is passed before the insert replaces nothing on the template;
        // insertedNewPpv uses it to find the signal path entries that still carry the template id.
        insertedNewPpv(newPpv, ppv.getPpv().getId(), signalpathData);
      }

      bRet = SignalpathPatchMethods.getInstance(getDatabase()).insertNewPpvSignalpaths(signalpathData);

      if(bRet && data.getNameAction() != null){
        // Only the first connect PPV's template port instances are renamed, even when several
        // connections were inserted.
        Ppv ppv = data.getConnectPpvs().get(0).getPpv();
        updatePortNamen(ppv.getPortInstance1(), ppv.getPortInstance2(), data.getNameAction());
      }
    }

    return bRet;
  }

  /**
   * Every new-PPV entry in the signal path data whose id equals dummyId gets the stored row's id
   * and cable instance, so the later signal path insert refers to the real PPV. For example,
   * entries carrying 17 become 4711 when the inserted row got 4711. Both port instances are then
   * marked occupied with CONN_CONN and flagged with setzeGueltig(false).
   */
  private void insertedNewPpv(Ppv ppv, long dummyId, SignalpathPatchData signalpathData) throws SQLException {
    signalpathData.streamNewPpvs().filter(p-> p.getPpv().getId() == dummyId)
            .forEach(np->{
              np.setId(ppv.getId());
              np.getPpv().setCableInstance(ppv.getCableInstance());
            });

    // One list is handed to both updatePoiBelegt calls, so whatever the first call adds is still
    // there for the second.
    List<PortInstance> ports = new ArrayList<>(2);
    PortOccupyMethods pom = PortOccupyMethods.getInstance(getDatabase());
    pom.updatePoiBelegt(ppv.getPortInstance1(), PortOccupy.CONN_CONN, ports);
    ppv.getPortInstance1().setzeGueltig(false);
    pom.updatePoiBelegt(ppv.getPortInstance2(), PortOccupy.CONN_CONN, ports);
    ppv.getPortInstance2().setzeGueltig(false);
  }

  /**
   * Looks the PatchCable up in the map first; only on a miss is the instance resolved and stored.
   * EXISTING instances are used as they are, STORE instances are detached from their store by
   * deleting their KTI_KTI child link, and every other type creates a new cable instance from the
   * catalog object with apId 0 and the cable's free length.
   */
  private Instance updateInsertPatchCable(PatchCable patchCable, Map<PatchCable, Instance> cables) throws SQLException {
    Instance cable = cables.get(patchCable);
    if(cable == null){
      cable = patchCable.getInstance();

      if(!patchCable.getType().equals(InstType.EXISTING)){

        if (patchCable.getType().equals(InstType.STORE)) {
          deleteKtiFromStore(patchCable.getInstance().getId());
        } else {
          cable = makeCableInstance(cable.getCatalogObject(), cable.getName(),
                  patchCable.getManufacturer().getId(), patchCable.getSupplier().getId(),
                  0L, patchCable.getFreeLength(), patchCable.isFreeLength());
        }
      }
      // Storing the result, including EXISTING and STORE instances, makes a second connection with
      // the same PatchCable skip all database work above.
      cables.put(patchCable, cable);
    }

    return cable;
  }

  /**
   * Returns poi unchanged when the caller already has one. Otherwise loads the cable's port
   * instances into portPoiMap, keyed by catalog Port, the first time the map is empty, and returns
   * the entry for port, or null when the cable has no port instance for it.
   */
  private PortInstance getPortInstance(Instance cable, Port port, PortInstance poi,
                                       HashMap<Port, PortInstance> portPoiMap) throws SQLException {
    if (poi == null) {
      if (portPoiMap.isEmpty()) {
        PortInstanceMethods pim = PortInstanceMethods.getInstance(getDatabase());
        for (PortInstance p : pim.getInstancePortInstances(cable)) {
          portPoiMap.put(p.getPort(), p);
        }
      }

      poi = portPoiMap.get(port);
    }

    return poi;
  }

  /**
   * Wire variant of insertUpdateDBPatchData for exactly one connection: inserts the PPV with its
   * PPV_LTI link, rewires and stores the signal paths, and renames ports when that succeeded.
   * Splice boxes are assigned afterwards whatever the signal path result was.
   */
  public boolean insertUpdateDBWirePatchData(DBWirePatchData data) throws SQLException {
    SignalpathPatchData signalpathData = data.getSignalpathPatchData();
    ConnectionPpv.WireConnectPpv connectPpv = data.getPpv();
    Ppv ppv = insertWireConnectPpv(data.getPpv().getWire(), connectPpv);
    insertedNewPpv(ppv, connectPpv.getPpv().getId(), signalpathData);
    boolean bRet = SignalpathPatchMethods.getInstance(getDatabase()).insertNewPpvSignalpaths(signalpathData);
    if(bRet && data.getNameAction() != null){
      updatePortNamen(ppv.getPortInstance1(), ppv.getPortInstance2(), data.getNameAction());
    }

    assignSplice2Box(data.getSpliceBoxes());

    return bRet;
  }

  /**
   * Skips boxes lacking either the splice box instance or cable data. A cable taken from the store
   * is detached from it; otherwise a new cable is created. Either way the cable becomes a child of
   * the splice box with install flag 'n'.
   */
  public void assignSplice2Box(List<SpliceBox> list) throws SQLException {
    for(SpliceBox sb: list){
      if(sb.getSpliceBox() != null && sb.getCableData() != null){
        PreFabCableData cableData = sb.getCableData();
        Instance cable = cableData.getCableStore();
        if(cable != null){
          deleteKtiFromStore(cable.getId());
        } else {
          // Variable-length cable types use the catalog length as free length and set the flag;
          // fixed types get -1, so the flag is false and no KTI_LAE row is written. Example:
          // kKLaeM 2.5 gives freiLae 2.5 and isFreiLae true.
          double freiLae = cableData.getCableType().isVariable() ? cableData.getCableType().getkKLaeM() : -1;
          cable = makeCableInstance(cableData.getCableType().getCatalogObject(), cableData.getName(),
                  cableData.getManufacturer().getId(), cableData.getSupplier().getId(),
                  0L, freiLae, freiLae >= 0);
        }

        insertKtiKti(sb.getSpliceBox(), cable, 'n');

      }
    }

  }


  /**
   * Creates the instance through InstanceMethods and adds a KTI_LAE row only when the flag is set
   * and the length is positive; freiLae 0 with the flag set writes no length row.
   */
  public Instance makeCableInstance(CatalogObject co, String name, long heId, long liId,
                                    long apId, double freiLae, boolean isFreiLae) throws SQLException {
    InstanceMethods instanceMethods = InstanceMethods.getInstance(getDatabase());

    Instance cable = instanceMethods.createInstance(co, name,
            heId, liId, apId);

    if(isFreiLae && freiLae > 0){
      insertKtiLae(cable, freiLae);
    }

    return cable;
  }

  /**
   * PROJ_LAE and MESS_LAE start at 0. The length is turned into text by Java's double-to-string
   * conversion, which uses a dot as decimal separator in every locale, so 2.5 is written as 2.5.
   */
  public void insertKtiLae(Instance cable, double freiLae) throws SQLException{
    IfcaDatabase db = getDatabase();
    String sql = "insert into INFOCABLE.KTI_LAE~ (KTI_ID,PROJ_LAE,MESS_LAE,FREI_LAE)" +
            " values (%d,0,0,%s)";
    sql = String.format(sql, cable.getId(), ""+freiLae);
    db.execute(db.prepareSql(sql));
  }


  /**
   * Runs one PL/SQL block that creates a port instance under the cable for every PORT row of the
   * cable's catalog object, copying position, name and max occupancy, with install flag 'n' and
   * the given occupancy flag.
   */
  public void initKKPorts(Instance cable, char poi_belegt) throws SQLException {
    IfcaDatabase db = getDatabase();

    String sql = "declare" +
            "   ktId   int         := %d;" +
            "   ktiId  int         := %d;" +
            "   belegt varchar2(1) := '%c';" +
            "begin" +
            " for rec in (select p.PO_ID, PO_LAGE, PO_NAME," +
            "                    PO_MAXBELEGT, WP_TYP" +
            "               from PORT p, WPORT wp" +
            "              where KT_ID=ktId and p.PO_ID=wp.PO_ID(+))" +
            " loop" +
            "   insert into INFOCABLE.POI~ (POI_ID, POI_BELEGT, PO_ID," +
            "                        POI_EINBAU, POI_LAGE, KTI_ID," +
            "                        POI_NAME, POI_MAXBELEGT)" +
            "   values (S_POI.NEXTVAL, belegt, rec.PO_ID," +
            "           'n', rec.PO_LAGE, ktiId," +
            "           rec.PO_NAME, rec.PO_MAXBELEGT);" +
            "   if rec.WP_TYP is not null then" +
            "     insert into INFOCABLE.WPOI~ (POI_ID, WPO_TYP)" +
            "       values (S_POI.CURRVAL, rec.WP_TYP);" +
            "   end if;" +
            " end loop;" +
            "end;";

    sql = String.format(sql, cable.getCatalogObject().getId(),
            cable.getId(), poi_belegt);

    db.execute(db.prepareSql(sql));
  }

  /**
   * Removes every KTI_KTI row naming the instance as child, which undoes the link that storeCable
   * creates between a warehouse and a stored cable.
   */
  public void deleteKtiFromStore(long kti_id) throws SQLException {
    IfcaDatabase db = getDatabase();

    String sql = String.format("delete INFOCABLE.KTI_KTI~ where KTI_ID_CH=%d", kti_id);

    db.execute(db.prepareSql(sql));
  }

  /**
   * Both cable port instances must already be set, since their ids are read for the PPV_KTI row.
   * The returned Ppv carries the cable instance so insertedNewPpv can hand it on to the signal
   * path data.
   */
  public Ppv insertCableConnectPpv(Instance cable, ConnectionPpv.CableConnectPpv cablePpv) throws SQLException {
    Ppv ppv = insertPpv(cablePpv.getPpv(), cablePpv.getType1(), cablePpv.getType2(), cablePpv.getPrId());
    insertPpvKti(ppv.getId(), cable.getId(), cablePpv.getCablePortInstance1().getId(), cablePpv.getCablePortInstance2().getId());
    ppv.setCableInstance(cable);
    return ppv;
  }

  /**
   * Same as the cable variant but links the new PPV to the wire through PPV_LTI; no cable instance
   * is set on the result.
   */
  public Ppv insertWireConnectPpv(Wire wire, ConnectionPpv.WireConnectPpv wirePpv) throws SQLException {
    Ppv ppv = insertPpv(wirePpv.getPpv(), wirePpv.getType1(), wirePpv.getType2(), wirePpv.getPrId());
    insertPpvLti(ppv.getId(), wire.getId());
    return ppv;
  }

  /**
   * Draws a new PPV key, builds a fresh Ppv from the template's ports, name and type, and writes
   * it. Both port types must be non-null because their ids are read. The template also receives
   * the port types so the caller's object reflects what was stored.
   */
  private Ppv insertPpv(Ppv template, PortType type1, PortType type2, long prId) throws SQLException {
    long ppvId = getDatabase().getPrimaryKey("PPV");

    Ppv ppv = new Ppv(ppvId, template.getPortInstance1(), template.getPortInstance2());
    ppv.setName(template.getName());
    ppv.setPpvType(template.getPpvType());
    ppv.setPortType1(type1);
    ppv.setPortType2(type2);

    insertPpv(ppv, type1.getId(), type2.getId(), prId);

    template.setPortType1(type1);
    template.setPortType2(type2);

    return ppv;
  }

  /**
   * Single quotes in the name are doubled for the SQL literal and PPV_STARR is written as 'n'.
   * Port type columns are added only when both ids are positive, so ptId1 3 with ptId2 0 writes
   * neither. A positive prId fills both PR_ID_1 and PR_ID_2 with the same value.
   */
  public void insertPpv(Ppv ppv, long ptId1, long ptId2, long prId) throws SQLException {
    StringBuilder keys = new StringBuilder("PPV_ID, PPV_NAME, POI_ID_1, POI_ID_2, PPV_TYP, PPV_STARR");
    StringBuilder vals = new StringBuilder(String.format("%d, '%s', %d, %d, '%s', 'n'",
            ppv.getId(), ppv.getName().replaceAll("'", "''"),
            ppv.getPortInstance1().getId(), ppv.getPortInstance2().getId(),
            String.valueOf(ppv.getPpvType().getSymbol())));

    if(ptId1 > 0 && ptId2 > 0){
      keys.append(", PT_ID_1, PT_ID_2");
      vals.append(String.format(", %d, %d", ptId1, ptId2));
    }

    if(prId > 0){
      keys.append(", PR_ID_1, PR_ID_2");
      vals.append(String.format(", %d, %d", prId, prId));
    }

    IfcaDatabase db = getDatabase();
    String sql = String.format("insert into INFOCABLE.PPV~ (%s) values (%s)", keys.toString(), vals.toString());

    db.execute(db.prepareSql(sql));
  }

  public void insertPpvKti(long ppvId, long ktiId, long poiId1, long poiId2) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "insert into INFOCABLE.PPV_KTI~ (PPV_ID, KTI_ID, POI_ID_1, POI_ID_2)" +
            " values (%1$d, %2$d, %3$d, %4$d)";
    sql = String.format(sql, ppvId, ktiId, poiId1, poiId2);
    db.execute(db.prepareSql(sql));
  }

  public void insertPpvLti(long ppvId, long ltiId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "insert into INFOCABLE.PPV_LTI~ (PPV_ID, LTI_ID) values (%d, %d)";
    sql = String.format(sql, ppvId, ltiId);
    db.execute(db.prepareSql(sql));
  }

  /**
   * Runs the insert on its own Statement closed by try-with-resources; returns true whenever no
   * exception was thrown.
   */
  public boolean insertSwgPpv(long swg_id, long ppv_id) throws SQLException {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("insert into INFOCABLE.SWG_PPV~" +
            " (SWG_ID, PPV_ID) values(%d, %d)",
            swg_id, ppv_id);
    try (Statement s = db.createStatement()) {
      s.execute(db.prepareSql(sql));
    }

    return bRet;
  }

  /**
   * Same row as insertSwgPpv, executed through db.execute and reporting failure only by exception.
   */
  public void insertSignalpathPpv(long swg_id, long ppv_id) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = String.format("insert into INFOCABLE.SWG_PPV~" +
      " (SWG_ID, PPV_ID) values(%d, %d)",
            swg_id, ppv_id);

    db.execute(db.prepareSql(sql));
  }

  /**
   * Its keys are passed as the position argument of getTransportQuery; findNextPPV uses WHATEVER,
   * key 0.
   */
  public static enum PortOccupyKey{

    WHATEVER(0),
    EVEN(1),
    ODD(2);

    private final int key;

    PortOccupyKey(int key){
      this.key = key;
    }

    public int getKey() {
      return key;
    }
  }

  /**
   * Quotes in the name are doubled so it fits inside the SQL string literal.
   */
  public void updateSwgBez(long swgId, String name) throws SQLException {
    String sql = "update INFOCABLE.SIGNALWEG~ set SWG_BEZ='%s' where SWG_ID=%d";
    IfcaDatabase db = getDatabase();
    sql = String.format(sql, name.replaceAll("'", "''"), swgId);
    db.execute(db.prepareSql(sql));
  }

  public void updateSignalpathType(long swgId, long sgId) throws SQLException {
    String sql = "update INFOCABLE.SIGNALWEG~ set SG_ID=%d where SWG_ID=%d";
    IfcaDatabase db = getDatabase();
    sql = String.format(sql, sgId, swgId);
    db.execute(db.prepareSql(sql));
  }

  /**
   * Picks the lowest SG_ID of the given art. min returns one row even without a match; its NULL
   * reads as 0 through getLong, and that 0 is passed on to getSignalPathType. The cached statement
   * is shared, so binding and executing happen while holding its monitor.
   */
  public SignalPathType getDefaultSignalpathType(SgArt art) throws SQLException {
    SignalPathType type = null;

    String sql = "select min(sg_id) from signalwegtyp where sg_art=?";
    PreparedStatement ps = getDatabase().getPreparedStatement("ConnectionMethods#getDefaultSignalpathType", sql);

    synchronized (ps){
      ps.setString(1, art.getSymbol());

      try(ResultSet rs = ps.executeQuery()){
        if(rs.next()){
          type = CatalogMethods.getInstance(getDatabase()).getSignalPathType(rs.getLong(1));
        }
      }
    }

    return type;
  }

  /**
   * Asks PortOccupyMethods for the ports reached from poi_id, position 0, and for each collects
   * the PPVs of the signal path that touch it. Stops at the first failing lookup; SQL errors are
   * logged and give false.
   */
  public boolean findNextPPV(long poi_id, long swg_id, long ppvId, List<PoiPpv> ppvList) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    PortOccupyMethods pom = PortOccupyMethods.getInstance(db);

    String sql = pom.getTransportQuery("POI_ID", poi_id, PortOccupyKey.WHATEVER.getKey(), "");
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        while (bRet && rs.next()) {
          bRet = getPpvFromSwgAndPoi(swg_id, rs.getLong("POI_ID"), ppvId, ppvList);
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }


/**
 * Adds one PoiPpv per PPV of signal path swg_id that ends at poi_id, leaving out ppvId itself.
 * Each entry pairs the port instance with the PPV read by id; the port instance is looked up again
 * for every row.
 */
private boolean getPpvFromSwgAndPoi(long swg_id, long poi_id, long ppvId, List<PoiPpv> ppvList) {

  boolean bRet = true;
  IfcaDatabase db = getDatabase();
  PortInstanceMethods portInstanceMethods= PortInstanceMethods.getInstance(db);
  PpvMethods ppvMethods= PpvMethods.getInstance(db);
  String sql = "select v.PPV_ID, v.PPV_TYP from INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ s" +
          " where SWG_ID=%d and s.PPV_ID=v.PPV_ID and v.PPV_ID!=%d and %d in (POI_ID_1, POI_ID_2)";
  sql = String.format(sql, swg_id, ppvId, poi_id);
  try (Statement s = db.createStatement();
       ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
    while (rs.next()) {
      PortInstance poi = portInstanceMethods.getPortInstance(poi_id);
      PoiPpv poiPpv = new PoiPpv(poi);
      poiPpv.setPpv(ppvMethods.getPpvFromPpvId(rs.getLong("PPV_ID")));
      ppvList.add(poiPpv);
    }
  } catch (SQLException ex) {
    bRet = false;
    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
  }

  return bRet;
}


/**
 * Moves the SWG_PPV link of one PPV from the old to the new signal path by deleting and inserting
 * it inside a cursor loop. For planning types other than PLV the cursor locks with FOR UPDATE
 * NOWAIT, so a row locked elsewhere fails at once; the error is logged and false is returned.
 */
public boolean updateSwgPpv(long swgIdOld, long swgIdNew, long ppvId){
  boolean bRet = true;
  IfcaDatabase db = getDatabase();
  String sql = String.format("begin"+
  " for i in (select SWG_ID, PPV_ID from INFOCABLE.SWG_PPV~ where %d=SWG_ID and %d=PPV_ID" +
          (getDatabase().getPlanning().getPlvTyp()==PlvTyp.PLV ? ") loop":" FOR UPDATE NOWAIT) loop ")+
   " delete INFOCABLE.SWG_PPV~ where SWG_ID=i.SWG_ID and PPV_ID=i.PPV_ID;"+
   " insert into INFOCABLE.SWG_PPV~ (SWG_ID, PPV_ID) values (%d, i.PPV_ID);"+
   " end loop;end;", swgIdOld, ppvId, swgIdNew);

    try {
      db.execute(db.prepareSql(sql));
    } catch (SQLException e) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
    }

  return bRet;
}


  /**
   * Sets a new SIGNALWEG key on the object and writes the row with SWG_BESCHALTUNG as a single
   * space. Name and subnet are escaped in the object itself, so afterwards it holds the doubled
   * quotes, for example A'B becomes A''B. A null subnet is stored and kept as an empty string.
   */
  public void insertNewSignalpath(SignalPath signalpath) throws SQLException {
    IfcaDatabase db = getDatabase();
    signalpath.setId(db.getPrimaryKey("SIGNALWEG"));
    signalpath.setName(signalpath.getName().replaceAll("'", "''"));
    if(signalpath.getSubnet() != null){
      signalpath.setSubnet(signalpath.getSubnet().replaceAll("'", "''"));
    } else {
      signalpath.setSubnet("");
    }

    String sql = String.format("insert into INFOCABLE.SIGNALWEG~ (SWG_ID,SWG_BEZ,SWG_BESCHALTUNG,SG_ID,SWG_SUBNET)" +
                    " values(%d,'%s','%c',%d,'%s')",
            signalpath.getId(), signalpath.getName(), ' ', signalpath.getType().getId(), signalpath.getSubnet());
    db.execute(db.prepareSql(sql));
  }

  /**
   * Deletes the path's SWG_PPV links first and then its SIGNALWEG row, each in a cursor loop that,
   * outside PLV planning, locks with FOR UPDATE NOWAIT. Errors are thrown, so a failure in the
   * first block leaves the path row untouched.
   */
  public void deleteSignalpath(SignalPath signalpath) throws SQLException {
    IfcaDatabase db = getDatabase();

    String sql = "begin" +
            " for i in (select SWG_ID from INFOCABLE.SWG_PPV~ where %d=SWG_ID" +
            (getDatabase().getPlanning().getPlvTyp()==PlvTyp.PLV ? ") loop":" FOR UPDATE NOWAIT) loop ")+
            " delete INFOCABLE.SWG_PPV~ where SWG_ID=i.SWG_ID;" +
            " end loop;end;";
    String statement = String.format(sql, signalpath.getId());
    db.execute(db.prepareSql(statement));

    sql = "begin" +
            " for i in (select SWG_ID from INFOCABLE.SIGNALWEG~ where %d=SWG_ID" +
            (getDatabase().getPlanning().getPlvTyp()==PlvTyp.PLV ? ") loop":" FOR UPDATE NOWAIT) loop ")+
            " delete INFOCABLE.SIGNALWEG~ where SWG_ID=i.SWG_ID;" +
            " end loop;end;";

    statement = String.format(sql, signalpath.getId());
    db.execute(db.prepareSql(statement));
  }

  /**
   * Same deletion order as deleteSignalpath without row locking; a failing first delete skips the
   * second, and the error is logged and returned as false.
   */
  public boolean deleteSignalweg(long swg_id) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("delete INFOCABLE.SWG_PPV~ where SWG_ID=%d", swg_id);
    try {
      db.execute(db.prepareSql(sql));
      sql = String.format("delete INFOCABLE.SIGNALWEG~ where SWG_ID=%d", swg_id);
      db.execute(db.prepareSql(sql));
    } catch (SQLException e) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
    }

    return bRet;
  }

  /**
   * Writes 0 into kti_id[0] before querying, so a PPV without a PPV_KTI link, such as a wire
   * connection, leaves 0 there. Only the first row is read.
   */
  private boolean getPatchCableInstanceIdByPPVId(long ppv_id, long[] kti_id) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("select KTI_ID from INFOCABLE.PPV_KTI~ where PPV_ID=%d", ppv_id);

    kti_id[0] = 0L;

    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        if (rs.next()) {
          kti_id[0] = rs.getLong(1);
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * Collects other PPVs ending at poi_id whose port row has POI_BELEGT 'j' or 'p'. When ppv_id is
   * a cable connection, PPVs on that same cable are left out; a positive swg_id keeps only PPVs of
   * that path. ppv_id itself is dropped in Java after loading each row.
   */
  public boolean findMultiPPV(long poi_id, long ppv_id, long swg_id, List<PoiPpv> trans) {
    boolean bRet = true;

    long[] kti_id = new long[1];
    kti_id[0] = 0L;
    // Zero means no reference PPV, so no cable lookup is done and kti_id stays 0, disabling the
    // same-cable filter below.
    if (ppv_id != 0) {
      bRet = getPatchCableInstanceIdByPPVId(ppv_id, kti_id);
    }

    if (bRet) {

      IfcaDatabase db = getDatabase();
      PortInstanceMethods portInstanceMethods= PortInstanceMethods.getInstance(db);
      PpvMethods ppvMethods= PpvMethods.getInstance(db);

      String sql = "select PPV_ID, PPV_TYP, POI_LAGE" +
              " from INFOCABLE.PPV~ v, INFOCABLE.POI~" +
              " where POI_ID=%d and POI_BELEGT in ('j', 'p') " +
              " and POI_ID in (POI_ID_1, POI_ID_2)";

      StringBuilder sb = new StringBuilder(String.format(sql, poi_id));

      if (kti_id[0] > 0L) {
        sb.append(" ").append(String.format("and not exists (select pk.KTI_ID from INFOCABLE.PPV_KTI~ pk" +
                " where pk.KTI_ID=%d and pk.PPV_ID=v.PPV_ID)", kti_id[0]));
      }

      if (swg_id > 0L) {
        sb.append(" ").append(String.format("and exists (select SWG_ID from INFOCABLE.SWG_PPV~ sp" +
                " where SWG_ID=%d and sp.PPV_ID=v.PPV_ID)", swg_id));
      }

      try (Statement s = db.createStatement();
           ResultSet rs = s.executeQuery(db.prepareSql(sb.toString()))) {

        while (rs.next()) {
          PortInstance poi = portInstanceMethods.getPortInstance(poi_id);
          PoiPpv poiPpv = new PoiPpv(poi);
          poiPpv.setPpv(ppvMethods.getPpvFromPpvId(rs.getLong("PPV_ID")));
          if (poiPpv.getPpv().getId() != ppv_id) {
            trans.add(poiPpv);
          }
        }

      } catch (SQLException ex) {
        bRet = false;
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      }
    }

    return bRet;
  }

  /**
   * Looks up POI_POI rows of poiIn's parent instance that contain poiIn, and DECODE picks the
   * partner end: for a row (5, 9) and poiIn 9 it yields 5. Every PPV ending at such a partner
   * becomes one PoiPpv with the partner as its port.
   */
  public boolean getTransitPorts(PortInstance poiIn, List<PoiPpv> trans) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    PortInstanceMethods portInstanceMethods= PortInstanceMethods.getInstance(db);
    PpvMethods ppvMethods= PpvMethods.getInstance(db);
    String sql = "select PPV_ID, POI_ID" +
            " from (select DECODE(?, POI_ID_1, POI_ID_2, POI_ID_1) POI_ID" +
            "         from INFOCABLE.POI_POI~" +
            "        where ? in (POI_ID_1, POI_ID_2)" +
            "          and ?=KTI_ID) pp, INFOCABLE.PPV~ v" +
            " where pp.POI_ID in (v.POI_ID_1, v.POI_ID_2)";
    try {
      PreparedStatement ps = db.getPreparedStatement("ConnectionMethods#getTransitPorts", db.prepareSql(sql));
      // The cached statement is shared, so its three parameters are bound and the query run while
      // holding its monitor.
      synchronized (ps){
        ps.setLong(1, poiIn.getId());
        ps.setLong(2, poiIn.getId());
        ps.setLong(3, poiIn.getParentInstance().getId());

        try(ResultSet rs = ps.executeQuery()) {

          while (rs.next()) {
            PortInstance poi = portInstanceMethods.getPortInstance(rs.getLong("POI_ID"));
            PoiPpv poiPpv = new PoiPpv(poi);
            poiPpv.setPpv(ppvMethods.getPpvFromPpvId(rs.getLong("PPV_ID")));
            trans.add(poiPpv);
          }
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * Writes 0 before querying, so a missing port row leaves 0 in the out-array.
   */
  public boolean getPoiMaxBelgt(long poi_id, int[] poiMaxBelegt) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("select POI_MAXBELEGT from INFOCABLE.POI~" +
            " where POI_ID=%d", poi_id);

    poiMaxBelegt[0] = 0;
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        if (rs.next()) {
          poiMaxBelegt[0] = rs.getInt(1);
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }


  /**
   * Reads both ends of the PPV and stores the end that is not the PoiPpv's own port: if that port
   * is POI_ID_1, POI_ID_2 is returned, otherwise POI_ID_1.
   */
  public boolean getOtherPoi(PoiPpv poi_ppv, PortInstance[] other) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    PortInstanceMethods pm = PortInstanceMethods.getInstance(db);
    String sql = String.format("select POI_ID_1, POI_ID_2 from INFOCABLE.PPV~ where PPV_ID=%1$d",
            poi_ppv.getPpv().getId());
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      long[] poiIds = new long[2];
      if (rs != null) {
        if (rs.next()) {
          poiIds[0] = rs.getLong(1);
          poiIds[1] = rs.getLong(2);
        }

        if (poi_ppv.getPoi().getId() == poiIds[0]) {
          other[0] = pm.getPortInstance(poiIds[1]);
        } else {
          other[0] = pm.getPortInstance(poiIds[0]);
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * Counts occupancy of a port: each 'l' or 'w' PPV counts once, while 'k' PPVs count once per
   * distinct cable instance. Two 'k' PPVs through one cable plus one 'w' PPV give 2. PPV_TYP is
   * compared in lower case.
   */
  public boolean getAnzPPV(long poi_id, int[] anz) {

    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = "select count(ID) from (" +
            "select PPV_ID ID from INFOCABLE.PPV~ where %d in (POI_ID_1, POI_ID_2)" +
            " and lower(PPV_TYP) in ('l', 'w')" +
            " union all" +
            " select distinct KTI_ID ID" +
            " from INFOCABLE.PPV_KTI~ pk, INFOCABLE.PPV~ v" +
            " where %d in (v.POI_ID_1, v.POI_ID_2)" +
            " and lower(PPV_TYP)= 'k' and v.PPV_ID=pk.PPV_ID)";
    sql = String.format(sql, poi_id, poi_id);
    anz[0] = 0;
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql));) {
      if (rs != null) {
        if (rs.next()) {
          anz[0] = rs.getInt(1);
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * Copies the template path's parent links: every SWG_SWG row with the template as child gets a
   * twin with swgId as child. The template's own rows stay.
   */
  public void passOnSwgSwg(long swgId, long templateSwgId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "declare" +
            " swgId    NUMBER := %1$d;" +
            " swgIdDel NUMBER := %2$d;" +
            "begin" +
            " insert into INFOCABLE.SWG_SWG~ (SWG_ID, SWG_ID_CH)" +
            "   (select SWG_ID, swgId" +
            "      from INFOCABLE.SWG_SWG~" +
            "     where swgIdDel=SWG_ID_CH);" +
            "end;";
    sql = String.format(sql, swgId, templateSwgId);
    db.execute(db.prepareSql(sql));
  }

  /**
   * Adds to swgId every PPV of the template path it does not yet have, then copies the template's
   * parent links as passOnSwgSwg does. Nothing is removed from the template.
   */
  public void expandSignalpath(long swgId, long templateSwgId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "declare" +
            " TYPE     typPpvIds is TABLE of NUMBER;" +
            " ppvIds   typPpvIds;" +
            " swgId    NUMBER := %1$d;" +
            " swgIdDel NUMBER := %2$d;" +
            "begin" +
            " select PPV_ID BULK COLLECT into ppvIds" +
            "   from INFOCABLE.SWG_PPV~ where swgIdDel=SWG_ID" +
            "    and PPV_ID not in" +
            "    (select PPV_ID from INFOCABLE.SWG_PPV~ where swgId=SWG_ID);" +
            "if ppvIds.COUNT > 0 then" +
            " forall i in ppvIds.first..ppvIds.last" +
            "   insert into INFOCABLE.SWG_PPV~ (SWG_ID, PPV_ID)" +
            "     values (swgId, ppvIds(i));" +
            "end if;" +
            "insert into INFOCABLE.SWG_SWG~ (SWG_ID, SWG_ID_CH)" +
            "  (select SWG_ID, swgId" +
            "     from INFOCABLE.SWG_SWG~" +
            "    where swgIdDel=SWG_ID_CH);" +
            "end;";
    sql = String.format(sql, swgId, templateSwgId);
    db.execute(db.prepareSql(sql));
  }

  /**
   * Builds a display list for the PPVs in transList: each becomes a bare Ppv with null ports and a
   * name made of its wire or cable instance name, a slash and the name of its end that is not
   * poi_id_t, e.g. K1/P3. An empty transList queries nothing and returns true. Transit ports of
   * poi_id with no occupancy are appended as id 0 with a dashed name.
   */
  public boolean getPPV4VerbreiteSwg(long poi_id_t, long poi_id, List<PoiPpv> transList, List<NetObject> ppvList) {

    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = null;
    StringBuffer sb = new StringBuffer();

    // Joins the PPV ids into a comma list for the IN clause; ids 3 and 8 give 3,8.
    for (PoiPpv poi_ppv : transList) {
      if (sb.length() == 0) {
        sb.append("").append(poi_ppv.getPpv().getId());
      } else {
        sb.append(",").append("").append(poi_ppv.getPpv().getId());
      }
    }

    if (sb.length() > 0) {

      sql = "select pv.PPV_ID, pv.NAME||'/'||POI_NAME NAME" +
              " from (select pl.PPV_ID, l.LTI_NAME NAME" +
              " from INFOCABLE.LTI~ l,INFOCABLE.PPV_LTI~ pl where l.LTI_ID=pl.LTI_ID" +
              " union" +
              " select pk.PPV_ID, k.KTI_NAME NAME" +
              " from INFOCABLE.KTI~ k,INFOCABLE.PPV_KTI~ pk where k.KTI_ID=pk.KTI_ID) pv," +
              " INFOCABLE.POI~ p, INFOCABLE.PPV~ v" +
              " where (v.POI_ID_1=p.POI_ID and v.POI_ID_1!=%d or" +
              " v.POI_ID_2=p.POI_ID and v.POI_ID_2!=%d)" +
              " and v.PPV_ID=pv.PPV_ID" +
              " and pv.PPV_ID in (%s)";

      sql = String.format(sql, poi_id_t, poi_id_t, sb.toString());

      sb = new StringBuffer();
      List<PortInstance> trans = new ArrayList<>(2);
      // Position 0 is passed, and each transit port is checked with getAnzPPV; only ports counting
      // zero are added to the second id list.
      bRet = getTransitPorts(poi_id, 0, trans);

      if (bRet) {
        for (PortInstance p : trans) {
          int[] anz = new int[1];
          if ((bRet = getAnzPPV(p.getId(), anz)) && (anz[0] == 0)) {
            if (sb.length() > 0) {
              sb.append(",");
            }
            sb.append("").append(p.getId());
          }
        }
      }

      if (bRet) {
        if (sb.length() > 0) {
          // The UNION adds one row per unoccupied port with id 0, so the caller can tell these
          // entries from real PPVs by their zero id.
          sql += String.format(" union" +
                  " select 0, POI_NAME||' / ----'" +
                  " from INFOCABLE.POI~ where POI_ID in (%s)", sb.toString());
        }
      }
    }

    if (bRet && sql != null) {
      try (Statement s = db.createStatement();
           ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        if (rs != null) {
          while (rs.next()) {
            Ppv ppv = new Ppv(rs.getLong(1), null, null);
            ppv.setName(rs.getString(2));
            ppvList.add(ppv);
          }
        }
      } catch (SQLException ex) {
        bRet = false;
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      }
    }

    return bRet;
  }

  /**
   * Logging variant: appends every port instance the transport query of PortOccupyMethods returns
   * for the port and position; SQL errors give false and leave what was already added.
   */
  public boolean getTransitPorts(long poi_id, int poi_lage, List<PortInstance> trans) {

    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    PortInstanceMethods pm= PortInstanceMethods.getInstance(db);
    PortOccupyMethods pom = PortOccupyMethods.getInstance(db);

    String sql = pom.getTransportQuery("POI_ID", poi_id, poi_lage, "");
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        while (rs.next()) {
          PortInstance poi = pm.getPortInstance(rs.getLong("POI_ID"));
          trans.add(poi);
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * Throwing variant of the same lookup that returns a new mutable list, which updatePortNamen
   * extends.
   */
  public List<PortInstance> getTransitPorts(long poi_id, int poi_lage) throws SQLException {
    IfcaDatabase db = getDatabase();
    PortInstanceMethods pm= PortInstanceMethods.getInstance(db);
    PortOccupyMethods pom = PortOccupyMethods.getInstance(db);

    String sql = pom.getTransportQuery("POI_ID", poi_id, poi_lage, "");
    List<PortInstance> trans = new ArrayList<>(2);
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        while (rs.next()) {
          PortInstance poi = pm.getPortInstance(rs.getLong("POI_ID"));
          trans.add(poi);
        }
      }
    }

    return trans;
  }

  /**
   * LEFT2RIGHT copies names from poi1's side to poi2's, RIGHT2LEFT the other way, and SWAP
   * exchanges them; a value not listed in the switch changes nothing.
   */
  public void updatePortNamen(PortInstance poi1, PortInstance poi2, PortNameAction pnAction) throws SQLException {
    switch(pnAction){
      case LEFT2RIGHT:
        updatePortNamen(poi1, poi2, false);
        break;
      case RIGHT2LEFT:
        updatePortNamen(poi2, poi1, false);
        break;
      case SWAP:
        updatePortNamen(poi1, poi2, true);
        break;
    }
  }

  /**
   * Pairs each port with the other, then their transit ports at position 2 by index, and stops at
   * the shorter chain. With from A and a transit A2, and to B alone, only the pair A to B is
   * renamed.
   */
  private void updatePortNamen(PortInstance from, PortInstance to, boolean swap) throws SQLException {
    String sql = "update INFOCABLE.POI~ set POI_NAME='%s' where POI_ID=%d";

    List<PortInstance> fromList = getTransitPorts(from.getId(), 2);
    List<PortInstance> toList = getTransitPorts(to.getId(), 2);

    // Putting the ports themselves first makes index 0 the directly connected pair and later
    // indices their transit ports.
    fromList.add(0, from);
    toList.add(0, to);

    int anz = Math.min(fromList.size(), toList.size());
    for(int i = 0; i <anz; i++){
      from = fromList.get(i);
      to = toList.get(i);
      // Both names are read before either update, so a swap exchanges the original names: A and B
      // become B and A rather than both A.
      String fromName = from.getName().replaceAll("'", "''");
      String toName = to.getName().replaceAll("'", "''");
      updatePortNamen(sql, fromName, to);
      if(swap){
        updatePortNamen(sql, toName, from);
      }
    }
  }

  /**
   * Writes the name, then mirrors it on the object and flags it with setzeGueltig(false). The name
   * passed in already has doubled quotes, and that text is what the object receives.
   */
  private void updatePortNamen(String sql, String name, PortInstance poi) throws SQLException {
    IfcaDatabase db = getDatabase();
    sql = String.format(sql, name, poi.getId());
    db.execute(db.prepareSql(sql));
    poi.setName(name);
    poi.setzeGueltig(false);
  }

  /**
   * Wraps each child whose installed instance's catalog structure is of type SPLBOX.
   */
  public List<SpliceBox> getSpliceBoxes(Instance instance) throws SQLException {
    return streamChildren(instance, "SPLBOX")
            .map(i -> i.getInstallation())
            .map(i -> new SpliceBox(i))
            .collect(Collectors.toList());
  }

  /**
   * Lists distinct KKABEL catalog types having a port whose protocol is named 10BaseF or ISDN or
   * contains TRing in any case. A null KT_VERWENDEN counts as 'j' and only 'j' types are kept; any
   * KK_LAEVAR not starting with 'n' marks the type variable. SQL errors are logged and the list
   * read so far is returned.
   */
  public List<CatalogObjectPk> getSpliceCableTypes(){
    List<CatalogObjectPk> list = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    CatalogObjectMethods com = CatalogObjectMethods.getInstance(db);

    String sql = "select distinct kk.KT_ID, kk.KK_LAE_M, kk.KK_LAEVAR, nvl(KT_VERWENDEN, 'j') KT_VERWENDEN"+
            " from PROTOKOLL pr, PO_PR pp, PORT p, KKABEL kk, KATALOGOBJEKT ko" +
            " where ko.KT_ID=kk.KT_ID and kk.KT_ID=p.KT_ID and p.PO_ID=pp.PO_ID and pp.PR_ID=pr.PR_ID and " +
            "(pr.PR_NAME='10BaseF' or pr.PR_NAME='ISDN' or upper(pr.PR_NAME) like upper('%TRing%'))";

    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(sql);) {
      if (rs != null) {
        while(rs.next()) {
          if(rs.getString("KT_VERWENDEN").toLowerCase().charAt(0) == 'j') {
            CatalogObject co = com.getCatalogObject(rs.getLong(1));
            CatalogObjectPk product = new CatalogObjectPk(co);
            product.setVariable(rs.getString("KK_LAEVAR").toLowerCase().charAt(0) != 'n');
            product.setkKLaeM(rs.getDouble("KK_LAE_M"));
            list.add(product);
          }
        }
      }
    } catch (SQLException ex) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return list;
  }

  /**
   * Links child under parent in KTI_KTI with the given install flag character.
   */
  public void insertKtiKti(Instance parent, Instance child, char buildIn) throws SQLException{
    IfcaDatabase db = getDatabase();
    String sql = "insert into INFOCABLE.KTI_KTI~ (KTI_ID, KTI_ID_CH, KTI_KTI_EINBAU) values (%d, %d, '%c')";
    sql = String.format(sql, parent.getId(), child.getId(), buildIn);
    db.execute(db.prepareSql(sql));
  }

  public boolean deleteKti(long kti_id) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("delete INFOCABLE.KTI~ where KTI_ID=%d", kti_id);

    try {
      db.execute(db.prepareSql(sql));
    } catch (SQLException ex) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      bRet = false;
    }

    return bRet;
  }

  /**
   * Finds the first KKABEL child in the instance's splice boxes, searching box by box and stopping
   * at the first hit. It is deleted from KTI and removed from its parent in memory; nothing
   * happens when none is found.
   */
  public void deletePigtail(Instance instance) throws SQLException {
    InstanceChildInstance kkabel = null;

    for(SpliceBox sb: getSpliceBoxes(instance)){
      kkabel = streamChildren(sb.getSpliceBox(), "KKABEL").findFirst().orElse(null);
      if(kkabel != null){
        break;
      }
    }

    if(kkabel != null){
      deleteKti(kkabel.getInstallation().getId());
      kkabel.getParent().removeChildInstance(kkabel);
    }

  }

  /**
   * Loads the child list eagerly, so SQLException comes only from getInstances; the filters run
   * lazily and skip children without an installed instance.
   */
  private Stream<InstanceChildInstance> streamChildren(Instance instance, String type) throws SQLException {
    IfcaDatabase db = getDatabase();
    InstanceMethods im = InstanceMethods.getInstance(db);

    return StreamSupport.stream(im.getInstances(instance).spliterator(), false)
            .filter(c -> c.getInstallation() != null)
            .filter(c -> c.getInstallation()
                    .getCatalogObject().getStructure().isType(type));
  }

  /**
   * Stores the cable's two endpoint TKN ids in KTI_LAGE.
   */
  public void insertKtiLage(Instance cable, Tkn tkn1, Tkn tkn2) throws SQLException{
    IfcaDatabase db = getDatabase();
    String sql = String.format("insert into INFOCABLE.KTI_LAGE~ (KTI_ID,TKN_ID_1,TKN_ID_2)"+
            " values(%d,%d,%d)", cable.getId(), tkn1.getId(), tkn2.getId());
    db.execute(db.prepareSql(sql));
  }

  /**
   * Links a cable instance to a pathway HTR row by writing both ids to HTR_KTI.
   */
  public void insertHtrKti(long ktiIdKtr, long ktiId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "insert into INFOCABLE.HTR_KTI~ (KTI_ID_HTR, KTI_ID) values (%d, %d)";
    sql = String.format(sql, ktiIdKtr, ktiId);
    db.execute(db.prepareSql(sql));
  }

  /**
   * Returns null without writing anything when the predefined type has no catalog object.
   * Otherwise creates the instance with fixed ids 1, 1 and 0, sets start and end TKN, writes its
   * HTR row with itself as both ids, the HTR_TKN row and one section of length traLen from start
   * to end, and attaches that section.
   */
  public PathWay createPathWay(Tkn tkn1, Tkn tkn2, PredefinedPathWayTypes predefinedPathWayTypes,
                               String pathWayName, double traLen) throws SQLException {
    PathWay pathWay = null;
    IfcaDatabase db = getDatabase();
    PathWayMethods pathWayMethods = PathWayMethods.getInstance(db);
    CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
    PathWaySectionMethods traySectionMethods = PathWaySectionMethods.getInstance(db);

    CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(predefinedPathWayTypes.getKtId());
    InstanceMethods instanceMethods = InstanceMethods.getInstance(db);

    if (catalogObject != null) {
      pathWay = (PathWay) instanceMethods.createInstance(catalogObject, pathWayName, 1, 1, 0);
    }

    if (pathWay != null) {
      pathWay.setStartTkn(tkn1);
      pathWay.setEndTkn(tkn2);

      pathWayMethods.insertHtr(pathWay.getId(), pathWay.getId(),
              0, 0, -1, -1);

      pathWayMethods.insertHtrTkn(pathWay, pathWay.getStartTkn(), pathWay.getEndTkn());

      PathWaySection pathWaySection = traySectionMethods.insertPathWaySection(pathWay, pathWay.getStartTkn(), pathWay.getEndTkn(), traLen);
      pathWay.addPathWaySection(pathWaySection);
    }

    return pathWay;
  }

  /**
   * Derives the cable's cross-section in mm2 from its catalog object and checks it against the
   * pathway's free area.
   */
  public boolean checkHtrFuell(PathWay line, CatalogObject cObject) throws SQLException {
    IfcaDatabase database = getDatabase();
    CableMethods cableMethods = CableMethods.getInstance(database);
    double cableCS = cableMethods.getCableCrossSectionMM2FromCable(cObject);
    return checkHtrFuell(line, cableCS);
  }

  /**
   * The cable fits when current fill plus its cross-section does not exceed the pathway's area
   * from the catalog. Fill 120 and cable 30 with area 150 fit; fill 121 does not.
   */
  public boolean checkHtrFuell(PathWay line, double cableCS) throws SQLException {
    IfcaDatabase database = getDatabase();
    CatalogMethods catalogMethods = CatalogMethods.getInstance(database);
    PathWayMethods pathWayMethods= PathWayMethods.getInstance(database);

    CatalogObject catalogObject = line.getCatalogObject();
    double htrfill = pathWayMethods.getHtrFuell(line);
    double maxFill = catalogMethods.getPathWayArea(catalogObject.getId(), catalogObject.getStructure().getName(), true);
    return (htrfill + cableCS <= maxFill);
  }

  /**
   * Adds the cable's cross-section to HTR_FUELL only when checkHtrFuell says it fits; otherwise
   * nothing is written and false is returned. updateHtr4CableMinus later subtracts it when the
   * cable's HTR links are dropped.
   */
  public boolean updateHtrFuell(PathWay line, Instance cable) throws SQLException {
    IfcaDatabase database = getDatabase();
    CableMethods cableMethods = CableMethods.getInstance(database);
    double cableCS = cableMethods.getCableCrossSectionMM2FromCable(cable.getCatalogObject());

    boolean bRet = checkHtrFuell(line, cable.getCatalogObject());
    if (bRet) {
      String sql = "update INFOCABLE.HTR~ set HTR_FUELL=HTR_FUELL+? where KTI_ID_HTR=?";
      PreparedStatement ps = database.getPreparedStatement(this.getClass().getSimpleName() + ".updateHtrFuell", database.prepareSql(sql));

      // The cached statement is shared, so binding and executing happen while holding its monitor.
      synchronized (ps) {
        ps.setObject(1, cableCS);
        ps.setLong(2, line.getId());
        ps.execute();
      }
    }

    return bRet;
  }

  public boolean deleteSwgPpvByPpvId(long ppv_id) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("delete INFOCABLE.SWG_PPV~ where PPV_ID=%d", ppv_id);

    try {
      db.execute(db.prepareSql(sql));
    } catch (SQLException ex) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      bRet = false;
    }

    return bRet;
  }


  public boolean deleteSwgPpvBySwgPpvId(long swg_id, long ppv_id){
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("delete INFOCABLE.SWG_PPV~ where SWG_ID=%d and PPV_ID=%d",
            swg_id, ppv_id);

    try {
      db.execute(db.prepareSql(sql));
    } catch (SQLException ex) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      bRet = false;
    }

    return bRet;
  }

  public boolean deletePpvById(long ppv_id) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("delete INFOCABLE.PPV~ where PPV_ID=%d", ppv_id);

    try {
      db.execute(db.prepareSql(sql));
    } catch (SQLException ex) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      bRet = false;
    }

    return bRet;
  }

  /**
   * Used by storeCable to drop every pathway link of the cable.
   */
  private void deleteHtrKti(long ktiId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = String.format("delete INFOCABLE.HTR_KTI~ where KTI_ID=%d", ktiId);
    db.execute(db.prepareSql(sql));
  }

  /**
   * Used by storeCable to drop the cable's endpoint TKN rows.
   */
  private void deleteKtiLage(long ktiId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = String.format("delete INFOCABLE.KTI_LAGE~ where KTI_ID=%d", ktiId);
    db.execute(db.prepareSql(sql));
  }

  /**
   * Collects the HTR rows the cable is linked to, deletes those links, and subtracts the cable
   * type's cross-section from each row's HTR_FUELL. The value is rounded to two decimals and a
   * NULL counts as 0, so 12.345 is subtracted as 12.35. A missing KKABEL row makes SELECT INTO
   * fail; the error is logged and false returned.
   */
  public boolean updateHtr4CableMinus(Instance instance) {

    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = "declare" +
            " TYPE   typktiIds is TABLE of NUMBER;" +
            " ktiIds typktiIds;" +
            " ktiIdC int := %d;" +
            " ktIdC  int := %d;" +
            " quer   float;" +
            "begin" +
            " select KTI_ID_HTR bulk collect into ktiIds" +
            "   from INFOCABLE.HTR_KTI~ where KTI_ID=ktiIdC;" +
            " delete INFOCABLE.HTR_KTI~ where KTI_ID=ktiIdC;" +
            " if ktiIds.COUNT > 0 then" +
            "  select round(nvl(KK_QUER_MM2, 0), 2) into quer" +
            "    from KKABEL where KT_ID=ktIdC;" +
            "  forall i in 1..ktiIds.LAST" +
            "    update INFOCABLE.HTR~ set HTR_FUELL=HTR_FUELL-quer" +
            "     where KTI_ID_HTR=ktiIds(i);" +
            " end if;" +
            "end;";

    sql = String.format(sql, instance.getId(), instance.getCatalogObject().getId());
    try {
      db.execute(db.prepareSql(sql));
    } catch (SQLException ex) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      bRet = false;
    }

    return bRet;
  }


  /**
   * Puts the cable into the warehouse as a KTI_KTI child with flag 'n', then removes its pathway
   * links and KTI_LAGE rows. If the insert fails, both deletes are skipped; errors are logged and
   * give false.
   */
  public boolean storeCable(long kti_id, Instance warehouse){
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("insert into INFOCABLE.KTI_KTI~"+
            " (KTI_ID, KTI_ID_CH, KTI_KTI_EINBAU) VALUES (%d, %d, 'n')", warehouse.getId(), kti_id);

    try {
      db.execute(db.prepareSql(sql));

      deleteHtrKti(kti_id);
      deleteKtiLage(kti_id);
    } catch (SQLException ex) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      bRet = false;
    }

    return bRet;
  }


  /**
   * Counts cable links on every HTR row whose root is the pathway, optionally leaving out one
   * cable. The pathway is empty when that count is zero, so a pathway holding only the excluded
   * cable counts as empty.
   */
  public boolean isEmptyPathWay(Instance pathWay, Instance exclude) throws SQLException {
    boolean isEmpty = false;
    IfcaDatabase db = getDatabase();

    String ids = "";
    if (Objects.nonNull(exclude)) {
      ids = "and k.KTI_ID not in (" + exclude.getId() + ")";
    }

    String sql = String.format("select count(k.KTI_ID) from INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ k" +
            " where h.KTI_ID_ROOT=%d" +
            " and h.KTI_ID_HTR=k.KTI_ID_HTR %s", pathWay.getId(), ids);

    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs.next()) {
        isEmpty = rs.getInt(1) == 0;
      }
    }

    return isEmpty;
  }

  /**
   * Counts POI_POI rows joining the two ports in either order; the count is written only when a
   * row is read.
   */
  public boolean getCountPoiPoi(long poi_id_1, long poi_id_2, int[] count) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = "select count(*) from INFOCABLE.POI_POI~" +
            " where (%d,%d) in ((POI_ID_1, POI_ID_2)," +
            "(POI_ID_2, POI_ID_1))";
    sql = String.format(sql, poi_id_1, poi_id_2);
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

      if (rs.next()) {
        count[0] = rs.getInt(1);
      }
    } catch (SQLException ex) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      bRet = false;
    }

    return bRet;
  }

  /**
   * X part of rotating point (x, y) by angle degrees counterclockwise about the origin; (1, 0)
   * rotated by 90 gives about 0.
   */
  public static double getXRotated(double x, double y, double angle){
    return x * Math.cos(Math.toRadians(angle))
            - y * Math.sin(Math.toRadians(angle));
  }

  /**
   * Y part of the same rotation; (1, 0) rotated by 90 gives 1.
   */
  public static double getYRotated(double x, double y, double angle){
    return x * Math.sin(Math.toRadians(angle))
            + y * Math.cos(Math.toRadians(angle));
  }

  /**
   * The array needs at least three slots; each is replaced by a new list. Types are sorted by name
   * and sorted by art into data processing, telecommunication and power supply. Unknown or other
   * arts are skipped. SQL errors are logged and leave the lists partly filled.
   */
  public boolean getSgData(List<SignalPathType>[] sgData) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = "select SG_ID, SG_NAME, SG_ART from SIGNALWEGTYP order by SG_NAME";

    for (int i = 0; i < sgData.length; i++) {
      sgData[i] = new ArrayList<>(2);
    }

    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        ResultSetMetaData rm = rs.getMetaData();
        // Defaults match the select order; the loop only overrides them when the driver reports
        // the columns in other positions.
        int index_sg_id = 1;
        int index_sg_name = 2;
        int index_sg_art = 3;
        int n = rm.getColumnCount();
        for (int i = 1; i <= n; i++) {
          if (rm.getColumnName(i).equalsIgnoreCase("SG_ID")) {
            index_sg_id = i;
          } else if (rm.getColumnName(i).equalsIgnoreCase("SG_NAME")) {
            index_sg_name = i;
          } else if (rm.getColumnName(i).equalsIgnoreCase("SG_ART")) {
            index_sg_art = i;
          }
        }

        while (rs.next()) {
          SgArt sart = SgArt.getSgArt(rs.getString(index_sg_art));
          SignalPathType spt = new SignalPathType(rs.getLong(index_sg_id), rs.getString(index_sg_name), null, sart);
          if (sart != null) {
            switch (sart) {
              case DataProcessing:
                sgData[0].add(spt);
                break;
              case TeleCommunication:
                sgData[1].add(spt);
                break;
              case PowerSupply:
                sgData[2].add(spt);
                break;
              default:
                break;
            }
          }
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * Adds a placeholder group with id 0 and a blank name first, then every TKA group of the project
   * sorted by name. The parent group id, 0 when the outer join finds none, is set only when
   * positive.
   */
  public boolean getTKData(long pro_id, List<TkGroupInstance> data) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = "select g.GRP_ID GRP_ID_G, nvl(gg.GRP_ID,0) GRP_ID_GG, g.GRP_BEZ" +
            " from INFOCABLE.GRP_GRP~ gg, INFOCABLE.GRUPPE~ g" +
            " where g.PRO_ID = %d and g.GRP_TYP = 'TKA' and gg.GRP_ID_CH(+) = g.GRP_ID" +
            " order by GRP_BEZ";
    sql = String.format(sql, pro_id);

    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        TkGroupInstance group = new TkGroupInstance(0L, " ", null);
        data.add(group);
        while (rs.next()) {
          int grpId_gg = rs.getInt("GRP_ID_GG");
          group = new TkGroupInstance(rs.getLong("GRP_ID_G"), rs.getString("GRP_BEZ"), null);
          if (grpId_gg > 0) {
            group.setGrpGrpId(grpId_gg);
          }
          data.add(group);
        }
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * Appends the id of every PPV having the port at either end.
   */
  public boolean getPpvFromPoi(long poi_id, List<Long> ppvList) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("select PPV_ID from INFOCABLE.PPV~ where %1$d in (POI_ID_1, POI_ID_2)", poi_id);

    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        while (rs.next()) {
          ppvList.add(rs.getLong(1));
        }
      }
    } catch (SQLException e) {
      bRet = false;
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
    }

    return bRet;
  }

  /**
   * Delegates with always false, so each signal path is added at most once.
   */
  public boolean getSwgFromPoi(long poi_id, List<? super SignalPath> swgList) {
    return getSwgFromPoi(poi_id, swgList, false);
  }

  /**
   * Finds the port's PPVs, then queries their SWG_PPV links, one query per group of ids from
   * IdIterator. With always true every hit is added, so a path on two of the port's PPVs appears
   * twice; otherwise paths already in swgList are skipped.
   */
  public boolean getSwgFromPoi(long poi_id, List<? super SignalPath> swgList, boolean always) {
    List<Long> ppvList = new ArrayList<>(2);
    boolean bRet = getPpvFromPoi(poi_id, ppvList);
    if (bRet && !ppvList.isEmpty()) {
      try {
        IfcaDatabase db = getDatabase();
        SignalPathMethods signalPathMethods = SignalPathMethods.getInstance(getDatabase());
        String format = "select SWG_ID from INFOCABLE.SWG_PPV~ where PPV_ID in (%s)";
        IdIterator<Long> idIterator = new IdIterator<>(ppvList.stream());
        while (idIterator.hasNext()) {
          String sql = String.format(format, idIterator.nextIds());
          try (Statement s = db.createStatement();
               ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
              while (rs.next()) {
                SignalPath swg = signalPathMethods.getSignalPathFromSwgId(rs.getLong(1));
                if (always || !swgList.contains(swg)) {
                  swgList.add(swg);
                }
              }
            }
          }
        }
      } catch (SQLException e) {
        bRet = false;
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
      }
    }

    return bRet;
  }

  /**
   * Adds one entry per TKN location; a lookup that fails is logged and skipped while the others
   * are still added.
   */
  public List<CompFileAuswahl> getCompFileAuswahlFromTKN(Tkn tkn) {
    IfcaDatabase db = getDatabase();
    InfraStructureMethods ism = InfraStructureMethods.getInstance(db);
    List<CompFileAuswahl> al = new ArrayList<>(2);

    tkn.getTknLocations().forEach(t -> {
      try {
        CompFile compFile = ism.getCompFile(t.getCpfId());
        al.add(new CompFileAuswahl(compFile));
      } catch (SQLException ex) {
        Logger.getLogger(ConnectionMethods.class.getName()).log(Level.SEVERE, null, ex);
      }
    });

    return al;
  }

  /**
   * Computes positions of installed instances below the start entry, keyed by instance id. Each
   * row's height and width offsets are scaled by RACK_UOR, rotated by the parent's angle and added
   * to the parent's origin; with origin (0,0), angle 90 and width offset 1, the child lands at
   * about (0, RACK_UOR). Rows must name each parent before its children. A null inst passes 0, and
   * SQL errors are logged and return what was built so far.
   */
  public HashMap<Long, EinbauData> getEinbauData(EinbauData einbau, Instance inst) {
    HashMap<Long, EinbauData> einbauData = new HashMap<>();
    if (einbau != null) {
      //---- UOR
      int uor = PatchData.RACK_UOR;

      String sql = "select KTI_ID, KTI_ID_CH, DIFFHOE, DIFFBREI, WINKEL" +
              " from TABLE(p_get.getEinbau(%d, %d, %d))";
      IfcaDatabase db = getDatabase();
      InstanceMethods im = InstanceMethods.getInstance(db);

      sql = String.format(sql, einbau.getInstance().getId(),
              db.getPlanning().getPlvId(), inst == null ? 0 : inst.getId());

      try (Statement s = db.createStatement();
           ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        if (rs != null) {
          int index_kti_id   = rs.findColumn("KTI_ID_CH");
          int index_p_kti_id = rs.findColumn("KTI_ID");
          int index_ty = rs.findColumn("DIFFHOE");
          int index_tx = rs.findColumn("DIFFBREI");
          int index_angle = rs.findColumn("WINKEL");
          //---- The start instance is registered first so that its children find their parent
          einbauData.put(einbau.getInstance().getId(), einbau);

          while (rs.next()) {
            long ktiId = rs.getLong(index_kti_id);
            long parentKtiId = rs.getLong(index_p_kti_id);

            double ty = rs.getDouble(index_ty) * uor;
            double tx = rs.getDouble(index_tx) * uor;
            double angle = rs.getDouble(index_angle);

            einbau = einbauData.get(parentKtiId);

            Point2D op = einbau.getOrigin();
            double ap = einbau.getAngle();
            double x = op.getX() + getXRotated(tx, ty, ap);
            double y = op.getY() + getYRotated(tx, ty, ap);

            einbau = new EinbauData(new Point2D.Double(x, y), angle, ap, im.getInstanceById(ktiId));
            einbauData.put(einbau.getInstance().getId(), einbau);
          }

        }

      } catch (SQLException ex) {
        Logger.getLogger(ConnectionMethods.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

    return einbauData;
  }
  
  /**
   * Lists distinct cable instances with a PPV at the port: position 1 checks only POI_ID_1,
   * position 2 only POI_ID_2, any other value either end.
   */
  public Collection<Instance> getCablesAtPoi(PortInstance poi, int poiPosition) throws SQLException{
    IfcaDatabase db = getDatabase();
    String where = "where ? in (p.POI_ID_1, p.POI_ID_2) ";
    if(poiPosition==1){
      where = "where p.POI_ID_1=? ";
    } else if(poiPosition==2){
      where = "where p.POI_ID_2=? ";
    }
    String sql = "select distinct KTI_ID"+
            " from INFOCABLE.PPV~ p, INFOCABLE.PPV_KTI~ pk "+
            where+"and   p.PPV_ID=pk.PPV_ID";
    sql = db.prepareSql(sql);
    List<Instance> cables = new ArrayList<>(2);
    // The position is part of the cache key because each position produces a different SQL text.
    PreparedStatement ps = db.getPreparedStatement("ConnectionMethods.getCablesAtPoi" + poiPosition, sql);
    InstanceMethods im = InstanceMethods.getInstance(db);
    synchronized (ps){
      ps.setLong(1, poi.getId());
      try (ResultSet rs = ps.executeQuery()){
        while (rs.next()) {
          cables.add(im.getInstanceById(rs.getLong(1)));
        }
      }
    }
    
    return cables;
  }

  /**
   * Counts each 'l' or 'w' PPV at the port once and each distinct cable instance of its PPVs once.
   * Unlike getAnzPPV, the second part does not filter by PPV_TYP.
   */
  public int getOccupancyCount(PortInstance poi) throws SQLException{
    String sql = "select count(*) from (select PPV_ID from INFOCABLE.PPV~"+
            " where ? in (POI_ID_1, POI_ID_2)"+
            " and lower(PPV_TYP) in ('l', 'w')"+
            " union all select distinct KTI_ID"+
            " from INFOCABLE.PPV_KTI~ k, INFOCABLE.PPV~ v"+
            " where ? in (v.POI_ID_1, v.POI_ID_2)"+
            " and v.PPV_ID=k.PPV_ID)";
    IfcaDatabase db = getDatabase();
    int count = 0;
    PreparedStatement ps = db.getPreparedStatement("ConnectionMethods.getOccupancyCount",
            db.prepareSql(sql));
    synchronized (ps){
      ps.setLong(1, poi.getId());
      ps.setLong(2, poi.getId());
      try (ResultSet rs = ps.executeQuery()){
        if(rs.next()){
          count = rs.getInt(1);
        }
      }
    }
    
    return count;
  }

  /**
   * Returns an empty list unless the instance is a KKABEL. Otherwise starts from all its port
   * instances, restricted to the location when given, and removes each one that is an end of a PPV
   * linked to this cable through PPV_KTI.
   */
  public Collection<PortInstance> getFreeCablePois(Instance cable, Optional<Location> loc) throws SQLException{
    Collection<PortInstance> freePois = new ArrayList<>(2);
    if(cable.getCatalogObject() != null && 
            cable.getCatalogObject().getStructure().isType("KKABEL")){
      IfcaDatabase db = getDatabase();
      freePois.addAll(PortInstanceMethods.getInstance(db)
              .getInstancePortInstances(cable).stream().filter(p -> !loc.isPresent() || p.getLocation().equals(loc.get()))
              .collect(Collectors.toList()));

      String sql = "select POI_ID from INFOCABLE.PPV_KTI~ pk, INFOCABLE.POI~ p"+
            " where POI_ID in (POI_ID_1,POI_ID_2)"+
            " and   pk.KTI_ID = ?";
      // The location symbol is added to the key so filtered and unfiltered statements are cached
      // under separate names.
      String key = "ConnectionMethods.getFreeKKPois#NotFreePois";
      if(loc.isPresent()){
        sql = sql + " and   POI_LAGE = ?";
        key = key + loc.get().getSymbol();
      }
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(key, sql);
      synchronized (ps){
        ps.setLong(1, cable.getId());
        if(loc.isPresent()){
          ps.setString(2, String.valueOf(loc.get().getSymbol()));
        }
        try(ResultSet rs = ps.executeQuery()){
          while (rs.next()){
            long poiId = rs.getLong(1);
            Optional<PortInstance> notFree = freePois.stream().filter(p -> p.getId() == poiId).findAny();
            if(notFree.isPresent()){
              freePois.remove(notFree.get());
            }
          }
        }
      }
    }
    
    return freePois;
  }

  /**
   * Returns the first character of the port's PO_EPORT, or 'n' when the port instance has no row.
   */
  public char getPO_EPORT(long poi_id) throws SQLException {
    char po_eport = 'n';
    IfcaDatabase db = getDatabase();
    String sql = String.format("select PO_EPORT" +
            " from PORT p, INFOCABLE.POI~ i where i.POI_ID=%d and p.PO_ID=i.PO_ID", poi_id);
    try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if(rs != null && rs.next()){
        po_eport = rs.getString(1).charAt(0);
      }
      
    }
    
    return po_eport;
  }
  
  /**
   * Appends each signal path linked to the PPV unless swgList already contains it; failures are
   * thrown, so the result is true whenever it returns.
   */
  public boolean getSwgFromPPV(long ppv_id, List<SignalPath> swgList) throws SQLException {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    SignalPathMethods cm = SignalPathMethods.getInstance(db);

    String sql = String.format("select SWG_ID from INFOCABLE.SWG_PPV~ where PPV_ID=%d", ppv_id);
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if (rs != null) {
        while (rs.next()) {
          SignalPath swg = cm.getSignalPathFromSwgId(rs.getLong(1));
          if (!swgList.contains(swg)) {
            swgList.add(swg);
          }
        }
      }
    }
    
    return bRet;
  }

  /**
   * Collects ids of port instances at either end of the paths' PPVs whose port has the given
   * PO_EPORT flag, without duplicates. Queries run per IdIterator group; an empty swgList runs
   * none.
   */
  public boolean getEPortFromSwg(List<SignalPath> swgList, char po_eport,
                                 List<Long> poiList) throws SQLException {
    IfcaDatabase db = getDatabase();

    String format = "select POI_ID" +
            " from PORT p, INFOCABLE.POI~ i, INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sp" +
            " where sp.swg_id in (%s)" +
            " and sp.ppv_id = v.ppv_id" +
            " and i.POI_ID in (v.POI_ID_1, v.POI_ID_2)" +
            " and i.PO_ID = p.PO_ID" +
            " and p.PO_EPORT = '%c'";

    IdIterator<Long> idIterator = new IdIterator<>(swgList.stream()
            .map(AbstractNetObject::getId));
    while(idIterator.hasNext()) {
      String sql = String.format(format, idIterator.nextIds(), po_eport);

      try (Statement s = db.createStatement();
              ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        if (rs != null) {
          while (rs.next()) {
            long poiId = rs.getLong(1);
            if(!poiList.contains(poiId)){
              poiList.add(poiId);
            }
          }
        }
      }
    }

    return true;
  }
  
  /**
   * Power of one port: EP_W when non-zero, else EP_I times EP_U with NULLs as 0, signed +1 for
   * PO_EPORT 'a', -1 for 'p' and 0 otherwise. With no EP_W, 2 and 230 on a 'p' port give -460. No
   * row leaves 0.
   */
  public double getEPoiLeistung(long poi_id) throws SQLException{
    double power = 0d;
    IfcaDatabase db = getDatabase();
    String sql = "select DECODE(nvl(ep_w,0),0,nvl(e.ep_i,0)*nvl(ep_u,0),ep_w)*DECODE(po_eport,'a',1,'p',-1,0)" +
            " from PORT p, EPORT e, INFOCABLE.POI~ i" +
            " where i.poi_id = %d" +
            " and p.po_id = i.po_id" +
            " and e.po_id = i.po_id";
    sql = String.format(sql, poi_id);
    try (Statement s = db.createStatement();
      ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if(rs != null && rs.next()){
        power = rs.getDouble(1);
      }
      
    } 
    
    return power;
  }
  
  /**
   * Returns in name[0] the existing signal path name of the form SWG_ followed only by digits that
   * has the highest number, or null when none exists. SWG_007 and SWG_12 give SWG_12; with equal
   * numbers the first one read is kept. The text is not passed through String.format, so its
   * percent signs reach SQL as written.
   */
  public boolean automaticSignalName(String [] name){
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = "declare"+
            "  maxNum NUMBER(38) := 0;"+
            "  lNum NUMBER(38);"+
            "  swgBez SIGNALWEG.SWG_BEZ%TYPE;"+
            "begin"+
            "  for rec in (select SWG_BEZ, to_number(substr(SWG_BEZ,5)) SWG_NUM"+
            "                from INFOCABLE.SIGNALWEG~"+
            "               where SWG_BEZ like 'SWG!_%' escape '!'"+
            "                 and ltrim(substr(SWG_BEZ,5),'0123456789') is null"+
            "                 and substr(SWG_BEZ,5) is not null) loop"+
            "    lnum := rec.SWG_NUM;"+
            "    if lnum > maxNum then"+
            "      maxNum := lnum;"+
            "      swgBez := rec.SWG_BEZ;"+
            "    end if;"+
            "  end loop;"+
            "  ? := swgBez;"+
            "end;";
    
    // A fresh CallableStatement on the raw connection carries the OUT parameter and is closed
    // after the call.
    try(CallableStatement cs = db.getDatabaseConnection().getConnection().prepareCall(db.prepareSql(sql))){
      cs.registerOutParameter(1, java.sql.Types.VARCHAR);
      cs.execute();
      name[0] = cs.getString(1);
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(ConnectionMethods.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    return bRet;
  }
  
  /**
   * String variant of getDefaultSignalpathType returning only the id; with no matching type the
   * NULL minimum is read as 0.
   */
  public boolean getDefaultSignalwegtyp(String sgArt, int[] sgId){
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    String sql = String.format("select min(sg_id) from signalwegtyp where sg_art = '%s'", sgArt.replaceAll("'", "''"));
    
    try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if(rs != null && rs.next()){
        sgId[0] = rs.getInt(1);
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(ConnectionMethods.class.getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * True when at least one PINGRUPPE row refers to the port instance.
   */
  public boolean isPingruppe(long poi_id) throws SQLException {
    int count = 0;
    IfcaDatabase db = getDatabase();
    String sql = String.format("select count(PN_ID) from INFOCABLE.PINGRUPPE~ where POI_ID=%d", poi_id);

    try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if(rs != null && rs.next()){
        count = rs.getInt(1);
      }
    }

    return (count > 0);
  }

  /**
   * True when the cable has a POI_POI row joining the two ports in either order.
   */
  public boolean isInPOI_POI(long kti_id, long poi_id1, long poi_id2) throws SQLException {
    int count = 0;
    IfcaDatabase db = getDatabase();
    String sql = String.format("select count(KTI_ID) from INFOCABLE.POI_POI~ where KTI_ID=%1$d"+
  " and (%2$d, %3$d) in ((POI_ID_1, POI_ID_2), (POI_ID_2, POI_ID_1))", kti_id, poi_id1, poi_id2);

    try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if(rs != null && rs.next()){
        count = rs.getInt(1);
      }
    }

    return (count > 0);
  }
  
  public boolean getSwgData(long ppv_id, List<SignalPath> swgDataList) throws SQLException {
    return getSwgDataExcludeSubList(swgDataList, null, ppv_id);
  }


  public boolean getSwgData(List<Long> ppvList, List<SignalPath> swgDataList) throws SQLException {
    Long[] ppvIds = ppvList.toArray(new Long[ppvList.size()]);
    return getSwgDataExcludeSubList(swgDataList, null, ppvIds);
  }

  /**
   * Loads signal paths linked to the given PPV ids, leaving out the ids of swgSubList, ordered by
   * name. There is no DISTINCT, so a path linked to two listed PPVs is added twice. An empty id
   * array runs no query and returns true.
   */
  public boolean getSwgDataExcludeSubList(List<SignalPath> swgDataList,
                                          List<NetObject> swgSubList, Long ... ppvIds) throws SQLException {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();

    IdIterator<Long> idIterator = new IdIterator<>(Arrays.stream(ppvIds));
    if(idIterator.hasNext()) {

      String sql = "select s.SWG_ID from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_PPV~ sp" +
              " where sp.PPV_ID in (%s)" +
              " and sp.SWG_ID=s.SWG_ID";

      sql = String.format(sql, idIterator.nextIds());

      if (swgSubList != null) {
        idIterator = new IdIterator<>(swgSubList.stream()
                .map(IfcaDatabaseObject::getId));
        if(idIterator.hasNext()) {
          sql += String.format(" and s.SWG_ID not in (%s)",
                  idIterator.nextIds());
        }
      }

      sql = sql + " order by SWG_BEZ";
      try (Statement s = db.createStatement();
           ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        if (rs != null) {
          fetchSwgDataRS(rs, swgDataList);
        }
      }
    }

    return bRet;
  }

  /**
   * Reloads the signal paths with the given ids, one query per IdIterator group, each group
   * ordered by name.
   */
  public boolean getSwgDataIncludeSubList(List<NetObject> swgSubList, List<SignalPath> swgDataList) throws SQLException {
    IfcaDatabase db = getDatabase();

    String format = "select s.SWG_ID from INFOCABLE.SIGNALWEG~ s" +
            " where s.SWG_ID in (%s)" +
            " order by SWG_BEZ";
    IdIterator<Long> idIterator = new IdIterator<>(swgSubList.stream()
            .map(IfcaDatabaseObject::getId));

    while(idIterator.hasNext()) {
      String sql = String.format(format, idIterator.nextIds());
      try (Statement s = db.createStatement();
           ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        if (rs != null) {
          fetchSwgDataRS(rs, swgDataList);
        }
      }
    }

    return true;
  }

  /**
   * Appends one SignalPath per row without checking for duplicates.
   */
  private void fetchSwgDataRS(ResultSet rs, List<SignalPath> swgDataList) throws SQLException{
    SignalPathMethods signalPathMethods = SignalPathMethods.getInstance(getDatabase());
    while (rs.next()) {
      SignalPath swg = signalPathMethods.getSignalPathFromSwgId(rs.getLong(1));
      swgDataList.add(swg);
    }
  }
  
  /**
   * Returns -1 when the list holds no PPVs, so callers can tell that from a real count of 0.
   */
  public int getCountPpvfromSwgPpv(long swg_id, List<PoiPpv> ppvList) throws SQLException{
    int countPPV = -1;
    IdIterator<Long> idIterator = new IdIterator<>(ppvList.stream()
            .map(PoiPpv::getPpv)
            .map(AbstractNetObject::getId));
    if(idIterator.hasNext()) {
      IfcaDatabase db = getDatabase();
      String format = "select count(PPV_ID) from INFOCABLE.SWG_PPV~ where SWG_ID=%d and PPV_ID in (%s)";
      String sql = String.format(format, swg_id, idIterator.nextIds());
      try (Statement s = db.createStatement();
           ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        if (rs != null && rs.next()) {
          countPPV = rs.getInt(1);
        }
      }
    }
    
    return countPPV;
  }

  public int getCountSwgPpvFromSwgPpv(long swg_id, long ppv_id) throws SQLException {
    int count = 0;
    IfcaDatabase db = getDatabase();
    String sql = String.format("select count(*) from INFOCABLE.SWG_PPV~ where SWG_ID=%d and PPV_ID=%d", swg_id, ppv_id);
    try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
      if(rs != null && rs.next()){
        count = rs.getInt(1);
      }
    }
    
    return count;
  }

  /**
   * Gives ppv_id_new the signal path links of ppv_id_trans, skipping paths already linked to the
   * new PPV and paths listed in swgList. If trans is in paths 1, 2 and 3, new is already in 2 and
   * swgList holds 3, one row for path 1 is inserted and 1 returned.
   */
  public int insertSwgPpv(long ppv_id_trans, long ppv_id_new, List<NetObject> swgList) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "insert into INFOCABLE.SWG_PPV~ (SWG_ID,PPV_ID)"+
            " select SWG_ID,%d from INFOCABLE.SWG_PPV~"+
            " where PPV_ID=%d and SWG_ID not in (select SWG_ID from INFOCABLE.SWG_PPV~"+
            " where PPV_ID=%d)";
    sql = String.format(sql, ppv_id_new, ppv_id_trans, ppv_id_new);
    if(!swgList.isEmpty()) {
      IdIterator<Long> idIterator = new IdIterator<>(swgList.stream()
              .map(IfcaDatabaseObject::getId));
      if(idIterator.hasNext()){
        sql = sql + String.format(" and SWG_ID not in (%s)", idIterator.nextIds());
      }
    }
    
    //---- The inserted row count will be returned
    int num = 0;
    try (Statement s = db.createStatement();) {
      num = s.executeUpdate(db.prepareSql(sql));
    }
    
    return num;
  }

  /**
   * Merges swg_id_del into swg_id; equal ids do nothing. PPVs only the deleted path has are moved
   * over, its parent links are copied to swg_id, then its remaining links, child links and
   * SIGNALWEG row are deleted. If del has PPVs 4 and 5 and the target has 5, 4 is moved and del's
   * row for 5 goes with the final cleanup.
   */
  public boolean signalwegVereinigen(long swg_id, long swg_id_del) throws SQLException {
    boolean bRet = true;
    if (swg_id != swg_id_del) {
      IfcaDatabase db = getDatabase();

      String sql = "declare" +
              "   TYPE     typPpvIds is TABLE of NUMBER;" +
              "   ppvIds   typPpvIds;" +
              "   swgId    NUMBER := %d;" +
              "   swgIdDel NUMBER := %d;" +
              " begin" +
              "   select PPV_ID BULK COLLECT into ppvIds" +
              "     from INFOCABLE.SWG_PPV~ where swgIdDel=SWG_ID and PPV_ID not in" +
              "       (select PPV_ID from INFOCABLE.SWG_PPV~ where swgId=SWG_ID);" +
              "   if ppvIds.COUNT > 0 then" +
              "     for i in ppvIds.first..ppvIds.last loop " +
              "       delete INFOCABLE.SWG_PPV~ where swgIdDel=SWG_ID and ppvIds(i)=PPV_ID; " +
              "     end loop;" +
              "     forall i in ppvIds.first..ppvIds.last" +
              "       insert into INFOCABLE.SWG_PPV~ (SWG_ID, PPV_ID) values (swgId, ppvIds(i));" +
              "   end if;" +
              "   insert into INFOCABLE.SWG_SWG~ (SWG_ID, SWG_ID_CH)" +
              "     (select SWG_Id, swgId from INFOCABLE.SWG_SWG~ where swgIdDel=SWG_ID_CH);" +
              "   delete INFOCABLE.SWG_SWG~ where swgIdDel=SWG_ID_CH;" +
              "   delete INFOCABLE.SWG_SWG~ where swgIdDel=SWG_ID;" +
              "   delete INFOCABLE.SWG_PPV~ where swgIdDel=SWG_ID;" +
              "   delete INFOCABLE.SIGNALWEG~ where swgIdDel=SWG_ID;" +
              " end;";

      sql = String.format(sql, swg_id, swg_id_del);

      try (Statement s = db.createStatement()) {
        s.execute(db.prepareSql(sql));
      }
    }

    return bRet;
  }

  /**
   * Inserts the path first because that sets the id the SWG_PPV link needs.
   */
  public boolean createNewSwg(long ppv_id, SignalPath swg) throws SQLException {
    boolean bRet = true;


    insertNewSignalpath(swg);
    if(bRet) {
      bRet = insertSwgPpv(swg.getId(), ppv_id);
    }
    
    return bRet;
  }

  /**
   * Fills the map with the instance's port instances keyed by catalog Port; errors are logged and
   * return false with the map partly filled.
   */
  public boolean getPoiPoTable(Instance instance, HashMap<Port, PortInstance> poiPo){
    boolean bRet = true;

    IfcaDatabase db = getDatabase();
    PortInstanceMethods pim = PortInstanceMethods.getInstance(db);

    try {
      for(PortInstance p: pim.getInstancePortInstances(instance)){
        poiPo.put(p.getPort(), p);
      }
    } catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(ConnectionMethods.class.getName()).log(Level.SEVERE, null, ex);
    }

    return bRet;
  }

  /**
   * Matches the ports only in the given order, so a PPV stored as (b, a) is not found when asked
   * for (a, b).
   */
  public boolean checkIfPpvExists(PortInstance portInstance1, PortInstance portInstance2) throws SQLException {
    boolean ppvExist = false;
    String sql="select PPV_ID from INFOCABLE.PPV~ where POI_ID_1=? and POI_ID_2=?";
    PreparedStatement ps = getDatabase().getPreparedStatement("ConnectionMethods#checkIfPpvExists", getDatabase().prepareSql(sql));
    synchronized (ps){
      ps.setLong(1, portInstance1.getId());
      ps.setLong(2, portInstance2.getId());

      try(ResultSet rs = ps.executeQuery()){
        if(rs.next()){
          ppvExist = true;
        }
      }
    }
    return ppvExist;
  }
}
