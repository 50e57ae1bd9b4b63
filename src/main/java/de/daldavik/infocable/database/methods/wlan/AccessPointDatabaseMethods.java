/*
 * Reads and updates wireless port data in WPOI~ and the tables joined to it: channels per
 * instance, access-point instances, radio cell names per port, a locality's client ports, and the
 * channel and WPO_TRANSPOWER of a single port. The queries turn result ids into model objects
 * through InstanceMethods and PortInstanceMethods. The two update methods write the column first
 * and copy the value into the given object only after the statement has run. getInstance caches
 * the instance per database, and every prepared statement is shared under a fixed key and locked
 * while in use.
 */
package de.daldavik.infocable.database.methods.wlan;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.WpoChannel;
import de.daldavik.infocable.model.records.WpoTyp;
import de.daldavik.infocable.model.wlan.WirelessPortInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class AccessPointDatabaseMethods extends IfcaDatabaseMethods {


    private AccessPointDatabaseMethods(Database database) {
        super(database);
    }

    public static AccessPointDatabaseMethods getInstance(IfcaDatabase db) {
        AccessPointDatabaseMethods accessPointDatabaseMethods = db.getDatabaseMethods(AccessPointDatabaseMethods.class);
        if (Objects.isNull(accessPointDatabaseMethods)) {
            accessPointDatabaseMethods = new AccessPointDatabaseMethods(db);
            db.addDatabaseMethods(accessPointDatabaseMethods);
        }
        return accessPointDatabaseMethods;
    }

    /**
     * Collects the channel of each wireless port of the instance by joining WPOI~ with POI~ on
     * POI_ID. A channel number for which WpoChannel.getWpoChannel returns an empty Optional is
     * skipped, so the list can be shorter than the row count.
     */
    public List<WpoChannel> getWpoChannels(final Instance instance) throws SQLException {
        final List<WpoChannel> wpoChannels = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select WPO_CHANNEL from INFOCABLE.WPOI~ wp, INFOCABLE.POI~ p where p.KTI_ID=? and p.POI_ID=wp.POI_ID";
        PreparedStatement ps = db.getPreparedStatement(AccessPointDatabaseMethods.class + "#getWpoChannels", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, instance.getId());
            try(ResultSet rs = ps.executeQuery()) {
                while(rs.next()) {
                    WpoChannel.getWpoChannel(rs.getInt(1)).ifPresent(wpoChannels::add);
                }
            }
        }
        return wpoChannels;
    }

    /**
     * Returns each instance that owns at least one port of type ACCESSPOINT; distinct keeps an
     * instance with several such ports from being listed twice.
     */
    public Collection<Instance> getAccesspointInstances() throws SQLException {

        final List<Instance> accesspoints = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select distinct p.KTI_ID from INFOCABLE.POI~ p, INFOCABLE.WPOI~ wp where wp.WPO_TYP=? and wp.POI_ID=p.POI_ID";
        PreparedStatement ps = db.getPreparedStatement(AccessPointDatabaseMethods.class + "#getAccesspointInstances", db.prepareSql(sql));
        synchronized (ps) {
            ps.setString(1, WpoTyp.ACCESSPOINT.toString());
            try(ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
                while(rs.next()) {
                    final Instance instance = instanceMethods.getInstanceById(rs.getLong(1));
                    accesspoints.add(instance);
                    // Loads the port instances of every listed instance before the list is handed
                    // back; the value this call returns is not kept here.
                    portInstanceMethods.getInstancePortInstances(instance);
                }
            }
        }
        return accesspoints;
    }

    /**
     * Returns the names of the radio cells linked to port poiId, in the order the rows arrive; the
     * array is empty when none are linked.
     */
    public String[] getRcNames(final long poiId) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final List<String> rcNames = new ArrayList<>(2);
        final String sql = "Select r.RC_NAME from INFOCABLE.RC_WPOI~ l, INFOCABLE.RADIOCELL r where l.POI_ID=? and l.RC_ID=r.RC_ID";
        final PreparedStatement ps = db.getPreparedStatement(AccessPointDatabaseMethods.class + "#getRcNames", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, poiId);
            try(ResultSet rs = ps.executeQuery()) {
                while(rs.next()) {
                    rcNames.add(rs.getString(1));
                }
            }
        }
        return rcNames.toArray(new String[rcNames.size()]);
    }

    /**
     * Selects CLIENT-type wireless ports whose owning instance, through POI~ and NETZKN~, has a
     * TKN_CPF~ row with the locality's ETG_ID and CPF_ID. The exists subquery lists each port at
     * most once even when several rows match.
     */
    public List<WirelessPortInstance> getWirelessPortInstances(final Locality locality) throws SQLException {
        final List<WirelessPortInstance> wPorts = new ArrayList<>(2);
        final IfcaDatabase db = getDatabase();
        final String sql = "select wp.POI_ID from INFOCABLE.WPOI~ wp where wp.WPO_TYP=? and exists "
                + " (select tc.TKN_ID from INFOCABLE.TKN_CPF~ tc, INFOCABLE.NETZKN~ n, INFOCABLE.POI~ p "
                + "  where wp.POI_ID=p.POI_ID and p.KTI_ID=n.KTI_ID "
                + " and n.TKN_ID=tc.TKN_ID and tc.ETG_ID=? "
                + " and tc.CPF_ID=?)";
        final PreparedStatement ps = db.getPreparedStatement(AccessPointDatabaseMethods.class + "#getWirelessPortInstances", db.prepareSql(sql));
        final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
        synchronized (ps) {
            ps.setString(1, WpoTyp.CLIENT.toString());
            ps.setLong(2, locality.getEtgId());
            ps.setLong(3, locality.getCpfId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final PortInstance portInstance = portInstanceMethods.getPortInstance(rs.getLong(1));
                    // Ports that PortInstanceMethods does not return as a WirelessPortInstance,
                    // including null results, are left out.
                    if (portInstance instanceof WirelessPortInstance) {
                        final WirelessPortInstance wPortInstance = (WirelessPortInstance) portInstance;
                        // Radio cells are loaded into each kept port before it is added.
                        portInstanceMethods.getWirelessPortInstanceRadiocells(wPortInstance);
                        wPorts.add((WirelessPortInstance) portInstance);
                    }
                }
            }
        }
        return wPorts;
    }

    /**
     * The in-memory object is updated only after execute returns, so a SQLException leaves it with
     * its previous channel.
     */
    public void updateWpoChannel(final WirelessPortInstance wirelessPortInstance, final WpoChannel wpoChannel) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final String sql = "update INFOCABLE.WPOI~ set WPO_CHANNEL=? where POI_ID=?";
        final PreparedStatement ps = db.getPreparedStatement(AccessPointDatabaseMethods.class + "#updateWpoChannel", db.prepareSql(sql));
        synchronized (ps) {
            // The channel is stored by its number, the same int that getWpoChannels turns back
            // into a WpoChannel.
            ps.setLong(1, wpoChannel.getWpoChannelNumber());
            ps.setLong(2, wirelessPortInstance.getId());
            ps.execute();
            wirelessPortInstance.setWpoChannel(wpoChannel);
        }
    }

    /**
     * Writes WPO_TRANSPOWER for the row whose POI_ID is the port's id, then mirrors the value into
     * the object; on SQLException the object keeps its old value.
     */
    public void updateWpoTranspower(final WirelessPortInstance wirelessPortInstance, double wpoTranspower) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final String sql = "update INFOCABLE.WPOI~ set WPO_TRANSPOWER=? where POI_ID=?";
        final PreparedStatement ps = db.getPreparedStatement(AccessPointDatabaseMethods.class + "#updateWpoTranspower", db.prepareSql(sql));
        synchronized (ps) {
            ps.setDouble(1, wpoTranspower);
            ps.setLong(2, wirelessPortInstance.getId());
            ps.execute();
            wirelessPortInstance.setWpoTranspower(wpoTranspower);
        }
    }

}
