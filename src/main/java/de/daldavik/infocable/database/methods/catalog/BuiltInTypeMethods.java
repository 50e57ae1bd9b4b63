package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.BuiltInType;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.factory.CatalogFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Any methods on installation and housing types in conjunction with a specific {@link IfcaDatabase}.
 */
public class BuiltInTypeMethods extends IfcaDatabaseMethods {

    private BuiltInTypeMethods(Database database) {
        super(database);
    }

    /**
     * Get the unique {@link BuiltInTypeMethods} instance of the passed {@link #getDatabase() database}.
     * @param database The current database.
     * @return The unique {@link BuiltInTypeMethods} instance.
     */
    public static BuiltInTypeMethods getInstance(Database database) {
        // The instance is cached per database, as in the other methods classes. A missing entry
        // creates and registers one.
        BuiltInTypeMethods builtInTypeMethods = database.getDatabaseMethods(BuiltInTypeMethods.class);
        if (builtInTypeMethods == null) {
            builtInTypeMethods = new BuiltInTypeMethods(database);
            database.addDatabaseMethods(builtInTypeMethods);
        }
        return builtInTypeMethods;
    }

    /* ****************************************************************************************************************
     * INSTALLATION TYPES, SELECT                                                                                     *
     **************************************************************************************************************** */

    /**
     * Get installation types as {@link BuiltInType} instances
     *  from {@code INFOCABLE.EINBAUTYP t, INFOCABLE.KT_EB e} where {@code e.KT_ID}={@code catalogObject}.
     * <p>
     * If the {@link BuiltInType}'s were added to the {@link CatalogObject}, only the
     * {@link CatalogObject#getBuiltInTypes()} will be yielded.
     * </p>
     * Prepared Statement:<br>
     * <pre>select t.EB_ID, t.EB_BESCHR from INFOCABLE.EINBAUTYP t, INFOCABLE.KT_EB e
     * where e.KT_ID=? and e.EB_ID=t.EB_ID</pre>
     *
     * @param catalogObject The catalogObject
     * @return The {@link  BuiltInType}'s as attributes.
     * @throws SQLException  If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public Collection<BuiltInType> getBuiltInTypes(CatalogObject catalogObject) throws SQLException {
        // The added flag makes this query run once per catalog object. After that, the types held
        // on the object are returned even if the table changes.
        if (!catalogObject.isBuiltInAdded()) {
            IfcaDatabase db = getDatabase();
            String sql = "select t.EB_ID, t.EB_BESCHR from INFOCABLE.EINBAUTYP t, INFOCABLE.KT_EB e " +
                    "where e.KT_ID=? and e.EB_ID=t.EB_ID";
            PreparedStatement ps = db.getPreparedStatement(BuiltInTypeMethods.class + "#getBuiltInTypes", sql);
            synchronized (ps) {
                ps.setLong(1, catalogObject.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
                    while (rs.next()) {
                        // Each row is appended to the object. The flag is presumably set by
                        // addBuiltInType or its owner, so calling this again without the flag
                        // check would add duplicates.
                        catalogObject.addBuiltInType(catalogFactory.createBuiltInType(rs.getLong(1), rs.getString(2)));
                    }
                }
            }
        }
        return catalogObject.getBuiltInTypes();
    }

    /**
     * Count the rows in {@code INFOCABLE.KT_EB} for the passed {@link CatalogObject catalog object}.
     * @param catalogObject The {@link CatalogObject} to be tested.
     * @return The number of installation types, 0 if there is no result.
     * @throws SQLException in case of an the internal error within the prepared statement.
     */
    public int countBuiltInTypes(CatalogObject catalogObject) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select count(EB_ID) from INFOCABLE.KT_EB where ?=KT_ID";
        PreparedStatement ps = db.getPreparedStatement(BuiltInTypeMethods.class + "#countBuiltInTypes", sql);
        synchronized (ps) {
            ps.setLong(1, catalogObject.getId());
            try (ResultSet rs = ps.executeQuery()) {
                // A count query always returns one row. This branch only guards drivers that might
                // not.
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            }
        }
    }

    /* ****************************************************************************************************************
     * HOUSING TYPES, SELECT                                                                                          *
     **************************************************************************************************************** */

    /**
     * Get housing types as {@link BuiltInType} instances
     *  from {@code INFOCABLE.EINBAUTYP t, INFOCABLE.AF_KT a} where {@code a.KT_ID}={@code catalogObject}
     * and {@code  a.AF_ID=t.EB_ID}.
     * <p>
     * If the {@link BuiltInType}'s were added to the {@link CatalogObject}, only the
     * {@link CatalogObject#getHousing()} will be yielded.
     * </p>
     * <p>
     * Prepared Statement {@code getHousing}:<br>
     * <pre>select t.EB_ID, t.EB_BESCHR from INFOCABLE.EINBAUTYP t, INFOCABLE.AF_KT a
     * where a.KT_ID=? and a.AF_ID=t.EB_ID</pre>
     * </p>
     *
     * @param catalogObject The catalogObject
     * @return The {@link  BuiltInType}'s as attributes.
     * @throws SQLException  If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public Collection<BuiltInType> getHousing(CatalogObject catalogObject) throws SQLException {
        if (!catalogObject.isHousingAdded()) {
            IfcaDatabase db = getDatabase();
            String sql = "select t.EB_ID, t.EB_BESCHR from INFOCABLE.EINBAUTYP t, INFOCABLE.AF_KT a where a.KT_ID=? and a.AF_ID=t.EB_ID";
            // The key is built from getSimpleName, unlike the other keys in this class, which use
            // the class's toString. Another class with the same simple name and method would share
            // this cache entry.
            PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getHousing", sql);
            synchronized (ps) {
                // setObject with a boxed long is used here, not setLong. The driver infers the SQL
                // type.
                ps.setObject(1, catalogObject.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    // The factory is fetched only when at least one row exists. An empty result
                    // leaves the housing collection unchanged.
                    if (rs.next()) {
                        CatalogFactory factory = CatalogFactory.getFactory(db, CatalogFactory.class);
                        do catalogObject.addHousing(factory.createBuiltInType(rs.getLong(1), rs.getString(2)));
                        while (rs.next());
                    }
                }
            }
        }
        return catalogObject.getHousing();
    }

    /**
     * Get housing types as {@link BuiltInType} instances
     * from {@code INFOCABLE.EINBAUTYP t, INFOCABLE.AF_KT a, INFOCABLE.KTI~ i} where {@code ktiId}={@code i.KTI_ID}
     * and {@code i.KT_ID=a.KT_ID} and {@code  a.AF_ID=t.EB_ID}.
     * <p>
     * Prepared Statement {@code selectHousing}:<br>
     * <pre>select t.EB_ID, t.EB_BESCHR
     * from INFOCABLE.EINBAUTYP t, INFOCABLE.AF_KT a, INFOCABLE.KTI~ i
     * where ?=i.KTI_ID and i.KT_ID=a.KT_ID and a.AF_ID=t.EB_ID</pre>
     * </p>
     * @param ktiId The instance ID
     * @return The {@link  BuiltInType}'s as attributes.
     * @throws SQLException  If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public Collection<BuiltInType> selectHousing(long ktiId) throws SQLException {
        // This always queries the database and never caches on any object. Every call returns a
        // new list.
        Collection<BuiltInType> builtInTypes = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select t.EB_ID, t.EB_BESCHR from INFOCABLE.EINBAUTYP t, INFOCABLE.AF_KT a, INFOCABLE.KTI~ i " +
                "where ?=i.KTI_ID and i.KT_ID=a.KT_ID and a.AF_ID=t.EB_ID";
        // The KTI~ table name requires prepareSql, as in builtInTest.
        PreparedStatement ps = db.getPreparedStatement(BuiltInTypeMethods.class + "#selectHousing", db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, ktiId);
            try (ResultSet rs = ps.executeQuery()) {
                CatalogFactory catalogFactory = CatalogFactory.getFactory(db,CatalogFactory.class);
                while (rs.next()) {
                    builtInTypes.add(catalogFactory.createBuiltInType(rs.getLong(1), rs.getString(2)));
                }
            }
        }
        return builtInTypes;
    }

    /* ****************************************************************************************************************
     * INSTALLATION TEST                                                                                              *
     **************************************************************************************************************** */

    /**
     * Test, if a housing of the parent matches a built-in type of the child. Housing and built-in types are
     * loaded by {@link #getHousing(CatalogObject)} and {@link #getBuiltInTypes(CatalogObject)} if not yet added.
     * The housing with ID 1 is ignored.
     *
     * @param parent The structural parent {@link CatalogObject catalog object}, its
     *               {@link CatalogObject#getHousing() housing} is to be tested.
     * @param child The installation {@link CatalogObject catalog object}, its
     *              {@link CatalogObject#getBuiltInTypes()} built-in types are to be tested against the housing.
     * @return True, if there is a matching {@link BuiltInType housing and built-in} pair.
     * @throws SQLException  If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public boolean installationTest(CatalogObject parent, CatalogObject child) throws SQLException {
        // The flag checks are repeated here, although both loaders check them too. They only save
        // a method call.
        if (!parent.isHousingAdded()) {
            getHousing(parent);
        }
        if (!child.isBuiltInAdded()) {
            getBuiltInTypes(child);
        }
        return parent.getHousing().stream()
                .filter((BuiltInType h) -> h.getId() != 1L)
                .filter(child.getBuiltInTypes()::contains)
                .findFirst().isPresent();
    }

    /* ****************************************************************************************************************
     * CATALOG OBJECTS FOR PARENT OBJECT                                                                              *
     **************************************************************************************************************** */

    /**
     * Get the parent {@link CatalogObject catalog objects} whose housing matches one of the installation types of
     * the passed {@link CatalogObject#getId() catalog object ID}, using the {@code INFOCABLE.AF_KT} and
     * {@code INFOCABLE.KT_EB} tables. The installation types of each found catalog object are loaded as well.
     *
     * @return The matching {@link CatalogObject catalog objects}, empty if none are found.
     * @param ktIdCh The {@link CatalogObject#getId() catalog object ID} of the child.
     * @throws SQLException If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public Collection<CatalogObject> getParentCatalogObjects(long ktIdCh) throws SQLException {
        Collection<CatalogObject> catalogObjects = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select distinct ak.KT_ID " +
                "from INFOCABLE.AF_KT ak, INFOCABLE.KT_EB kb where ?=kb.KT_ID and kb.EB_ID=ak.AF_ID";
        PreparedStatement ps = db.getPreparedStatement(BuiltInTypeMethods.class + "#getParentCatalogObjects", sql);
        synchronized (ps) {
            ps.setLong(1, ktIdCh);
            try (ResultSet rs = ps.executeQuery()) {
                CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
                while (rs.next()) {
                    // Each parent is loaded through the catalog cache, and its installation types
                    // are preloaded for later installationTest calls.
                    CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(1));
                    getBuiltInTypes(catalogObject);
                    catalogObjects.add(catalogObject);
                }
            }
        }
        return catalogObjects;
    }

    /**
     * Get all installation objects and slot objects that can be built into the passed parent catalog object.
     * <p>
     * <pre>
     *     select KT_ID from INFOCABLE.KT_EB ke where exists (
     *     	select AF_ID from INFOCABLE.AF_KT ak where ?=ak.KT_ID and ak.AF_ID=ke.EB_ID
     *     )
     *     union all
     *     select KT_ID from INFOCABLE.KT_BT kb where exists (
     *     	select sb.SL_ID from INFOCABLE.SL_BT sb, INFOCABLE.SLOT s where
     *     ?=s.KT_ID and s.SL_ID=sb.SL_ID and sb.BT_ID=kb.BT_ID)
     * </pre>
     * </p>
     *
     * @param parentktId The parent {@link CatalogObject#getId() catalog object ID}.
     * @return The distinct installation {@link CatalogObject#getId() catalog object ID}s
     *  for the passed parent {@link CatalogObject}.
     * @throws SQLException If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public Collection<Long> getKtEinbauObjekte(long parentktId) throws SQLException {
        Collection<Long> ktIdEinbau = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select KT_ID from INFOCABLE.KT_EB ke where exists (" +
                "select AF_ID from INFOCABLE.AF_KT ak where ?=ak.KT_ID and ak.AF_ID=ke.EB_ID" +
                ")" +
                "union all " +
                "select KT_ID from INFOCABLE.KT_BT kb where exists (" +
                "select sb.SL_ID from INFOCABLE.SL_BT sb, INFOCABLE.SLOT s " +
                "  where ?=s.KT_ID and s.SL_ID=sb.SL_ID " +
                "  and sb.BT_ID=kb.BT_ID)";
        // The cache key says getKtiEinbauObjekte although the method is getKtEinbauObjekte. Keep
        // the key unique and stable.
        PreparedStatement ps = db.getPreparedStatement(BuiltInTypeMethods.class + "#getKtiEinbauObjekte", sql);
        synchronized (ps) {
            ps.setLong(1, parentktId);
            ps.setLong(2, parentktId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Union all can return the same ID from both branches. This linear contains
                    // check removes duplicates, so the run time grows quadratically with the
                    // number of rows.
                    if (!ktIdEinbau.contains(rs.getLong(1))) {
                        ktIdEinbau.add(rs.getLong(1));
                    }
                }

            }
        }
        return ktIdEinbau;
    }

    /**
     * Get the {@link CatalogObject} IDs from the {@code INFOCABLE.KT_EB} table for the
     * passed built-in type ID.
     *
     * @param ebId The passed built-in type ID.
     * @return The {@link CatalogObject} IDs.
     * @throws SQLException If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public Collection<Long> selectKtIdFromKtEb(long ebId) throws SQLException {
        Collection<Long> ktIds = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select KT_ID from INFOCABLE.KT_EB where ?=EB_ID";
        PreparedStatement ps = db.getPreparedStatement(BuiltInTypeMethods.class + "#selectKtIdFromKtEb", sql);
        synchronized (ps) {
            ps.setLong(1, ebId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ktIds.add(rs.getLong(1));
                }
            }
        }
        // There is no deduplication here, so an ID appears once per KT_EB row.
        return ktIds;
    }

    /**
     * Get the catalog object IDs of all installations: the rows of {@code INFOCABLE.KT_EB} with a built-in type
     * other than 1 and all rows of {@code INFOCABLE.KT_BT}.
     *
     * @return The catalog object IDs.
     * @throws SQLException If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public Collection<Long> selectAllInstallations() throws SQLException {
        IfcaDatabase db = getDatabase();
        Collection<Long> ktIds = new ArrayList<>(2);
        // This is union all, so a catalog object can appear more than once. IDs come from both
        // built-in types and bus types, and EB_ID 1 is excluded as in installationTest.
        String sql = "select KT_ID from INFOCABLE.KT_EB where EB_ID!=? "
                + "union all "
                + "select KT_ID from INFOCABLE.KT_BT";
        PreparedStatement ps = db.getPreparedStatement(BuiltInTypeMethods.class + "#selectAllInstallations", sql);
        synchronized (ps) {
            ps.setLong(1, 1L);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ktIds.add(rs.getLong(1));
                }
            }
        }
        return ktIds;
    }

}
