/*
 * Loads zone types from the ZONENTYP table and hands each row to the ZoneTypeFactory obtained for
 * this database, resolving the ZK_ID column to a ZoneClass through ZoneClassMethods. Each public
 * read first checks LineStyleMethods.isStyIdLinesCfg. When it is false, a variant that leaves out
 * the STY_ID column is used and 0 is passed as the style id instead. Lookups by id ask the factory
 * first and query only on a miss, while the full list is re-queried on every call.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.LineStyleMethods;
import de.daldavik.infocable.model.factory.ZoneTypeFactory;
import de.daldavik.infocable.model.infrastructure.zone.ZoneClass;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ZoneTypeMethods extends IfcaDatabaseMethods {

    /**
     * Default Constructor.
     *
     *
     * @param database a Database object.
     *
     */

    public ZoneTypeMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance registered on the database, creating and registering one on the first
     * call so later calls reuse the same object.
     */
    public static ZoneTypeMethods getInstance(Database database) {
        ZoneTypeMethods zoneTypeMethods = database.getDatabaseMethods(ZoneTypeMethods.class);
        if (zoneTypeMethods == null) {
            zoneTypeMethods = new ZoneTypeMethods(database);
            database.addDatabaseMethods(zoneTypeMethods);
        }
        return zoneTypeMethods;
    }


    /**
     * @return the default ZoneType.
     */
    public ZoneType getDefaultZoneType() throws SQLException {
        // Runs the full getZoneTypes query on every call and returns the first type whose id
        // equals ZoneType.RAUM_ZOT_ID, or null when no such type is returned.
        return getZoneTypes().stream()
                .filter(zt -> zt.getZotId() == ZoneType.RAUM_ZOT_ID)
                .findFirst().orElse(null);
    }

    /**
     * Get a List of all ZoneTypes.
     *
     * @return a List of all ZoneTypes.
     *
     */
    public List<ZoneType> getZoneTypes() throws SQLException {

        // When isStyIdLinesCfg is false, the five-column query is used and every created type gets
        // style id 0.
        if (!LineStyleMethods.getInstance(getDatabase()).isStyIdLinesCfg()) {
            return getZoneTypesNoStyId();
        }
        
        IfcaDatabase db = getDatabase();
        ZoneTypeFactory zoneAttributesFactory = ZoneTypeFactory.getFactory(db, ZoneTypeFactory.class);

        // Rows arrive sorted by ZOT_ORDER, and SYMBOL is lower-cased in SQL, so the factory
        // receives lower-case symbols whatever the stored case.
        String sql = "select ZOT_ID, ZOT_TYPNAME, lower(SYMBOL), ZK_ID, ZOT_ORDER, STY_ID "
                + "from ZONENTYP "
                + "order by ZOT_ORDER";

        // Try-with-resources closes the result set and statement even when a row lookup throws.
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql)) {

            ZoneClassMethods zoneClassMethods = ZoneClassMethods.getInstance(db);

            while (rs.next()) {
                // Column 4 is ZK_ID, and every row triggers its own ZoneClass lookup by that id.
                ZoneClass zoneClass = zoneClassMethods.getZoneClassByZkId(rs.getLong(4));
                // Arguments follow the select order: id, name, symbol, class, order, style id. A
                // NULL STY_ID reads as 0 through getLong, the same value the variant without
                // STY_ID passes.
                zoneAttributesFactory.createZoneType(
                        rs.getLong(1),
                        rs.getString(2),
                        rs.getString(3),
                        zoneClass,
                        rs.getInt(5),
                        rs.getLong(6)
                );
            }
        }
        // The returned list is what the factory holds after these rows were handed to it, not a
        // list built from this result set.
        return zoneAttributesFactory.getZoneTypes();
    }

    /**
     * Same query and mapping as getZoneTypes without the STY_ID column, so the sixth factory
     * argument is fixed at 0.
     */
    @Deprecated
    private List<ZoneType> getZoneTypesNoStyId() throws SQLException {
        IfcaDatabase db = getDatabase();
        ZoneTypeFactory zoneAttributesFactory = ZoneTypeFactory.getFactory(db, ZoneTypeFactory.class);

        String sql = "select ZOT_ID, ZOT_TYPNAME, lower(SYMBOL), ZK_ID, ZOT_ORDER "
                + "from ZONENTYP "
                + "order by ZOT_ORDER";

        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql)) {

            ZoneClassMethods zoneClassMethods = ZoneClassMethods.getInstance(db);

            while (rs.next()) {
                ZoneClass zoneClass = zoneClassMethods.getZoneClassByZkId(rs.getLong(4));
                zoneAttributesFactory.createZoneType(
                        rs.getLong(1),
                        rs.getString(2),
                        rs.getString(3),
                        zoneClass,
                        rs.getInt(5),
                        0L
                );
            }
        }
        return zoneAttributesFactory.getZoneTypes();

    }

    /**
     * @param zotId the id of the requested ZoneType.
     * @return a ZoneType Object.
     */
    public ZoneType getZoneTypeById(long zotId) throws SQLException {
        if (!LineStyleMethods.getInstance(getDatabase()).isStyIdLinesCfg()) {
            return getZoneTypeByIdNoStyId(zotId);
        }
        
        IfcaDatabase db = getDatabase();
        ZoneTypeFactory zoneAttributesFactory = ZoneTypeFactory.getFactory(db, ZoneTypeFactory.class);
        // A type already known to the factory is returned without touching the database.
        ZoneType zoneType = zoneAttributesFactory.getZoneTypeById(zotId);

        if (zoneType == null) {
            String sql = "select ZOT_TYPNAME, lower(SYMBOL), ZK_ID, ZOT_ORDER, STY_ID "
                    + "from ZONENTYP "
                    + "where ZOT_ID=?";

            // The statement is fetched under a fixed key and can be reused across calls, so
            // binding and execution run while holding its lock; this keeps another thread from
            // rebinding the id between setLong and executeQuery.
            PreparedStatement ps = db.getPreparedStatement(ZoneTypeMethods.class.getName() + ".getZoneTypeZotId",
                    sql);
            synchronized (ps) {
                ZoneClassMethods zoneClassMethods = ZoneClassMethods.getInstance(db);
                ps.setLong(1, zotId);

                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // Column numbers are shifted by one against getZoneTypes because ZOT_ID is
                        // the bound parameter, not a selected column: 1 name, 2 symbol, 3 ZK_ID, 4
                        // order, 5 STY_ID.
                        long zkId = rs.getLong(3);
                        ZoneClass zoneClass = zoneClassMethods.getZoneClassByZkId(zkId);
                        zoneType = zoneAttributesFactory.createZoneType(zotId, rs.getString(1),
                                rs.getString(2), zoneClass, rs.getInt(4), rs.getLong(5));
                    }
                }
            }
        }
        if (zoneType == null) {
            System.out.println("zot");
        }
        // Null when neither the factory nor the table has a row for the id.
        return zoneType;
    }
    /**
     * Lookup by id without the STY_ID column, with the same factory-first order and statement
     * locking; a type created here gets style id 0.
     */
    @Deprecated
    private ZoneType getZoneTypeByIdNoStyId(long zotId) throws SQLException {
        IfcaDatabase db = getDatabase();
        ZoneTypeFactory zoneAttributesFactory = ZoneTypeFactory.getFactory(db, ZoneTypeFactory.class);
        ZoneType zoneType = zoneAttributesFactory.getZoneTypeById(zotId);

        if (zoneType == null) {
            String sql = "select ZOT_TYPNAME, lower(SYMBOL), ZK_ID, ZOT_ORDER "
                    + "from ZONENTYP "
                    + "where ZOT_ID=?";

            PreparedStatement ps = db.getPreparedStatement(ZoneTypeMethods.class.getName() + ".getZoneTypeZotId",
                    sql);
            synchronized (ps) {
                ZoneClassMethods zoneClassMethods = ZoneClassMethods.getInstance(db);
                ps.setLong(1, zotId);

                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        long zkId = rs.getLong(3);
                        ZoneClass zoneClass = zoneClassMethods.getZoneClassByZkId(zkId);
                        zoneType = zoneAttributesFactory.createZoneType(zotId, rs.getString(1),
                                rs.getString(2), zoneClass, rs.getInt(4), 0L);
                    }
                }
            }
        }
        return zoneType;
    }
}
