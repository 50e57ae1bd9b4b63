/*
 * Loads ZoneClass objects from the ZONENKLASSE table through a per-database ZoneClassFactory. Each
 * class is passed the visibility flag that ZoneOptions reports for its id. getZoneClassByZkId asks
 * the factory first and queries only on a miss, while getZoneClasses hands every row to the
 * factory and returns the factory's list. getDefaultZoneClass builds on the full listing, and
 * getInstance keeps one instance per Database.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.options.database.net.ZoneOptions;
import de.daldavik.infocable.model.factory.ZoneClassFactory;
import de.daldavik.infocable.model.infrastructure.zone.ZoneClass;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

public class ZoneClassMethods extends IfcaDatabaseMethods{

    public ZoneClassMethods(Database database) {
        super(database);
    }

    public static ZoneClassMethods getInstance(Database database) {
        ZoneClassMethods zoneClassMethods = database.getDatabaseMethods(ZoneClassMethods.class);
        if (Objects.isNull(zoneClassMethods)) {
            zoneClassMethods = new ZoneClassMethods(database);
            database.addDatabaseMethods(zoneClassMethods);
        }
        return zoneClassMethods;
    }

    /**
     * Runs the full listing query on every call and picks the class with id 1000; returns null if
     * no such class exists.
     */
    public ZoneClass getDefaultZoneClass() throws SQLException {
        return getZoneClasses().stream().filter(zClass->zClass.getId()==1000).findFirst().orElse(null);
    }

    public List<ZoneClass> getZoneClasses() throws SQLException {
        IfcaDatabase db = getDatabase();
        ZoneOptions zoneOptions = ZoneOptions.getInstance();
        ZoneClassFactory zoneClassFactory = ZoneClassFactory.getFactory(db,ZoneClassFactory.class);
        // Rows are read in ZK_NAME order, but the order of the returned list is whatever the
        // factory's getZoneClasses gives.
        String sql = "select ZK_ID, ZK_NAME from INFOCABLE.ZONENKLASSE order by ZK_NAME";
        try (Statement s= db.createStatement();ResultSet rs= s.executeQuery(sql)) {
            while (rs.next()) {
                zoneClassFactory.createZoneClass(rs.getLong(1), rs.getString(2), zoneOptions.isZonClassVisible(db,rs.getLong(1)));
            }
        }
        return zoneClassFactory.getZoneClasses();
    }

    public ZoneClass getZoneClassByZkId(long zkId) throws SQLException {
        IfcaDatabase db = getDatabase();
        ZoneOptions zoneOptions = ZoneOptions.getInstance();
        ZoneClassFactory zoneClassFactory = ZoneClassFactory.getFactory(db,ZoneClassFactory.class);
        ZoneClass zoneClass = zoneClassFactory.getZoneClassById(zkId);
        // On a factory miss only ZK_NAME is queried by id, and visibility is taken from
        // ZoneOptions. An id with no row returns null.
        if (Objects.isNull(zoneClass)) {
            String sql = "select ZK_NAME from ZONENKLASSE where ZK_ID=?";
            PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName()+".getZoneClassByZkId", sql);
            synchronized (ps) {
                ps.setLong(1,zkId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        zoneClass = zoneClassFactory.createZoneClass(zkId, rs.getString(1), zoneOptions.isZonClassVisible(db,zkId));
                    }
                }
            }
        }
        return zoneClass;
    }

}
