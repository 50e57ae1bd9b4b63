/*
 * Loads instance rows from the KTI~ table family, turns them into Instance objects through
 * InstanceFactory, and writes edits back: name and companies, contacts, assigned attribute values,
 * accounting fields, usages, opening sizes and camera data. Several readers first ask the factory
 * for an already-known instance and build one from the row only when it answers null. The zone,
 * floor, area, structure, run and rack readers build every row directly. Each row mapping turns a
 * NULL date column into 0 epoch milliseconds and skips the company lookup when HE_ID or LI_ID is
 * 1. Most queries use prepared statements that IfcaDatabase keeps under string keys, and most of
 * them lock the statement while using it because every caller of the same key shares it.
 * Hierarchies such as parents, children and structure subtrees are walked in the database with
 * Oracle CONNECT BY, not in Java.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.FreeAttributeMethods;
import de.daldavik.infocable.database.methods.instance.slot.SlotInstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.geom.app.db.net.SelectNetInstanceMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.FreeAttributeValueFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.factory.PathWayFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.security.Control;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.records.Zustand;
import de.daldavik.infocable.model.status.Status;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Gets instances, saves changes in the attribute presets (in the top
 * part of the attribute table), in the contact, the manufacturer, the
 * supplier or the description. also deletes or inserts usages
 * 
 */
public class InstanceMethods extends IfcaDatabaseMethods {

  /**
   * Returns the one InstanceMethods registered on this database. On the first call it creates one
   * and registers it, so later calls and the other method classes' lookups get the same object.
   */
  public static InstanceMethods getInstance(IfcaDatabase database) {
    InstanceMethods instanceMethods = database.getDatabaseMethods(InstanceMethods.class);
    if (Objects.isNull(instanceMethods)) {
      instanceMethods = new InstanceMethods(database);
      database.addDatabaseMethods(instanceMethods);
    }
    return instanceMethods;
  }

  /**
   * Plain construction does not register the object with the database; getInstance does that.
   */
  public InstanceMethods(Database database) {
    super(database);
  }
	
  /**
   * Collects every ancestor of the child through the three link kinds joined in the inner union:
   * instance-in-instance rows, slot contents (which also carry the slot id), and KTI_MA_SL rows.
   * CONNECT BY starts at the child and climbs through KTI_ID. The result is root first, and a slot
   * comes directly before the instance it belongs to. For example, child C sits in slot S of R,
   * and R sits in K. The rows (R,S) and (K,0) give the list [S,R,K], and reversing it gives
   * [K,R,S].
   */
  public List<NetObject> getParents(Instance childInstance) throws SQLException {
    List<NetObject> parents = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    // The branches without a slot supply a constant 0 as SLI_ID. The Java loop relies on that 0 to
    // tell slot rows from plain parent rows.
    String sql = "select KTI_ID, SLI_ID"
               + " from (select KTI_ID, KTI_ID_CH, 0 SLI_ID"
                      + " from INFOCABLE.KTI_KTI~"
                     + " union all"
                     + " select KTI_ID, KTI_ID_SLOBJ KTI_ID_CH, s.SLI_ID"
                      + " from INFOCABLE.SLI~ s, INFOCABLE.SLI_KTI~ si"
                     + " where si.SLI_ID=s.SLI_ID"
                     + " union all"
                     + " select KTI_ID_MA KTI_ID,  KTI_ID_SL KTI_ID_CH, 0 SLI_ID"
                      + " from INFOCABLE.KTI_MA_SL~)"
                + "start with KTI_ID_CH=? "
                + "connect by prior KTI_ID=KTI_ID_CH";
    // The statement is fetched by key and reused. The synchronized block keeps another thread from
    // changing its parameters or re-executing it while this result set is still being read.
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getParents", db.prepareSql(sql));
    synchronized (ps) {
      ps.setObject(1, childInstance.getId());
      try (ResultSet rs = ps.executeQuery()) {
	// The SlotInstanceMethods lookup runs only when at least one row exists, so a child with no
	// parent costs a single query.
	if (rs.next()) {
	  SlotInstanceMethods methods = SlotInstanceMethods.getInstance(db);
          do {
            // A non-zero slot id is added before its owning instance. After the reversal the owner
            // therefore comes first and is followed by its slot.
            if (rs.getLong(2) != 0l) {
	      parents.add(methods.getSlotInstance(rs.getLong(2)));
            }
            parents.add(getInstanceById(rs.getLong(1)));
          } while (rs.next());
          // Rows arrive from the nearest parent upwards, and reversing turns the list into
          // root-to-nearest order.
          Collections.reverse(parents);
        }
      }
    }
    return parents;
  }
  
  /**
   * Builds the chain of parent instances for the current planning by recursion, asking the
   * database function p_get.getParentInstance for one direct parent at a time. For example, A in B
   * in C: the call for A finds B and the call for B finds C. The call for C gets C's own id back
   * and stops with an empty list. The list then grows to [C] and then [C,B], so the result runs
   * from the root down to the direct parent and leaves out the instance itself.
   */
  public List<Instance> getParentInstances(Instance instance) throws SQLException {
    IfcaDatabase db = getDatabase();
    List<Instance> parentInstances = null;
    Instance parentInstance = null; 
    // The function is called through DUAL with the instance id and the plan id of the database's
    // current planning, so the answer depends on which planning is active.
    String sql = "select p_get.getParentInstance(?, ?) from DUAL";
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getParentInstances", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, instance.getId());
      ps.setLong(2, db.getPlanning().getPlvId());
      try (ResultSet rs = ps.executeQuery()) {
	// The function answers with the instance's own id when there is no further parent, and that
	// answer ends the recursion.
	if (rs.next() && rs.getLong(1) != instance.getId()) {
	  parentInstance = getInstanceById(rs.getLong(1));
        }
      }
    }
    // The recursion runs only after the synchronized block and the result set are closed. The
    // deeper call uses the same shared statement and executes it again.
    if (Objects.nonNull(parentInstance)) {
      parentInstances = getParentInstances(parentInstance);
      parentInstances.add(parentInstance);
    }
    // When there is no parent, a new modifiable list is returned so that the callers further up
    // the recursion can append their parent to it.
    return Optional.ofNullable(parentInstances).orElse(new ArrayList<>(2));
  }

  /**
   * Loads the extended attributes at most once per Instance object and keeps them on the instance.
   * getExtendedAttributesById returns an empty object instead of null when no row exists, so a
   * missing row is stored too and is not queried again.
   */
  public InstanceExtendedAttributes getExtendedAttributes(Instance instance) throws SQLException {
    // Only a null field triggers the database read. Attributes already set on the instance, for
    // example by the row mappers below, are returned unchanged.
    if (Objects.isNull(instance.getExtendedAttributes())) {
      instance.setExtendedAttributes(getExtendedAttributesById(instance.getId()));
    }
    return instance.getExtendedAttributes();
  }

  /**
   * Reads the accounting and maintenance columns of one KTI~ row by column name. The statement key
   * is built from the Class object's toString, which differs in form from the simple-name keys
   * used elsewhere.
   */
  public InstanceExtendedAttributes getExtendedAttributesById(long ktiId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "select * from INFOCABLE.KTI~"
               + " where KTI_ID=?";
    PreparedStatement ps = db.getPreparedStatement(InstanceMethods.class + "#getExtendedAttributes", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, ktiId);
      try (ResultSet rs = ps.executeQuery()) {
        // Only the first row is used. The three dates go through getTime, so a NULL date becomes
        // 0.
        if (rs.next()) {
          return new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                                rs.getString("KTI_INVENTAR"),
                                                rs.getString("KTI_SERNO"),
                                                rs.getString("KTI_KST"),
                                                getTime(rs, "KTI_KDATUM"),
                                                rs.getString("KTI_GARANT"),
                                                getTime(rs, "KTI_INSTALLDATUM"),
                                                rs.getString("KTI_WARTZYKL"),
                                                getTime(rs, "KTI_LETZTE_WART"));
        }
      }
    }
    // An unknown id yields a default-constructed object, not null.
    return new InstanceExtendedAttributes();
  }

  /**
   * Converts a nullable timestamp column to epoch milliseconds, with 0 for SQL NULL. wasNull is
   * checked right after getTimestamp because it reports on the last column read. For example, a
   * NULL KTI_KDATUM gives 0.
   */
  private static long getTime(ResultSet rs, String columnName) throws SQLException {
    Timestamp timestamp = rs.getTimestamp(columnName);
    // getTimestamp returns null for SQL NULL, so without this check timestamp.getTime() would
    // throw.
    if (rs.wasNull()) {
      return 0l;
    }
    return timestamp.getTime();
  }
  
  /**
   * Resolves many ids with few queries. IdIterator hands out groups of ids as a text list, and
   * each group becomes one IN query. The result follows the database's row order within each group
   * rather than the order of ktiIds, and ids without a row are missing from it. Instances built
   * here get no DoWi extra data, unlike those built by getInstanceById.
   */
  public Collection<Instance> getAllInstancesById(Collection<Long> ktiIds) throws SQLException {
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    // The IN list is built from the id stream by IdIterator. The number of ids per query is
    // decided there, not in this method.
    IdIterator<Long> idIterator = new IdIterator<>(ktiIds.stream());
    String format = "select KTI_ID, KTI_NAME, KTI_BESCHR, KT_ID, HE_ID, LI_ID,"
                  + " KTI_ALIAS, KTI_INVENTAR, KTI_SERNO, KTI_KST, KTI_KDATUM, KTI_GARANT,"
                  + " KTI_INSTALLDATUM, KTI_WARTZYKL, KTI_LETZTE_WART"
                  + " from INFOCABLE.KTI~"
                  + " where KTI_ID in (%s)";
    // Each group gets its own Statement and result set, and try-with-resources closes both before
    // the next group runs.
    while (idIterator.hasNext()) {
      // A plain Statement is used because the IN list differs in length per group and is placed
      // into the text with String.format.
      String sql = String.format(format, idIterator.nextIds());
      try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
        OrganisationMethods organisationMethods = OrganisationMethods.getInstance(db);

        while (rs.next()) {  
          // An instance the factory already knows is added as it is. The remaining columns of the
          // row are then ignored.
          Instance instance = instanceFactory.getInstance(rs.getLong(1));
          if (Objects.isNull(instance)) {
            long heId = rs.getLong("HE_ID");
            long liId = rs.getLong("LI_ID");
            // Column 4 is KT_ID, the catalog object id, and it decides which kind of Instance the
            // factory creates.
            CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(4));
        
            long dateOfPurchase = 0L;
            long installationDate = 0L;
            long lastMaintenance = 0L;
        
            // Each nullable date is read and checked with wasNull. NULL stays 0, which matches
            // what getTime produces in getExtendedAttributesById.
            Timestamp ts = rs.getTimestamp("KTI_KDATUM");
            if (! rs.wasNull()) {
              dateOfPurchase = ts.getTime();
            }
            ts = rs.getTimestamp("KTI_INSTALLDATUM");
            if (! rs.wasNull()) {
              installationDate = ts.getTime();
            }
            ts = rs.getTimestamp("KTI_LETZTE_WART");
            if (! rs.wasNull()) {
              lastMaintenance = ts.getTime();
            }
            InstanceExtendedAttributes extended
              = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                               rs.getString("KTI_INVENTAR"),
                                               rs.getString("KTI_SERNO"),
                                               rs.getString("KTI_KST"),
                                               dateOfPurchase,
                                               rs.getString("KTI_GARANT"),
                                               installationDate,
                                               rs.getString("KTI_WARTZYKL"),
                                               lastMaintenance);
            instance = instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                      extended,
                                                      catalogObject);
            // An id of 1 skips the company lookup, and the same goes for the supplier below. The
            // instance keeps whatever the factory gave it.
            if (heId != 1l) {
              instance.setManufacturer(organisationMethods.getCompany(heId));
            }
            if (liId != 1l) {
              instance.setSupplier(organisationMethods.getCompany(liId));
            }
            // A newly built Warehouse is passed to TknMethods.addTknInstance. A known instance
            // returned by the factory skips this call.
            if (instance instanceof Warehouse) {
              TknMethods.getInstance(db).addTknInstance(instance);
            }
          }
          // Known and new instances go into the same result collection.
          instances.add(instance);
        }
      }
    }
    return instances;
  }

  /**
   * Returns the instance for one KTI id. The factory's known instance is preferred, and the
   * database is read only when the factory answers null. When no row exists either, the result is
   * null. This is the only single-row reader that passes the DoWi extra data to the factory.
   */
  public Instance getInstanceById(long ktiId) throws SQLException {
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
    Instance instance = instanceFactory.getInstance(ktiId);

    // All of the lookup, mapping and company work below runs only when the factory has no instance
    // for this id.
    if (Objects.isNull(instance)) {
      String sql = "select KTI_ID, KTI_NAME, KTI_BESCHR, KT_ID, HE_ID, LI_ID,"
                 + " KTI_ALIAS, KTI_INVENTAR, KTI_SERNO, KTI_KST, KTI_KDATUM, KTI_GARANT,"
                 + " KTI_INSTALLDATUM, KTI_WARTZYKL, KTI_LETZTE_WART"
                 + " from INFOCABLE.KTI~"
                 + " where KTI_ID=?";
      sql = db.prepareSql(sql);
      // The key uses the fully qualified class name, so it does not clash with the simple-name
      // keys of the other methods.
      PreparedStatement ps = db.getPreparedStatement(getClass().getName() + "#getInstanceById", sql);
      synchronized (ps) {
	ps.setLong(1, ktiId);
	try (ResultSet rs = ps.executeQuery()) {
          CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
          OrganisationMethods organisationMethods = OrganisationMethods.getInstance(db);
	  // Only the first row is read. KTI_ID is the lookup key, so at most one row is expected.
	  if (rs.next()) {
            long heId = rs.getLong("HE_ID");
            long liId = rs.getLong("LI_ID");
            CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(4));
        
            long dateOfPurchase = 0L;
            long installationDate = 0L;
            long lastMaintenance = 0L;
        
            Timestamp ts = rs.getTimestamp("KTI_KDATUM");
            if (! rs.wasNull()) {
              dateOfPurchase = ts.getTime();
            }
            ts = rs.getTimestamp("KTI_INSTALLDATUM");
            if (! rs.wasNull()) {
              installationDate = ts.getTime();
            }
            ts = rs.getTimestamp("KTI_LETZTE_WART");
            if (! rs.wasNull()) {
              lastMaintenance = ts.getTime();
            }
            InstanceExtendedAttributes extended
              = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                               rs.getString("KTI_INVENTAR"),
                                               rs.getString("KTI_SERNO"),
                                               rs.getString("KTI_KST"),
                                               dateOfPurchase,
                                               rs.getString("KTI_GARANT"),
                                               installationDate,
                                               rs.getString("KTI_WARTZYKL"),
                                               lastMaintenance);
            // getDoWiAdditional runs its own query while this result set is open. It uses a
            // different statement key, so it does not touch the statement locked here.
            instance = instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                      extended,
                                                      catalogObject, getDoWiAdditional(rs.getLong(1), catalogObject));
            if (heId != 1l) {
              instance.setManufacturer(organisationMethods.getCompany(heId));
            }
            if (liId != 1l) {
              instance.setSupplier(organisationMethods.getCompany(liId));
            }
            if (instance instanceof Warehouse) {
              TknMethods.getInstance(db).addTknInstance(instance);
            }
          }
	}
      }
    }
    // Null when the id is neither known to the factory nor found in KTI~.
    return instance;
  }

  /**
   * Reads all instances in the given planning.
   *
   * @param planning
   * @return
   */
  public Collection<Instance> getInstances(Planning planning) throws SQLException {
    // Selects only the ids and resolves each through getInstanceById, so known instances are
    // reused. A row missing from the factory costs one more query, plus the DoWi query for some
    // catalog objects.
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase ifcadb = getDatabase();
    String sql = "select KTI_ID from KTI~ where PLV_ID=?";
    PreparedStatement ps = ifcadb.getPreparedStatement(getClass().getSimpleName() + ".getInstancesByPlanning", ifcadb.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, planning.getPlvId());
      try (ResultSet rs = ps.executeQuery()) {
	while (rs.next()) {
          // getInstanceById uses its own statement, so reading this result set and resolving ids
          // can go on side by side.
          instances.add(getInstanceById(rs.getLong(1)));
        }
      }
    }
    return instances;
  }

  /**
   * Reads all instances in the given project. Actually like getInstances(Planning), but the planning here is identified thru the project.
   *
   * @param project
   * @return
   */
  public Collection<Instance> getInstances(Project project) throws SQLException {
    // Same id-then-resolve pattern as the planning variant, but it covers every planning variant
    // in PVARIANT that belongs to the project id.
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase ifcadb = getDatabase();
    // The subquery can return several PLV_IDs, so instances of all plannings of the project end up
    // in one collection.
    String sql = "select KTI_ID from KTI~ where PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?)";
    PreparedStatement ps = ifcadb.getPreparedStatement(getClass().getSimpleName() + ".getInstancesByProject", ifcadb.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, project.getId());
      try (ResultSet rs = ps.executeQuery()) {
	while (rs.next()) {
          instances.add(getInstanceById(rs.getLong(1)));
        }
      }
    }
    return instances;
  }

  /**
   * Reads all instances in a given status.
   *
   * @param status
   * @return
   */
  public Collection<Instance> getInstances(Status status) throws SQLException {
    // Lists the instances linked to the status through KTI_US~, sorted case-insensitively by name
    // and then by id.
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
    // NLSSORT with BINARY_CI makes names that differ only in case sort next to each other. The
    // KTI_ID sort key then fixes the order among equal names.
    String sql = "select i.KTI_ID, KTI_NAME from INFOCABLE.KTI~ i, INFOCABLE.KTI_US~ u"
               + " where US_ID=?"
               + " and u.KTI_ID=i.KTI_ID"
               + " order by NLSSORT(KTI_NAME, 'NLS_SORT=BINARY_CI'), KTI_ID";
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getInstancesByStatus", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, status.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          Instance instance = instanceFactory.getInstance(rs.getLong(1));
          // Only when the factory has no instance does getInstanceById read the full row. KTI_NAME
          // is selected for sorting and is not read in Java.
          if (Objects.isNull(instance)) {
            instance = getInstanceById(rs.getLong(1));
          }
          instances.add(instance);
        }
      }
    }
    return instances;
  }

  /**
   * Reads all instances of a given catalog object.
   *
   * @param catalogObject
   * @return
   */
  public Collection<Instance> getInstances(CatalogObject catalogObject) throws SQLException {
    // Lists every instance whose KT_ID is the catalog object's id, sorted the same way as the
    // status variant.
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
    // The instance rows are filtered by KT_ID directly, so no join is needed.
    String sql = "select KTI_ID, KTI_NAME from INFOCABLE.KTI~"
               + " where KT_ID=?"
               + " order by NLSSORT(KTI_NAME, 'NLS_SORT=BINARY_CI'), KTI_ID";
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getInstancesByCatalogObject", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, catalogObject.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          Instance instance = instanceFactory.getInstance(rs.getLong(1));
          if (Objects.isNull(instance)) {
            instance = getInstanceById(rs.getLong(1));
          }
          instances.add(instance);
        }
      }
    }
    return instances;
  }

  /** 
   * All instances of a given structure.
   * 
   * @param structure the structure
   * @return a collection of all instances of a given structure
   * @throws SQLException as usual
   */
  public Collection<Instance> getInstances(Structure structure) throws SQLException {
    // Matches instances through KT_ST, whose catalog objects are linked to exactly this structure
    // id. Child structures are not included; the zone, floor and area readers include them through
    // a CONNECT BY subquery. Every row is built through createInstance without first asking the
    // factory. HE_ID and LI_ID are not selected, so no company lookup happens here.
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
    // The column list includes all accounting columns, so no second query is needed for the
    // extended attributes.
    String sql = "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
                + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
                + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
                + " from INFOCABLE.KTI~ i, KT_ST ks"
                + " where ks.ST_ID=? "
                + " and ks.KT_ID=i.KT_ID"
                + " order by NLSSORT(KTI_NAME, 'NLS_SORT=BINARY_CI'), KTI_ID";
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getInstancesByStructure", db.prepareSql(sql));
    ps.setLong(1, structure.getId());
    try (ResultSet rs = ps.executeQuery()) {
      CatalogObjectMethods m = CatalogObjectMethods.getInstance(db);
      while (rs.next()) {
        long ktId = rs.getLong(4);
        CatalogObject catalogObject = m.getCatalogObject(ktId);
        
        long dateOfPurchase = 0L;
        long installationDate = 0L;
        long lastMaintenance = 0L;
        
        Timestamp ts = rs.getTimestamp("KTI_KDATUM");
        if (! rs.wasNull()) {
          dateOfPurchase = ts.getTime();
        }
        ts = rs.getTimestamp("KTI_INSTALLDATUM");
        if (! rs.wasNull()) {
          installationDate = ts.getTime();
        }
        ts = rs.getTimestamp("KTI_LETZTE_WART");
        if (! rs.wasNull()) {
          lastMaintenance = ts.getTime();
        }
        InstanceExtendedAttributes extended
          = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                           rs.getString("KTI_INVENTAR"),
                                           rs.getString("KTI_SERNO"),
                                           rs.getString("KTI_KST"),
                                           dateOfPurchase,
                                           rs.getString("KTI_GARANT"),
                                           installationDate,
                                           rs.getString("KTI_WARTZYKL"),
                                           lastMaintenance);

        // Unlike the zone, floor and area readers, this call passes the DoWi extra data, so its
        // cost can include one more query per row.
        Instance instance = instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3), 
                                                           extended,
                                                           catalogObject, getDoWiAdditional(rs.getLong(1), catalogObject));
        // Warehouse instances are passed to TknMethods here as well, just as when getInstanceById
        // builds one.
        if (instance instanceof Warehouse) {
          TknMethods.getInstance(db).addTknInstance(instance);
        }
        instances.add(instance);
      }
    }
    return instances;
  }

  /** 
   * For DOWI: additional data.
   * 
   * @param ktiId
   * @param catalogObject
   * @return 
   */
  public Object[] getDoWiAdditional(long ktiId, CatalogObject catalogObject) throws SQLException {
    // Returns an empty array unless StructureConstants.testCatalogObject accepts the catalog
    // object for "TUEFEN". Otherwise the array holds one Zustand for each ZUSTAND attribute value
    // row and one free attribute value for each matching float row, in result-set order.
    // getInstanceById and getInstances(Structure) pass it to the factory.
    List<Object> doWiAdditional = new ArrayList<>(2);
    if (StructureConstants.testCatalogObject(catalogObject, "TUEFEN")) {
      IfcaDatabase db = this.getDatabase();
      // The union merges two different row shapes. The first branch puts a constant -1.0 in column
      // 1 and the attribute value text in column 2. The second branch puts the stored float in
      // column 1 and the free attribute's KN_ID in column 2.
      String sql = "select -1.0, aw.WERT from INFOCABLE.ATTRIBUT a, INFOCABLE.ATTWERT aw, INFOCABLE.KTI_WERT~ kw"
                 + " where ?=kw.KTI_ID and kw.WERT_ID=aw.WERT_ID and aw.AT_ID=a.AT_ID and a.NAME=?"
                 + " union all"
                 + " select fr.VALUE, a.KN_ID from INFOCABLE.FR_ATTRIBUTE a, INFOCABLE.KTI_FR_FLOAT~ fr"
                 + " where ?=fr.KTI_ID and fr.FR_ID=a.FR_ID and a.KN_ID in (?, ?, ?)";
      // The key is built from SelectNetInstanceMethods.class rather than this class. Any code that
      // builds the same key is handed this same statement.
      PreparedStatement ps = db.getPreparedStatement(SelectNetInstanceMethods.class + "#getDoWiAdditional", db.prepareSql(sql));
      synchronized (ps) {
        ps.setLong(1, ktiId);
        ps.setString(2, "ZUSTAND");
        ps.setLong(3, ktiId);
        // These three KN_ID strings are the only free attributes the second branch reads. Changing
        // the set means changing the three placeholders in the SQL as well.
        ps.setString(4, "0000/00/00/FA/00/00/00000001/0");
        ps.setString(5, "0000/00/00/FA/00/00/00000002/0");
        ps.setString(6, "0000/00/00/FA/00/00/00000004/0");
        try (ResultSet rs = ps.executeQuery()) {
          FreeAttributeMethods freeAttributeMethods = FreeAttributeMethods.getInstance(db);
          FreeAttributeValueFactory freeAttributeValueFactory = FreeAttributeValueFactory.getFactory(db, FreeAttributeValueFactory.class);
          // Each row is sorted by the sign of column 1, which is the only thing that tells the two
          // union branches apart.
          while (rs.next()) {
            double floatValue = rs.getDouble(1);
            // For example, a row (-1.0, text) becomes Zustand.getZustand(text). A row (2.5, knId)
            // becomes a free attribute value of 2.5 for the attribute found by that KN_ID.
            if (floatValue < 0.0) {
              doWiAdditional.add(Zustand.getZustand(rs.getString(2)));
            } else {
              doWiAdditional.add(freeAttributeValueFactory.createFreeAttributeValue(ktiId, freeAttributeMethods.getFreeAttributeByKnId(rs.getString(2)), floatValue));
            }
          }
        }
      }
    }
    // The list is copied into an exactly sized Object array, so there are no null tail slots.
    return doWiAdditional.toArray(new Object[doWiAdditional.size()]);
  }
  
  /**
   * Counts instances with the same KT_ST join as getInstances(Structure), so child structures are
   * not counted.
   */
  public int countInstances(Structure structure) throws SQLException {
    IfcaDatabase db = getDatabase();
    // count() gives a row even when nothing matches, so the value 0 normally comes from the
    // database. The fallback below applies only if no row is returned at all.
    String sql = "select count(i.KTI_ID) from INFOCABLE.KTI~ i, INFOCABLE.KT_ST ks"
               + " where ks.ST_ID=?"
               + " and ks.KT_ID=i.KT_ID";
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".countInstances", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, structure.getId());
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          return rs.getInt(1);
        }
      }
    }
    // Reached only when the query returns no row.
    return 0;
  }
  
  /**
   * Returns the number of children of the instance.
   * 
   * @param instance
   * @return
   * @throws SQLException 
   */
  public int countChildren(Instance instance) throws SQLException {
    // Adds up three counts that mirror the link kinds climbed by getParents: direct children in
    // KTI_KTI~, objects placed in this instance's slots, and KTI_MA_SL rows where this instance is
    // KTI_ID_MA. For example, 2 direct children, 3 slotted objects and 1 KTI_MA_SL row give 6.
    // HTR_KTI~ rows, which getInstances(Instance) lists as children, are not counted.
    int count = 0;
    IfcaDatabase db = getDatabase();
    // The three placeholders all receive the same instance id. UNION ALL keeps equal counts from
    // different branches, since UNION would merge two branches that both count, say, 2.
    String sql = "select SUM(c) from ("
               + "select count(*) c from INFOCABLE.kti_kti~ ii "
               + " where ii.KTI_ID=? "
               + "union all "
               + "select count(*) c from INFOCABLE.sli~ s, INFOCABLE.sli_kti~ sk "
               + " where s.KTI_ID=? and s.SLI_ID=sk.SLI_ID "
               + "union all "
               + "select count(*) c from INFOCABLE.kti_ma_sl~ ms "
               + " where ms.KTI_ID_MA=?)";
    sql = db.prepareSql(sql);
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".countChildren", sql);
    ps.setLong(1, instance.getId());
    ps.setLong(2, instance.getId());
    ps.setLong(3, instance.getId());
    // SUM over the three count rows gives a single row.
    try (ResultSet rs = ps.executeQuery()) {
      if (rs.next()) {
        count = rs.getInt(1);
      }
    }
    return count;
  }
  
  /** 
   * Reads the instances in the given zone.
   * 
   * @param zone
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getInstances(Zone zone) throws SQLException {
    // A null structure means no structure filter and an empty structure part in the statement key.
    return getInstances(zone, null);
  }
  
  /** 
   * Reads the instances in the given zone, optionally restricted to a structure and its children.
   * 
   * @param zone the parent zone
   * @param structure the structure
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getInstances(Zone zone, Structure structure) throws SQLException {
    // Collects the instances of a zone along two paths. One goes from network nodes (NETZKN~)
    // whose TKN is assigned to the zone in TKC_ZON~. The other goes from openings (LOCHKN~) that
    // have either of their two TKN endpoints in the zone through ZON_TKN~. UNION ALL keeps an
    // instance twice if both paths reach it. Rows are sorted by name and then id through
    // positional ORDER BY 2, 1, which spans both branches.
    String structureSQL = "";
    String structureName = "";
    if (structure != null) {
      // The structure id is written into the SQL text, and the CONNECT BY from parent to child
      // widens the filter to the structure and all its descendants. The same fragment is appended
      // to both union branches.
      structureSQL = " and exists(select 1 from KT_ST ks where ks.KT_ID=i.KT_ID "
                   + " and ks.ST_ID in (select s.ST_ID from STRUKTUR s start with s.ST_ID=" + structure.getId() + " connect by prior s.CHILD=s.PARENT))";
      // The statement text differs per structure, so both name and id go into the key. A null
      // structure leaves the suffix empty.
      structureName = structure.getName() + "." + structure.getId();
    }
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
    String sql = "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
               + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
               + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
               + "  from KTI~ i, TKC_ZON~ tz, NETZKN~ n"
               + " where tz.ZON_ID=?"
               + "   and tz.TKN_ID=n.TKN_ID " + structureSQL
               + "   and n.KTI_ID=i.KTI_ID union all"
               + " select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
               + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
               + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
               + "  from KTI~ i, ZON_TKN~ zt, LOCHKN~ l"
               + " where zt.ZON_ID=?"
               + "   and zt.TKN_ID in (l.TKN_ID_1, l.TKN_ID_2)"
               + "   and l.KTI_ID=i.KTI_ID " + structureSQL
               + " order by 2, 1";
    // Drops an entry under the bare key. The statement itself is stored under a key ending with
    // the structure name and id, so a name of "" uses "getInstancesByZone." instead.
    db.removePreparedStatement(getClass().getSimpleName() + ".getInstancesByZone");
    // Both union branches carry one placeholder, and each is set to the zone id.
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getInstancesByZone." + structureName, db.prepareSql(sql));
    ps.setLong(1, zone.getId());
    ps.setLong(2, zone.getId());
    try (ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        long ktId = rs.getLong(4);
        CatalogObjectMethods m = CatalogObjectMethods.getInstance(db);
        CatalogObject catalogObject = m.getCatalogObject(ktId);
          
        long dateOfPurchase = 0L;
        long installationDate = 0L;
        long lastMaintenance = 0L;
        
        Timestamp ts = rs.getTimestamp("KTI_KDATUM");
        if (! rs.wasNull()) {
          dateOfPurchase = ts.getTime();
        }
        ts = rs.getTimestamp("KTI_INSTALLDATUM");
        if (! rs.wasNull()) {
          installationDate = ts.getTime();
        }
        ts = rs.getTimestamp("KTI_LETZTE_WART");
        if (! rs.wasNull()) {
          lastMaintenance = ts.getTime();
        }
        
        InstanceExtendedAttributes extended
          = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                           rs.getString("KTI_INVENTAR"),
                                           rs.getString("KTI_SERNO"),
                                           rs.getString("KTI_KST"),
                                           dateOfPurchase,
                                           rs.getString("KTI_GARANT"),
                                           installationDate,
                                           rs.getString("KTI_WARTZYKL"),
                                           lastMaintenance);
        
        // Every row is built through createInstance without asking the factory first. The row
        // carries no company ids, so manufacturer and supplier are not set.
        Instance oneInstance = instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                              extended,
                                                              catalogObject);
        if (oneInstance instanceof Warehouse) {
	  TknMethods.getInstance(db).addTknInstance(oneInstance);
        }
        instances.add(oneInstance);
      }
    }
    return instances;
  }
  
  /** 
   * Reads the instances on the given floor.
   * 
   * @param floor
   * @param zones whether instances lying in zones are left out
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getInstances(Floor floor, boolean zones) throws SQLException {
    // A null structure keeps the floor query unfiltered by structure.
    return getInstances(floor, null, zones);
  }
  
  /** 
   * Reads the instances on the given floor, optionally restricted to a structure and its children.
   * 
   * @param floor
   * @param structure
   * @param zones whether instances lying in zones are left out
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getInstances(Floor floor, Structure structure, boolean zones) throws SQLException {
    // Finds instances on network nodes whose TKN_CPF~ row belongs to the floor's ETG_ID,
    // optionally limited to a structure subtree as in the zone variant. With zones set, two groups
    // are removed. The first is a node whose (TKN_ID, CPF_ID) pair appears in TKC_ZON~. The second
    // is any instance held in KTI_KTI~ by an opening that has an endpoint in ZON_TKN~.
    String structureSQL = "";
    String structureName = "";
    if (structure != null) {
      structureSQL = " and exists(select 1 from KT_ST ks where ks.KT_ID=i.KT_ID "
                   + " and ks.ST_ID in (select s.ST_ID from STRUKTUR s start with s.ST_ID=" + structure.getId() + " connect by prior s.CHILD=s.PARENT))";
      structureName = structure.getName() + "." + structure.getId();
    }
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
    String sql;
    // The two SQL texts differ only in the two NOT IN conditions that remove zone-bound rows.
    if (zones) {
      // The pair (TKN_ID, CPF_ID) is compared as a whole, so a node stays when only its TKN_ID
      // appears in TKC_ZON~ with another CPF_ID.
      sql = "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
               + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
               + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
               + "  from KTI~ i, TKN_CPF~ tc, NETZKN~ n"
               + " where tc.ETG_ID=?"
               + "   and tc.TKN_ID=n.TKN_ID "
               + "   and n.KTI_ID=i.KTI_ID " + structureSQL
               + "   and (tc.TKN_ID, tc.CPF_ID) not in (select TKN_ID, CPF_ID from TKC_ZON~)"
               + "   and i.KTI_ID not in (select ii.KTI_ID_CH from ZON_TKN~ zt, KTI_KTI~ ii, LOCHKN~ l"
               + "                         where zt.TKN_ID in(l.TKN_ID_1, l.TKN_ID_2)"
               + "                           and l.KTI_ID=ii.KTI_ID) "
               + "order by 2, 1";
    } else {
      // Without zones, every node on the floor counts, whether or not it lies in a zone.
      sql = "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
               + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
               + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
               + "  from KTI~ i, TKN_CPF~ tc, NETZKN~ n"
               + " where tc.ETG_ID=?"
               + "   and tc.TKN_ID=n.TKN_ID "
               + "   and n.KTI_ID=i.KTI_ID " + structureSQL
               + " order by 2, 1";
    }
    // The key combines the zones flag and the structure suffix. For example, zones true with
    // structure "Cable" of id 42 gives "InstanceMethods.getInstancesByFloor.true.Cable.42", and no
    // structure with zones false gives "InstanceMethods.getInstancesByFloor.false.".
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getInstancesByFloor." + zones + "." + structureName, db.prepareSql(sql));
    synchronized (ps) {
      // Only one placeholder exists in either variant, because the zone filters are subqueries
      // without parameters.
      ps.setLong(1, floor.getId());
      try (ResultSet rs = ps.executeQuery()) {
        CatalogObjectMethods m = CatalogObjectMethods.getInstance(db);
        while (rs.next()) {
          long ktId = rs.getLong(4);
          CatalogObject catalogObject = m.getCatalogObject(ktId);
          
          long dateOfPurchase = 0L;
          long installationDate = 0L;
          long lastMaintenance = 0L;
        
          Timestamp ts = rs.getTimestamp("KTI_KDATUM");
          if (! rs.wasNull()) {
            dateOfPurchase = ts.getTime();
          }
          ts = rs.getTimestamp("KTI_INSTALLDATUM");
          if (! rs.wasNull()) {
            installationDate = ts.getTime();
          }
          ts = rs.getTimestamp("KTI_LETZTE_WART");
          if (! rs.wasNull()) {
            lastMaintenance = ts.getTime();
          }
        
          InstanceExtendedAttributes extended
            = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                             rs.getString("KTI_INVENTAR"),
                                             rs.getString("KTI_SERNO"),
                                             rs.getString("KTI_KST"),
                                             dateOfPurchase,
                                             rs.getString("KTI_GARANT"),
                                             installationDate,
                                             rs.getString("KTI_WARTZYKL"),
                                             lastMaintenance);
          
          Instance oneInstance = instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                                extended,
                                                                catalogObject);
          if (oneInstance instanceof Warehouse) {
            TknMethods.getInstance(db).addTknInstance(oneInstance);
          }
          instances.add(oneInstance);
        }
      }
    }
    return instances;
  }
    
  /** 
   * Reads the instances in the given area.
   * 
   * @param area
   * @param zones whether instances lying in zones are left out
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getInstances(Area area, boolean zones) throws SQLException {
    // A null structure keeps the area query unfiltered by structure.
    return getInstances(area, null, zones);
  }
  
  /** 
   * Reads the instances in the given area, optionally restricted to a structure and its children.
   * 
   * @param area
   * @param structure
   * @param zones whether instances lying in zones are left out
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getInstances(Area area, Structure structure, boolean zones) throws SQLException {
    // Works like the floor variant but matches on TKN_CPF~.CPF_ID, the area. With zones set it
    // drops nodes whose TKN_ID appears anywhere in TKC_ZON~, without comparing the CPF_ID. It also
    // has no opening-children exclusion.
    String structureSQL = "";
    String structureName = "";
    if (structure != null) {
      structureSQL = " and exists(select 1 from KT_ST ks where ks.KT_ID=i.KT_ID "
                   + " and ks.ST_ID in (select s.ST_ID from STRUKTUR s start with s.ST_ID=" + structure.getId() + " connect by prior s.CHILD=s.PARENT))";
      structureName = structure.getName() + "." + structure.getId();
    }
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
    String sql;
    if (zones) {
      // The exclusion compares only TKN_ID, so a node assigned to a zone under any CPF is dropped
      // from every area.
      sql = "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
               + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
               + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
               + "  from KTI~ i, TKN_CPF~ tc, NETZKN~ n"
               + " where tc.CPF_ID=?"
               + "   and tc.TKN_ID=n.TKN_ID "
               + "   and n.KTI_ID=i.KTI_ID " + structureSQL
               + "   and tc.TKN_ID not in (select TKN_ID from TKC_ZON~) "
               + " order by 2, 1";
    } else {
      // Without zones, every node of the area counts.
      sql = "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
               + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
               + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
               + "  from KTI~ i, TKN_CPF~ tc, NETZKN~ n"
               + " where tc.CPF_ID=?"
               + "   and tc.TKN_ID=n.TKN_ID "
               + "   and n.KTI_ID=i.KTI_ID " + structureSQL
               + " order by 2, 1";
    }
    // The key includes zones and the structure name, since each combination produces different
    // SQL. The structure id is part of the key, so structures with the same name do not share one
    // statement.
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getInstancesByArea." + zones + "." + structureName, db.prepareSql(sql));
    // The lock covers setting the area id and reading all rows, because the same statement object
    // is shared by every caller with this key.
    synchronized (ps) {
      ps.setLong(1, area.getId());
      try (ResultSet rs = ps.executeQuery()) {
        CatalogObjectMethods m = CatalogObjectMethods.getInstance(db);
        while (rs.next()) {
          long ktId = rs.getLong(4);
          CatalogObject catalogObject = m.getCatalogObject(ktId);
          
          long dateOfPurchase = 0L;
          long installationDate = 0L;
          long lastMaintenance = 0L;
        
          Timestamp ts = rs.getTimestamp("KTI_KDATUM");
          if (! rs.wasNull()) {
            dateOfPurchase = ts.getTime();
          }
          ts = rs.getTimestamp("KTI_INSTALLDATUM");
          if (! rs.wasNull()) {
            installationDate = ts.getTime();
          }
          ts = rs.getTimestamp("KTI_LETZTE_WART");
          if (! rs.wasNull()) {
            lastMaintenance = ts.getTime();
          }
        
          InstanceExtendedAttributes extended
            = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                             rs.getString("KTI_INVENTAR"),
                                             rs.getString("KTI_SERNO"),
                                             rs.getString("KTI_KST"),
                                             dateOfPurchase,
                                             rs.getString("KTI_GARANT"),
                                             installationDate,
                                             rs.getString("KTI_WARTZYKL"),
                                             lastMaintenance);
          
          Instance oneInstance = instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                                extended,
                                                                catalogObject);
          if (oneInstance instanceof Warehouse) {
            TknMethods.getInstance(db).addTknInstance(oneInstance);
          }
          instances.add(oneInstance);
        }
      }
    }
    return instances;
  }
    
  /** 
   * Reads the runs on the given floor.
   * 
   * @param floor
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getRuns(Floor floor) throws SQLException {
    // A null catalog object means runs of every catalog object on the floor.
    return getRuns(floor, null);
  }
  
  /** 
   * Reads the runs on the given floor, optionally restricted to a catalog object.
   * 
   * @param floor
   * @param catalog
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getRuns(Floor floor, CatalogObject catalog) throws SQLException {
    // Finds runs through HTR_TKN~: an instance counts when either TKN endpoint of one of its rows
    // lies on the floor. DISTINCT keeps a run once even when several of its rows or both endpoints
    // match. The runs are built fresh without asking the factory, and Warehouse instances are not
    // passed to TknMethods here.
    String catalogSQL = "";
    String catalogName = "";
    if (catalog != null) {
      // The catalog object id is written into the SQL text, so each catalog object gets its own
      // statement under the name.id key suffix.
      catalogSQL = " and i.KT_ID=" + catalog.getId() + " ";
      catalogName = catalog.getName() + "." + catalog.getId();
    }
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
    // The IN over TKN_ID_1 and TKN_ID_2 matches a run that starts or ends on the floor.
    String sql = "select distinct i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
               + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
               + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
               + "  from KTI~ i, TKN_CPF~ tc, HTR_TKN~ ht"
               + " where tc.ETG_ID=?"
               + "   and tc.TKN_ID in (ht.TKN_ID_1, ht.TKN_ID_2) "
               + "   and ht.KTI_ID_HTR=i.KTI_ID " + catalogSQL
               + " order by 2, 1";
    // This statement is used without a synchronized block, unlike most other readers in this
    // class.
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getRunsByFloor." + catalogName, db.prepareSql(sql));
    ps.setLong(1, floor.getId());
    try (ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        long ktId = rs.getLong(4);
        CatalogObjectMethods m = CatalogObjectMethods.getInstance(db);
        CatalogObject catalogObject = m.getCatalogObject(ktId);
          
        long dateOfPurchase = 0L;
        long installationDate = 0L;
        long lastMaintenance = 0L;
          
        Timestamp ts = rs.getTimestamp("KTI_KDATUM");
        if (! rs.wasNull()) {
          dateOfPurchase = ts.getTime();
        }
        ts = rs.getTimestamp("KTI_INSTALLDATUM");
        if (! rs.wasNull()) {
          installationDate = ts.getTime();
        }
        ts = rs.getTimestamp("KTI_LETZTE_WART");
        if (! rs.wasNull()) {
          lastMaintenance = ts.getTime();
        }
          
        InstanceExtendedAttributes extended
          = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                           rs.getString("KTI_INVENTAR"),
                                           rs.getString("KTI_SERNO"),
                                           rs.getString("KTI_KST"),
                                           dateOfPurchase,
                                           rs.getString("KTI_GARANT"),
                                           installationDate,
                                           rs.getString("KTI_WARTZYKL"),
                                           lastMaintenance);
          
        // Manufacturer, supplier and DoWi extra data are not filled in for runs.
        instances.add(instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                     extended,
                                                     catalogObject));
      }
    }
    return instances;
  }

  /** 
   * Reads the runs in the given area.
   * 
   * @param area
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getRuns(Area area) throws SQLException {
    // A null catalog object means runs of every catalog object in the area.
    return getRuns(area, null);
  }
  
  /** 
   * Reads the runs in the given area, optionally restricted to a catalog object.
   * 
   * @param area
   * @param catalog
   * @return
   * @throws SQLException 
   */
  public Collection<Instance> getRuns(Area area, CatalogObject catalog) throws SQLException {
    // Same as the floor run reader, but endpoints are matched against TKN_CPF~.CPF_ID, the area,
    // instead of the floor's ETG_ID.
    String catalogSQL = "";
    String catalogName = "";
    if (catalog != null) {
      catalogSQL = " and i.KT_ID=" + catalog.getId() + " ";
      catalogName = catalog.getName() + "." + catalog.getId();
    }
    Collection<Instance> instances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
    // DISTINCT again merges rows of the same run, for example when both endpoints lie in the area.
    String sql = "select distinct i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, "
               + " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
               + " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
               + "  from KTI~ i, TKN_CPF~ tc, HTR_TKN~ ht"
               + " where tc.CPF_ID=?"
               + "   and tc.TKN_ID in (ht.TKN_ID_1, ht.TKN_ID_2) "
               + "   and ht.KTI_ID_HTR=i.KTI_ID " + catalogSQL
               + " order by 2, 1";
    // The catalog suffix keeps the statements for different catalog filters apart, since their SQL
    // differs.
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getRunsByArea." + catalogName, db.prepareSql(sql));
    ps.setLong(1, area.getId());
    try (ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        long ktId = rs.getLong(4);
        CatalogObjectMethods m = CatalogObjectMethods.getInstance(db);
        CatalogObject catalogObject = m.getCatalogObject(ktId);
          
        long dateOfPurchase = 0L;
        long installationDate = 0L;
        long lastMaintenance = 0L;
          
        Timestamp ts = rs.getTimestamp("KTI_KDATUM");
        if (! rs.wasNull()) {
          dateOfPurchase = ts.getTime();
        }
        ts = rs.getTimestamp("KTI_INSTALLDATUM");
        if (! rs.wasNull()) {
          installationDate = ts.getTime();
        }
        ts = rs.getTimestamp("KTI_LETZTE_WART");
        if (! rs.wasNull()) {
          lastMaintenance = ts.getTime();
        }
          
        InstanceExtendedAttributes extended
          = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                           rs.getString("KTI_INVENTAR"),
                                           rs.getString("KTI_SERNO"),
                                           rs.getString("KTI_KST"),
                                           dateOfPurchase,
                                           rs.getString("KTI_GARANT"),
                                           installationDate,
                                           rs.getString("KTI_WARTZYKL"),
                                           lastMaintenance);
          
        // As with floor runs, each row becomes a new instance from the factory with no company
        // data.
        instances.add(instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                     extended,
                                                     catalogObject));
      }
    }
    return instances;
  }
  
  /**
   * Fills in the pathway's sections from TRASSENABS~ when hasPathWaySectionsAdded reports none
   * yet. Each row yields one section between two Tkn endpoints looked up by id through TknMethods.
   * No sections are added when no row exists.
   */
  public void addTraySections(PathWay pathWay) throws SQLException {
    // The guard keeps sections from being loaded twice into the same PathWay object.
    if (!pathWay.hasPathWaySectionsAdded()) {
      IfcaDatabase db = getDatabase();
      String sql = "select TRA_ID, TKN_ID_1, TKN_ID_2 from INFOCABLE.TRASSENABS~ where KTI_ID=?";
      PreparedStatement ps = db.getPreparedStatement(getClass().getName() + "#addTraySections", db.prepareSql(sql));
      synchronized (ps) {
        ps.setObject(1, pathWay.getId());
        try (ResultSet rs = ps.executeQuery()) {
          // The factory and TknMethods are fetched only when at least one section row exists.
          if (rs.next()) {
            PathWayFactory lineFactory = PathWayFactory.getFactory(db, PathWayFactory.class);
            TknMethods tknMethods = TknMethods.getInstance(db);
            do {
              // Both endpoint ids are resolved before the section is created, because
              // createPathWaySection takes the Tkn objects themselves.
              Tkn tkn1 = tknMethods.getTknById(rs.getLong(2));
              Tkn tkn2 = tknMethods.getTknById(rs.getLong(3));
              // Column 1, TRA_ID, becomes the section's id.
              PathWaySection section = lineFactory.createPathWaySection(rs.getLong(1), pathWay, tkn1, tkn2);
              pathWay.addPathWaySection(section);
            } while (rs.next());
          }
        }
      }
    }
  }
 
  /**
   * Returns, for each HTR~ row linked to the cable through HTR_KTI~, the instance named by its
   * KTI_ID_ROOT, cast to PathWay. Two links to the same root add the same pathway twice.
   */
  public Collection<PathWay> getRootPathWaysByCable(Instance cable) throws SQLException {
    Collection<PathWay> pathWays = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    InstanceMethods im = InstanceMethods.getInstance(db);
    // im is the InstanceMethods registered on the database, so known instances are shared with
    // other callers.
    String sql = "select h.KTI_ID_ROOT from INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ k"
               + " where k.KTI_ID=? and k.KTI_ID_HTR=h.KTI_ID_HTR";
    PreparedStatement ps = db.getPreparedStatement("InstanceMethods#getRootPathWaysByCable", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, cable.getId());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          // The cast throws ClassCastException if the instance returned for the root id is not a
          // PathWay.
          pathWays.add((PathWay) im.getInstanceById(rs.getLong(1)));
        }
      }
    }
    return pathWays;
  }
    
  /**
   * Returns data about the cables together with the data about the pathway.
   *
   * @param obj the pathway or an instance at whose equipment points the cables
   * shall be returned
   *
   * @return containing for each cable whether the pathway is a free way trace
   * and whether the pathway is a patch connection
   */
  public HashMap<NetObject, HashMap<String, Integer>> getCableData(NetObject obj) {
    // Builds one map per cable with the keys "FREE" and "PATCH", each 0 or 1. A PathWay uses its
    // own HTR_KTI~ cables. Any other Instance uses the cables of connections between its
    // positions. Any other NetObject gives an empty map. A failing query is logged at SEVERE and
    // the map filled so far is returned instead of an exception. For example, a cable whose route
    // type is FREIETRASSE maps to {FREE=1, PATCH=0}.
    HashMap<NetObject, HashMap<String, Integer>> lineData = new HashMap<>(2);
    IfcaDatabase db = getDatabase();
    String sql = null;
    String key = null;
    // The PathWay test comes first, so a PathWay never takes the position-based Instance branch.
    if (obj instanceof PathWay) { // Rueckgabe fuer alle Leitungen
      key = "#Line";
      sql = "select h.KTI_ID, DECODE(TR_TYP, 'FREIETRASSE', 1, 0) FREE, 0 PATCH"
          + " from INFOCABLE.HTR_KTI~ h, INFOCABLE.KTI~ i, INFOCABLE.TRASSEN t"
          + " where ?=h.KTI_ID_HTR and h.KTI_ID_HTR=i.KTI_ID and i.KT_ID=t.KT_ID";
    } else if (obj instanceof Instance) { // Rueckgabe fuer Leitungen der Positionen an Instanz

      // The key suffixes "#Line" and "#Instance" keep the two SQL texts under separate statements.
      key = "#Instance";
      // The outer joins keep cables that have no route. For those cables TR_TYP is NULL, so DECODE
      // gives PATCH=1. Cables reached through PPV_LTI~ and LTI_AEI~ get FREE=0 and PATCH=0. A
      // position matches when it is either end of the connection (POI_ID_1 or POI_ID_2).
      sql = "select distinct pv.KTI_ID, FREE, PATCH"
          + " from INFOCABLE.POI~ p, INFOCABLE.PPV~ v, (select p.PPV_ID, p.KTI_ID, DECODE(TR_TYP, 'FREIETRASSE', 1, 0) FREE, DECODE(TR_TYP, NULL, 1, 0) PATCH "
          + " from INFOCABLE.PPV_KTI~ p, INFOCABLE.TRASSEN t, INFOCABLE.KTI~ i, INFOCABLE.HTR_KTI~ h"
          + " where p.KTI_ID=h.KTI_ID(+) and h.KTI_ID_HTR=i.KTI_ID(+) and i.KT_ID=t.KT_ID(+)"
          + " union all"
          + " select PPV_ID, a.KTI_ID, 0 FREE, 0 PATCH"
          + " from INFOCABLE.PPV_LTI~ pl, INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a"
          + " where pl.LTI_ID=la.LTI_ID"
          + " and la.AEI_ID=a.AEI_ID)"
          + " pv"
          + " where ?=p.KTI_ID"
          + " and p.POI_ID in (POI_ID_1,POI_ID_2)"
          + " and v.PPV_ID=pv.PPV_ID";
    }
    // With no SQL chosen, nothing is queried and an empty map is returned.
    if (sql != null) {
      try {
        // Forward-only, read-only access is enough, since the rows are read once in order.
        PreparedStatement ps = db.getPreparedStatement("InstanceMethods#getCableData" + key, db.prepareSql(sql), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        synchronized (ps) {
          InstanceMethods im = InstanceMethods.getInstance(db);
          ps.setLong(1, obj.getId());
          try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
              Instance line = im.getInstanceById(rs.getLong(1));
              // A cable can come back in several rows. The first row seen for a cable decides its
              // values and later rows are ignored. The map is keyed by the Instance objects, so
              // equality of these objects decides what counts as the same cable.
              if (!lineData.containsKey(line)) {
                HashMap<String, Integer> values = new HashMap<>(2);
                values.put("FREE", rs.getInt(2));
                values.put("PATCH", rs.getInt(3));
                lineData.put(line, values);

              }
            }
          }
        }
      } catch (SQLException ex) {
        // Only SQLException is caught here, so callers cannot tell a failure from a result with no
        // cables.
        Logger.getLogger(getClass().getSimpleName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      }
    }
    // Holds one entry per distinct cable found, or nothing.
    return lineData;
  }
  
  public Collection<Instance> getRacksByName(String ... names) throws SQLException {
    Collection<Instance> racks = new ArrayList<>(2);
    // Called with no names, it returns an empty collection without touching the database.
    if (names.length > 0) {
      IfcaDatabase db = this.getDatabase();
      InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
      CatalogObjectMethods m = CatalogObjectMethods.getInstance(db);
      // The IN list length depends on the number of names, so the SQL is assembled as text and run
      // with a plain Statement instead of a kept prepared statement.
      String sql = "select distinct i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, " +
             "i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT," + 
             " i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART" +
             " from KTI~ i" +
             " where KTI_NAME in (";
      for (String name : names) { // names as quoted SQL literals
        sql += "'" + String.valueOf(name).replace("'", "''") + "', ";
      }
      // Removes the trailing ", " left after the last literal. For example, names R1 and R2 give
      // "in ('R1', 'R2')".
      sql = sql.substring(0, sql.length() -2);
      // Only instances whose catalog object appears in SCHRANK or GESTELL are returned, and
      // DISTINCT keeps one row per instance.
      sql += ")" +
             " and (exists(select 1 from SCHRANK s where s.KT_ID=i.KT_ID)" +
             " or exists(select 1 from GESTELL g where g.KT_ID=i.KT_ID))" +
             " order by 2, 1";
      // Both the Statement and its result set are closed when the block ends, even on an
      // exception.
      try (
      	Statement s = db.createStatement();
        ResultSet rs = s.executeQuery(db.prepareSql(sql))
      ){
        while (rs.next()) {
          long ktId = rs.getLong(4);
          CatalogObject catalogObject = m.getCatalogObject(ktId);

          long dateOfPurchase = 0L;
          long installationDate = 0L;
          long lastMaintenance = 0L;

          Timestamp ts = rs.getTimestamp("KTI_KDATUM");
          if (! rs.wasNull()) {
            dateOfPurchase = ts.getTime();
          }
          ts = rs.getTimestamp("KTI_INSTALLDATUM");
          if (! rs.wasNull()) {
            installationDate = ts.getTime();
          }
          ts = rs.getTimestamp("KTI_LETZTE_WART");
          if (! rs.wasNull()) {
            lastMaintenance = ts.getTime();
          }

          InstanceExtendedAttributes extended
            = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                             rs.getString("KTI_INVENTAR"),
                                             rs.getString("KTI_SERNO"),
                                             rs.getString("KTI_KST"),
                                             dateOfPurchase,
                                             rs.getString("KTI_GARANT"),
                                             installationDate,
                                             rs.getString("KTI_WARTZYKL"),
                                             lastMaintenance);

          // Racks are built fresh through the factory without company data or Warehouse
          // registration.
          racks.add(instanceFactory.createInstance(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                   extended,
                                                   catalogObject));
        }
      }
    }
    return racks;
  }

  public Iterable<InstanceChildInstance> getInstances(Instance instance) throws SQLException {
    // Children are read from the database only when isChildrenAdded reports none yet. Later calls
    // return getAllChildren directly.
    if (!instance.isChildrenAdded()) {
      IfcaDatabase db = getDatabase();
      InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
      // The first branch gives each KTI_KTI~ child with its KTI_KTI_EINBAU flag. The second gives
      // each instance listed under this id in HTR_KTI~ with the constant 'n'. UNION removes
      // duplicate (id, flag) pairs.
      String sql = "select KTI_ID_CH, KTI_KTI_EINBAU from KTI_KTI~ where KTI_ID=?"
                 + " union "
                 + "select KTI_ID, 'n' from HTR_KTI~ where KTI_ID_HTR=?";
      // The same instance id fills both placeholders.
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getInstanesByInstance", db.prepareSql(sql));
      synchronized (ps) {
        ps.setLong(1, instance.getId());
        ps.setLong(2, instance.getId());
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            long ktiIdCh = rs.getLong(1);
            // A child counts as visible only when the flag's first character is a lowercase 'j'.
            // Every HTR_KTI~ row is therefore invisible.
            boolean visible = rs.getString(2).charAt(0) == 'j';
            // A known child instance is reused, and only a missing one costs a getInstanceById
            // query.
            Instance child = instanceFactory.getInstance(ktiIdCh);
            if (child == null) {
              child = getInstanceById(ktiIdCh);
            }
            // Each link is wrapped with the parent, the child and the visible flag before it is
            // added to the parent.
            instance.addChildInstance(new InstanceChildInstance(instance, child, visible));
          }
        }
      }
      if (!instance.isChildrenAdded()) { // Es gibt keine Kinder, lege an und nimm wieder raus
        // The placeholder link uses the instance as its own child and is removed at once, so the
        // child list is left as it was.
        InstanceChildInstance dummy = new InstanceChildInstance(instance, instance, false);
        instance.addChildInstance(dummy);
        instance.removeChildInstance(dummy);
      }
    }
    // Returns the children held by the instance after loading, including any added earlier.
    return instance.getAllChildren();
  }
  
  /**
   * Gets the complete set of attributes of the instance, that is all top and all bottom attributes of the catalogue entry belonging to the instance.
   *
   * @param instance
   * @return the complete list of attributes, sorted by attribute level 
   *  and attribute order (which means top to bottom in the decision tree)
   */
  public List<Attribute> getCompleteAttributes(Instance instance) throws SQLException {
    // Reads the attributes that have a value assigned to the instance in KTI_WERT~, each with its
    // label in the default locale's language. For each one it runs a getStAtLevel query and
    // AttributeMethods fills in the range of values. For example, A (level 1, order 5), B (level
    // 2, order 1) and C (level 1, order 2) come back as C, A, B.
    List<Attribute> attributes = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    AttributeMethods attributeMethods = AttributeMethods.getInstance(db);
    String format = "select a.AT_ID, a.NAME, a.FEST, a.RFOLGE, a.LABEL_ID, l.%s, a.GUITYP" +
                    " from INFOCABLE.LABEL l, INFOCABLE.ATTRIBUT a, " +
                    "    INFOCABLE.ATTWERT w, INFOCABLE.KTI_WERT~ i" +
                    " where i.KTI_ID=?" +
                    " and i.WERT_ID=w.WERT_ID" +
                    " and w.AT_ID=a.AT_ID" +
                    " and a.LABEL_ID=l.LABEL_ID(+)" +
                    " order by 4";
    // The label column name is the two-letter language code. For example, a German default locale
    // selects l.de.
    String sql = String.format(format, Locale.getDefault().getLanguage());
    // The statement key has no language part, so the label column for this key is chosen in the
    // text passed at that point.
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getCompleteAttributes", db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1, instance.getId());
      try (ResultSet rs = ps.executeQuery()) {
	while (rs.next()) {
	  // FEST equal to 0 is passed as true in the third argument. Column 4 is the order (RFOLGE),
	  // and the last argument is the structure level of this attribute.
	  Attribute attribute = new Attribute(rs.getLong(1), rs.getString(2), rs.getInt(3) == 0, rs.getInt(4), rs.getLong(5), rs.getString(6), rs.getString(7), getStAtLevel(instance, rs.getLong(1)));
          // The value range is loaded here, so getAssignedAttributeValue can later pick from
          // attribute.getValues().
          attributeMethods.setAttributRangeOfValues(attribute);
	  attributes.add(attribute);
        }
      }
    }
    // The SQL sorts only by order. The Java sort puts the level first and uses the order within
    // the same level.
    return attributes.stream()
                     .sorted((a, b) -> {
                       int l = Integer.compare(a.getLevel(), b.getLevel());
                       if (l == 0) {
                         return Integer.compare(a.getOrder(), b.getOrder());
                       }  
                       return l;
                     })
                     .collect(Collectors.toList());
  }
  
  /**
   * Returns the level of attribute atId in the structure hierarchy of the catalog object of the instance,
   * counted from the structure of the catalog object upwards to its parents.
   *
   * @param instance the instance
   * @param atId the id of the attribute of which the level is required
   *
   * @return the level, or 0 if the attribute is assigned neither to the structure of the
   *  catalog object nor to one of its parent structures
   */
  private int getStAtLevel(Instance instance, long atId) throws SQLException {
    // Walks from the structure of the instance's catalog object towards its parents with CONNECT
    // BY, where LEVEL 1 is that structure itself, and returns the level at which ST_AT links the
    // attribute. For example, an attribute linked on the grandparent gives 3. Only the first
    // matching row is used, and no match gives 0.
    IfcaDatabase db = this.getDatabase();
      String sql = "select s.LVL from (select ST_ID, LEVEL LVl from INFOCABLE.STRUKTUR "
                 + " start with st_id=? "
                 + " connect by PRIOR PARENT=CHILD) s, INFOCABLE.ST_AT sa"
                 + " where sa.AT_ID=?" 
                 + " and sa.ST_ID=s.ST_ID";
    
    // Unlike the other queries, this SQL is passed to getPreparedStatement without db.prepareSql.
    PreparedStatement ps = db.getPreparedStatement(InstanceMethods.class + "#getAttributeOrder", sql);
    synchronized (ps) {
      // The instance must have a catalog object with a structure, since the start id is read
      // through both.
      ps.setLong(1, instance.getCatalogObject().getStructure().getId());
      ps.setLong(2, atId);
      try (ResultSet rs = ps.executeQuery()) {
	if (rs.next()) {
          return rs.getInt(1);
        }
      }
    }
    return 0;
  }

  /**
   * Finds the WERT_ID that KTI_WERT~ assigns to the instance for this attribute and returns the
   * matching object from attribute.getValues(). It returns null when no value is assigned or when
   * the id is not in the attribute's loaded values. Only the first row is used if there are
   * several.
   */
  public AttributeValue getAssignedAttributeValue(Instance instance, Attribute attribute) throws SQLException {
    AttributeValue assignedAttributeValue = null;
    String sql = "select iw.WERT_ID from INFOCABLE.ATTWERT aw, INFOCABLE.KTI_WERT~ iw"
               + " where iw.KTI_ID=?"
               + " and iw.WERT_ID=aw.WERT_ID"
               + " and ?=aw.AT_ID";

    IfcaDatabase db = getDatabase();
    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getAssignedAttributeValue", db.prepareSql(sql));
    synchronized (ps) {
      ps.setObject(1, instance.getId());
      ps.setObject(2, attribute.getId());
      try (ResultSet rs = ps.executeQuery()) {
	if (rs.next()) {
          // The match is done in memory, so the attribute's values must already be loaded, as
          // getCompleteAttributes does.
          Long wertId = rs.getLong(1);
          assignedAttributeValue = attribute.getValues().stream()
                                            .filter(value -> value.getId() == wertId.longValue())
                                            .findAny()
                                            .orElse(null);
        }
      }
    }
    return assignedAttributeValue;
  }
	
  /**
   * Loads the instance's usages from KTI_NZ~ when isUsageAdded reports none yet, matching each
   * NZ_ID against the catalog-wide list from CatalogMethods.getUsage. Ids not found in that list
   * are skipped.
   */
  public Collection<Use> getUsage(Instance instance) throws SQLException {
    if (!instance.isUsageAdded()) {
      IfcaDatabase db = getDatabase();
      String sql = "select NZ_ID from INFOCABLE.KTI_NZ~"
                 + " where ?=KTI_ID";
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getUsage", db.prepareSql(sql));
      synchronized (ps) {
	ps.setLong(1, instance.getId());
	try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            CatalogMethods methods = CatalogMethods.getInstance(db);
	    // The full usage list is fetched once and searched for each row.
	    Collection<Use> usage = methods.getUsage();
            do {
              long id = rs.getLong(1);
              // findFirst takes the first Use with the id, and addUsage adds the object from the
              // catalog list itself.
              usage.stream().filter(use -> use.getId() == id).findFirst().ifPresent(instance::addUsage); 
            } while (rs.next());
          }
        }
      }
    }
    return instance.getUsage();
  }

  /**
   * Creates the instance in the database through the stored function p_kti.makeKTI, passing named
   * arguments and the current planning, and then builds the matching object with the new id. The
   * object gets an empty description and default extended attributes. heId or liId of 1 skips that
   * company lookup, and apId 0 skips the contact. The generic result is an unchecked cast, so the
   * caller's expected type must match what the factory creates for the catalog object.
   */
  public <T extends Instance> T createInstance(CatalogObject catalogObject, String ktiName, long heId, long liId, long apId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "{? = call p_kti.makeKTI(kt_id=>?, kti_name=>?, plvId=>?, he_id=>?, li_id=>?, ap_id=>?)}";
    T t;
    // A new CallableStatement is prepared on the raw connection for each call and closed by
    // try-with-resources. Unlike the other statements, it is not kept under a key.
    try (CallableStatement cs = db.getDatabaseConnection().getConnection().prepareCall(sql)) {
      // The stored function's return value, the new KTI id, arrives in parameter 1 and is read
      // with getLong after execute.
      cs.registerOutParameter(1, java.sql.Types.INTEGER);
      cs.setObject(2, catalogObject.getId());
      cs.setObject(3, ktiName);
      cs.setObject(4, db.getPlanning().getPlvId());
      cs.setObject(5, heId);
      cs.setObject(6, liId);
      cs.setObject(7, apId);
      cs.execute();
      InstanceFactory factory = InstanceFactory.getFactory(db, InstanceFactory.class);
      OrganisationMethods methods = OrganisationMethods.getInstance(db);
      // The object is built only after the call has succeeded, so a failing call throws before any
      // object exists.
      t = (T) factory.createInstance(cs.getLong(1), ktiName, "", new InstanceExtendedAttributes(), catalogObject);
      if (heId != 1l) {
        t.setManufacturer(methods.getCompany(heId));
      } 
      if (liId != 1l) {
        t.setSupplier(methods.getCompany(liId));
      }
      // The contact is skipped for 0 here, whereas updateInstanceContact skips contact id 1.
      if (apId != 0l) {
        t.setContact(methods.getContact(apId));
      }
      // Only catalog objects accepted for "TUEFEN" get the ZUSTAND value rows copied from the
      // catalog object's KTWERT into KTI_WERT~ for the new instance. This is the value that
      // getDoWiAdditional later reads back.
      if (StructureConstants.testCatalogObject(catalogObject, "TUEFEN")) {
        // Hier wird ein Graben eingesetzt. Die Wirkung ist, dass Graeben den Zustandswert bekommen
        sql = "insert into INFOCABLE.KTI_WERT~ (KTI_ID, WERT_ID)"
               + " select ?, kw.WERT_ID from INFOCABLE.ATTRIBUT a, INFOCABLE.ATTWERT aw, INFOCABLE.KTWERT kw"
               + " where KT_ID=?"
               + " and kw.WERT_ID=aw.WERT_ID and aw.AT_ID=a.AT_ID and a.NAME='ZUSTAND'";
        // The insert selects from the catalog tables, so it adds as many rows as ZUSTAND values
        // are set on the catalog object, including none.
        PreparedStatement ps = db.getPreparedStatement("createInstance.KTI_WERT", db.prepareSql(sql));
        synchronized (ps) {
          ps.setObject(1, t.getId());
          ps.setObject(2, catalogObject.getId());
          ps.execute();
        }
      }
    }
    return t;
  }

  /**
   * Writes name, alias, manufacturer id, supplier id and description to the instance's KTI~ row.
   * It returns false and logs when an SQLException occurs.
   */
  public boolean updateInstance(Instance instance) {
    boolean b = true;
    try {
      IfcaDatabase db = this.getDatabase();
      String sql = "update INFOCABLE.KTI~ set KTI_NAME=?, KTI_ALIAS=?, HE_ID=?, LI_ID=?, KTI_BESCHR=?"
                   + " where KTI_ID=?";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".updateInstanceTop",sql);
      synchronized (ps) {
        ps.setString(1, instance.getName());
        // Extended attributes, manufacturer and supplier must not be null, since a
        // NullPointerException here is not caught by the SQLException handler.
        ps.setString(2, instance.getExtendedAttributes().getAlternativeName());
        ps.setLong(3, instance.getManufacturer().getId());
        ps.setLong(4, instance.getSupplier().getId());
        ps.setString(5, instance.getDescription());
        ps.setLong(6, instance.getId());
        ps.executeUpdate();
      }
    } catch (SQLException e) {
      b = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }
    return b;
  }

  /**
   * Swaps one contact link in KTI_AP~: it deletes the old pair when oldContact is given, then
   * inserts the instance's current contact unless that is null or has id 1. The two statements run
   * one after the other, so an insert failure returns false after the delete has already been
   * sent.
   */
  public boolean updateInstanceContact(Instance instance, Contact oldContact) {
    boolean b = true;
    try {
      IfcaDatabase db = this.getDatabase();
      String sql = "delete INFOCABLE.KTI_AP~ where KTI_ID=? and AP_ID=?";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".updateInstanceContact.delete",sql);
      synchronized (ps) {
        // With a null oldContact nothing is deleted, which lets the same method add a first
        // contact.
        if (oldContact != null) {
          ps.setLong(1, instance.getId());
          ps.setLong(2, oldContact.getId());
          ps.executeUpdate();
        }
      }
      // The two statements have different keys, so each keeps its own statement and lock.
      sql = "insert into INFOCABLE.KTI_AP~ (AP_ID, KTI_ID) values (?,?)";
      sql = db.prepareSql(sql);
      ps = db.getPreparedStatement(getClass().getSimpleName() + ".updateInstanceContact.insert",sql);
      synchronized (ps) {
        // A contact id of 1 counts as no contact, so only the deletion takes effect.
        if (instance.getContact() != null && instance.getContact().getId() != 1) {
          ps.setLong(1, instance.getContact().getId());
          ps.setLong(2, instance.getId());
          ps.executeUpdate();
        }
      }
    } catch (SQLException e) {
      b = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }
    return b;
  }

  /**
   * Replaces one assigned attribute value by deleting the old KTI_WERT~ row and inserting the new
   * one. Both values must have equal parents. Otherwise it returns false without touching the
   * database.
   */
  public boolean updateInstanceAssignedAttributeValue(Instance instance, AttributeValue oldValue, AttributeValue newValue) {
    boolean b = true;
    // The parent check keeps a value from being swapped for one that belongs to another attribute.
    if (!oldValue.getParent().equals(newValue.getParent())) {
      b = false;
    } else {
      try {
        IfcaDatabase db = this.getDatabase();
        // The delete runs before the insert. If the insert then fails, the method returns false
        // after the delete has already been sent.
        String sql = "delete INFOCABLE.KTI_WERT~ where KTI_ID=? and WERT_ID=?";
        sql = db.prepareSql(sql);
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".updateInstanceAssignedAttributeValue.delete",sql);
        synchronized (ps) {
          ps.setLong(1, instance.getId());
          ps.setLong(2, oldValue.getId());
          ps.executeUpdate();
        }
        // The insert lists WERT_ID first, so the parameters are set in that order.
        sql = "insert into INFOCABLE.KTI_WERT~ (WERT_ID, KTI_ID) values (?,?)";
        sql = db.prepareSql(sql);
        ps = db.getPreparedStatement(getClass().getSimpleName() + ".updateInstanceAssignedAttributeValue.insert",sql);
        synchronized (ps) {
          ps.setLong(1, newValue.getId());
          ps.setLong(2, instance.getId());
          ps.executeUpdate();
        }
      } catch (SQLException e) {
        b = false;
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
      }
    }
    return b;
  }

  /**
   * Writes the accounting and maintenance fields of the extended attributes to KTI~. It returns
   * false and logs on SQLException.
   */
  public boolean updateInstanceAccounting(Instance instance) {
    boolean b = true;
    try {
      IfcaDatabase db = this.getDatabase();
      String sql = "update INFOCABLE.KTI~ set KTI_INVENTAR=?, KTI_SERNO=?, KTI_KDATUM=?, KTI_GARANT=?,"
                   + " KTI_INSTALLDATUM=?, KTI_WARTZYKL=?, KTI_LETZTE_WART=?, KTI_KST=?"
                   + " where KTI_ID=?";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".updateInstanceBottom", sql);
      synchronized (ps) {
        InstanceExtendedAttributes extension = instance.getExtendedAttributes();
        ps.setString(1, extension.getInventoryNumber());
        ps.setString(2, extension.getSerialNumber());
        // A date is written only when it is positive. 0 becomes SQL NULL, which reads back as 0
        // through the null checks in the readers, so the value round-trips. A negative value, a
        // date before 1970, is also written as NULL.
        if (extension.getDateOfPurchase() > 0) {
          ps.setTimestamp(3, new java.sql.Timestamp(extension.getDateOfPurchase()));
        } else {
          ps.setNull(3, java.sql.Types.DATE);
        }
        ps.setString(4, extension.getWarrantyPeriod());
        if (extension.getInstallationDate() > 0) {
          ps.setTimestamp(5, new java.sql.Timestamp(extension.getInstallationDate()));
        } else {
          ps.setNull(5, java.sql.Types.DATE);
        }
        ps.setString(6, extension.getMaintainanceCycle());
        if (extension.getLastMaintenance() > 0) {
          ps.setTimestamp(7, new java.sql.Timestamp(extension.getLastMaintenance()));
        } else {
          ps.setNull(7, java.sql.Types.DATE);
        }
        ps.setString(8, extension.getCostCentre());
        ps.setLong(9, instance.getId());
        ps.executeUpdate();
      }
    } catch (SQLException e) {
      b = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }
    return b;
  }

  /**
   * Adds one usage row in KTI_NZ~ for the instance. It returns false and logs on SQLException.
   */
  public boolean insertInstanceUsage(Instance instance, Use newUse) {
    boolean b = true;
    try {
      IfcaDatabase db = this.getDatabase();
      String sql = "insert into INFOCABLE.KTI_NZ~ (NZ_ID, KTI_ID) values (?,?)";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".insertInstanceUsage",sql);
      synchronized (ps) {
        ps.setLong(1, newUse.getId());
        ps.setLong(2, instance.getId());
        ps.executeUpdate();
      }
    } catch (SQLException e) {
      b = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }
    return b;
  }

  /**
   * Removes one usage row. With a null oldUse nothing runs and the result is true.
   */
  public boolean deleteInstanceUsage(Instance instance, Use oldUse) {
    boolean b = true;
    try {
      IfcaDatabase db = this.getDatabase();
      String sql = "delete INFOCABLE.KTI_NZ~ where KTI_ID=? and NZ_ID=?";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".deleteInstanceUsage",sql);
      synchronized (ps) {
        // The null check sits inside the lock, so the statement is fetched even when nothing is
        // deleted.
        if (oldUse != null) {
          ps.setLong(1, instance.getId());
          ps.setLong(2, oldUse.getId());
          ps.executeUpdate();
        }
      }
    } catch (SQLException e) {
      b = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }
    return b;
  }

  /**
   * Removes every usage row of the instance. It also returns true when there were none.
   */
  public boolean deleteInstanceAllUsage(Instance instance) {
    boolean b = true;
    try {
      IfcaDatabase db = this.getDatabase();
      String sql = "delete INFOCABLE.KTI_NZ~ where KTI_ID=?";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".deleteInstanceAllUsage",sql);
      synchronized (ps) {
        ps.setLong(1, instance.getId());
        ps.executeUpdate();
      }
    } catch (SQLException e) {
      b = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }
    return b;
  }

  /**
   * Writes the opening's width and height, taken from getDimensionMM, into LOCHKN~ for its id. It
   * returns false and logs on SQLException.
   */
  public boolean updateOpeningDimension(Opening opening) {
    boolean b = true;
    try {
      IfcaDatabase db = this.getDatabase();
      String sql = "update INFOCABLE.LOCHKN~ set LKN_BREITE=?, LKN_HOEHE=? where KTI_ID=? ";
      sql = db.prepareSql(sql);
      PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".updateOpeningDimension",sql);
      synchronized (ps) {
        ps.setDouble(1, opening.getDimensionMM().getWidth());
        ps.setDouble(2, opening.getDimensionMM().getHeight());
        ps.setLong(3, opening.getId());
        ps.executeUpdate();
      }
    } catch (SQLException e) {
      b = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }
    return b;
  }

  /**
   * Replaces the control's INSTALLATIONSART value in one anonymous PL/SQL block. It deletes any
   * existing value of that attribute for the control and inserts the given one along with the
   * control's catalog object id. For example, control 7, catalog object 3 and value 11 give "ktiId
   * int := 7;" and "values (ktiId, 3, 11)".
   */
  public void addInstallation(Control<?, ?> control, AttributeValue attributValue) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "declare"
               + " ktiId int := %d;"
               + " begin"
             // Delete old attribute value if exists
               + " delete INFOCABLE.KTI_FESTWERT~"
               + " where (KTI_ID, WERT_ID)" 
               + " in (select ktiId, aw.WERT_ID" 
               + "       from ATTWERT aw, ATTRIBUT a"
               + "      where a.NAME = 'INSTALLATIONSART'"
               + "        and a.AT_ID = aw.AT_ID);"
             // Set the attribute value
               + " insert into INFOCABLE.KTI_FESTWERT~"
               + " (KTI_ID, KT_ID, WERT_ID)"
               + " values (ktiId, %d, %d);"
               + "end;";
    // All three placeholders are %d, so only numeric ids go into the block's text.
    sql = String.format(sql, control.getId(), control.getCatalogObject().getId(), attributValue.getId());
    // The delete and the insert run as one statement from the client's side, in a single round
    // trip.
    db.execute(db.prepareSql(sql));
  }

  /**
   * Inserts a starting camera position for the control from the first KT_RATIO row of its catalog
   * object. Alpha and tilt go to the middle of their ranges, and pan goes to 0 after
   * correctAngleByRanges, shifted into -180 to 180. For example, alpha 30 to 90 gives 60, tilt -10
   * to 30 gives 10, and pan 90 to 270 gives 90. When no KT_RATIO row exists, nothing is inserted.
   */
  public void addDefaultPosition(Control<?, ?> control, String defaultName) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "select ALPHA_MIN, ALPHA_MAX, PAN_VON, PAN_BIS, TILT_VON, TILT_BIS, KR_ID"
               + " from KT_RATIO kr, KAMERA k"
               + " where k.KT_ID = %d"
               + " and k.KT_ID = kr.KT_ID"
               + " and rownum  < 2";
    // The catalog object id is formatted into the text, and rownum < 2 limits the query to one
    // row.
    sql = String.format(sql, control.getCatalogObject().getId());
    try (Statement s = db.createStatement();
         ResultSet rs = s.executeQuery(sql)) {
      if (rs.next()) {
        double alphaMin = rs.getDouble("ALPHA_MIN");
        double alphaMax = rs.getDouble("ALPHA_MAX");
        double panMin = rs.getDouble("PAN_VON");
        double panMax = rs.getDouble("PAN_BIS");
        double tiltMin = rs.getDouble("TILT_VON");
        double tiltMax = rs.getDouble("TILT_BIS");
        long kr_id = rs.getLong("KR_ID");
        // The new KP_ID is taken from db.getPrimaryKey before the insert.
        long kp_id = db.getPrimaryKey("KTI_POSITION");

        // For example, alphaMin 20 and alphaMax 60 give 20 + 40 / 2 = 40.
        double cAngle = alphaMin + (alphaMax - alphaMin) / 2;
        double vAngle = tiltMin + (tiltMax - tiltMin) / 2;
        // The pan starting point is 0, moved to the lower bound of the allowed range when 0 lies
        // outside it.
        double hAngle = correctAngleByRanges(0, panMin, panMax);
        // Angles above 180 are shown as negative. For example, a pan range of 200 to 250 gives
        // 200, which becomes -160.
        if (hAngle > 180.0) {
          hAngle -= 360.0;
        }
        // The name is embedded with single quotes doubled, the description is empty and POS_ORDER
        // is 1. The angles are written as Java's double text, for example "60.0".
        sql = "insert into INFOCABLE.KTI_POSITION~ (KP_ID,KTI_ID,POS_NAME,POS_BESCHR,POS_ALPHA,POS_PAN,POS_TILT,POS_ORDER,KR_ID)"
                   + " values (%d,%d,'%s','%s',%s,%s,%s,%d,%d)";
        sql = String.format(sql, kp_id, control.getId(), String.valueOf(defaultName).replace("'", "''"), "", "" + cAngle, "" + hAngle, "" + vAngle, 1, kr_id);
        db.execute(db.prepareSql(sql));
      }
    }
  }

  /**
   * Keeps an angle inside the range from minValue to maxValue. A range that spans 360 degrees or
   * more leaves the angle unchanged. An empty range (min equal to max) gives 0.0. When max is
   * below min, the range wraps through 0. An angle outside the range is set to minValue.
   */
  public double correctAngleByRanges(double angle, double minValue, double maxValue) {
    double diff = maxValue - minValue;
    // A span of 360 degrees or more is a full circle, so every angle passes. For example, (500, 0,
    // 360) returns 500.
    if (diff < 360) {
      // The only way to fail this test is minValue equal to maxValue. For example, (10, 45, 45)
      // returns 0.0, not 45.
      if (Math.abs(maxValue - minValue) > 0) {
        // A wrapping range such as 300 to 60 has a negative span and always gets here, because a
        // negative span is below 360.
        if (maxValue < minValue) { // range wraps around 0
          // Only an angle strictly inside the gap is moved. For example, (100, 300, 60) gives 300,
          // while (0, 300, 60) keeps 0, and so do both ends of the gap, 60 and 300.
          if (maxValue < angle && angle < minValue) { // angle lies in the gap outside the range?
            angle = minValue;
          }
        } else {
          // For an ordinary range both bounds are allowed. For example, (0, 90, 270) gives 90, and
          // (90, 90, 270) stays 90.
          if (angle < minValue || angle > maxValue) {
            angle = minValue;
          }
        }
      } else {
        angle = 0.0;
      }
    }
    // When the angle is already allowed, the original value is returned.
    return angle;
  }

}
