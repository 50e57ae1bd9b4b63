/*
 * Reads a cable's core instances and a wire's linked core instances from the database, deletes all
 * core instances of a cable, and renames one. getCoreInstance asks the instance factory first and
 * queries only when the factory has no object for the id; the wire and cable lookups run a single
 * id query and resolve each id through getCoreInstance, attaching the results to the wire or
 * cable. The methods share cached statements, each locked while in use.
 */
package de.daldavik.infocable.database.methods.instance.cable;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CoreMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.records.CoreOccupy;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CoreInstanceMethods extends IfcaDatabaseMethods {

    public CoreInstanceMethods(Database database) {
        super(database);
    }

    /**
     * Relies on addDatabaseMethods returning the object it registers, so the first call registers
     * an instance and returns it.
     */
    public static CoreInstanceMethods getInstance(Database database) {
        return Optional.ofNullable(
                database.getDatabaseMethods(CoreInstanceMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new CoreInstanceMethods(database)));
    }

    public CoreInstance getCoreInstance(long aeiId) throws SQLException {
        IfcaDatabase db = getDatabase();
        InstanceFactory factory = InstanceFactory.getFactory(db, InstanceFactory.class);
        CoreInstance coreInstance = factory.getCoreInstance(aeiId);
        // With no row for the id the method returns null.
        if(Objects.isNull(coreInstance)) {
            String sql = "select KTI_ID, AEI_NAME, AEI_BELEGT, AE_ID from INFOCABLE.AEI~ where ?=AEI_ID";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getCoreInstance", sql);
            synchronized(ps) {
                ps.setObject(1, aeiId);
                try(ResultSet rs = ps.executeQuery()) {
                    if(rs.next()) {
                        Instance cable = InstanceMethods.getInstance(db).getInstanceById(rs.getLong(1));
                        Core core = CoreMethods.getInstance(db).getCore(rs.getLong(4));
                        // Occupancy is stored as a single character; its first character is mapped
                        // back to a CoreOccupy.
                        CoreOccupy coreOccupy = CoreOccupy.getOccupied(rs.getString(3).charAt(0));
                        coreInstance = factory.createCoreInstance(aeiId, rs.getString(2), core, coreOccupy, cable);
                    }
                }
            }
        }
        return coreInstance;
    }

    public Collection<CoreInstance> getCoreInstancesFromWire(Wire wire) throws SQLException {
        // The query runs only when the wire's core instances have not yet been added; otherwise
        // the in-memory collection is returned without a database call. Each id is resolved
        // through getCoreInstance, which uses a different cached statement, so the nested lock
        // does not touch this one.
        if(!wire.isCoreInstanceAdded()) {
            IfcaDatabase db = getDatabase();
            String sql = "select AEI_ID from INFOCABLE.LTI_AEI~ where ?=LTI_ID";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getCoreInstancesFromWire", sql);
            synchronized(ps) {
                ps.setObject(1, wire.getId());
                try(ResultSet rs = ps.executeQuery()) {
                    while(rs.next()) {
                        wire.addCoreInstance(getCoreInstance(rs.getLong(1)));
                    }
                }
            }
        }
        return wire.getCoreInstances();
    }

    /**
     * Unlike the wire lookup, this always queries, and it returns only the cores found by this
     * query while also attaching each one to the cable.
     */
    public Collection<CoreInstance> getCoreInstancesFromCable(Instance cable) throws SQLException {
        Collection<CoreInstance> coreInstances = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select AEI_ID from INFOCABLE.AEI~ where ?=KTI_ID";
        sql = db.prepareSql(sql);
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getCoreInstancesFromCable", sql);
        synchronized(ps) {
            ps.setObject(1, cable.getId());
            try(ResultSet rs = ps.executeQuery()) {
                while(rs.next()) {
                    CoreInstance coreInstance = getCoreInstance(rs.getLong(1));
                    cable.addCoreInstance(coreInstance);
                    coreInstances.add(coreInstance);
                }
            }
        }
        return coreInstances;
    }

    public void deleteCoreInstances(Instance cableInstance) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Collects the ids of all core rows of the cable, locking them as forUpdateNowait()
        // specifies, and deletes them in one bulk statement; wire rows are not touched by this
        // block.
        String sql = "declare "
                + " ids P_TYPE.typNumList;"
                + "begin "
                + " select AEI_ID "
                + "   BULK COLLECT into ids "
                + " from INFOCABLE.AEI~ l "
                + " where AEI_ID " 
                + " in "
                + "   (select AEI_ID from INFOCABLE.AEI~ a "
                + "    where ?=a.KTI_ID)"+forUpdateNowait()+"; "
                + " if ids.COUNT > 0 then "
                + "   forall i in ids.first..ids.last "
                + "     delete INFOCABLE.AEI~ where ids(i)=AEI_ID; "
                + " end if;"
                + "end;";
        sql = db.prepareSql(sql);
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".deleteCoreInstances", sql);
        synchronized(ps) {
            ps.setObject(1, cableInstance.getId());
            ps.execute();
            InstanceFactory factory = InstanceFactory.getFactory(getDatabase(), InstanceFactory.class);
            // The factory entries are removed for the cores the cable holds in memory, and then
            // the cable's in-memory cores and wires are both cleared.
            cableInstance.getCoreInstances().forEach(core -> factory.removeCoreInstance(core.getId()));
            cableInstance.removeAlleCoreInstances();
            cableInstance.removeAlleWires();
        }
    }

    /**
     * Writes only the name. Unlike the other methods, an SQLException is logged and reported by
     * returning false instead of being thrown.
     */
    public boolean updateCore(CoreInstance coreInstance) {
        boolean success = true;
        try {
            IfcaDatabase db = getDatabase();
            String sql = "update INFOCABLE.AEI~ set AEI_NAME=? where AEI_ID=?";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".updateCore", sql);
            synchronized(ps) {
                ps.setString(1, coreInstance.getName());
                ps.setLong(2, coreInstance.getId());
                ps.executeUpdate();
            }
        } catch(SQLException e) {
            success = false;
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
        }
        return success;
    }
}
