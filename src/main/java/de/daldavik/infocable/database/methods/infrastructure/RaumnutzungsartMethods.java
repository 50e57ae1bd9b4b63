/*
 * Reads Raumnutzungsart records from the RAUMNUTZUNGSART table and hands each row to a
 * per-database RaumnutzungsartFactory. A lookup by id asks the factory first and queries only when
 * the factory has no entry for that id. The full listing passes every row to the factory and then
 * returns the factory's own collection. One instance per Database is registered and returned by
 * getInstance.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.factory.RaumnutzungsartFactory;
import de.daldavik.infocable.model.infrastructure.zone.Raumnutzungsart;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

public class RaumnutzungsartMethods extends IfcaDatabaseMethods {

    public RaumnutzungsartMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance registered with the database, creating and registering one on the first
     * call.
     */
    public static RaumnutzungsartMethods getInstance(Database database) {
        RaumnutzungsartMethods raumnutzungsartMethods = database.getDatabaseMethods(RaumnutzungsartMethods.class);
        if (Objects.isNull(raumnutzungsartMethods)) {
            raumnutzungsartMethods = new RaumnutzungsartMethods(database);
            database.addDatabaseMethods(raumnutzungsartMethods);
        }
        return raumnutzungsartMethods;
    }

    public Raumnutzungsart getRaumnutzungsartById(long rnId) throws SQLException {
        IfcaDatabase db = getDatabase();
        RaumnutzungsartFactory raumnutzungsartFactory = RaumnutzungsartFactory.getFactory(db,RaumnutzungsartFactory.class);
        Raumnutzungsart raumnutzungsart = raumnutzungsartFactory.getRaumnutzungsartById(rnId);
        // On a factory miss the table is queried by RN_ID, and the factory builds the object from
        // RN_NR and RN_NUTZART. An id with no row returns null.
        if (Objects.isNull(raumnutzungsart)) {
            String sql = "select RN_NR, RN_NUTZART from RAUMNUTZUNGSART where RN_ID=?";
            PreparedStatement ps = db.getPreparedStatement(RaumnutzungsartMethods.class.getName()+".getRaumnutzungsart",sql);
            synchronized (ps) {
                ps.setLong(1,rnId);
                try(ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        raumnutzungsart = raumnutzungsartFactory.createRaumnutzungsart(rnId,rs.getString(1),rs.getString(2));
                    }
                }
            }
        }
        return raumnutzungsart;
    }

    public List<Raumnutzungsart> getRaumnutzungsarten() throws SQLException {
        IfcaDatabase db = getDatabase();
        RaumnutzungsartFactory raumnutzungsartFactory = RaumnutzungsartFactory.getFactory(db,RaumnutzungsartFactory.class);
        String sql = "select RN_ID, RN_NR, RN_NUTZART from RAUMNUTZUNGSART";
        // The objects created per row are not collected here. The returned list comes from the
        // factory's getRaumnutzungsarten after every row has been passed to it.
        try (Statement s = db.createStatement();ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                raumnutzungsartFactory.createRaumnutzungsart(rs.getLong(1),rs.getString(2),rs.getString(3));
            }
        }
        return raumnutzungsartFactory.getRaumnutzungsarten();
    }
}
