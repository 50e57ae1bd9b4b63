/*
 * Supports importing cables. It looks up port types, a shared root instance, naming algorithms,
 * usages, cross-sections and candidate pathway node pairs, and it creates pathways and
 * sequentially named cables along with their connection records. Almost everything is delegated to
 * other database-method singletons taken from the same database. createCables takes the pathways,
 * nodes, usage and length that the other methods can supply.
 */
package de.daldavik.infocable.database.methods.imports;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CableMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.pathway.PathWayMethods;
import de.daldavik.infocable.database.methods.instance.pathway.PathWaySectionMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.database.methods.naming.AlgorithmMethods;
import de.daldavik.infocable.database.methods.naming.IncrementStringEndingNumberUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.route.CTEdge;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class ImportCableMethods extends IfcaDatabaseMethods {

  /**
   * Returns the registered instance, or creates, registers and returns a new one; this relies on
   * addDatabaseMethods returning the object it adds.
   */
  public static ImportCableMethods getInstance(Database database) {

    return Optional
        .ofNullable(database.getDatabaseMethods(ImportCableMethods.class))
        .orElseGet(() -> database
            .addDatabaseMethods(new ImportCableMethods(database)));
  }

  private ImportCableMethods(Database database) {
    super(database);

  }

  /**
   * Appends to ptList, in place, each port type of the given ports that is not already present,
   * keeping the order in which types are first seen.
   */
  public void getPortTypes(Collection<PortInstance> poiList, List<PortType> ptList) {
    PatchMethods pm = PatchMethods.getInstance(getDatabase());
    poiList.stream().forEach(p -> pm.getPortTypes(p).stream()
        .filter(pt -> !ptList.contains(pt)).forEach(pt -> {
          ptList.add(pt);
        }));
  }

  /**
   * Returns the root shared by all the ports, or null when the collection is empty or two ports
   * have different roots. For example, roots A, A, B give null. A null root from an early port is
   * replaced by the next port's root.
   */
  public Instance getRootInstance(Collection<PortInstance> poiList) throws SQLException {
    Instance root = null;
    for (PortInstance portInstance : poiList) {
      Instance instance = getRootInstance(portInstance);
      if (Objects.isNull(root)) {
        root = instance;
      } else if (!Objects.equals(root, instance)) {
        root = null;
        break;
      }
    }
    return root;
  }

  /**
   * The root is resolved from the port's parent instance.
   */
  public Instance getRootInstance(PortInstance portInstance) throws SQLException {

    IfcaDatabase db = getDatabase();
    InstanceHierarchyMethods methods = InstanceHierarchyMethods.getInstance(db);
    return methods.getRootInstance(portInstance.getParentInstance());
  }

  /**
   * An id of zero or less means no algorithm: null is returned without a query.
   */
  public Algorithm getAlgorithm(long algId) throws SQLException {
    Algorithm algorithm = null;
    AlgorithmMethods am = AlgorithmMethods.getInstance(getDatabase());
    if (algId > 0) {
      algorithm = am.getAlgorithm(algId);
    }
    return algorithm;
  }

  /**
   * This changes root by loading its Tkn onto it, then returns that Tkn.
   */
  public Tkn getTkn(Instance root) throws SQLException {
    TknMethods tm = TknMethods.getInstance(getDatabase());
    tm.addTknInstance(root);
    return root.getTkn();
  }

  /**
   * Returns the usages whose id equals nzId; a non-positive id gives an empty array without a
   * lookup.
   */
  public Use[] getUsage(long nzId) throws SQLException {

    if(nzId>0) {
      CatalogMethods methods = CatalogMethods.getInstance(getDatabase());
      Collection<Use> usage = methods.getUsage();
      return usage.stream().filter(u-> u.getId()==nzId).toArray(Use[]::new);
    } else {
      return new Use[]{};
    }
  }

  /**
   * The cross-section of one cable in mm² multiplied by the count, so 2.5 and 4 give 10.0; a count
   * of zero or less gives 0 without a lookup.
   */
  public double getCrossSection(CatalogObject catalogObject, int anz) throws SQLException {

    double crossSection = 0d;
    if(anz>0) {
      CableMethods cableMethods = CableMethods.getInstance(getDatabase());
      crossSection = cableMethods.getCableCrossSectionMM2FromCable(catalogObject)*anz;
    }
    return crossSection;
  }

  /**
   * Collects both end nodes of every pathway instance whose name equals name and keeps those that
   * pass addTkn. Each kept node is returned paired after rootTkn as [rootTkn, node].
   */
  public List<List<Tkn>> getPathWayNodesByName(String name, Tkn rootTkn, boolean sameFloor) throws SQLException {
    List<Tkn> tknList = new ArrayList<>(2);
    Collection<TknLocation> tknLocations = rootTkn.getTknLocations();

    IfcaDatabase db = getDatabase();
    TknMethods tm = TknMethods.getInstance(db);

    String sql =  "select TKN_ID_1, TKN_ID_2 from INFOCABLE.KTI~ k, INFOCABLE.HTR~ h, INFOCABLE.HTR_TKN~ ht "+
        "where ht.KTI_ID_HTR=h.KTI_ID_ROOT and h.KTI_ID_HTR=k.KTI_ID and k.KTI_NAME='%s'";
    // Doubling single quotes keeps the name inside the SQL literal, so A'1 becomes A''1.
    sql = String.format(sql,name.replaceAll("'","''"));
    try (
        Statement s = db.createStatement();
        ResultSet rs = s.executeQuery(db.prepareSql(sql));
    ) {
      while(rs.next()) {
        addTkn(tknLocations, tm.getTknById(rs.getLong(1)),sameFloor, tknList);
        addTkn(tknLocations, tm.getTknById(rs.getLong(2)),sameFloor, tknList);
      }
    }
    return tknList.stream().map( t->mapToList(rootTkn,t)).collect(Collectors.toList());
  }

  private List<Tkn> mapToList(Tkn tkn1, Tkn tkn2) {
    List<Tkn> tknList = new ArrayList<>(2);
    tknList.add(tkn1);
    tknList.add(tkn2);
    return tknList;
  }

  /**
   * Adds tkn only if it is non-null and not already in the list. With sameFloor set, it must also
   * share a CpfId with one of the root's locations, and if its location has a positive EtgId, the
   * root location must have one too. For example, Cpf 3 Etg 2 against Cpf 3 Etg 0 is rejected,
   * while against Cpf 3 Etg 5 it is accepted, because only positivity is compared.
   */
  private void addTkn(Collection<TknLocation> tknLocations, Tkn tkn,boolean sameFloor, List<Tkn> tknList) {
    boolean add = Objects.nonNull(tkn) && !tknList.contains(tkn);
    if(add && sameFloor) {
      add = (tknLocations.stream()).filter( l0->{
        return tkn.getTknLocations().stream().anyMatch( l1-> {
          boolean b = l1.getCpfId()==l0.getCpfId();
          if(b && l1.getEtgId()>0) {
            b = l0.getEtgId()>0;
          }
          return b;
        });
      }).findAny().isPresent();
    }
    if (add) {
        tknList.add(tkn);
    }
  }

  /**
   * Creates a pathway from catalog object ktId named after the edge and sets its start and end
   * nodes. It then writes an HTR row using its own id twice, an HTR_TKN row, and a single section
   * of length 0 spanning both nodes, which is attached to the pathway.
   */
  public PathWay createPathWay(long ktId, Tkn tkn1, Tkn tkn2, CTEdge edge) throws SQLException {
    PathWayMethods pathWayMethods = PathWayMethods.getInstance(getDatabase());
    CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(getDatabase());
    PathWaySectionMethods traySectionMethods = PathWaySectionMethods.getInstance(getDatabase());
    InstanceMethods instanceMethods = InstanceMethods.getInstance(getDatabase());
    CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(ktId);
    // The cast throws ClassCastException if the catalog object does not produce a PathWay.
    PathWay pathWay = (PathWay) instanceMethods.createInstance(catalogObject,edge.getName(),1,1, 0);
    pathWay.setTkn(tkn1);
    pathWay.setEndTkn(tkn2);
    pathWayMethods.insertHtr(pathWay.getId(), pathWay.getId(), 0d, 0, -1, -1);
    pathWayMethods.insertHtrTkn(pathWay, pathWay.getStartTkn(), pathWay.getEndTkn());
    PathWaySection pathWaySection = traySectionMethods.insertPathWaySection(
        pathWay, pathWay.getStartTkn(), pathWay.getEndTkn(), 0d);
    pathWay.addPathWaySection(pathWaySection);
    return pathWay;
  }

  /**
   * Creates count cables; a count of zero or less returns an empty list. Each cable gets at most
   * the first usage, a location record between tkn1 and tkn2, a length record, and a link to every
   * pathway, whose fill is then updated.
   */
  public List<Instance> createCables(CatalogObject catalogObject, long heId, long liId, String name,
                                     int count, Collection<PathWay> pathWays, Tkn tkn1, Tkn tkn2, double length,
                                     Use[] use) throws SQLException {
    List<Instance> cables = new ArrayList<>(2);
    ConnectionMethods connectionMethods = ConnectionMethods.getInstance(getDatabase());
    InstanceMethods instanceMethods = InstanceMethods.getInstance(getDatabase());
    for(int i=0;i<count;i++) {
      Instance cable = instanceMethods.createInstance(catalogObject, name, heId, liId, 0);
      if(use.length > 0) {
        instanceMethods.insertInstanceUsage(cable,use[0]);
      }
      connectionMethods.insertKtiLage(cable, tkn1, tkn2);
      connectionMethods.insertKtiLae(cable, length);
      for (PathWay pathWay : pathWays) {
        connectionMethods.insertHtrKti(pathWay.getId(), cable.getId());
        connectionMethods.updateHtrFuell(pathWay, cable);
      }
      cables.add(cable);
      // The name is incremented after the cable is created, so the first cable uses the given name
      // and each later one uses the next number.
      name = IncrementStringEndingNumberUtil.increment(name);
    }
    return cables;
  }
}
