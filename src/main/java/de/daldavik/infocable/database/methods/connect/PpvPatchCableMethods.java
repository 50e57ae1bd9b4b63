/*
 * Stores and reads the links between PPV records and patch cables in the PPV_KTI~ table, where
 * each row ties one PPV to one cable and the two port instances it joins. Single-row operations
 * fetch a prepared statement keyed by class and method name and lock on it while binding and
 * executing, so threads sharing that statement cannot mix parameters. Lookups for many PPV IDs
 * build plain statements chunk by chunk from an IdIterator and turn the IDs into Instance objects
 * through InstanceMethods. getCablePortPpvs joins PPVs found by ConnectedCableMethods with their
 * stored port pairs and groups them by cable port.
 */
package de.daldavik.infocable.database.methods.connect;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methods for managing PPVs.
 *
 */
public final class PpvPatchCableMethods extends IfcaDatabaseMethods {

    private PpvPatchCableMethods(Database database) {
        super(database);
    }

    /**
     * Returns the methods object already registered with the database, or creates one, registers
     * it and returns what addDatabaseMethods hands back; the Optional covers a null lookup.
     */
    public static PpvPatchCableMethods getInstance(Database database) {
        return Optional.ofNullable(database.getDatabaseMethods(PpvPatchCableMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new PpvPatchCableMethods(database)));
    }

    /**
     * Inserts a new entry into PPV_KTI for the given PPV and patch cable.
     *
     * @param ppv
     * @param patchCable
     * @param poi1
     * @param poi2
     * @throws SQLException
     */
    public void insertPpvPatchCable(final Ppv ppv, final NetObject patchCable, final PortInstance poi1, final PortInstance poi2) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        String sql = "insert into INFOCABLE.PPV_KTI~ (PPV_ID, KTI_ID, POI_ID_1, POI_ID_2) values (?, ?, ?, ?)";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".insertPpvPatchCable", db.prepareSql(sql));
        // Parameter binding and execution happen under the statement's lock so another thread
        // cannot rebind the shared statement between setLong and execute.
        synchronized (ps) {
            // Bind order follows the column list, so poi1 lands in POI_ID_1 and poi2 in POI_ID_2;
            // getCablePortPpvs relies on this to tell the two sides apart.
            ps.setLong(1, ppv.getId());
            ps.setLong(2, patchCable.getId());
            ps.setLong(3, poi1.getId());
            ps.setLong(4, poi2.getId());
            ps.execute();
        }
    }

    /**
     * Returns {@code true}, if the given {@code patchCable} is connected to a port via a patch panel.
     *
     * @param patchCable
     * @return
     * @throws SQLException
     */
    public boolean isPatched(final Instance patchCable) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        // Only existence matters, so rownum=1 stops after the first match and rs.next() alone
        // gives the answer.
        String sql = "select PPV_ID from INFOCABLE.PPV_KTI~ where KTI_ID=? and rownum=1";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".isPatched", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, patchCable.getId());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Returns the patch cable connected to the given {@code Ppv}.
     *
     * @param ppv
     * @return
     * @throws SQLException
     */
    public Instance getPatchCableFromPpv(Ppv ppv) throws SQLException {
        return this.getPatchCableFromPpvId(ppv.getId());
    }

    /**
     * Returns the patch cable connected to the PPV with the given ID.
     *
     * @param ppvId
     * @return
     * @throws SQLException
     */
    public Instance getPatchCableFromPpvId(long ppvId) throws SQLException {
        Instance patchCable = null;
        IfcaDatabase db = this.getDatabase();
        // Only the first row is read; if the PPV has several rows, which cable comes back depends
        // on row order, and null is returned when there is none.
        String sql = "select KTI_ID from INFOCABLE.PPV_KTI~ where ?=PPV_ID";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getPatchCableFromPpvId", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ppvId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    patchCable = InstanceMethods.getInstance(db).getInstanceById(rs.getLong(1));
                }
            }
        }
        return patchCable;
    }

    /**
     * Returns a collection of the patch cables connected to the given {@code ppvIds}.
     *
     * @param ppvIds
     * @return
     * @throws SQLException
     */
    public Collection<Instance> getPatchCablesFromPpvIds(final Collection<Long> ppvIds) throws SQLException {
        InstanceMethods instanceMethods = InstanceMethods.getInstance(this.getDatabase());
        Collection<Instance> patchCableInstances = new ArrayList<>(2);
        // The instances keep the order and any repeats of the IDs returned by
        // getPatchCableInstanceIdsFromPpvIds, one getInstanceById call per ID.
        for (Long patchCableInstanceId : this.getPatchCableInstanceIdsFromPpvIds(ppvIds)) {
            patchCableInstances.add(instanceMethods.getInstanceById(patchCableInstanceId));
        }
        return patchCableInstances;
    }

    /**
     * Returns a collection of patch cable instance IDs connected to the given {@code ppvIds}.
     *
     * @param ppvIds
     * @return
     * @throws SQLException
     */
    public Collection<Long> getPatchCableInstanceIdsFromPpvIds(final Collection<Long> ppvIds) throws SQLException {
        Collection<Long> patchCableInstanceIds = new ArrayList<>(2);
        IfcaDatabase db = this.getDatabase();
        // The iterator splits the IDs into chunks, and each nextIds() call supplies the text for
        // one IN list; when it yields no chunk the empty list is returned without a query.
        IdIterator<Long> idIterator = new IdIterator<>(ppvIds.stream());
        // distinct only acts within one chunk, so a cable linked to PPVs in two different chunks
        // is added once per chunk.
        String sqlFormat = "select distinct KTI_ID from INFOCABLE.PPV_KTI~ where PPV_ID in (%s)";
        // the IDs are queried in chunks
        while (idIterator.hasNext()) {
            String sql = String.format(sqlFormat, idIterator.nextIds());
            sql = db.prepareSql(sql);
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(sql)) {
                while (rs.next()) {
                    patchCableInstanceIds.add(rs.getLong(1));
                }
            }
        }
        return patchCableInstanceIds;
    }

    /**
     * Returns all patch-panel-related ports together with all {@code PPV}s at that patch cable.
     *
     * @param patchCable a cable (probably a patch cable) with conductors
     * @return
     * @throws SQLException
     */
    public Collection<PpvCablePort> getCablePortPpvs(final NetObject patchCable) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        Collection<PpvCablePort> poPpvs = new ArrayList<>(2);
        // The PPV objects come from ConnectedCableMethods; this method then reads their port pairs
        // and reuses those objects instead of reloading them.
        Collection<Ppv> ppvs = ConnectedCableMethods.getInstance(db).getPpvsFromPatchCables(patchCable);
        // Both port columns are joined to POI~, so a PPV_KTI~ row whose port IDs have no POI~ row
        // yields no result.
        String format = "select pk.PPV_ID, p1.POI_ID, p2.POI_ID "
                + "from INFOCABLE.POI~ p2, INFOCABLE.POI~ p1, INFOCABLE.PPV_KTI~ pk "
                + "where pk.PPV_ID in (%s) and POI_ID_1=p1.POI_ID and POI_ID_2=p2.POI_ID";
        IdIterator<Long> ppvIds = new IdIterator<>(ppvs.stream().map(AbstractNetObject::getId));

        PortInstance poi1, poi2;
        Ppv ppv;
        while (ppvIds.hasNext()) {
            String sql = String.format(format, ppvIds.next());
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                PortInstanceMethods pm = PortInstanceMethods.getInstance(db);
                while (rs.next()) {
                    // Resolves the PPV from the in-memory collection, not the database.
                    ppv = this.getPpv(ppvs, rs.getLong(1));
                    poi1 = pm.getPortInstance(rs.getLong(2));
                    poi2 = pm.getPortInstance(rs.getLong(3));
                    // Each row is recorded twice: under poi1 with the PPV's side-1 port type and
                    // protocol, and under poi2 with side 2. For a row (PPV 7, port 11, port 12),
                    // port 11's entry gets PPV 7 as POI_ID_1 and port 12's entry gets it as
                    // POI_ID_2.
                    this.getPpvCablePort(poPpvs, poi1).add(ppv, PpvPortNumber.POI_ID_1, ppv.getPortType1(), ppv.getProtocol1());
                    this.getPpvCablePort(poPpvs, poi2).add(ppv, PpvPortNumber.POI_ID_2, ppv.getPortType2(), ppv.getProtocol2());
                }
            }
        }
        return poPpvs;
    }

    private Ppv getPpv(Collection<Ppv> ppvs, long ppvId) {
        // Linear scan per row; get() throws NoSuchElementException if no PPV has the ID, though
        // the IDs in the query were taken from this same collection.
        return ppvs.stream().filter(ppv -> ppv.getId() == ppvId).findFirst().get();
    }

    /**
     * Find-or-create keyed on the port instance via Objects.equals: a new PpvCablePort is appended
     * to the caller's collection, so later rows for the same port reuse it and each port appears
     * once.
     */
    private PpvCablePort getPpvCablePort(Collection<PpvCablePort> ppvCablePorts, PortInstance portInstance) {
        return ppvCablePorts.stream()
                .filter(poiPpv -> Objects.equals(poiPpv.getCablePortInstance(), portInstance))
                .findFirst()
                .orElseGet(() -> {
                    PpvCablePort cablePortPpv = new PpvCablePort(portInstance);
                    ppvCablePorts.add(cablePortPpv);
                    return cablePortPpv;
                });
    }

    /**
     * Updates the name of the given PPV.
     *
     * @param ppv
     * @return true, if the update was executed, false on a database error
     */
    public boolean updatePpvName(final Ppv ppv) {
        IfcaDatabase db = this.getDatabase();
        String sql = "update INFOCABLE.PPV~ set PPV_NAME=? where PPV_ID=?";
        PreparedStatement ps;
        try {
            ps = db.getPreparedStatement(PpvPatchCableMethods.class + ".updatePpvName", db.prepareSql(sql));
            synchronized (ps) {
                ps.setString(1, ppv.getName());
                ps.setLong(2, ppv.getId());
                // The update count is ignored, so true is returned even when no row has this
                // PPV_ID.
                ps.executeUpdate();
            }
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return false;
        }
    }

    public PortType getConnectedPortType(PortInstance cablePortInstance) throws SQLException {
        PortType portType = null;
        IfcaDatabase db = this.getDatabase();
        // The port ID is bound twice. decode yields the PPV's PT_ID_1 when the port is the row's
        // POI_ID_1 and PT_ID_2 otherwise; for port 12 in a row with POI_ID_1=11 and POI_ID_2=12 it
        // yields PT_ID_2. The POI_ID alias actually holds a port type ID.
        String sql = "select decode(?, pk.POI_ID_1, v.PT_ID_1, v.PT_ID_2) POI_ID from INFOCABLE.PPV~ v, INFOCABLE.PPV_KTI~ pk where ? in (pk.POI_ID_1, pk.POI_ID_2) and pk.PPV_ID=v.PPV_ID";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getConnectedPortType", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, cablePortInstance.getId());
            ps.setLong(2, cablePortInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is used; null is returned when the port appears in
                // no PPV_KTI~ row.
                if (rs.next()) {
                    PortMethods portMethods = PortMethods.getInstance(db);
                    // The port type ID from the query is turned into a PortType object by
                    // PortMethods.
                    portType = portMethods.getPortType(rs.getLong(1));
                }
            }
        }
        return portType;
    }

}
