/*
 * Reads and writes port instance rows, together with their optional wireless data, pin groups, pin
 * texts and radiocell links, and turns them into PortInstance objects that are attached to their
 * parent Instance. Each database holds one registered object of this class, obtained through
 * getInstance. Prepared statements are fetched from the database under a key string and shared, so
 * every use binds parameters and reads results inside a synchronized block on that statement.
 * Loaders check flags on the model objects (isPortInstanceAdded, isPinAssignment,
 * isRadiocellsAdded, getPinCount) so that repeated calls reuse data that is already loaded. A port
 * instance whose catalog port is null is treated as a pin group and gets its pins from PINGRUPPE~
 * through getPins.
 */
package de.daldavik.infocable.database.methods.instance.port;

import de.daldavik.core.database.Database;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.connect.PpvPatchCableMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.wlan.RadiocellDatabaseMethods;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Radiocell;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.AbstractCatalogEntity;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.PinAssignment;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.Sex;
import de.daldavik.infocable.model.records.WpoTyp;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.wlan.WirelessPortInstance;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This will read and write port instances from and to the database.
 */
public class PortInstanceMethods extends IfcaDatabaseMethods {

  private static final Logger LOG = Logger.getLogger(PortInstanceMethods.class.getName());
  
  static {
    // Records logged through LOG also reach the shared LoggingHandler.
    LOG.addHandler(LoggingHandler.getInstance());
  } 

  /**
   * Private so that objects are only made through getInstance, which registers each new one with
   * its database.
   */
  private PortInstanceMethods(Database database) {
    super(database);
  }

  public static PortInstanceMethods getInstance(IfcaDatabase db) {
    // Returns the object already registered on db for this class; only when there is none is a new
    // one created and registered with addDatabaseMethods, so later calls get the same object back.
    return Optional.ofNullable(db.getDatabaseMethods(PortInstanceMethods.class)).orElseGet(() -> {
        PortInstanceMethods methods = new PortInstanceMethods(db);
        db.addDatabaseMethods(methods);
        return methods;
    });
  }
  
  /**
   * Creation of a new port instance in the database.
   * 
   * @param poiName
   * @param logicalAddress
   * @param physicalAddress
   * @param occupied
   * @param port
   * @param visibility
   * @param location
   * @param parentInstance
   * @param maxOccupied
   * @return The created port instance.
   * @throws SQLException 
   */
  public PortInstance createPortInstance(String poiName, 
                                         String logicalAddress,
                                         String physicalAddress, 
                                         PortOccupy occupied,
                                         Port port, 
                                         InstallationVisibility visibility, 
                                         Location location, 
                                         Instance parentInstance,
                                         int maxOccupied) throws SQLException {

    final IfcaDatabase db = getDatabase();
    // The PL/SQL block inserts one row keyed by the next S_POI value and hands that key back
    // through output parameter 10 from S_POI.CURRVAL, so the caller learns the new id without a
    // second query. Parameters 1 to 9 follow the column list after POI_ID.
    final String sql
            = "begin "
            + " insert into INFOCABLE.POI~ (POI_ID, POI_LOGAD, POI_PHYSAD, POI_BELEGT, PO_ID, "
            + "                             POI_EINBAU, POI_LAGE, KTI_ID, POI_NAME, POI_MAXBELEGT) "
            + " select S_POI.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ? from dual; "
            + " ? := S_POI.CURRVAL;"
            + "end;";

    PortInstance portInstance;
    // The callable statement is cached under this key and shared, hence the synchronized block,
    // which covers binding, executing and reading the output parameter.
    CallableStatement cs = db.prepareCall(PortInstanceMethods.class + ".createPortInstance", db.prepareSql(sql));
    synchronized (cs) {
      cs.setObject(1, logicalAddress);
      cs.setObject(2, physicalAddress);
      // Enumerated values are stored as one-character strings built from getSymbol or
      // getDatabaseValue.
      cs.setString(3, String.valueOf(occupied.getSymbol()));
      // A null port leaves PO_ID null, which is how a pin-group port instance is stored.
      cs.setObject(4, Optional.ofNullable(port).map(AbstractCatalogEntity::getId).orElse(null));
      cs.setString(5, String.valueOf(visibility.getDatabaseValue()));
      cs.setString(6, String.valueOf(location.getSymbol()));
      cs.setLong(7, parentInstance.getId());
      cs.setObject(8, poiName);
      cs.setLong(9, maxOccupied);
      cs.registerOutParameter(10, Types.INTEGER);
      cs.execute();
      InstanceFactory factory = InstanceFactory.getFactory(db, InstanceFactory.class);
      // The new id from output parameter 10 becomes the object's id; the last three arguments
      // (wireless type, channel and transmit power) are null, 0 and 0.0, because this insert
      // writes no WPOI~ row.
      portInstance = factory.createPortInstance(cs.getLong(10), poiName, logicalAddress, physicalAddress, occupied, port, location, visibility, parentInstance, maxOccupied, null, 0, 0.0);
      // Adding the new object to its parent keeps the parent's loaded port list current without a
      // reload.
      parentInstance.addPortInstance(portInstance);
    }
    return portInstance;
  }

  /**
   * Get the parent instance of a port instance.
   * 
   * @param poi
   * @return 
   * @throws SQLException 
   */
  public Instance getInstance(PortInstance poi) throws SQLException {
    // The cached parent is used when present; the database is queried only when it is null, and
    // null is returned when no row exists for the id.
    Instance instance = poi.getParentInstance();
    if (instance == null) {
      IfcaDatabase db = getDatabase();
      String sql = "select KTI_ID from INFOCABLE.POI~ where POI_ID=?";
      PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + "#getInstanceByPortInstance", db.prepareSql(sql));
      synchronized (ps) {
        ps.setLong(1, poi.getId());
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            long ktiId = rs.getLong(1);
            InstanceMethods im = InstanceMethods.getInstance(db);
            instance = im.getInstanceById(ktiId);
          }
        }
      }
    }
    return instance;
  }

  /**
   * Add all port instances of the given objects.
   * 
   * @param netObject
   * @throws SQLException 
   */
  public void addPortInstances(Collection<NetObject> netObject) throws SQLException {

    IfcaDatabase database = getDatabase();
    PortMethods portMethods = PortMethods.getInstance(database);
    String ktiIds = "";
    for (NetObject no : netObject) {
      // Every element must be an Instance, otherwise this cast throws ClassCastException.
      Instance instance = (Instance) no;
      // Catalog pins and ports are loaded for every instance before the skip check, so instances
      // whose port instances are already loaded still get their catalog data.
      portMethods.getPins(instance.getCatalogObject());
      portMethods.addPorts(instance.getCatalogObject());
      if (instance.isPortInstanceAdded()) {
        continue;
      }
      // Builds a comma-separated id list of the instances not yet loaded, for example ids 12 and
      // 15 give "12,15".
      if (ktiIds.length() == 0) {
        ktiIds = instance.getId() + "";
      } else {
        ktiIds += "," + instance.getId();
      }
    }
    // When every instance already has its port instances, no query runs at all.
    if (ktiIds.length() > 0) {
      IfcaDatabase db = getDatabase();
      // The (+) outer join keeps port instances without a WPOI~ row, whose wireless columns then
      // read as null; ordering by KTI_ID groups the rows of one instance together.
      String sql
              = "select KTI_ID, p.POI_ID, POI_NAME, POI_LOGAD, POI_PHYSAD, POI_BELEGT, "
              + "      PO_ID, POI_LAGE, POI_EINBAU, POI_MAXBELEGT, w.WPO_TYP, w.WPO_TRANSPOWER, w.WPO_CHANNEL"
              + " from INFOCABLE.WPOI~ w, INFOCABLE.POI~ p"
              + " where KTI_ID in (%s)"
              + " and p.poi_id=w.poi_id(+)"
              + "order by KTI_ID";
      // The numeric ids are put straight into the IN list, since the list length varies and cannot
      // be bound as one parameter.
      sql = String.format(sql, ktiIds);
      sql = db.prepareSql(sql);

      try (Statement s = db.createStatement()) {
        try (ResultSet rs = s.executeQuery(sql)) {
          if (rs.next()) {
            InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
            CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
            NetObject kti = null;
            do {
              // Because rows arrive ordered by KTI_ID, the owning object is searched only when the
              // id changes; rows for 12, 12, 15 cause two searches. get() throws if a returned
              // KTI_ID is not among the inputs.
              if ((kti == null) || (kti.getId() != rs.getLong(1))) {
                long ktiId = rs.getLong(1);
                kti = netObject.stream().filter(i -> i.getId() == ktiId).findFirst().get();
              }

              // Character columns are decoded from their first character; the wireless type,
              // channel and transmit power come from columns 11, 13 and 12 in that order, matching
              // the factory's parameter order.
              PortInstance poi = instanceFactory.createPortInstance(rs.getLong(2), rs.getString(3),
                      rs.getString(4), rs.getString(5), PortOccupy.getOccupied(rs.getString(6).charAt(0)),
                      catalogFactory.getPort(rs.getLong(7)), Location.getLocation(rs.getString(8).charAt(0)),
                      InstallationVisibility.getVisibility(rs.getString(9).charAt(0)), (Instance) kti, rs.getInt(10),
                      WpoTyp.getWpoTyp(rs.getString(11)), rs.getInt(13), rs.getDouble(12));
              // A null port marks a pin group, whose pins are loaded right away.
              if (poi.getPort() == null) {
                getPins(poi);
              }
              ((Instance) kti).addPortInstance(poi);
            } while (rs.next());
          }
        }
      }
    }
  }

  /**
   * Returns the two port instances of a PPV. The two port instances are in
   * the same order as stored in the database.
   * 
   * @param ppv
   * @return Entry with both port instances, or null if the PPV is not found.
   * @throws SQLException
   */
  public Map.Entry<PortInstance, PortInstance> getPpvPortInstances(Ppv ppv) throws SQLException {
  
    // Each of the two ids is resolved through getPortInstance, which may reload every port
    // instance of the owning instance.
    PortInstance poi1, poi2;
    IfcaDatabase db = getDatabase();
    String sql = "select POI_ID_1, POI_ID_2 from INFOCABLE.PPV~ where PPV_ID=?";
    PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + "#getPpvPortInstances", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, ppv.getId());
      try (ResultSet rs = ps.executeQuery()) {
        // A missing PPV row yields null rather than an entry.
        if (!rs.next()) {
          return null;
        }
        poi1 = getPortInstance(rs.getLong(1));
        poi2 = getPortInstance(rs.getLong(2));
        return new AbstractMap.SimpleEntry<>(poi1, poi2);
      }
    }
  }

   /**
   * Returns the port instances of an instance, loading them if not yet added.
   * 
   * @param instance The instance object.
   * @return Collection of all port instances of the instance.
   * @throws SQLException 
   */
  public Collection<PortInstance> getInstancePortInstances(Instance instance) throws SQLException {
    // Uses the already loaded collection when present and queries only otherwise.
    return getPortInstances(instance, false);
  }

  /**
   * Get all port instances of an instance and the port instances of its
   * pin groups.
   * 
   * @param instance
   * @param forceUpdate Do a new port instance selection by force.
   * @return Collection of port instances.
   * @throws SQLException 
   */
  public Collection<PortInstance> getPortInstances(Instance instance,
                                                   boolean forceUpdate) throws SQLException {

    // Without forceUpdate, an instance whose port instances are already loaded is answered from
    // memory with no query.
    if (forceUpdate || !instance.isPortInstanceAdded()) {
      IfcaDatabase db = getDatabase();
      PortMethods portMethods = PortMethods.getInstance(db);
      // Same query as in addPortInstances but for a single instance, so KTI_ID is not selected and
      // all column indices are one lower.
      String sql
          = "select p.POI_ID, POI_NAME, POI_LOGAD, POI_PHYSAD, POI_BELEGT, "
          + "      PO_ID, POI_LAGE, POI_EINBAU, POI_MAXBELEGT, w.WPO_TYP, w.WPO_TRANSPOWER, w.WPO_CHANNEL"
          + " from INFOCABLE.WPOI~ w, INFOCABLE.POI~ p"
          + " where KTI_ID=?"
          + " and p.POI_ID=w.POI_ID(+)";
      PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + "#getPortInstances", db.prepareSql(sql));
      // Catalog pins and ports are loaded first, and the instance's current port instances are
      // cleared so that a forced reload replaces its entries rather than duplicating them.
      portMethods.getPins(instance.getCatalogObject());
      portMethods.addPorts(instance.getCatalogObject());
      instance.removeAllPortInstances();
      synchronized (ps) {
        ps.setLong(1, instance.getId());
        try (ResultSet rs = ps.executeQuery()) {
          InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
          Port port;
          while (rs.next()) {
            // A port lookup that yields null marks the row as a pin group; its pins are loaded
            // after it has been attached, and getPins relies on that parent link.
            port = portMethods.getPort(rs.getLong(6));
            PortInstance portInstance = instanceFactory.createPortInstance(rs.getLong(1), rs.getString(2),
                rs.getString(3), rs.getString(4), PortOccupy.getOccupied(rs.getString(5).charAt(0)),
                port, Location.getLocation(rs.getString(7).charAt(0)),
                InstallationVisibility.getVisibility(rs.getString(8).charAt(0)),
                instance, rs.getInt(9), WpoTyp.getWpoTyp(rs.getString(10)), rs.getInt(12), rs.getDouble(11));
            instance.addPortInstance(portInstance);
            if (port == null) {
              getPins(portInstance);
            }
          }
        }
      }
    }
    return instance.getPortInstances();
  }

  /**
   * Method to get a collection of all port instances of one status.
   * 
   * @param status The status to check.
   * @return Collection of port instances.
   * @throws SQLException 
   */
  public Collection<PortInstance> getPortInstancesByStatus(Status status) throws SQLException {
    Collection<PortInstance> portInstances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
    // Port instances are linked to statuses through POI_US~; results are sorted by name ignoring
    // case (NLSSORT with BINARY_CI), with POI_ID as tie breaker for a stable order.
    String sql
            = "select p.POI_ID, POI_NAME"
            + " from INFOCABLE.POI~ p, INFOCABLE.POI_US~ u"
            + " where US_ID=?"
            + " and u.POI_ID=p.POI_ID"
            + " order by NLSSORT(POI_NAME, 'NLS_SORT=BINARY_CI'), POI_ID";
    PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + ".getPortInstancesByStatus", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, status.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          // The factory cache is checked first; only on a miss does getPortInstance load the
          // owning instance's port instances.
          PortInstance port = instanceFactory.getPortInstance(rs.getLong(1));
          if (Objects.isNull(port)) {
            port = getPortInstance(rs.getLong(1));
          }
          portInstances.add(port);
        }
      }
    }
    return portInstances;
  }

  /**
   * Returns the device ports to which a patch cable port is connected.
   * 
   * @param patchCablePort
   * @return Collection of the device ports, or null if there are none.
   * @throws SQLException 
   */
  public Collection<PortInstance> getDevicePorts(PortInstance patchCablePort) throws SQLException {
    List<PortInstance> devicePorts = null;
    IfcaDatabase db = getDatabase();
    // Given a patch cable port, finds PPV_KTI rows that have it on side 1 or side 2, follows them
    // to the PPV with the same id, and returns the PPV's port on that same side. nvl maps a
    // missing PO_ID to 0, and the same id is bound to both placeholders.
    String sql
            = "select p.POI_ID, p.POI_NAME, p.POI_LOGAD, "
            + "     p.POI_PHYSAD, p.POI_BELEGT, nvl(p.PO_ID, 0), "
            + "     p.POI_LAGE, p.POI_EINBAU, p.POI_MAXBELEGT, "
            + "      p.KTI_ID, "
            + "     w.WPO_TYP, w.WPO_TRANSPOWER, w.WPO_CHANNEL"
            + " from INFOCABLE.WPOI~ w, INFOCABLE.POI~ p, INFOCABLE.PPV~ v, INFOCABLE.PPV_KTI~ pk"
            + " where (?=pk.POI_ID_1 and pk.PPV_ID=v.PPV_ID and v.POI_ID_1=p.POI_ID "
            + "       or ?=pk.POI_ID_2 and pk.PPV_ID=v.PPV_ID and v.POI_ID_2=p.POI_ID)"
            + "and p.POI_ID=w.POI_ID(+)";
    PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + "#getDevicePorts", db.prepareSql(sql));
    synchronized (ps) {
      ps.setObject(1, patchCablePort.getId());
      ps.setObject(2, patchCablePort.getId());
      try (ResultSet rs = ps.executeQuery()) {
        // The list is created only on the first row, so the method returns null, not an empty
        // list, when nothing matches.
        if (rs.next()) {
          PortMethods pm = PortMethods.getInstance(db);
          InstanceMethods im = InstanceMethods.getInstance(db);
          InstanceFactory f = InstanceFactory.getFactory(db, InstanceFactory.class);
          devicePorts = new ArrayList<>(2);
          do {
            // Each row's parent is resolved by KTI_ID; the created port instances are returned but
            // not added to that parent's port list.
            devicePorts.add(f.createPortInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                rs.getString(4), PortOccupy.getOccupied(rs.getString(5).charAt(0)),
                pm.getPort(rs.getLong(6)), Location.getLocation(rs.getString(7).charAt(0)),
                InstallationVisibility.getVisibility(rs.getString(8).charAt(0)),
                im.getInstanceById(rs.getLong(10)), 
                rs.getInt(9),
                WpoTyp.getWpoTyp(rs.getString(11)), rs.getInt(13), rs.getDouble(12)));
          } while (rs.next());
        }
      }
    }
    return devicePorts;
  }

  /**
   * Get port instances of a patch cable.
   * 
   * @param patchCable
   * @param locations
   * @return Collection of port instances.
   * @throws SQLException 
   */
  public Collection<PortInstance> getPatchCablePorts(Instance patchCable, Location... locations) throws SQLException {

    // With null or no locations, all of the cable's port instances are returned; otherwise only
    // those whose location equals one of the given values by ==, for example passing two locations
    // keeps ports at either.
    if (!Objects.isNull(locations) && locations.length != 0) {
      return getInstancePortInstances(patchCable)
              .stream()
              .filter(poi
                      -> Stream.of(locations)
                      .anyMatch(l -> poi.getLocation() == l))
              .collect(Collectors.toList());
    }
    return getInstancePortInstances(patchCable);
  }

  /**
   * To return a port instance.
   * 
   * @param poiId The id of the port instance.
   * @return The port instance.
   * @throws SQLException 
   */
  public PortInstance getPortInstance(long poiId) throws SQLException {
    IfcaDatabase db = getDatabase();
    InstanceFactory f = InstanceFactory.getFactory(db, InstanceFactory.class);
    // The factory cache answers first; the database is used only on a miss.
    PortInstance portInstance = f.getPortInstance(poiId);
    if (portInstance == null) {
      // On a miss, the owning instance is looked up, all of its port instances are reloaded by
      // force, the one with this id is picked, and it is stored in the factory cache. An id with
      // no row yields null.
      String sql = "select KTI_ID from INFOCABLE.POI~ where ?=POI_ID";
      PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + "#getPortInstance", db.prepareSql(sql));
      synchronized (ps) {
        ps.setObject(1, poiId);
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            Instance instance = InstanceMethods.getInstance(db).getInstanceById(rs.getLong(1));
            portInstance = getPortInstances(instance, true)
                    .stream()
                    .filter(poi -> poi.getId() == poiId)
                    .findFirst()
                    .orElse(null);
            f.putPortInstance(portInstance);
          }
        }
      }
    }
    return portInstance;
  }

  /**
   * Collects the ids of occupied port instances across the hierarchy that
   * INFOCABLE.p_get.getHierarchy returns for the given parent and the current planning id from
   * db.getPlanning().
   */
  public Collection<Long> getAllOccupiedPoiIDs(Instance parentInstance) throws SQLException {
    Collection<Long> poiIds = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    String sql
            = "select POI_ID, POI_BELEGT from INFOCABLE.POI~"
            + " where KTI_ID in (select column_value KTI_ID from TABLE(INFOCABLE.p_get.getHierarchy(?, ?)))";
    PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + "#getAllOccupiedPoiIDs", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, parentInstance.getId());
      ps.setLong(2, db.getPlanning().getPlvId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          // Keeps rows whose POI_BELEGT text is contained in "jp", which covers the single codes j
          // and p.
          if ("jp".contains(rs.getString(2))) { // occupied portInstance
            poiIds.add(rs.getLong(1));
          }
        }
      }
    }
    return poiIds;
  }

  /**
   * Only a pin group (no port) that has no pins yet is queried; its PN_ID rows are matched against
   * the pins of the parent's catalog object, and ids with no matching catalog pin are ignored. The
   * parent instance must be set. The current pins are returned in every case.
   */
  public Iterable<Pin> getPins(PortInstance portInstance) throws SQLException {
    if (portInstance.getPort() == null && portInstance.getPinCount() == 0) {
      IfcaDatabase db = getDatabase();
      String sql = "select PN_ID from INFOCABLE.PINGRUPPE~ g where POI_ID=?";
      PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + "#getPinInstances", db.prepareSql(sql));
      synchronized (ps) {
        ps.setObject(1, portInstance.getId());
        try (ResultSet rs = ps.executeQuery()) {
          PortMethods portMethods = PortMethods.getInstance(db);
          Collection<Pin> pins = portMethods.getPins(portInstance.getParentInstance().getCatalogObject());
          while (rs.next()) {
            long pnId = rs.getLong(1);
            pins.stream().filter(pin -> pin.getId() == pnId).findFirst().ifPresent(portInstance::addPin);
          }
        }
      }
    }
    return portInstance.getPins();
  }

  /**
   * A pin group gets one assignment per pin unless assignments exist already; a port-backed
   * instance gets numbered virtual pins only when virtualPins is true. Otherwise the existing
   * assignments are returned unchanged.
   */
  public Iterable<PinAssignment> getPinAssignments(PortInstance portInstance, boolean virtualPins) throws SQLException {
    if (portInstance.getPort() == null) {
      if (!portInstance.isPinAssignment()) {
        for (Pin pin : portInstance.getPins()) {
          addPinAssigment(portInstance, pin);
        }
      }
    } else if (virtualPins) {
      addPinAssignments(portInstance);
    }
    return portInstance.getPinAssignments();
  }

  private void addPinAssignments(PortInstance portInstance) throws SQLException {
    IfcaDatabase db = getDatabase();
    if (!portInstance.isPinAssignment()) {
      // For a parent that passes the "KKABEL" structure test, the pin count comes from this port's
      // own port type with the same name as the connected port type and the partner sex; for
      // example, if the connected type has sex s, the type whose sex partner is s is used. Any
      // other port uses its first port type without a filter.
      if (StructureConstants.testInstance(portInstance.getParentInstance(), "KKABEL")) {
        PpvPatchCableMethods ppvPatchCableMethods = PpvPatchCableMethods.getInstance(db);
        PortType portType = ppvPatchCableMethods.getConnectedPortType(portInstance);
        addPpvPinAssigment(portInstance, portType,
            pt -> Objects.equals(pt.getName(), portType.getName())
                && Objects.equals(Sex.getSexPartner(pt.getSex()), portType.getSex()));
      } else {
        PortType portType = portInstance.getPort().getPortTypes().stream().findFirst().orElse(null);
        addPpvPinAssigment(portInstance, portType, pt -> true);
      }
    }
  }

  private void addPpvPinAssigment(PortInstance portInstance, PortType portType,
      Predicate<PortType> predicatePortType) throws SQLException {
    // A null port type adds no assignments, so the predicate, which reads portType, is never
    // evaluated in that case.
    if (Objects.nonNull(portType)) {
      long ptPins = getPtPins(portInstance, predicatePortType);
      // One virtual pin per counted pin, numbered from 1; a count of 4 gives pins 1, 2, 3 and 4.
      for (long l = 0; l < ptPins; l++) {
        addPpvPinAssigment(portInstance, l + 1);
      }
    }
  }

  /**
   * Returns the pin count of the first port type that passes the predicate, or 0 when none does;
   * runtime exceptions are logged and also give 0.
   */
  private long getPtPins(PortInstance portInstance, Predicate<PortType> predicatePortType) {
    try {
      return portInstance.getPort().getPortTypes().stream().filter(predicatePortType)
          .mapToLong(pt -> pt.getPins()).findFirst().orElse(0);
    } catch (RuntimeException ex) {
      LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      return 0;
    }
  }

  private void addPpvPinAssigment(PortInstance portInstance, Long pinNr) throws SQLException {
    // The virtual pin's id and name are both the pin number, so 3 becomes id 3 and name "3".
    Pin pin = new Pin(pinNr, Long.toString(pinNr), null, true);
    addPinAssigment(portInstance, pin);
  }

  /**
   * The pin text is looked up by port instance id and pin id, and is left unset when no row
   * exists.
   */
  private void addPinAssigment(PortInstance portInstance, Pin pin) throws SQLException {
    PinAssignment pinAssigment = new PinAssignment(portInstance, pin);
    String pinText = getPinText(portInstance, pin.getId());
    if (Objects.nonNull(pinText)) {
      pinAssigment.setPin_text(pinText);
    }
    portInstance.addPinAssignment(pinAssigment);
  }

  /**
   * PIN_NR is compared with the pin's id, which is the catalog pin id for pin groups and the
   * sequence number for virtual pins; returns null when no row is found.
   */
  private String getPinText(PortInstance portInstance, Long pinNr) throws SQLException {
    String pinText = null;
    IfcaDatabase db = getDatabase();
    String sql = "select PIN_TEXT from INFOCABLE.PINBELEGUNG~ where ?=POI_ID and ?=PIN_NR";
    PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + ".getPinText", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, portInstance.getId());
      ps.setLong(2, pinNr);
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          pinText = rs.getString(1);
        }
      }
    }
    return pinText;
  }

  /**
   * Radiocell links are read only when not yet added; RC_ID values are matched against all
   * radiocells from RadiocellDatabaseMethods, and ids with no match are skipped.
   */
  public List<Radiocell> getWirelessPortInstanceRadiocells(WirelessPortInstance wirelessPortInstance) throws SQLException {
    if (!wirelessPortInstance.isRadiocellsAdded()) {
      IfcaDatabase db = getDatabase();
      String sql = "select RC_ID from INFOCABLE.RC_WPOI~ where ?=POI_ID";
      PreparedStatement ps
              = db.getPreparedStatement(PortInstanceMethods.class + ".getRadiocells",
                      db.prepareSql(sql));
      synchronized (ps) {
        ps.setLong(1, wirelessPortInstance.getId());
        try (ResultSet rs = ps.executeQuery()) {
          RadiocellDatabaseMethods radiocellMethods = RadiocellDatabaseMethods.getInstance(db);
          Collection<Radiocell> radiocells = radiocellMethods.getRadiocells();
          while (rs.next()) {
            long rcId = rs.getLong(1);
            radiocells.stream()
                    .filter(radiocell -> radiocell.getId() == rcId)
                    .findFirst()
                    .ifPresent(wirelessPortInstance::addRadiocell);
          }
        }
      }
    }
    return wirelessPortInstance.getRadiocells();
  }

  /**
   * Method to get the actual port occupy of the port.
   * 
   * @param poiId The ID of the port instance.
   * @return The occupy status.
   * @throws SQLException 
   */
  public PortOccupy getPortOccupy(long poiId) throws SQLException {

    final IfcaDatabase ifcadb = getDatabase();
    // FREE_FREE is returned when no row exists for the id; otherwise the stored value is read
    // fresh from the database, not from a cached object.
    PortOccupy occupy = PortOccupy.FREE_FREE;
    
    String sql = "select POI_BELEGT from INFOCABLE.POI~ where ?=POI_ID";
    final PreparedStatement ps = ifcadb.getPreparedStatement(
            PortInstanceMethods.class + "#getPortOccupy", ifcadb.prepareSql(sql));

    synchronized(ps) {
      ps.setObject(1, poiId);
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          occupy = PortOccupy.getOccupied(rs.getString(1).charAt(0));
        }
      }
    }
    return occupy;
  }

  public Collection<PortType> getPortTypes(PortInstance portInstance) throws SQLException {
    Collection<PortType> portTypes;
    // For a pin group, collects the port types of its pins where one of the pin's pin types has a
    // pin count equal to this group's pin count; a port type is added once even if several pins
    // offer it. For example, a two-pin group keeps a port type only when getPinCount gives 2 for
    // one of the pin's pin types. Other ports return their port's types directly.
    if (portInstance.isPinGroup()) {
      PortMethods portMethods = PortMethods.getInstance(getDatabase());
      portTypes = new ArrayList<>(2);
      for (Pin pin : portInstance.getPins()) {
        portMethods.getPortTypes(pin).stream()
            .filter(predicatePortType(pin, portInstance.getPinCount()))
            .filter(pt -> !portTypes.contains(pt)).forEach(pt -> portTypes.add(pt));
      }
    } else {
      portTypes = portInstance.getPort().getPortTypes();
    }
    return portTypes;
  }

  private Predicate<PortType> predicatePortType(Pin pin, int pinCount) {
    return portType
            -> pin.getPinTypes().stream().anyMatch(predicatePinType(portType, pinCount));
  }

  /**
   * Predicate cannot throw checked exceptions, so database and runtime errors are logged here and
   * count as no match.
   */
  private Predicate<PinType> predicatePinType(PortType portType, int pinCount) {
    return pinType -> {
      try {
        return PortMethods.getInstance(getDatabase()).getPinCount(portType, pinType) == pinCount;
      } catch (SQLException | RuntimeException ex) {
        LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        return false;
      }
    };
  }

  /**
   * Counts the PPV rows that have this port on either side; with no such row the grouped query
   * returns nothing and 0 is returned.
   */
  public Integer getCurrentAssignment(PortInstance poi) throws SQLException {

    final IfcaDatabase ifcadb = getDatabase();
    Integer currentAssignment = 0;
    
    String sql = "select POI_ID, count(PPV_ID) ANZAHL from INFOCABLE.PPV~, INFOCABLE.POI~"
                  + " where POI_ID=? and POI_ID=any(POI_ID_1, POI_ID_2) group by POI_ID";
    final PreparedStatement ps = ifcadb.getPreparedStatement(
            PortInstanceMethods.class + "#getCurrentAssignment", ifcadb.prepareSql(sql));

    synchronized(ps) {
      ps.setLong(1, poi.getId());
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          currentAssignment = rs.getInt(2);
        }
      }
    }
    return currentAssignment;
  }

  
  
  /**
   * Returns true only when a WPOI~ row exists for this port id under its parent's KTI_ID; database
   * errors and runtime errors, such as a missing parent, are logged and give false.
   */
  public boolean isWirelessPort(PortInstance poi) {

    final IfcaDatabase ifcadb = getDatabase();
    boolean isWirelessPort = false;
    
    try {
                
      String sql = "select wp.POI_ID from INFOCABLE.WPOI~ wp where exists "
                    + "(select 1 from INFOCABLE.POI~ p where p.KTI_ID=? and p.POI_ID =? and p.POI_ID=wp.POI_ID)";
      final PreparedStatement ps = ifcadb.getPreparedStatement(
              PortInstanceMethods.class + "#isWirelessPort", ifcadb.prepareSql(sql));

      synchronized(ps) {
        ps.setLong(1, poi.getParentInstance().getId());
        ps.setLong(2, poi.getId());
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            isWirelessPort = true;
          }
        }
      }
    } catch (SQLException | RuntimeException ex) {
      LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
    return isWirelessPort;
  }

  /**
   * Writes only name, logical address, maximum occupancy and physical address; occupancy, port,
   * location and visibility are left unchanged. Returns false after logging an SQLException, and
   * true otherwise even if no row matched.
   */
  public boolean updatePortInstance(PortInstance poi) {

    boolean b = true;

    try {            
      IfcaDatabase db = getDatabase();
      String sql = "update INFOCABLE.POI~ set POI_NAME=?, POI_LOGAD=?, POI_MAXBELEGT=?, "
                      + "POI_PHYSAD=? where POI_ID=?";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + ".updateInstance", sql);

      synchronized (ps) {
        ps.setString(1, poi.getName());
        ps.setString(2, poi.getLogicalAddress());
        ps.setLong(3, poi.getMaxOccupied());
        ps.setString(4, poi.getPhysicalAddress());	        
        ps.setLong(5, poi.getId());

        ps.executeUpdate();
      }
    } catch (SQLException e) {      
        b = false;
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
    }
   return b;
  }
  
  /**
   * Delivers a list of prefabricated cables where the given port is connected to.
   * 
   * @param portInstances Port instances. The port instances have to be connected
   * through a PPV_KTI object.
   * 
   * @return List of prefabricated patch cables.
   * @throws SQLException 
   */
  public Collection<Instance> getPatchCables(PortInstance... portInstances) throws SQLException {
    Collection<Instance> preFabCables = null;
    // Keeps the ports whose occupancy is CONN_CONN or CONN_FREE and joins them through
    // List.toString with the brackets removed, so the text each PortInstance's toString yields
    // becomes an entry of the IN list; an empty result skips the query.
    String szPoiIds = Arrays.stream(portInstances)
            .filter(poi -> {
              PortOccupy occupy = poi.getPortOccupy();
              return occupy == PortOccupy.CONN_CONN || occupy == PortOccupy.CONN_FREE;
            })
            .collect(Collectors.toList())
            .toString()
            .replaceAll("\\[|\\]", "");
    if (szPoiIds.length() > 0) {
      IfcaDatabase db = getDatabase();
      
      // Selects the distinct KTI_IDs of PPV_KTI rows whose PPV has type 'k' and one of the given
      // ports on either side.
      String sql = "select distinct KTI_ID from INFOCABLE.PPV_KTI~ pk, INFOCABLE.PPV~ v, INFOCABLE.POI~"
                      + " where POI_ID in (%s)"
                      + " and POI_ID in (POI_ID_1, POI_ID_2)"
                      + " and PPV_TYP='k'"
                      + " and v.PPV_ID=pk.PPV_ID";
      sql = String.format(sql, szPoiIds);
      sql = db.prepareSql(sql);

      try (Statement s = db.createStatement()) {
        try (ResultSet rs = s.executeQuery(sql)) {
          if (rs.next()) {
            InstanceMethods methods = InstanceMethods.getInstance(db);
            preFabCables = new ArrayList<>(2);
            do {
                preFabCables.add(methods.getInstanceById(rs.getLong(1)));
            } while (rs.next());
          }
        }
      }
    }
    // An empty list is returned instead of null when nothing is found or no port qualifies.
    return Optional.ofNullable(preFabCables).orElse(Collections.emptyList());
  }    
  
  /**
   * Writes type (via toString), transmit power and channel number of the WPOI~ row; executeUpdate
   * returns a count of zero or more, so the result is false only when an SQLException is caught
   * and logged.
   */
  public boolean updateWirelessPortInstance(WirelessPortInstance poi) {

    boolean b = true;

    try {
      IfcaDatabase db = getDatabase();
      String sql = "update INFOCABLE.WPOI~ set WPO_TYP=?, WPO_TRANSPOWER=?, "
              + "WPO_CHANNEL=? where POI_ID=?";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + ".updateWirelessPortInstance", db.prepareSql(sql));

      synchronized (ps) {
        ps.setString(1, poi.getWpoTyp().toString());
        ps.setObject(2, Double.valueOf(poi.getWpoTranspower()));
        ps.setLong(3, poi.getWpoChannel().getWpoChannelNumber());

        ps.setLong(4, poi.getId()); 

        b = ps.executeUpdate() >= 0;
      }
    } catch (SQLException e) {      
        b = false;
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
    }
   return b;
  }
  
  /**
   * Replaces the radiocell links in two steps, first deleting all links of the port and then
   * inserting one row per assigned radiocell; the result reflects the last statement run, and any
   * SQL or runtime error is logged and gives false.
   */
  public boolean updateRadiocells(WirelessPortInstance poi) {
    
    boolean b;
    
   try {
      IfcaDatabase db = getDatabase();
      
      // Firstly remove all radiocells linked to the poi:
      String sql = "delete INFOCABLE.RC_WPOI~ where POI_ID=?";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(PortInstanceMethods.class + ".updateRadiocells.delete", db.prepareSql(sql));

      synchronized (ps) {
        ps.setLong(1, poi.getId()); 
        b = ps.executeUpdate() >= 0;
      }
      
      // and now insert the assigned radiocells:
      if (b) {
        sql = "insert into INFOCABLE.RC_WPOI~ (RC_ID, POI_ID) values (?,?)";
        sql = db.prepareSql(sql);
        ps = db.getPreparedStatement(PortInstanceMethods.class + ".updateRadiocells.insert", db.prepareSql(sql));

        synchronized (ps) {
          for (Radiocell radiocell : poi.getRadiocells()) {
            ps.setLong(1, radiocell.getId());
            ps.setLong(2, poi.getId());
            b = ps.executeUpdate() >= 0;
          }
        }
          
      }
      
    } catch (SQLException | RuntimeException ex) {      
      b = false;
      LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
    return b; 
    
  }
  
}
