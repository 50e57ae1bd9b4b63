/*
 * Decides which devices have ppv connections and which devices and ports sit at the ends of a
 * cable. Per-device checks go through the database function p_get.getPpvIdsFromKtiId with the
 * device id, the planning's plv id and a 1/0 children flag, while hierarchy scans use
 * p_get.getHierarchy. Structure predicates keep these queries off cables, pathways and similar
 * objects. Every query uses a prepared statement cached on the Database under a key and is locked
 * while parameters are set and it executes; ppv ids found from nodes are handed to PpvMethods to
 * resolve cable instance ids.
 */
package de.daldavik.infocable.database.methods.connect;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.WpoTyp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class ConnectedDeviceMethods extends IfcaDatabaseMethods {
    // instances whose structure is none of the listed types
    private static final Predicate<Instance> PREDICATE_PORT_DEVICE =
            instance -> !StructureConstants.testInstance(instance,
                        "GESTELL", "SCHRANK", "KABEL", "TRASSEN",
                        "KKABEL", "TUEFEN", "GEOPIN", "INVENTAR");

    // like PREDICATE_PORT_DEVICE, but racks and cabinets are accepted
    private static final Predicate<Instance> PREDICATE_PPV_ROOT =
            instance -> !StructureConstants.testInstance(instance,
                     "KABEL", "TRASSEN", "KKABEL", "TUEFEN", "GEOPIN", "INVENTAR");

    private ConnectedDeviceMethods(Database db) {
        super(db);
    }

    /**
     * Returns the methods object already registered on the Database, or creates and registers one;
     * the private constructor forces callers through here.
     */
    public static ConnectedDeviceMethods getInstance(Database db) {
        return Optional.ofNullable(
                     db.getDatabaseMethods(ConnectedDeviceMethods.class))
                .orElseGet(() ->
                         db.addDatabaseMethods(new ConnectedDeviceMethods(db)));
    }

    /**
     * Get information about whether any ppv is found for the specified instance.
     *
     * @param instance  can be any instance
     * @param topDown   passed on to the ppv query as 1 (true) or 0 (false)
     */
    public synchronized boolean isConnectedDevice(Instance instance, boolean topDown) throws SQLException {
        // Structures without ports of their own return false without touching the database.
        if(PREDICATE_PORT_DEVICE.test(instance)) {
            try (ResultSet rs = getPpvIdsFromKtiId(instance, topDown)) {
                // Only whether at least one ppv row exists matters; the rows themselves are not
                // read.
                return rs.next();
            }
        }

        return false;
    }

    /**
     * Get a Collection containing the specified instance and all its children that have
     * occupied ports.
     */
    public List<Instance> getConnectedInstancesFromRoot(Instance rootInstance) throws SQLException {
        // Finds devices in the root's hierarchy for the current planning that have a port whose
        // POI_BELEGT is 'j' or 'p'; distinct returns each device once, and each id is loaded
        // through InstanceMethods.
        List<Instance> connectedInstances = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql =
                "select distinct KTI_ID from INFOCABLE.POI~ where KTI_ID in " +
                " (select distinct column_value from TABLE(infocable.p_get.getHierarchy(?, ?))) " +
                "and POI_BELEGT in ('j', 'p')";
        PreparedStatement ps = db.getPreparedStatement(
                ConnectedDeviceMethods.class +
                "#getConnectedInstancesFromRoot", db.prepareSql(sql));

        // The cached statement is shared, so both parameters and the execution are kept under its
        // lock.
        synchronized (ps) {
            ps.setLong(1, rootInstance.getId());
            ps.setLong(2, db.getPlanning().getPlvId());

            try (ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                while(rs.next()) {
                    connectedInstances.add(instanceMethods.getInstanceById(rs.getLong(1)));
                }
            }
        }

        return connectedInstances;
    }

    /**
     * Resolves the node's ppv ids to cable instance ids; with no ppvs it returns an immutable
     * empty list and never calls PpvMethods.
     */
    public Collection<Long> getConnectedCableInstanceIdsFromNode(Tkn tkn) throws SQLException {
        Collection<Long> ppvIds = getPpvIdsFromNode(tkn);

        if(ppvIds.size() > 0) {
            IfcaDatabase db = getDatabase();
            PpvMethods ppvMethods = PpvMethods.getInstance(db);
            return ppvMethods.getCableInstanceIdsFromPpvIds(ppvIds);
        }

        return Collections.emptyList();
    }

    /**
     * Get a Collection of the ppv identifiers connected to the specified TKN.
     */
    public Collection<Long> getPpvIdsFromNode(Tkn tkn) throws SQLException {
        Collection<Long> ppvIds = new ArrayList<>(2);
        TknMethods tknMethods = TknMethods.getInstance(getDatabase());
        // Each device of the node is queried with its children included, and ids are appended
        // without deduplication, so a ppv reached from two devices is listed twice.
        for(Instance device : tknMethods.getNETZKN(tkn)) {
            ppvIds.addAll(getPpvIdsFromDevice(device, true));
        }
        return ppvIds;
    }

    /**
     * Synchronized because the rows are read from a ResultSet of the shared cached statement;
     * racks and cabinets pass the filter here, unlike in isConnectedDevice.
     */
    public synchronized Collection<Long> getPpvIdsFromDevice(Instance instance, boolean addChildDevices) throws SQLException {
        Collection<Long> ppvIds = new ArrayList<>(2);
        // Skip cables, pathways and other structures without ports of their own
        if (PREDICATE_PPV_ROOT.test(instance)) {
            try (ResultSet rs = getPpvIdsFromKtiId(instance, addChildDevices)) {
                while (rs.next()) {
                    ppvIds.add(rs.getLong(1));
                }
            }
        }
        return ppvIds;
    }

    /**
     * The returned ResultSet comes from a shared cached statement, and the caller must close it.
     * Parameters are set under the lock, and callers hold this object's lock while reading rows.
     */
    private ResultSet getPpvIdsFromKtiId(Instance device, boolean addChildDevices) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql =
                "select COLUMN_VALUE from TABLE(p_get.getPpvIdsFromKtiId(?, ?, ?))";
        PreparedStatement ps = db.getPreparedStatement(
                this.getClass().getSimpleName() + ".getPpvIdsFromKtiId", sql);
        synchronized (ps) {
            ps.setLong(1, device.getId());
            ps.setLong(2, db.getPlanning().getPlvId());

            // The database function takes the children flag as a number, 1 for true and 0 for
            // false.
            if (addChildDevices)
                ps.setLong(3, 1);
            else
                ps.setLong(3, 0);

            return ps.executeQuery();
        }
    }

    /**
     * Returns the devices at either end of the cable's ppvs, and with andPorts also the ports
     * involved. KKABEL ppvs come from PPV_KTI, and KABEL ppvs from the AEI chain, limited to AEI
     * rows whose AEI_BELEGT is 'j' in either case; any other structure returns an empty collection
     * without a query.
     */
    public Collection<NetObject> getConnectedDevicesFromCable(
            Instance cableInstance,
            boolean andPorts) throws SQLException {
        IfcaDatabase db = getDatabase();
        Collection<NetObject> netObjects = new ArrayList<>(2);
        Structure structure = cableInstance.getCatalogObject().getStructure();
        String sql = null;
        if (structure.isType("KKABEL")) {
            sql =
                    "select PPV_ID from INFOCABLE.PPV_KTI~ where ?=KTI_ID";
        } else if (structure.isType ("KABEL")) {
            sql = "select distinct PPV_ID from INFOCABLE.PPV_LTI~ v, " +
                "INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a " +
                "where ?=KTI_ID and lower(AEI_BELEGT)='j' and a.AEI_ID=la.AEI_ID " +
                "and la.LTI_ID=v.LTI_ID";
        }

        if (sql != null) {
            // The SQL text differs by structure and by andPorts, so both are part of the cache
            // key, for example the class name plus ".getConnectedDevices.", the structure name and
            // ".true".
            String key =
                    ConnectedDeviceMethods.class +
                            ".getConnectedDevices." +
                            structure.getName() +
                            "." + andPorts;

            if (andPorts) {
                // Wraps the ppv query as subquery cv and returns one row per port at either ppv
                // end; WPOI is outer joined, so ports without a WPOI row get null wireless
                // columns, and ordering by KTI_ID keeps each device's rows together.
                sql = String.format(
                        "select KTI_ID, " +
                        "    p.POI_ID, POI_NAME, POI_LOGAD, " +
                        "    POI_PHYSAD, POI_BELEGT, nvl(PO_ID, 0), " +
                        "    POI_LAGE, POI_EINBAU, POI_MAXBELEGT, w.WPO_TYP, w.WPO_TRANSPOWER, w.WPO_CHANNEL " +
                                "from INFOCABLE.WPOI~ w, INFOCABLE.POI~ p, INFOCABLE.PPV~ v, (%s) cv " +
                                "where cv.PPV_ID=v.PPV_ID and p.POI_ID in (v.POI_ID_1, v.POI_ID_2) " +
                                "and p.poi_id=w.poi_id(+)" +
                                "order by p.KTI_ID", sql);
            } else {
                sql = String.format("select distinct KTI_ID from INFOCABLE.POI~, " +
                        "INFOCABLE.PPV~ v, (%s) cv " +
                        "where cv.PPV_ID=v.PPV_ID and POI_ID in (v.POI_ID_1, v.POI_ID_2)", sql);
            }

            PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
            synchronized (ps) {
                ps.setObject(1, cableInstance.getId());

                try (ResultSet rs = ps.executeQuery()) {
                    if(rs.next()) {
                        InstanceMethods instanceMethods = InstanceMethods.getInstance(db);

                        if (andPorts) {
                            PortMethods portMethods = PortMethods.getInstance(db);
                            InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
                            Instance instance = null;
                            //due to sorting the last instance is remembered
                            Collection<PortInstance> portInstances = Collections.emptyList();
                            PortInstance portInstance = null;

                            // Rows arrive sorted by device, so a new device is loaded and added
                            // only when KTI_ID changes, giving a sequence such as device A, port
                            // a1, port a2, device B, port b1.
                            do {
                                portInstance = null;
                                //new device starting with this row
                                if(Optional.ofNullable(instance)
                                        .map(Instance::getId)
                                        .orElse(-1l) != rs.getLong(1)) {
                                    instance = instanceMethods.getInstanceById(rs.getLong(1));
                                    portInstances = instance.getPortInstances();
                                    netObjects.add(instance);
                                }

                                // Prefers the port object the device already holds, so callers get
                                // the same instance the device exposes.
                                for(PortInstance poi : portInstances) {
                                    if (poi.getId() == rs.getLong(2)) {
                                        portInstance = poi;
                                        break;
                                    }
                                }

                                if (Objects.isNull(portInstance)) {
                                    // Builds a port from the row when the device does not hold it;
                                    // columns are read by position in the select list, and JDBC
                                    // returns 0 for the null WPO_CHANNEL and WPO_TRANSPOWER of
                                    // ports without a WPOI row.
                                    portInstance = instanceFactory.createPortInstance(
                                            rs.getLong(2),  // POI_ID
                                            rs.getString(3),// POI_NAME
                                            rs.getString(4),// POI_LOGAD
                                            rs.getString(5),// POI_PHYSAD
                                            PortOccupy.getOccupied(rs.getString(6).charAt(0)),    //POI_BELEGT
                                            portMethods.getPort(rs.getLong(7)),                // PO_ID
                                            Location.getLocation(rs.getString(8).charAt(0)),   //POI_LAGE
                                            InstallationVisibility.getVisibility(rs.getString(9).charAt(0)),//POI_EINBAU
                                            instance,
                                            rs.getInt(10), // POI_MAXBELEGT
                                            WpoTyp.getWpoTyp(rs.getString(11)),     // WPO_TYP
                                            rs.getInt(13),                         // WPO_CHANNEL
                                            rs.getDouble(12)                     // WPO_TRANSPOWER
                                    );
                                }

                                netObjects.add(portInstance);
                            }
                            while (rs.next());

                        } else {
                            // Without ports the query is distinct on KTI_ID, so each device is
                            // loaded and added once.
                            do {
                                netObjects.add(instanceMethods.getInstanceById(rs.getLong(1)));
                            } while (rs.next());
                        }
                    }
                }
            }
        }

        return netObjects;
    }
}
