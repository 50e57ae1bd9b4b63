/*
 * Finds the catalog instances held under storage roots and the warehouse each one belongs to, by
 * running SQL against the INFOCABLE schema through the shared IfcaDatabase.
 * getStoredCatalogInstances walks a hierarchical query down from every storage root. It then
 * resolves each hit to an Instance and its root Warehouse through InstanceMethods and
 * InstanceHierarchyMethods. getStoredStructureInstances reads the direct children of one
 * warehouse, optionally limited to a structure subtree, and builds each Instance from its row with
 * InstanceFactory; getAllStoredInstances is its unfiltered form.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WarehouseInstanceMethods extends IfcaDatabaseMethods {
    /**
     * Returns the object already registered on the given database, creating and registering it on
     * the first request, so later calls for that database get the same object.
     */
    public static WarehouseInstanceMethods getInstance(IfcaDatabase database) {
        WarehouseInstanceMethods warehouseInstanceMethods = database.getDatabaseMethods(
            WarehouseInstanceMethods.class);

        if (Objects.isNull(warehouseInstanceMethods)) {
            warehouseInstanceMethods = new WarehouseInstanceMethods(database);
            database.addDatabaseMethods(warehouseInstanceMethods);
        }
        return warehouseInstanceMethods;
    }


    public WarehouseInstanceMethods(Database database) {
        super(database);
    }




    /**
     * Each map value is the instance's root when that root is a Warehouse, otherwise null; a row
     * whose instance equals an existing key replaces that entry's value.
     */
    public Map<Instance, Warehouse> getStoredCatalogInstances(CatalogObject... catObjs) throws SQLException {
        Map<Instance, Warehouse> storedInstances = new HashMap<Instance, Warehouse>();
        IfcaDatabase db          = this.getDatabase();
        // The inner union merges parent-child links from KTI_KTI~ with slot links from SLI_KTI~
        // and SLI~ into one (child, parent, catalog id) relation. start with seeds rows whose
        // parent is an instance of a catalog object in the 'LAGER' structure, and connect by prior
        // KTI_ID_CH=KTI_ID descends from each child to its own children. The %s filter goes before
        // start with, so in Oracle it is applied to the rows after the hierarchy is built rather
        // than pruning the walk.
        String       sqlTemplate =
            "select KTI_ID_CH, KT_ID from " +
                "(select kk.KTI_ID_CH, kk.KTI_ID, k.KT_ID " +
                "      from INFOCABLE.KTI~ k, INFOCABLE.KTI_KTI~ kk " +
                "      where kk.KTI_ID_CH=k.KTI_ID " +
                "      union all " +
                "      select si.KTI_ID_SLOBJ KTI_ID_CH, s.KTI_ID, k.KT_ID " +
                "      from INFOCABLE.KTI~ k, INFOCABLE.SLI_KTI~ si, INFOCABLE.SLI~ s " +
                "      where s.SLI_ID=si.SLI_ID and si.KTI_ID_SLOBJ=k.KTI_ID) " +
                " %s " +
                "start with KTI_ID in " +
                " (select l.KTI_ID " +
                "  from INFOCABLE.KTI_KTI~ l, INFOCABLE.KTI~ ll, INFOCABLE.KT_ST ks, INFOCABLE.STRUKTUR s " +
                "  where s.CHILD='LAGER' and s.ST_ID=ks.ST_ID " +
                "  and ks.KT_ID=ll.KT_ID and ll.KTI_ID=l.KTI_ID)" +
                "connect by prior KTI_ID_CH=KTI_ID ";

        String sql;
        if (catObjs.length > 0) {
            // For catalog objects with ids 3 and 17 the list prints as "[3, 17]", the brackets are
            // stripped to "3, 17", and the slot becomes "where KT_ID in (3, 17)".
            String catObjIds = Stream.of(catObjs)
                                     .map(CatalogObject::getId)
                                     .collect(Collectors.toList())
                                     .toString()
                                     .replaceAll("\\[|\\]", "");
            sql = String.format(sqlTemplate, String.format("where KT_ID in (%s)",
                                                           catObjIds));
        } else {
            // With no arguments the slot is empty, so every instance found under any storage root
            // is returned.
            sql = String.format(sqlTemplate, "");
        }
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            while (rs.next()) {
                long ktiId = rs.getLong(1);

                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                InstanceHierarchyMethods instanceHierarchyMethods =
                    InstanceHierarchyMethods.getInstance(db);

                // Column 1 is the child id, so each result is the stored item itself, and its
                // hierarchy root decides the warehouse.
                Instance storedInstance = instanceMethods.getInstanceById(ktiId);

                Instance  rootInstance = instanceHierarchyMethods.getRootInstance(storedInstance);
                Warehouse warehouse    = null;

                if (rootInstance instanceof Warehouse) {
                    warehouse = (Warehouse) rootInstance;
                }

                storedInstances.put(storedInstance, warehouse);
            }
        }

        return storedInstances;
    }


    public List<Instance> getAllStoredInstances(Warehouse warehouse)
        throws SQLException {
        return getStoredStructureInstances(warehouse, null);
    }


    /**
     * A null structure adds no filter and leaves the cache-key suffix empty, which gives the call
     * made by getAllStoredInstances.
     */
    public List<Instance> getStoredStructureInstances(Warehouse warehouse, Structure structure) throws SQLException {
        String structureSQL  = "";
        String structureName = "";

        if (Objects.nonNull(structure)) {

            // Keeps only instances whose catalog object is linked to the given structure or to one
            // below it; the connect by follows each row's CHILD to rows whose PARENT matches,
            // walking down from ST_ID.
            structureSQL  = " and exists(select 1 from KT_ST ks where ks.KT_ID=i.KT_ID  and ks.ST_ID in (select s.ST_ID from STRUKTUR s start with s.ST_ID=" + structure.getId() + " connect by prior s.CHILD=s.PARENT))";
            structureName = structure.getName() + "." + structure.getId();
        }

        List<Instance> instances   = new ArrayList<Instance>(2);
        IfcaDatabase    db         = this.getDatabase();
        InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
        // The single parameter is the warehouse id, matched against l.KTI_ID, so only instances
        // linked directly beneath it are returned, sorted by name and then by id.
        String          sql        =
            "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, " +
                " i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, " +
                "i.KTI_KDATUM, i.KTI_GARANT, " +
                "i.KTI_INSTALLDATUM, " +
                "i.KTI_WARTZYKL, i.KTI_LETZTE_WART " +
                "from INFOCABLE.KTI~ i, INFOCABLE.kti_kti~ l, INFOCABLE.KTI~ ll, " +
                "INFOCABLE.KT_ST ks, INFOCABLE.STRUKTUR s " +
                "where l.KTI_ID=ll.KTI_ID and ll.KT_ID=ks.KT_ID and ks.ST_ID=s.ST_ID and s.CHILD='LAGER' and " +
                "l.KTI_ID=? and l.KTI_ID_CH=i.KTI_ID " +
                structureSQL +
                " order by 2, 1";
        // The cache key includes the structure name and id because the SQL text differs per
        // structure.
        PreparedStatement ps = db.getPreparedStatement("InstanceMethods.getInstancesByWarehouse." + structureName,
                                                       db.prepareSql(sql));
        // The prepared statement is taken from a cache by name, so the same object can reach
        // several callers. Holding its lock keeps this call's setLong and executeQuery together so
        // that another caller's parameter cannot slip in between.
        synchronized (ps) {
        ps.setLong(1, warehouse.getId());

        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                long                      ktId = rs.getLong(4);
                CatalogObjectMethods      m    = CatalogObjectMethods.getInstance(db);
                CatalogObject             co   = m.getCatalogObject(ktId);
                // Each date defaults to 0 when its column is NULL. wasNull is checked right after
                // reading the same column, so ts is only dereferenced when a value was present.
                long                      _kdatum = 0L;
                long                      installDatum = 0L;
                long letzteWartung = 0L;
                Timestamp                 ts      = rs.getTimestamp("KTI_KDATUM");

                if (!rs.wasNull()) {
                    _kdatum = ts.getTime();
                }

                ts = rs.getTimestamp("KTI_INSTALLDATUM");

                if (!rs.wasNull()) {
                    installDatum = ts.getTime();
                }

                ts = rs.getTimestamp("KTI_LETZTE_WART");

                if (!rs.wasNull()) {
                    letzteWartung = ts.getTime();
                }

                InstanceExtendedAttributes attr =
                        new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
                                                       rs.getString("KTI_INVENTAR"),
                                                       rs.getString("KTI_SERNO"),
                                                       rs.getString("KTI_KST"),
                                                       _kdatum,
                                                       rs.getString("KTI_GARANT"),
                                                       installDatum,
                                                       rs.getString("KTI_WARTZYKL"),
                                                       letzteWartung);
                // Columns 1 to 3 give id, name and description; the catalog object comes from the
                // KT_ID in column 4.
                Instance                  i    =
                    instanceFactory.createInstance(rs.getLong(1),
                                                   rs.getString(2),
                                                   rs.getString(3),
                                                   attr,
                                                   co);
                instances.add(i);
            }
        }
        }

        // Returns an empty list when the warehouse has no matching children.
        return instances;
    }


}
