/*
 * Maintains RC_WPOI, the table linking radio cells (RC_ID) to port instances (POI_ID), and reads
 * it in both directions. Each write adds or removes one link inside its own transaction, rolling
 * back and rethrowing on failure. Reading from a port fills the WirelessPortInstance's own radio
 * cell collection by matching ids against the full list from
 * RadiocellDatabaseMethods.getRadiocells. Reading from a cell loads each linked port through
 * PortInstanceMethods and keeps only the wireless ones.
 */
package de.daldavik.infocable.database.methods.wlan;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.Radiocell;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.wlan.WirelessPortInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Database methods for wireless port-instances.
 */
public class RcWpoiDatabaseMethods extends IfcaDatabaseMethods {

    private RcWpoiDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Looks up an object registered on the database under this class; only when none is found is a
     * new one created and registered.
     */
    public static RcWpoiDatabaseMethods getInstance(final IfcaDatabase ifcadb) {
        RcWpoiDatabaseMethods rcWpoiMethods = ifcadb.getDatabaseMethods(RcWpoiDatabaseMethods.class);
        if (Objects.isNull(rcWpoiMethods)) {
            rcWpoiMethods = new RcWpoiDatabaseMethods(ifcadb);
            ifcadb.addDatabaseMethods(rcWpoiMethods);
        }
        return rcWpoiMethods;
    }

    public void insertIntoRcWpoi(long rcId, final long poiId) throws SQLException {
        IfcaDatabase db = getDatabase();
        final String sql = "insert into INFOCABLE.RC_WPOI~ (RC_ID, POI_ID)"
                + " values (?,?)";
        // prepareCall yields a CallableStatement, which is a PreparedStatement, so this plain
        // insert runs through it.
        final PreparedStatement ps = db.prepareCall(RcWpoiDatabaseMethods.class + "#insertIntoRcWpoi", db.prepareSql(sql));
        synchronized (ps) {
            try {
                db.startTransaction();
                ps.setLong(1, rcId);
                ps.setLong(2, poiId);
                ps.execute();
                db.commitTransaction();
            } catch (SQLException | RuntimeException ex) {
                db.rollbackTransaction();
                throw ex;
            }
        }
    }

    public void deleteFromRcWpoi(final long rcId, final long poiId) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Removes exactly one pair; deleting a pair that does not exist changes nothing and raises
        // no error.
        final String sql = "delete from INFOCABLE.RC_WPOI~ where RC_ID=? and POI_ID=?";
        final PreparedStatement ps = db.prepareCall(RcWpoiDatabaseMethods.class + "#deleteFromRcWpoi", db.prepareSql(sql));
        synchronized (ps) {
            try {
                db.startTransaction();
                ps.setLong(1, rcId);
                ps.setLong(2, poiId);
                ps.execute();
                db.commitTransaction();
            } catch (SQLException | RuntimeException ex) {
                db.rollbackTransaction();
                throw ex;
            }
        }
    }

    public Collection<Radiocell> getRadiocells(WirelessPortInstance wirelessPortInstance) throws SQLException {
        // Links are queried only while the port reports its cells as not yet added; otherwise the
        // port's stored collection is returned without any query.
        if (!wirelessPortInstance.isRadiocellsAdded()) {
            IfcaDatabase db = getDatabase();
            final String sql = "select RC_ID from INFOCABLE.RC_WPOI~ where POI_ID=?";
            final PreparedStatement ps = db.getPreparedStatement(RcWpoiDatabaseMethods.class + "#getRadiocells", db.prepareSql(sql));
            synchronized (ps) {
                final RadiocellDatabaseMethods radiocellDatabaseMethods = RadiocellDatabaseMethods.getInstance(db);
                // All radio cells are loaded once per call, and each linked RC_ID is matched
                // against them by id.
                final Collection<Radiocell> radiocells = radiocellDatabaseMethods.getRadiocells();
                ps.setLong(1, wirelessPortInstance.getId());
                try (final ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // An RC_ID with no matching cell in the loaded list is skipped silently.
                        long rcId = rs.getLong(1);
                        radiocells.stream()
                                .filter(radiocell -> radiocell.getId() == rcId).findFirst()
                                .ifPresent(wirelessPortInstance::addRadiocell);
                    }
                }
            }
        }
        // Returns the port's own collection, which may also hold cells added before this call.
        return wirelessPortInstance.getRadiocells();
    }

    public Collection<WirelessPortInstance> getWpoisOfRadiocellComponents(long rcId) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final String sql = "select POI_ID from INFOCABLE.RC_WPOI~ where RC_ID=?";
        final PreparedStatement ps = db.getPreparedStatement(RcWpoiDatabaseMethods.class + "#getWpoisOfRadiocellComponents", db.prepareSql(sql));
        final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
        synchronized (ps) {
            ArrayList<WirelessPortInstance> wpoisOfConponents = new ArrayList<>();
            ps.setLong(1, rcId);
            try (final ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final long poiId = rs.getLong(1);
                    // Each linked POI_ID is loaded as a port instance, and isWirelessPort decides
                    // whether it is cast and kept, so non-wireless ports in RC_WPOI are dropped.
                    final PortInstance portInstance = portInstanceMethods.getPortInstance(poiId);
                    if (portInstanceMethods.isWirelessPort(portInstance)) {
                        wpoisOfConponents.add((WirelessPortInstance)portInstance);
                    }
                }
            }
            // The list is returned from inside the lock; a cell with no links gives an empty list.
            return wpoisOfConponents;
        }
    }

}
