package de.daldavik.infocable.database.methods.connect;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.cable.WireInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.catalog.Material;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.MaType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public final class MountedWireMethods extends IfcaDatabaseMethods {
    /**
     * <p>
     * Creates a new {@code MountedWireMethods} object with a given {@code Database}
     * connection. While this constructor is private <em>getInstance(IfcaDatabase)</em> has
     * to be used instead.
     * </p>
     * @param database
     */
    private MountedWireMethods(Database database) {
        super(database);
    }

    /**
     * <p>
     * Creates a new {@code MountedWireMethods} object with a given {@code IfcaDatabase} (or
     * {@code Database}) connection from the {@code ifcaDatabase} repo of this module. This roughly means
     * if there already exists a {@code MountedWireMethods} object for the given {@code IfcaDatabase}
     * connection, that's the one returned. Otherwise a new {@code MountedWireMethods} object will
     * be created.
     * </p>
     *
     * @param db
     * @return a valid {@code MountedWireMethods} object
     */
    public static MountedWireMethods getInstance(IfcaDatabase db) {
        // One instance per database: reuse the registered object, or create and register it on
        // first use.
        MountedWireMethods mountedWireMethods = db.getDatabaseMethods(MountedWireMethods.class);
        if (Objects.isNull(mountedWireMethods)) {
            mountedWireMethods = new MountedWireMethods(db);
            db.addDatabaseMethods(mountedWireMethods);
        }
        return mountedWireMethods;
    }

    /**
     *
     * @param cableInstance a valid cable instance
     */
    public Collection<MountedWire> getMountedWiresFromCableInstance(NetObject cableInstance) throws SQLException {
        // One MountedWire per map entry; order follows the HashMap and is not stable.
        return getMountedWiresFromCable(cableInstance).entrySet().stream()
                .map(e -> new MountedWire(e.getKey(), e.getValue()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * <p>
     * For a given cable object, this method returns all mounted wires with their respective
     * {@code Ppv} object. Remember: {@code Ppv} objects represent connected pairs of ports (here especially
     * one connected port with one connected wire of a cable/inner cable).
     * </p>
     * @param cableInstance a valid cable or inner cable object
     * @return A map with mounted wires as keys and {@code Ppv} objects as values. Wires without
     *  a {@code Ppv} are not contained in the map.
     * @throws SQLException
     */
    public Map<Wire, Ppv> getMountedWiresFromCable(NetObject cableInstance) throws SQLException {
        // Wires with no PPV_LTI row never get an entry, so the map can be smaller than the wire
        // list and is empty for a cable without wires.
        Map<Wire, Ppv> mountedWires = new HashMap<>();
        IfcaDatabase db = getDatabase();
        WireInstanceMethods wireInstanceMethods = WireInstanceMethods.getInstance(getDatabase());
        Collection<Wire> wires = wireInstanceMethods.getWires(cableInstance);
        IdIterator<Long> idIterator = new IdIterator(wires.stream().map(AbstractNetObject::getId));
        // The id list is spliced in as literal text, not bound, so each batch from IdIterator must
        // hold numeric ids only; the query runs once per batch.
        final String format = "select PPV_ID, LTI_ID from INFOCABLE.PPV_LTI~ where LTI_ID in (%s)";
        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());
            try(Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next()) {
                    long ltiId = rs.getLong(2);
                    // Each result row has an LTI_ID from the requested batch, so a matching wire
                    // exists; a linear search per row makes this O(rows times wires).
                    Wire wire = wires.stream().filter(lti -> lti.getId() == ltiId).findFirst().get();
                    // A wire in several Ppv rows keeps only the last one read, since put replaces
                    // the earlier value.
                    mountedWires.put(wire, PpvMethods.getInstance(db).getPpvFromPpvId(rs.getLong(1)));
                }
            }
        }
        return mountedWires;
    }

    public Collection<PortInstance> getConnectedDevicePortInstances(Wire wire) throws SQLException {
        IfcaDatabase db = getDatabase();
        Collection<PortInstance> portInstances = new ArrayList<>(2);
        String sql = "select POI_ID_1, POI_ID_2 from INFOCABLE.PPV~ pv, INFOCABLE.PPV_LTI~ pl where pl.LTI_ID=? and pl.PPV_ID=pv.PPV_ID";
        // The prepared statement is cached under this key and shared, so parameter binding and
        // execution are done while holding its lock.
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getConnectedDevicePortInstances", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, wire.getId());
            try (ResultSet rs = ps.executeQuery()) {
                PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
                // Every matching Ppv adds both of its port ids, so the result holds two entries
                // per row and may contain duplicates.
                while (rs.next()) {
                    portInstances.add(portInstanceMethods.getPortInstance(rs.getLong(1)));
                    portInstances.add(portInstanceMethods.getPortInstance(rs.getLong(2)));
                }
            }
        }
        return portInstances;
    }

    public final static class MountedWire {
        private final Ppv ppv;
        private final Wire wire;
        public MountedWire(Wire w, Ppv con) {
            this.wire = w;
            this.ppv = con;
        }

        public Ppv getPpv() {
            return ppv;
        }

        public Wire getMountedWire() {
            return wire;
        }

        public Protocol getProtocol() {
            return getPpv().getProtocol1();
        }

        public MaType getCoreMaType() {
            // Uses the first core instance only; a wire without cores, or a core or material
            // missing at any step, yields null.
            return wire.getCoreInstances().stream().findFirst().map(CoreInstance::getCore).map(Core::getMaterial)
                    .map(Material::getMaType).orElse(null);
        }

        /**
         * <p>
         * A mounted cable (respectively a cable's {@code Wire} object) might consist of 'nested' cores.
         * This method returns the <em>total</em> number of cores all together.
         * </p>
         * @return total number of 'nested' cores within a mounted cable
         * @see Wire#getCoreInstanceCount()
         */
        public int getCoreInstanceCount() {
            return wire.getCoreInstanceCount();
        }
    }
}
