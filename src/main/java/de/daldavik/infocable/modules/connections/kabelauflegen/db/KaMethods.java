/*
 * Runs the read-only SQL queries used when connecting cables: finding the cables between two end
 * nodes, listing a cable's wires with optional wire-type and protocol filters, working out a
 * port's role at a ring distributor, and checking whether a cable's route ends at a device node.
 * Each method takes the shared database from getDatabase and turns result ids into model objects
 * through InstanceMethods or WireInstanceMethods. On a SQL error each method prints the stack
 * trace and returns its starting value (a list, RLV_NO or false). getInstance keeps a single
 * registered instance per database.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen.db;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.cable.WireInstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.RinglVert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Database methods for KA.
 */
public class KaMethods extends IfcaDatabaseMethods {
    
    /**
     * Returns the instance registered at the database, creating and registering one if missing.
     * 
     * @return the registered instance.
     */
    public static KaMethods getInstance( IfcaDatabase database ) {
        // Reuses the instance already registered at this database, so later calls share it; only
        // the first call creates and registers one.
        KaMethods m = database.getDatabaseMethods(KaMethods.class);
        if(m == null) {
            m = new KaMethods(database);
            database.addDatabaseMethods (m);
        }
        return m;
    }

    /**
     * Generate a new instance.
     */
    public KaMethods( Database database ) {
        super( database);
    }
    
    public List<Instance> getCablebyEndNodes( Tkn tkn1, Tkn tkn2 ) {
        List<Instance> list = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        InstanceMethods im = InstanceMethods.getInstance(db);
        // The row-value IN matches either orientation, so for nodes 5 and 9 a row with TKN_ID_1=5,
        // TKN_ID_2=9 matches, and so does one with 9 and 5. The join with KTI_LAGE keeps only
        // cables that have an entry there.
        String sql = "select i.KTI_ID from INFOCABLE.KTI~ i, INFOCABLE.KTI_LAGE~ kl where (?,?) in ((TKN_ID_1,TKN_ID_2),(TKN_ID_2,TKN_ID_1)) and kl.KTI_ID=i.KTI_ID order by KTI_NAME";

        try {
            // The prepared statement is cached under a fixed key and shared between callers, so
            // binding and executing happen while holding its lock, keeping concurrent calls from
            // mixing parameters.
            PreparedStatement ps = db.getPreparedStatement("KaMethods.getCablebyEndNodes", db.prepareSql(sql));
            synchronized (ps) {
                ps.setObject(1, tkn1.getId());
                ps.setObject(2, tkn2.getId());

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Instance inst = im.getInstanceById(rs.getLong(1));
                        list.add(inst);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the list keeps whatever rows were added before the error, so the caller
            // may get a partial or empty list.
            e.printStackTrace();
        }
        return list;
    }

    public List<Wire> getWires( Instance cable, Protocol protocol, WireType wireType ) {
        List<Wire> list = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        WireInstanceMethods wim = WireInstanceMethods.getInstance(db);
        // The SQL is assembled from optional parts, and the cache key grows alongside it. Each of
        // the four filter combinations therefore gets its own cached statement; with both filters
        // the key becomes "KaMethods.getWires#wt#pr".
        String sql = "select distinct l.LTI_ID, LTI_NAME from ";
        String key = "KaMethods.getWires";
        if(protocol!=null)
            sql+="LT_PR lp, ";
        // Wires are reached from the cable through AEI and LTI_AEI. DISTINCT collapses wires
        // linked through several AEI rows, and the NOT EXISTS drops every wire that already has a
        // PPV_LTI row.
        sql+="INFOCABLE.LTI~ l, INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a where a.KTI_ID = ? and a.AEI_ID=la.AEI_ID and la.LTI_ID=l.LTI_ID and not exists (select LTI_ID from INFOCABLE.PPV_LTI~ v where v.LTI_ID=l.LTI_ID and rownum < 2)";

        if(wireType!=null) {
            sql+=" and l.LT_ID = ?";
            key+="#wt";
        }
        if(protocol!=null) {
            sql+=" and l.LT_ID=lp.LT_ID and lp.PR_ID = ?";
            key+="#pr";
        }
        sql+=" order by LTI_NAME";
        
        try {
            PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
            synchronized (ps) {
                // Parameters must be bound in the order their placeholders were appended: cable id
                // first, then the wire type, then the protocol, each only if present.
                int index=1;
                ps.setObject(index++, cable.getId());
                if(wireType!=null)
                    ps.setObject(index++, wireType.getId());
                if(protocol!=null)
                    ps.setObject(index++, protocol.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Wire wire = wim.getWireFromId(rs.getLong(1));
                        list.add(wire);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public RinglVert getRinglVert( PortInstance poi ) {
        // Stays RLV_NO unless the port has a parent, a port and a catalog object whose structure
        // is named RINGLVERT.
        RinglVert ring = RinglVert.RLV_NO;
        if(poi.getParentInstance()!=null) {
            CatalogObject co = poi.getParentInstance().getCatalogObject();
            if(poi.getPort()!=null && co!=null) {
                if("RINGLVERT".equals(co.getStructure().getName())) {
                    IfcaDatabase db = getDatabase();

                    try(Statement s = db.createStatement()) {
                        synchronized(s) {
                            boolean tryOut = false;
                            // The port instance id is formatted into the SQL text, and the join
                            // maps the port instance to its PO_ID in RINGLVERT.
                            String sql = "select count(*) from RINGLVERT r, INFOCABLE.POI~ p where r.RI_RI_PO_ID=p.PO_ID and p.POI_ID=%d";
                            sql = String.format(sql, poi.getId());
                            try(ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                                if(rs.next()) {
                                    // Exactly one input match gives RLV_IN; any other count,
                                    // including 0 or 2, falls through to the output check.
                                    if(rs.getInt(1)==1)
                                        ring = RinglVert.RLV_IN;
                                    else 
                                        tryOut = true;
                                }
                            }
                            if(tryOut) {
                                sql = "select count(*) from RINGLVERT r, INFOCABLE.POI~ p where r.RI_RO_PO_ID=p.PO_ID and p.POI_ID=%d";
                                sql = String.format(sql, poi.getId());
                                try(ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                                    if(rs.next()) {
                                        // In the second query exactly one output match gives
                                        // RLV_OUT; any other count gives RLV_EG, meaning the port
                                        // is on the distributor but is neither input nor output.
                                        if(rs.getInt(1)==1)
                                            ring = RinglVert.RLV_OUT;
                                        else 
                                            ring = RinglVert.RLV_EG;
                                    }
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return ring;
    }
    
    /**
     * Kontrolle, ob die Kabelverbindung auch über das Split/Combo-Gerät stattfindet.
     * 
     * @param cable cable instance
     * @param tknDevice node of the device
     * @return true, wenn eine Trasse des Kabels am Geräteknoten endet
     */
    public boolean checkCableConnTaperedDevice( Instance cable, Tkn tknDevice ) {
        boolean ok = false;
        IfcaDatabase db = getDatabase();
        // Counts route sections of the root cables of every HTR group containing the cable, where
        // the device node is at either end. For cable 12 and node 40 the filter reads "hk.KTI_ID =
        // 12 and 40 in (...)".
        String sql = "select count(*) from INFOCABLE.TRASSENABS~ t, INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ hk where t.KTI_ID = h.KTI_ID_ROOT and h.KTI_ID_HTR = hk.KTI_ID_HTR and hk.KTI_ID = %d and %d in (t.TKN_ID_1,TKN_ID_2)";
        sql = String.format(sql, cable.getId(), tknDevice.getId());
        try(Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if(rs!=null && rs.next()) {
                // Any count above zero means some route section ends at the device node.
                ok = rs.getInt(1) > 0;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return ok;
    }
    
}
