/*
 * Reads and writes naming data of net objects for one database: it finds the cables, opposite port
 * instances, owning instance and cores related to a net object, and saves new names. Queries go
 * through prepared statements that the database caches under a fixed key per SQL text, and each
 * statement is locked while its parameters are bound and its result is read. Most reads log their
 * errors and return an empty list or null. Saving trims a name to the per-class maximum, runs the
 * unique-name check for instances, writes the name with the class's update statement and then sets
 * it on the object.
 */
package de.daldavik.infocable.database.methods.naming;

import de.daldavik.core.app.Application;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.cable.CableInstanceMethods;
import de.daldavik.infocable.database.methods.instance.cable.CoreInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.geom.app.exception.IfcaException;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.naming.UpdateNameSupport;
import de.daldavik.infocable.model.naming.node.NamingTreeTableNode;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.FocusManager;

public class NameMethods extends IfcaDatabaseMethods implements CheckUniqueName {

    private NameMethods(Database database) {
        super(database);
    }
    /**
     * Returns the NameMethods registered with the database, creating and registering it on the
     * first call so that later calls with the same database share it.
     */
    public static NameMethods getInstance(IfcaDatabase database) {
        NameMethods nameMethods = database.getDatabaseMethods(NameMethods.class);
        if(nameMethods == null) {
            
            nameMethods = new NameMethods(database);
            database.addDatabaseMethods(nameMethods);
        }
        return nameMethods;
    }
    
    /**
     * Chooses the cable query by runtime type, testing PathWay before Instance and PortInstance;
     * any other type, or a logged SQL or runtime error, yields an empty list.
     */
    public List<NetObject> getCableData(NetObject netObject) {
        List<NetObject> cableData = new ArrayList<>(2);
        try {
            if(netObject instanceof PathWay) {
                return getCablesInPathWay((PathWay)netObject);
            } else if(netObject instanceof Instance) {
                return getCableOnInstanceData((Instance)netObject);
            } else if(netObject instanceof PortInstance) {
                return getCableOnPortInstanceData((PortInstance)netObject);
            }
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return cableData;
    }

    public List<NetObject> getCablesInPathWay(PathWay pathWay) throws SQLException {
        List<NetObject> cableData = new ArrayList<>(2);
        final IfcaDatabase db = getDatabase();
        final CableInstanceMethods cableInstanceMethods = CableInstanceMethods.getInstance(db);

        // Each cable found is copied into a list typed as net objects; the false flag is passed
        // through as given.
        cableInstanceMethods.getCablesInPathWay(pathWay, false)
                .forEach((cable) -> cableData.add(cable));

        return cableData;
    }

    public List<NetObject> getCableOnInstanceData(Instance instance) throws SQLException {
        List<NetObject> cableData = new ArrayList<>(2);
        final IfcaDatabase db = getDatabase();
        final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
        final PpvMethods ppvMethods = PpvMethods.getInstance(db);

        final Collection<PortInstance> portInstances = portInstanceMethods.getInstancePortInstances(instance);

        if(!portInstances.isEmpty()) {
            PortInstance first = null;
            Collection<PortInstance> further = new ArrayList<>(2);

            // The connection query runs once per port instance with a growing set: for ports P1,
            // P2 and P3 it asks for (P1), then (P1, P2), then (P1, P2, P3), always with the first
            // port as the leading argument.
            for(PortInstance portInstance : portInstances) {

                if(Objects.isNull(first)) {
                    first = portInstance;
                } else {
                    further.add(portInstance);
                }

                for(Ppv ppv : ppvMethods.getPpvsFromPortInstances(first, further.toArray(new PortInstance[further.size()]))) {
                    NetObject cable = ppvMethods.getCablingFromPpv(ppv);

                    // A cable reached through several connections or several rounds is added only
                    // once, judged by equals.
                    if(!cableData.contains(cable)) {
                        cableData.add(cable);
                    }
                }
            }
        }

        return cableData;
    }

    public List<NetObject> getCableOnPortInstanceData(PortInstance portInstance) throws SQLException {
        List<NetObject> cableData = new ArrayList<>(2);
        final IfcaDatabase db = getDatabase();
        final PpvMethods ppvMethods = PpvMethods.getInstance(db);

        // Each connection adds its cabling, and repeats are not removed as they are in the
        // instance variant.
        for(final Ppv ppv : ppvMethods.getPpvsFromPortInstances(portInstance)) {
            NetObject cableNetObject = ppvMethods.getCablingFromPpv(ppv);
            cableData.add(cableNetObject);
        }

        return cableData;
    }
    
    public PortInstance getOppositePortInstanceByCable(PortInstance portInstance1, Instance cableInstance){
        PortInstance poi2 = null;
        final IfcaDatabase db = getDatabase();
        final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);

        // DECODE returns POI_ID_2 when the given port is POI_ID_1 and POI_ID_1 otherwise, so the
        // query yields the other end of each connection of this port that is linked to the cable;
        // the port id is bound twice, as parameters 1 and 3.
        String sql =
            "select decode(?, POI_ID_1, POI_ID_2, POI_ID_1) "
            + "from INFOCABLE.PPV~ v, INFOCABLE.PPV_KTI~ pk "
            + "where pk.KTI_ID=? and pk.PPV_ID=v.PPV_ID and ? in (POI_ID_1, POI_ID_2)";
        try {
            // The statement is cached under this key and shared, hence the lock around binding and
            // reading.
            PreparedStatement ps = db.getPreparedStatement("NameMethods#getOppositePortInstanceByCable", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, portInstance1.getId());
                ps.setLong(2, cableInstance.getId());
                ps.setLong(3, portInstance1.getId());

                try (final ResultSet rs = ps.executeQuery()) {

                    // Only the first row is used; with no row the result stays null.
                    if (rs.next()) {
                        poi2 = portInstanceMethods.getPortInstance(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException ex) {
            // Only SQL exceptions are logged here; runtime exceptions reach the caller, unlike in
            // the sibling queries.
            OdErrorLogger.logThrowable(ex);
        }
        return poi2;
    }
    
    public PortInstance getOppositePortInstanceByWire(PortInstance portInstance1, Wire wire){
        PortInstance poi2 = null;
        final IfcaDatabase db = getDatabase();
        final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);

        // Same opposite-end lookup as for a cable, but the connection is tied to the wire through
        // the PPV_LTI link table.
        String sql =
            "select decode(?, POI_ID_1, POI_ID_2, POI_ID_1) "
            + "from INFOCABLE.PPV~ v, INFOCABLE.PPV_LTI~ pl "
            + "where pl.LTI_ID=? and pl.PPV_ID=v.PPV_ID and ? in (POI_ID_1, POI_ID_2)";
        try {
            PreparedStatement ps = db.getPreparedStatement("NameMethods#getOppositePortInstanceByWire", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, portInstance1.getId());
                ps.setLong(2, wire.getId());
                ps.setLong(3, portInstance1.getId());

                try (final ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {
                        poi2 = portInstanceMethods.getPortInstance(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return poi2;
    }
    
    public PortInstance getOppositePortInstance(PortInstance portInstance1){
        PortInstance poi2 = null;
        final IfcaDatabase db = getDatabase();
        final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);

        // With no link table, the connection is restricted to type 'l', and any such connection
        // touching the port qualifies; if several exist, whichever row comes first decides.
        String sql =
            "select decode(?, POI_ID_1, POI_ID_2, POI_ID_1) "
            + "from INFOCABLE.PPV~ "
            + "where PPV_TYP='l' and ? in (POI_ID_1, POI_ID_2)";
        try {
            PreparedStatement ps = db.getPreparedStatement("NameMethods#getOppositePortInstance", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, portInstance1.getId());
                ps.setLong(2, portInstance1.getId());

                try (final ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {
                        poi2 = portInstanceMethods.getPortInstance(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return poi2;
    }
    
    public Instance getWireInstance(Wire wire){
        final IfcaDatabase db = getDatabase();
        final InstanceMethods instanceMethods = InstanceMethods.getInstance(db);

        // Finds the instance that owns the cores linked to the wire; only the first distinct owner
        // id is read, and null is returned when there is none or an error was logged.
        String sql = "select distinct KTI_ID from INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ la "
                + "where LTI_ID=? and la.AEI_ID=a.AEI_ID";
        try {
            PreparedStatement ps = db.getPreparedStatement("NameMethods#getWireInstance", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, wire.getId());

                try (final ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {
                        return instanceMethods.getInstanceById(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return null;
    }

    public Collection<CoreInstance> getCoreInstances(NetObject netObject) {
        // Returns all cores, not only free ones.
        return getCoreInstances(netObject, false);
    }
    
    public Collection<CoreInstance> getCoreInstances(NetObject netObject, boolean freeCores) {
        Collection<CoreInstance> coreInstances = new ArrayList<>(2);
        final IfcaDatabase db = getDatabase();
        final CoreInstanceMethods coreInstanceMethods = CoreInstanceMethods.getInstance(db);
        
        String sql = null;
        String key = null;
        // Each SQL variant gets its own key suffix, so different statement texts never share a
        // cached statement; freeCores only matters for an Instance and has no effect for a Wire.
        if(netObject instanceof Wire) {
            key = "#Wire";
            sql = "select AEI_ID from INFOCABLE.LTI_AEI~ where ?=LTI_ID";
        } else if (netObject instanceof Instance) {
            key = "#Instance";
            sql = "select AEI_ID from INFOCABLE.AEI~ a where ?=KTI_ID";
            if(freeCores) {
                key = key + "#Free";
                // Keeps only cores that have no row in LTI_AEI, the table the Wire branch uses to
                // find a wire's cores.
                sql = sql + " and not exists (select LTI_ID from INFOCABLE.LTI_AEI~ where AEI_ID=a.AEI_ID)";
            }
        }

        // Any other net object type leaves sql null and returns an empty collection.
        if(sql != null) {
            try {
                PreparedStatement ps = db.getPreparedStatement("NameMethods#getCoreInstances" + key, db.prepareSql(sql));
                synchronized (ps) {
                    ps.setLong(1, netObject.getId());
                    try (final ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            coreInstances.add(coreInstanceMethods.getCoreInstance(rs.getLong(1)));
                        }
                    }
                }
            } catch (SQLException | RuntimeException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
        return coreInstances;
    }
    
    /**
     * Saves one name inside its own transaction, and classes without an update statement are
     * skipped silently. If the unique-name check rejects the name, nothing is written but the
     * transaction still commits; any SQL or runtime error rolls back and is rethrown.
     */
    public void saveNetObjectName(NetObject netObject, String name) throws SQLException {
        final IfcaDatabase db = getDatabase();
        String sql = UpdateNameSupport.getStatement(netObject.getClass());
        String key = netObject.getClass().getName();
        if(sql != null) {

            try {
                db.startTransaction();
                PreparedStatement ps = db.getPreparedStatement("NameMethods#saveName#" + key, db.prepareSql(sql));
                saveName(ps, netObject, name);
                db.commitTransaction();
            } catch (SQLException | RuntimeException ex) {
                db.rollbackTransaction();
                throw ex;
            }
        }
    }
    
    /**
     * Saves the preview names of many nodes without a transaction of its own. The statement is
     * looked up again only when the net object class differs from the previous node's, so runs of
     * one class reuse it. Nodes whose class has no update statement are skipped, and the cache
     * keys are the same ones saveNetObjectName uses.
     */
    public <N extends NamingTreeTableNode> void saveNameHolders(List<N> nameList) throws SQLException {
        final IfcaDatabase db = getDatabase();
        Class<?> clazz = null;
        PreparedStatement ps = null;
        for(N nameingNode : nameList) {
            if(clazz == null || !clazz.equals(nameingNode.getNetObject().getClass()) ) {
                clazz = nameingNode.getNetObject().getClass();
                String sql = UpdateNameSupport.getStatement(clazz);
                String key = clazz.getName();
                if(sql != null) {
                    ps = db.getPreparedStatement("NameMethods#saveName#" + key, db.prepareSql(sql));
                } else {
                    ps = null;
                }
            }
            if(ps != null) {
                saveName(ps, nameingNode.getNetObject(),nameingNode.getPreview());
            }
        }
        
    }
    private void saveName(PreparedStatement ps, NetObject netObject, String name) throws SQLException {
        // Locks the shared statement for the whole check and write. The trimmed name is bound as
        // parameter 1 and the id as parameter 2, the order the statement from UpdateNameSupport
        // must expect. The in-memory name changes only after execute succeeds.
        synchronized (ps) {
            String trimedName = trimName(netObject, name);
            if(uniqueNameCheck(netObject, trimedName)) { 
                ps.setString(1, trimedName);
                ps.setLong(2, netObject.getId());
                ps.execute();
                setName(netObject, trimedName);
            }
        }
    }
    private void setName(NetObject netObject, String name) {
        // Only AbstractNetObject offers a setter, so other net objects keep their previous
        // in-memory name.
        if(netObject instanceof AbstractNetObject) {
            ((AbstractNetObject) netObject).setName(name);
        }
    }

    private String trimName(NetObject obj, String name) {
        // Cuts the name to the per-class maximum, so a 25-character name with a maximum of 20
        // keeps its first 20 characters; name must not be null.
        int maxSize = UpdateNameSupport.getMaxSize(obj.getClass());
        if(name.length() > maxSize) {
            return name.substring(0, maxSize);
        } else {
            return name;
        }
    }
    /**
     * 
     * @param netObject existing object, which position may change
     * @param newNetObjectName new name of the {@code netObject}
     * @return {@code true} if the name may be saved
     */
    public boolean uniqueNameCheck(NetObject netObject,String newNetObjectName) {
        // Only instances are checked; every other net object may be saved.
        if(netObject instanceof Instance) {
            try {
                // With a single name, the duplicate test among the given names finds nothing, so
                // the check goes straight to the database query. The whole check is skipped when
                // the catalog object's structure has no enabled check.
                this.checkUniqueName(this.getDatabase(), ((Instance)netObject).getCatalogObject(), newNetObjectName);
            } catch (IfcaException ex) {
                // A rejected name shows a dialog on the focus owner, else on the desktop pane,
                // else with no parent, and the dialog's answer decides whether saving goes on.
                return ex.showErrorMessage(Optional.ofNullable(FocusManager.getCurrentManager().getFocusOwner())
                        .orElseGet(()->Application.getInstance().getDesktopPane().orElse(null)));
            }
        }
        return true;
    }
}
