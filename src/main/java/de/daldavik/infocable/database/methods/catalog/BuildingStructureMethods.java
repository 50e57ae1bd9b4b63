package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.GeometryDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.geom.GeometryObject;
import de.daldavik.infocable.model.geom.GeometryType;
import de.daldavik.infocable.model.instance.opening.Opening;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Any methods on building structures in conjunction with a specific {@link IfcaDatabase}.
 */
public class BuildingStructureMethods extends IfcaDatabaseMethods {

    private BuildingStructureMethods(Database database) {
        super(database);
    }

    /**
     * Get the unique {@link BuildingStructureMethods} instance of the passed {@link #getDatabase() database}.
     * @param database The current database.
     * @return The unique {@link BuildingStructureMethods} instance.
     */
    public static BuildingStructureMethods getInstance(Database database) {
        // The instance is cached per database, so each database gets at most one of these. The
        // lookup and registration are not atomic, so two threads that get here at once can each
        // create one.
        BuildingStructureMethods buildingStructureMethods = database.getDatabaseMethods(BuildingStructureMethods.class);
        if (Objects.isNull(buildingStructureMethods)) {
            buildingStructureMethods = new BuildingStructureMethods(database);
            database.addDatabaseMethods(buildingStructureMethods);
        }
        return buildingStructureMethods;
    }

    /**
     * <p>
     * Get all opening {@link CatalogObject catalog objects} whose housing matches a built-in type of the passed
     * {@code ktDoWi catalog object}. An opening qualifies if it has a variable geometry attribute, if its cuboid or
     * cylinder geometry is at least as large as the geometry of the {@code ktDoWi catalog object}, or if the
     * {@code ktDoWi catalog object} has a structure child {@code SCHOTT}.
     * </p>
     *
     * @param ktDoWi The caller {@link CatalogObject catalog object}.
     * @return The matching {@link CatalogObject catalog objects}, sorted case-insensitively by name.
     * @throws SQLException If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public Collection<CatalogObject> getOpeningCatalogObjects(CatalogObject ktDoWi) throws SQLException {
        // Each opening is added once, because the select is distinct. Sorting happens after the
        // statement lock is released.
        Collection<CatalogObject> openingCatalogObjects = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        GeometryDatabaseMethods geometryDatabaseMethods = GeometryDatabaseMethods.getInstance(db);
        // The geometry is read before the query, because its height, width and diameter become the
        // lower bounds in the cuboid and cylinder subqueries.
        GeometryObject<Double> geometryObject = geometryDatabaseMethods.getGeometryObject(ktDoWi);
        String sql = "select distinct ak.KT_ID " +
                "from INFOCABLE.AF_KT ak, INFOCABLE.KT_EB ke " +
                "where ke.KT_ID=? and ke.EB_ID=ak.AF_ID " +
                "and exists  (" +
                "select aw.WERT_ID " +
                "from INFOCABLE.ATTWERT aw, INFOCABLE.KTWERT kw " +
                "   where ak.KT_ID=kw.KT_ID and kw.WERT_ID=aw.WERT_ID " +
                "  and aw.WERT=? " +

                "  union all " +

                "  select q.WERT_ID " +
                "from INFOCABLE.QUADER q " +
                "   where ak.KT_ID=q.KT_ID and ?<=HOE_MM and ?<=BREI_MM " +

                "  union all " +

                "  select z.WERT_ID " +
                "from INFOCABLE.ZYLINDER z " +
                "  where ak.KT_ID=z.KT_ID and ?<=HOE_MM and ?<=DURCHM_MM " +

                "  union all " +

                "  select KT_ID from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks " +
                "  where ke.KT_ID=ks.KT_ID and ks.ST_ID=s.ST_ID " +
                "  and s.CHILD=?" +
                ")";
        // The statement is cached under this key, so the SQL must stay the same for every call
        // that uses the key.
        PreparedStatement ps = db.getPreparedStatement(BuildingStructureMethods.class + "#getOpeningCatalogObjects", sql);
        // The cached statement is shared, so its parameters must be set and its result read under
        // one lock. Otherwise another thread could rebind the parameters in between.
        synchronized (ps) {
            ps.setLong(1, ktDoWi.getId());
            ps.setString(2, GeometryType.GEOMETRY_VARIABEL.getSymbol());
            // A missing dimension becomes 0.0. Because of the ?<=HOE_MM test, a bound of 0.0
            // accepts any non-negative size in that dimension.
            ps.setDouble(3, geometryObject.getHeightOrElse(0.00D));
            ps.setDouble(4, geometryObject.getWidthOrElse(0.00D));
            ps.setDouble(5, geometryObject.getHeightOrElse(0.00D));
            ps.setDouble(6, geometryObject.getDiameterOrElse(0.00D));
            ps.setString(7, "SCHOTT");
            try (ResultSet rs = ps.executeQuery()) {
                CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
                while (rs.next()) {
                    CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(1));
                    // This is called for its side effect of loading geometry and children into the
                    // catalog object before it is returned. The return value is ignored.
                    geometryDatabaseMethods.getGeometryObject(catalogObject);
                    catalogObjectMethods.getChildCatalogObjects(catalogObject);
                    openingCatalogObjects.add(catalogObject);
                }
            }
        }
        // Names are compared with Objects.compare, which returns 0 when both names are the same
        // reference, including two nulls. A null name next to a non-null one reaches the
        // comparator, and String.CASE_INSENSITIVE_ORDER throws on null.
        return openingCatalogObjects.stream()
            .sorted((CatalogObject c1, CatalogObject c2) -> Objects.compare(c1.getName(), c2.getName(), String.CASE_INSENSITIVE_ORDER))
            .collect(Collectors.toList());
    }

    /**
     * Built-in test for the passed {@link Opening} and the {@link CatalogObject} {@code ktDoWi}. The opening's
     * housing must match a built-in type of {@code ktDoWi}, and the opening's width and height must not exceed
     * the width and height of {@code ktDoWi}.
     *
     * @param opening The {@link Opening} to be checked.
     * @param ktDoWi The {@link CatalogObject} to be built into the opening.
     * @return True, if the query for the {@link Opening}'s {@link Opening#getId() ID} yields a row.
     * @throws SQLException If an error in the execution of the SQL statements or reading the result set will occur.
     */
    public boolean builtInTest(Opening opening, CatalogObject ktDoWi) throws SQLException {
        IfcaDatabase db = getDatabase();
        GeometryDatabaseMethods geometryDatabaseMethods = GeometryDatabaseMethods.getInstance(db);
        GeometryObject<Double> geometryObject = geometryDatabaseMethods.getGeometryObject(ktDoWi);
        String sql = "select l.KTI_ID " +
                "from INFOCABLE.LOCHKN~ l,  INFOCABLE.KT_EB ke, INFOCABLE.AF_KT ak, INFOCABLE.KTI~ i " +
                "where ?=i.KTI_ID and i.KT_ID=ak.KT_ID and ak.AF_ID=ke.EB_ID and ke.KT_ID=? " +
                "and i.KTI_ID=l.KTI_ID and l.LKN_BREITE<=? and l.LKN_HOEHE<=?";
        // The SQL goes through prepareSql, unlike the query above, and it contains the LOCHKN~ and
        // KTI~ table names.
        PreparedStatement ps = db.getPreparedStatement(BuildingStructureMethods.class + "#builtInTest", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, opening.getId());
            ps.setLong(2, ktDoWi.getId());
            // Unlike getOpeningCatalogObjects, there is no fallback default here, so ktDoWi must
            // have a width and a height. The comparisons are the reverse of that method: the
            // opening's size must be at most ktDoWi's size.
            ps.setDouble(3, geometryObject.getWidth());
            ps.setDouble(4, geometryObject.getHeight());

            try (ResultSet rs = ps.executeQuery()) {
                // Any row is enough. The selected column is never read.
                return rs.next();
            }
        }
    }
}
