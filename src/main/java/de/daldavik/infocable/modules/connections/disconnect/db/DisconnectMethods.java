/*
 * Database queries used for disconnecting. For an instance, a port, a wire or a cable tray, they
 * collect the connection records (PPV) and the ids of the devices ('k') or cables ('l') attached
 * to them. Each query uses a prepared statement cached on the database under a class-qualified key
 * and locked while parameters are bound and results are read. SQL errors are logged and the method
 * returns what it has collected so far, so callers get an empty or partial result, not an
 * exception. Rack and instance collection recurse through child instances and append to a list the
 * caller supplies.
 */
package de.daldavik.infocable.modules.connections.disconnect.db;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.modules.connections.disconnect.model.NetData;
import de.daldavik.infocable.modules.connections.disconnect.model.RackData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DisconnectMethods extends IfcaDatabaseMethods {

    /**
     * Reuses the methods object already registered on this database and registers a new one on
     * first use, so later calls on the same database get that registered object.
     */
    public static DisconnectMethods getInstance(IfcaDatabase database) {
        DisconnectMethods m = database.getDatabaseMethods(DisconnectMethods.class);
        if (m == null) {
            database.addDatabaseMethods(m = new DisconnectMethods(database));
        }
        return m;
    }

    public DisconnectMethods(Database database) {
        super(database);
    }

    /**
     * Children are the direct sub-instances from KTI_KTI plus the objects placed in slots via SLI
     * and SLI_KTI, each resolved to an Instance; the result is empty when the parent has none or
     * the query fails.
     */
    private Collection<Instance> getChildren(Instance parent) {
        Collection<Instance> children = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        InstanceMethods im = InstanceMethods.getInstance(db);
        String sql = "select KTI_ID_CH from ("
                + "select KTI_ID, KTI_ID_CH from INFOCABLE.KTI_KTI~ "
                + "union all "
                + "select KTI_ID, KTI_ID_SLOBJ KTI_ID_CH from INFOCABLE.SLI_KTI~ si, INFOCABLE.SLI~ s "
                + "where s.SLI_ID=si.SLI_ID) where KTI_ID=?";
        try {
            PreparedStatement ps = db.getPreparedStatement(
                    this.getClass().getSimpleName() + "#getChildren",
                    db.prepareSql(sql));
            // The statement is shared through the cache, so binding and reading are locked to stop
            // another thread from overwriting the parameter during the query.
            synchronized (ps) {
                ps.setLong(1, parent.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Instance inst = im.getInstanceById(rs.getLong(1));
                        children.add(inst);
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return children;
    }

    /**
     * Finds the instance a wire ends at via LTI_AEI and AEI. Only the first row is used, so if
     * several instances match, one of them is returned in no defined order; null comes back when
     * none matches or the query fails.
     */
    public Instance getWireInstance(Wire wire) {
        Instance cable = null;
        IfcaDatabase db = getDatabase();
        InstanceMethods im = InstanceMethods.getInstance(db);
        String sql = "select distinct KTI_ID from "
                + "INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ la "
                + "where LTI_ID=? "
                + "and la.AEI_ID=a.AEI_ID";
        try {
            PreparedStatement ps = db.getPreparedStatement(
                    this.getClass().getSimpleName() + "#getWireInstance",
                    db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, wire.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        cable = im.getInstanceById(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return cable;
    }

    /**
     * Appends one RackData per connection on each port of obj, then repeats for every child from
     * getChildren, so a rack yields the connections of all nested devices in one list. The list is
     * not cleared first, so entries already in it are kept.
     */
    public void getRackInstanceData(Instance obj, List<RackData> instanceData) {
        IfcaDatabase db = getDatabase();
        // decode picks the far end of each connection. For port 10 on a PPV joining ports 10 and
        // 20 the third column is 20, and for a PPV joining 20 and 10 it is still 20. The union
        // tags device links 'k' and cable links 'l'.
        String sql = "select distinct pt.ID,p.POI_ID,decode(p.POI_ID,v.POI_ID_1,v.POI_ID_2,v.POI_ID_1),pt.TYPE,POI_LAGE,POI_NAME "
                + "from  INFOCABLE.POI~ p, INFOCABLE.PPV~ v, "
                + "(select PPV_ID, KTI_ID ID, 'k' TYPE from INFOCABLE.PPV_KTI~ "
                + "union all "
                + "select PPV_ID, LTI_ID ID, 'l' TYPE from INFOCABLE.PPV_LTI~) pt "
                + "where ?=p.KTI_ID "
                + "and p.POI_ID in (v.POI_ID_1,v.POI_ID_2) "
                + "and v.PPV_ID=pt.PPV_ID";
        try {
            PreparedStatement ps = db.getPreparedStatement(
                    this.getClass().getSimpleName() + "#getRackInstanceData",
                    db.prepareSql(sql),
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                ps.setLong(1, obj.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // The first character of the type tag is mapped by PpvType.getPpvType;
                        // only the first four columns are read.
                        instanceData.add(new RackData(
                                rs.getLong(1),
                                rs.getLong(2),
                                rs.getLong(3),
                                PpvType.getPpvType(rs.getString(4).charAt(0))));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        // Recursion goes depth first, and each level runs its own query and child lookup.
        getChildren(obj).stream().forEach(c -> getRackInstanceData(c, instanceData));
    }

    /**
     * Returns connection rows for a single port. With plusTransit it also returns rows for ports
     * linked to it through POI_POI within the same parent instance, leaving out those whose
     * POI_LAGE is 'j'. Rows are sorted by POI_LAGE descending, then by POI_NAME.
     */
    public List<RackData> getPortInstanceData(NetObject poi, boolean plusTransit) {
        List<RackData> portData = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // The %s slot inside the port subquery is either empty or a union with the transit ports,
        // so the rest of the join applies to both sets.
        String sql = String.format("select distinct pt.ID,p.POI_ID,decode(p.POI_ID,v.POI_ID_1,v.POI_ID_2,v.POI_ID_1),pt.TYPE,POI_LAGE,POI_NAME "
                + "from "
                + "(select POI_ID,POI_LAGE,POI_NAME from INFOCABLE.POI~ where POI_ID=? %s) p, "
                + "INFOCABLE.PPV~ v, "
                + "(select PPV_ID, KTI_ID ID, 'k' TYPE from INFOCABLE.PPV_KTI~ "
                + "union all "
                + "select PPV_ID, LTI_ID ID, 'l' TYPE from INFOCABLE.PPV_LTI~) pt "
                + "where p.POI_ID in (v.POI_ID_1,v.POI_ID_2) "
                + "and v.PPV_ID=pt.PPV_ID " 
                + "order by POI_LAGE desc,POI_NAME",
                plusTransit 
                ? "union all " 
                  + "select p.POI_ID,POI_LAGE,POI_NAME "
                  + "from (select DECODE(?, POI_ID_1, POI_ID_2, POI_ID_1) POI_ID from INFOCABLE.POI_POI~ where ? in (POI_ID_1, POI_ID_2) and ?=KTI_ID) pp,"
                  + "INFOCABLE.POI~ p where p.POI_ID=pp.POI_ID and POI_LAGE!='j'"
                : "");
        try {
            // The two SQL variants differ in text and in parameter count, so each is cached under
            // its own key.
            String key = plusTransit
                    ? this.getClass().getSimpleName() + "#getPortInstanceDataPlusTransit"
                    : this.getClass().getSimpleName() + "#getPortInstanceData";
            PreparedStatement ps = db.getPreparedStatement(
                    key,
                    db.prepareSql(sql),
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                // Parameter 1 is always the port id. With transit, parameters 2 and 3 are the port
                // id again, for the decode and the membership test, and parameter 4 is the parent
                // instance id.
                ps.setLong(1, poi.getId());
                if (plusTransit) {
                    ps.setLong(2, poi.getId());
                    ps.setLong(3, poi.getId());
                    // With plusTransit the argument must be a PortInstance; otherwise the cast
                    // throws ClassCastException before the query runs.
                    ps.setLong(4, ((PortInstance) poi).getParentInstance().getId());
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        portData.add(new RackData(
                                rs.getLong(1),
                                rs.getLong(2),
                                rs.getLong(3),
                                PpvType.getPpvType(rs.getString(4).charAt(0))));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return portData;
    }

    /**
     * Collects the devices and cables carried along cable trays. HTR rows rooted at obj lead
     * through HTR_KTI to instances that appear in PPV_KTI ('k') or that have cables in PPV_LTI
     * ending at them ('l'); distinct removes duplicate rows.
     */
    public List<NetData> getPathWayData(NetObject obj) {
        List<NetData> cableTrayData = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select distinct ID, pt.TYPE "
                + "from "
                + "INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ k, "
                + "(select KTI_ID, KTI_ID ID, 'k' TYPE from INFOCABLE.PPV_KTI~ "
                + "union all "
                + "select KTI_ID, l.LTI_ID ID, 'l' TYPE "
                + "from INFOCABLE.PPV_LTI~ l, INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a "
                + "where l.LTI_ID=la.LTI_ID "
                + "and la.AEI_ID=a.AEI_ID) pt "
                + "where h.KTI_ID_ROOT=? "
                + "and h.KTI_ID_HTR=k.KTI_ID_HTR "
                + "and k.KTI_ID=pt.KTI_ID";
        try {
            PreparedStatement ps = db.getPreparedStatement(
                    this.getClass().getSimpleName() + "#getPathWayData",
                    db.prepareSql(sql),
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                ps.setLong(1, obj.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        cableTrayData.add(new NetData(
                                rs.getLong(1),
                                PpvType.getPpvType(rs.getString(2).charAt(0))));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return cableTrayData;
    }

    /**
     * Adds one 'k' entry, always carrying obj's own id, for each PPV_KTI row that references obj;
     * an instance without such rows gives an empty list.
     */
    public List<NetData> getKKabelData(Instance obj) {
        List<NetData> kkabelData = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select KTI_ID, 'k' from INFOCABLE.PPV_KTI~ where KTI_ID=?";
        try {
            PreparedStatement ps = db.getPreparedStatement(
                    this.getClass().getSimpleName() + "#getKKabelData",
                    db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, obj.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        kkabelData.add(new NetData(
                                rs.getLong(1),
                                PpvType.getPpvType(rs.getString(2).charAt(0))));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return kkabelData;
    }

    /**
     * Lists the distinct cables that end at obj via AEI and LTI_AEI and take part in a connection
     * in PPV_LTI, each tagged 'l'.
     */
    public List<NetData> getKabelData(Instance obj) {
        List<NetData> kkabelData = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql
                = "select distinct l.LTI_ID, 'l' from "
                + "INFOCABLE.PPV_LTI~ l, "
                + "INFOCABLE.LTI_AEI~ la, "
                + "INFOCABLE.AEI~ a "
                + "where a.KTI_ID=? "
                + "and a.AEI_ID=la.AEI_ID "
                + "and la.LTI_ID=l.LTI_ID";
        try {
            PreparedStatement ps = db.getPreparedStatement(
                    this.getClass().getSimpleName() + "#getKabelData",
                    db.prepareSql(sql),
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                ps.setLong(1, obj.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        kkabelData.add(new NetData(
                                rs.getLong(1),
                                PpvType.getPpvType(rs.getString(2).charAt(0))));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return kkabelData;
    }

    /**
     * Appends the device ('k'), cable ('l') and radio ('w') ids recorded for each connection on
     * the occupied ports (POI_BELEGT = 'j') of obj. Without distinct, the same id can be added
     * more than once.
     */
    public void getInstanceData(Instance obj, List<NetData> instanceData) {
        IfcaDatabase db = getDatabase();
        String sql
                = "select ID, pt.TYPE "
                + "from INFOCABLE.POI~ p, INFOCABLE.PPV~ v, "
                + "(select KTI_ID ID, PPV_ID, 'k' TYPE from INFOCABLE.PPV_KTI~ "
                + "union all "
                + "select l.LTI_ID ID, PPV_ID, 'l' TYPE "
                + "from INFOCABLE.PPV_LTI~ l, INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a "
                + "where l.LTI_ID=la.LTI_ID "
                + "and la.AEI_ID=a.AEI_ID "
                + "union all "
                + "select RC_ID ID, PPV_ID, 'w' TYPE from INFOCABLE.PPV_RADIO~) pt "
                + "where p.KTI_ID=? "
                + "and p.POI_BELEGT = 'j' "
                + "and p.poi_id in (v.poi_id_1, v.poi_id_2) "
                + "and v.ppv_id = pt.ppv_id";
        try {
            PreparedStatement ps = db.getPreparedStatement(
                    this.getClass().getSimpleName() + "#getInstanceData",
                    db.prepareSql(sql),
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                ps.setLong(1, obj.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        instanceData.add(new NetData(
                                rs.getLong(1),
                                PpvType.getPpvType(rs.getString(2).charAt(0))));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        // Children are processed after obj itself, recursively, so entries end up in
        // parent-before-child order.
        getChildren(obj).stream().forEach(c -> getInstanceData(c, instanceData));
    }

}
