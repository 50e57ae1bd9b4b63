/*
 * Loads catalog objects from the INFOCABLE tables and builds them through the database's
 * CatalogFactory, which is checked first so that an id already known to the factory is served
 * without a query. Lookups by instance, structure subtree, attribute value, id list and the
 * 'LAGER' structure relation all pass their rows to createCatalogObject. On a factory miss,
 * createCatalogObject creates the object and then loads type-specific additional data. Prepared
 * statements are shared on the database under a string key, and every use is wrapped in
 * synchronized on that statement so that parameter binding and execution from different threads do
 * not interleave. Parent and child links come from KT_KT and are cached on the parent object,
 * guarded by its children-added flag.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.core.filter.ObservableFilterAdapter;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.Antenne;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.ChildCatalogObject;
import de.daldavik.infocable.model.catalog.ElevatorFacility;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CatalogObjectMethods extends IfcaDatabaseMethods {

    /**
     * Filled lazily by getWarehouseCatalogObject and never reset, so the first object found stays
     * cached for as long as this methods object lives.
     */
    private CatalogObject warehouse = null;
    
    /**
     * Returns the methods object registered on the database, creating and registering one on the
     * first call so that later callers share it and its warehouse cache.
     */
    public static CatalogObjectMethods getInstance(Database database) {

        CatalogObjectMethods m =
                database.getDatabaseMethods(CatalogObjectMethods.class);

        if (m == null) {
            database.addDatabaseMethods(
                    m = new CatalogObjectMethods(database));
        }

        return m;
    }

    /**
     * An object built directly with this constructor is not registered on the database;
     * getInstance is the path that shares it.
     */
    public CatalogObjectMethods(Database database) {
        super(database);
    }

    /**
     * Returns the catalog object already set on the instance and queries by the instance id only
     * when none is set. The result is stored on the instance, so later calls skip the query. If no
     * row matches, the instance keeps a null catalog object and null is returned.
     */
    public CatalogObject getInstanceCatalogObject(Instance instance) throws SQLException {
        
        if (Objects.isNull(instance.getCatalogObject())) {
        
            IfcaDatabase db = getDatabase();

            // The (+) marks an Oracle outer join on TRASSEN, so catalog objects without a TRASSEN
            // row still match, and their null STY_ID is read by getLong as 0.
            String sql =
                   "select kt.KT_ID, kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, t.STY_ID " +
                   "from INFOCABLE.TRASSEN t, INFOCABLE.KT_ST ks, INFOCABLE.KATALOGOBJEKT kt, INFOCABLE.KTI~ i " +
                   "where i.KTI_ID=? " +
                   "and i.KT_ID=kt.KT_ID " +
                   "and kt.KT_ID=ks.KT_ID " +
                   "and kt.KT_ID=t.KT_ID(+)";

            PreparedStatement ps = db.getPreparedStatement(
                    CatalogObjectMethods.class.getSimpleName() + ".getInstanceCatalogObject",
                    db.prepareSql(sql));

            // Holding the statement's monitor stops another thread from rebinding the parameter
            // between setLong and executeQuery.
            synchronized (ps) {
                ps.setLong(1, instance.getId());

                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first row is used, so any further KT_ST structure rows for the same
                    // catalog object are ignored.
                    if (rs.next()) {

                        StructureMethods structureMethods = StructureMethods.getInstance(db);

                        // todo 2 structures?
                        Structure structure = structureMethods.getStructure(rs.getLong(4));

                        instance.setCatalogObject(createCatalogObject(rs.getLong(1),
                                rs.getString(2), rs.getString(3),
                                structure, rs.getLong(5)));
                    }
                }
            }

        }
        
        return instance.getCatalogObject();
    }

    /**
     * Collects the catalog objects linked to the given structure or to any structure below it. The
     * subquery walks STRUKTUR with connect by, starting at the given ST_ID and following CHILD to
     * PARENT. Rows are sorted case-insensitively by short name. An object linked to several
     * structures in the subtree yields one row for each link, so it can appear more than once in
     * the result.
     */
    public Collection<CatalogObject> getCatalogObjectsFromStructure(Structure structure) throws SQLException {

        Collection<CatalogObject> catalogObjects = new ArrayList<>(2);

        IfcaDatabase db = getDatabase();

        String sql = "select kt.KT_ID, kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, t.STY_ID " +
                "from INFOCABLE.TRASSEN t, INFOCABLE.KATALOGOBJEKT kt, INFOCABLE.KT_ST ks " +
                "where ks.ST_ID in (select ST_ID from STRUKTUR " +
                "                   start with ST_ID=?" +
                "                   connect by prior CHILD=PARENT) " +
                "and ks.KT_ID=kt.KT_ID " +
                "and kt.KT_ID=t.KT_ID(+) " +
                "order by NLSSORT(KT_KURZBEZ, 'NLS_SORT=BINARY_CI')";

        PreparedStatement ps = db.getPreparedStatement(
                CatalogObjectMethods.class + ".getCatalogObjectsFromStructure", sql);

        synchronized (ps) {

            StructureMethods structureMethods = StructureMethods.getInstance(db);

            ps.setLong(1, structure.getId());

            try (ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {

                    // Each row's own structure is looked up, and it may be a descendant of the
                    // structure passed in rather than that structure itself.
                    Structure catalogObjectStructure =
                            structureMethods.getStructure(rs.getLong(4));

                    CatalogObject catalogObject = createCatalogObject(rs.getLong(1),
                            rs.getString(2), rs.getString(3),
                            catalogObjectStructure, rs.getLong(5));

                    catalogObjects.add(catalogObject);
                }
            }
        }

        return catalogObjects;
    }

    /**
     * Returns the catalog objects that carry the given attribute value in KTWERT, one per matching
     * row, sorted case-insensitively by short name.
     */
    public Collection<CatalogObject> getCatalogObjectsFromAttributeValue(AttributeValue attributeValue) throws SQLException {

        Collection<CatalogObject> catalogObjects = new ArrayList<>(2);

        IfcaDatabase db = getDatabase();
        
        // todo structure?
        String sql = "select kt.KT_ID, kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, t.STY_ID " +
                "from INFOCABLE.TRASSEN t, INFOCABLE.KT_ST ks, INFOCABLE.KATALOGOBJEKT kt, INFOCABLE.KTWERT kw " +
                "where kw.WERT_ID=? " +
                "and kw.KT_ID=kt.KT_ID " +
                "and kt.KT_ID=ks.KT_ID " +
                "and kt.KT_ID=t.KT_ID(+)" +
                "order by NLSSORT(KT_KURZBEZ, 'NLS_SORT=BINARY_CI')";

        PreparedStatement ps = db.getPreparedStatement(
                CatalogObjectMethods.class + ".getCatalogObjects.AttributeValue", sql);

        synchronized (ps) {

            ps.setLong(1, attributeValue.getId());

            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {

                    // StructureMethods is fetched only after a first row exists, so an empty
                    // result makes no further lookups.
                    StructureMethods structureMethods = StructureMethods.getInstance(db);

                    do {
                        Structure structure = structureMethods.getStructure(rs.getLong(4));

                        CatalogObject catalogObject =
                                createCatalogObject(rs.getLong(1), rs.getString(2),
                                        rs.getString(3), structure, rs.getLong(5));

                        catalogObjects.add(catalogObject);

                    } while (rs.next());
                }
            }
        }

        return catalogObjects;
    }
    
    /**
     * Returns the catalog objects that occur as the child (KTI_ID_CH) in KTI_KTI~ of an instance
     * whose catalog object belongs to the 'LAGER' structure, which is the same structure
     * getWarehouseCatalogObject reads. With no structures given, every such object is returned.
     * Otherwise the result is narrowed to objects linked through KT_ST to one of the given
     * structure ids.
     */
    public Collection<CatalogObject> getStoredCatalogObjects(Structure... structures)
            throws SQLException {

        List<CatalogObject> catalog = new ArrayList<>(2);
        
        IfcaDatabase db = getDatabase();

        String sql = "select distinct k.KT_ID, k.KT_KURZBEZ "
                + "from INFOCABLE.KATALOGOBJEKT k, INFOCABLE.KTI~ i, INFOCABLE.KTI_KTI~ l, "
                + "     INFOCABLE.KTI~ ll, INFOCABLE.KT_ST ks, INFOCABLE.STRUKTUR s "
                + "where l.KTI_ID=ll.KTI_ID "
                + "and ll.KT_ID=ks.KT_ID "
                + "and ks.ST_ID=s.ST_ID "
                + "and s.CHILD='LAGER' "
                + "and l.KTI_ID_CH=i.KTI_ID "
                + "and i.KT_ID=k.KT_ID";

        if (structures.length > 0) {
            // Example: structures with ids 3 and 7 give the list text "[3, 7]", and stripping the
            // brackets yields "ST_ID in (3, 7)". The outer select k.* keeps KT_ID and KT_KURZBEZ
            // as columns 1 and 2. The outer query is not distinct, so an object linked to both
            // structures appears twice.
            sql = String.format("select k.* from (%s) k, INFOCABLE.KT_ST s where ST_ID in (%s) and s.KT_ID=k.KT_ID",
                    sql, Stream.of(structures).map(Structure::getId).collect(Collectors.toList()).toString()
                    .replaceAll("\\[|\\]", ""));
        }
                    
        // The sort is appended after any wrapping, so it applies to the outermost query, and
        // "order by 2" sorts by short name in both forms.
        sql = db.prepareSql(sql + " order by 2");

        // A plain Statement created per call is used because the SQL text changes with the
        // structure list, so there is no shared statement to lock.
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {

            if (rs.next()) {

                CatalogObjectMethods methods = getInstance(db);

                do {
                    // Each id is resolved through getCatalogObject, which tries the factory first
                    // and runs one extra query for each uncached object.
                    catalog.add(methods.getCatalogObject(rs.getLong(1)));

                } while (rs.next());
            }
        }
        
        return catalog;
    }

    /**
     * Uses the same 'LAGER' child relation as the structure variant but restricts it to catalog
     * objects holding the given attribute value in KTWERT. The exists test checks the instance
     * relation without multiplying rows by the number of matching instances.
     */
    public Collection<CatalogObject> getStoredCatalogObjects(
            AttributeValue attributeValue) throws SQLException {

        List<CatalogObject> catalog = new ArrayList<>(2);

        IfcaDatabase db = getDatabase();

        String sql = "select k.KT_ID, k.KT_KURZBEZ "
                + "from INFOCABLE.KATALOGOBJEKT k, INFOCABLE.KTWERT kw "
                + "where WERT_ID=? "
                + "and kw.KT_ID=k.KT_ID "
                + "and exists (select 1 "
                + "from INFOCABLE.KTI_KTI~ l, INFOCABLE.KTI~ i, INFOCABLE.KTI~ w, "
                + "INFOCABLE.KT_ST ks, INFOCABLE.STRUKTUR s "
                + "where l.KTI_ID=w.KTI_ID "
                + "and w.KT_ID=ks.KT_ID "
                + "and ks.ST_ID=s.ST_ID "
                + "and s.CHILD='LAGER' "
                + "  and k.KT_ID=i.KT_ID "
                + "and i.KTI_ID=l.KTI_ID_CH) "
                + "order by KT_KURZBEZ";

        PreparedStatement ps = db.getPreparedStatement(
                CatalogObjectMethods.class + ".getCatalogObjects.KTWERT",
                db.prepareSql(sql));

        synchronized (ps) {

            ps.setObject(1, attributeValue.getId());

            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {

                    CatalogObjectMethods methods = getInstance(db);

                    do {
                        catalog.add(methods.getCatalogObject(rs.getLong(1)));

                    } while (rs.next());
                }
            }
        }
        
        return catalog;
    }

    /**
     * Returns the factory's object for ktId or, on a miss, loads the short name, long name, first
     * KT_ST structure and TRASSEN STY_ID, and builds the object through createCatalogObject.
     * Returns null when no row matches, which includes an object with no KT_ST row, because that
     * join is inner.
     */
    public CatalogObject getCatalogObject(long ktId) throws SQLException {

        IfcaDatabase db = getDatabase();

        CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);

        CatalogObject catalogObject = catalogFactory.getCatalogObject(ktId);

        if (Objects.isNull(catalogObject)) {

            String sql = "select kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, t.STY_ID " +
                    "from INFOCABLE.TRASSEN t, INFOCABLE.KT_ST ks, INFOCABLE.KATALOGOBJEKT kt " +
                    "where kt.KT_ID=? " +
                    "and kt.KT_ID=ks.KT_ID " +
                    "and kt.KT_ID=t.KT_ID(+)";

            PreparedStatement ps = db.getPreparedStatement(
                    CatalogObjectMethods.class + ".getCatalogObjectByKtId", sql);

            synchronized (ps) {
                ps.setLong(1, ktId);

                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        
                        // todo 2 structures?
                        StructureMethods structureMethods = StructureMethods.getInstance(db);
                        Structure structure = structureMethods.getStructure(rs.getLong(3));
                        
                        catalogObject = createCatalogObject(ktId, rs.getString(1),
                                rs.getString(2), structure, rs.getLong(4));
                    }
                }
            }
        }
        
        return catalogObject;
    }

    /**
     * Resolves many ids together. Every id is first mapped to its factory object, with null for a
     * miss, and then only the misses are queried in batches supplied by IdIterator. Duplicate
     * input ids collapse into one key. Ids missing from the database keep a null value, so the
     * returned values can contain nulls. The order follows the HashMap, not the input.
     */
    public Collection<CatalogObject> getCatalogObjects(Collection<Long> ktIds) throws SQLException {

        IfcaDatabase db = getDatabase();

        CatalogFactory factory = CatalogFactory.getFactory(db, CatalogFactory.class);

        // The three-argument collect is used because Collectors.toMap throws on null values, and
        // misses are stored here as null.
        Map<Long, CatalogObject> map = 
                ktIds.stream().collect(HashMap::new, (m, id) -> 
                        m.put(id, factory.getCatalogObject(id)), HashMap::putAll);
        
        // Only ids still mapped to null are queried. The put calls below only replace values of
        // existing keys, so the key set being streamed does not change.
        IdIterator<Long> idIterator = new IdIterator<>(map.keySet().stream()
                .filter(ktId -> Objects.isNull(map.get(ktId))));
        
        String format = "select kt.KT_ID, kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, t.STY_ID " +
                "from INFOCABLE.TRASSEN t, INFOCABLE.KT_ST ks, INFOCABLE.KATALOGOBJEKT kt " +
                "where kt.KT_ID in (%s) " +
                "and kt.KT_ID=ks.KT_ID " +
                "and kt.KT_ID=t.KT_ID(+)";

        while (idIterator.hasNext()) {

            // Each pass fills the in list with the next batch of ids from nextIds.
            String sql = String.format(format, idIterator.nextIds());

            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {

                StructureMethods structureMethods = StructureMethods.getInstance(db);

                while (rs.next()) {

                    // todo multiple structures?
                    Structure structure = structureMethods.getStructure(rs.getLong(4));

                    // createCatalogObject also loads the type-specific additional data.
                    CatalogObject catalogObject = createCatalogObject(rs.getLong(1),
                            rs.getString(2), rs.getString(3), structure, rs.getLong(5));

                    // The key is the object's own id, equal to the queried KT_ID, so this replaces
                    // the null placeholder for that id.
                    map.put(catalogObject.getId(), catalogObject);
                }
            }

        }

        return map.values();
    }
    
    /**
     * Finds the catalog object linked to the 'LAGER' structure once and caches it. If several rows
     * match, only the first is used. If none match, null is returned and the query runs again on
     * the next call.
     */
    public CatalogObject getWarehouseCatalogObject() throws SQLException {
        
        if (warehouse == null) {
            IfcaDatabase db = getDatabase();

            String sql = "select ks.kt_id from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks where child='LAGER' and s.ST_ID=ks.ST_ID";

            PreparedStatement ps = db.getPreparedStatement(
                    CatalogObjectMethods.class + ".getWarehouseCatalogObject", sql);

            synchronized (ps) {

                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        warehouse = getCatalogObject(rs.getLong("KT_ID"));
                        // An empty TOP bounds rectangle (origin, zero size) is added to the object
                        // before it is cached.
                        warehouse.addBounds(PointOfView.TOP, new Rectangle2D.Double());
                    }
                }
            }
        }
        
        return warehouse;
    }

    /**
     * Central builder used by every lookup. If the factory already holds ktId, that object is
     * returned unchanged and the other arguments are ignored. On a miss, the factory creates the
     * object and the three loaders run in order.
     */
    public CatalogObject createCatalogObject(long ktId, String ktKurzbez, String ktLangbez, Structure structure, long styId) {

        CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(), CatalogFactory.class);

        CatalogObject catalogObject = catalogFactory.getCatalogObject(ktId);

        if (Objects.isNull(catalogObject)) {

            catalogObject = catalogFactory.createCatalogObject(ktId, ktKurzbez, ktLangbez, structure, styId);

            // Any failure is logged and swallowed, so the object is still returned. An exception
            // in an earlier loader skips the loaders after it.
            try {
                setWertIdTrassenEndsymbol(catalogObject);
                setElevatorFacilityData(catalogObject);
                setAntennaData(catalogObject);

            } catch (RuntimeException | SQLException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }

        return catalogObject;
    }

    private void setWertIdTrassenEndsymbol(CatalogObject catalogObject) throws SQLException {

        // TRASSEN end-symbol data applies only to objects that
        // StructureConstants.testCatalogObject accepts for "TRASSEN".
        if (StructureConstants.testCatalogObject(catalogObject, "TRASSEN")) {
            CatalogAdditionalDataMethods.getInstance(getDatabase()).
                    setWertIdTrassenEndsymbol(catalogObject);
        }
    }

    private void setElevatorFacilityData(CatalogObject catalogObject) throws SQLException {

        if (catalogObject instanceof ElevatorFacility) {
            CatalogAdditionalDataMethods.getInstance(getDatabase()).
                    getElevatorFacilityData((ElevatorFacility) catalogObject);
        }
    }

    private void setAntennaData(CatalogObject catalogObject) throws SQLException {

        if (catalogObject instanceof Antenne) {

            CatalogAdditionalDataMethods.getInstance(getDatabase()).setAntenneData((Antenne) catalogObject);
        }
    }
    
    /**
     * Queries KT_KT only when the parent does not report its children as already added. Each row
     * gives the mounting id KT_ID_I, the child catalog id, the visibility flag and the location.
     * KT_EINBAU is outer-joined, so children without mounting data are still returned.
     */
    public Collection<ChildCatalogObject> getChildCatalogObjects(CatalogObject parentCatalogObject)
            throws SQLException {

        if (!parentCatalogObject.isChildrenAdded()) {
            Database db = getDatabase();

            String sql = "select kk.KT_ID_I, kk.KT_ID_CH, kk.KT_KT_EINBAU, kk.KT_KT_LAGE, " +
                    "      ke.KE_DIFFBREI, ke.KE_DIFFHOE, ke.KE_WINKEL " +
                    "from INFOCABLE.KT_EINBAU ke, INFOCABLE.KT_KT kk " +
                    "where kk.KT_ID=? " +
                    "and kk.KT_ID_I=ke.KT_ID_I(+)";

            PreparedStatement ps = db.getPreparedStatement(
                    CatalogObjectMethods.class + ".getChildrenByCatalogObject", sql);

            synchronized (ps) {

                ps.setLong(1, parentCatalogObject.getId());

                try (ResultSet rs = ps.executeQuery()) {

                    while (rs.next()) {

                        long ktiIdI = rs.getLong(1);
                        long ktIdCh = rs.getLong(2);

                        CatalogObject catalogObject = getCatalogObject(ktIdCh);
                        // Only "j" or "J" counts as visible. A null in column 3 throws a
                        // NullPointerException here.
                        boolean isVisible = "j".equals(rs.getString(3).toLowerCase());
                        // The location is taken from the first character of KT_KT_LAGE. A null or
                        // empty value throws here.
                        Location location = Location.getLocation(rs.getString(4).toCharArray()[0]);

                        ChildCatalogObject childCatalogObject = new ChildCatalogObject(ktiIdI,
                                parentCatalogObject, catalogObject,
                                isVisible, location);

                        // Mounting offsets and the angle are set only for visible children. When
                        // there is no KT_EINBAU row, getDouble returns 0, so such a visible child
                        // gets the point (0, 0) and angle 0.
                        if (isVisible) {
                            childCatalogObject.setMountingPointMM(new Point2D.Double(rs.getDouble(5), rs.getDouble(6)));
                            childCatalogObject.setMountingAngle(rs.getDouble(7));
                        }

                        parentCatalogObject.addChild(childCatalogObject);
                    }
                }
            }
        }
        
        return parentCatalogObject.getChildren();
    }
    
    /**
     * For each KT_KT row naming one of the given objects as child, loads the parent and, if
     * needed, its children. It then collects the parent's child entries whose catalog object id
     * equals that child id. If a parent holds the same child in several rows, each row adds all
     * matching entries, so entries can repeat.
     */
    public Collection<ChildCatalogObject> getParents(CatalogObject... catalogObjects) throws SQLException {
        
        List<ChildCatalogObject> childObjects = new ArrayList<>(2);

        IfcaDatabase db = getDatabase();
        
        String sql = "select KT_ID, KT_ID_CH from INFOCABLE.KT_KT where KT_ID_CH in (%s)";
        
        // Example: objects with ids 12 and 40 give "[12, 40]", and the anchored pattern strips the
        // brackets to leave "KT_ID_CH in (12, 40)".
        sql = String.format(sql, Stream.of(catalogObjects)
                    .map(CatalogObject::getId).collect(Collectors.toList())
                    .toString().replaceAll("^\\[|\\]$", ""));
        
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            
            if (rs.next()) {
                do {
                    CatalogObject parentCatalogObject = getCatalogObject(rs.getLong(1));
                    if (!parentCatalogObject.isChildrenAdded()) 
                        getChildCatalogObjects(parentCatalogObject);
                    
                    // The local filter class takes the current row's child id as a constructor
                    // argument and compares it with each child entry's catalog object id.
                    class ChildCatalogObjectFilter extends ObservableFilterAdapter<ChildCatalogObject> {
                        
                        ChildCatalogObjectFilter(long ktIdCh) {
                            super(cO -> cO.getCatalogObject().getId() == ktIdCh);
                        }
                    }
                    
                    parentCatalogObject.getChildren(new ChildCatalogObjectFilter(rs.getLong(2)))
                            .forEach(childObjects::add);
                    
                    
                } while (rs.next());
            }
        }
        
        return childObjects;
    }
}
