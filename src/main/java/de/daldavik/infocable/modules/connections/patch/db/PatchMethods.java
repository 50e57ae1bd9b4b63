/*
 * Holds database checks and lookups used when patching cables between racks: status and
 * patch-group checks, collecting cables attached anywhere inside a rack's built-in hierarchy,
 * verifying which racks a cable ends at, cable length, and port types of a port instance. Most
 * methods log SQLExceptions and return a default instead of throwing. processKKHierarchy depends
 * on the private recursive scanBuildInHierarchy to gather ids first. getKKLength depends on
 * getKKFreiLae as a fallback.
 */
package de.daldavik.infocable.modules.connections.patch.db;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.modules.connections.patch.model.KKabel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchMethods extends IfcaDatabaseMethods {

    /**
     * Returns the registered instance for this database, creating and registering one on first
     * use.
     */
    public static PatchMethods getInstance(IfcaDatabase database) {
        PatchMethods m = database.getDatabaseMethods(PatchMethods.class);
        if (m == null) {
            database.addDatabaseMethods(m = new PatchMethods(database));
        }
        return m;
    }

    public PatchMethods(Database database) {
        super(database);
    }

    /**
     * True when FlagMethods reports none of the given statuses for the object. On an SQLException
     * the error is logged and the result stays true.
     */
    public <T extends StatusObject & NetObject> boolean checkStatus(T object, BaseStatus... bs) {
        boolean ok = true;
        IfcaDatabase db = getDatabase();
        FlagMethods fm = FlagMethods.getInstance(db);
        try {
            ok = fm.getStatus(object, bs).isEmpty();
        } catch (SQLException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
        }
        return ok;
    }

    /**
     * Identical ids pass without a query. Otherwise the database function's result decides: a
     * value of 0 or more passes, a negative value fails, and no row or an SQL error also fails.
     */
    public boolean checkPatchGroup(long kti_id_1, long kti_id_2) {
        boolean pgOK = kti_id_1 == kti_id_2;
        if (!pgOK) {
            String sql = "select p_get.getFirstPatchGroup4Ktis(%d,%d) from dual";
            IfcaDatabase db = getDatabase();
            // Both ids are longs formatted with %d, so only digits and a sign reach the SQL text.
            sql = String.format(sql, kti_id_1, kti_id_2);
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                if (rs != null && rs.next()) {
                    // getLong returns 0 for SQL NULL, so a NULL function result counts as a pass.
                    pgOK = rs.getLong(1) >= 0;
                }
            } catch (SQLException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
            }
        }
        return pgOK;
    }

    /**
     * selektiert alle Kabel eines Technikregals aus aktuelles Verteilerlage
     */
    public void processKKHierarchy(Instance rack, List<KKabel> kklist) {
        IfcaDatabase db = getDatabase();
        InstanceMethods im = InstanceMethods.getInstance(db);
        String sql = "select distinct KTI_NAME,i.KTI_ID "
                + "from INFOCABLE.KTI~ i,INFOCABLE.PPV_KTI~ pk,INFOCABLE.PPV~ v,INFOCABLE.POI~ p "
                + "where ?=p.KTI_ID and p.POI_ID in (v.POI_ID_1,v.POI_ID_2) and v.PPV_ID=pk.PPV_ID and pk.KTI_ID=i.KTI_ID and not exists (select NULL from INFOCABLE.KTI_LAGE~ where i.KTI_ID=KTI_ID)";

        // The rack's own id comes first, followed by every built-in descendant id. The query below
        // runs once per id in this list.
        List<Long> ebList = new ArrayList<Long>(2);
        ebList.add(rack.getId());
        scanBuildInHierarchy(rack.getId(), ebList);
        try {
            // One statement is rebound for each id; duplicates across ids are removed by the
            // contains check rather than in SQL.
            PreparedStatement ps = db.getPreparedStatement("PatchMethods#processKKHierarchy",
                                                           db.prepareSql(sql),
                                                           ResultSet.TYPE_FORWARD_ONLY,
                                                           ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                for (long id : ebList) {
                    ps.setLong(1, id);
                    try (ResultSet rs = ps.executeQuery()) {
                        int index_kti_id = rs.findColumn("KTI_ID");
                        while (rs.next()) {
                            // With a null list the queries still run, but nothing is collected.
                            if (kklist != null) {
                                KKabel kk = new KKabel(im.getInstanceById(rs.getLong(index_kti_id)));
                                // Duplicate detection relies on KKabel equality, and it costs a
                                // linear scan of kklist for each row.
                                if (!kklist.contains(kk)) {
                                    kklist.add(kk);
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends the direct children of ktiId, taken from both KTI_KTI and the SLI/SLI_KTI link, to
     * ebList, then recurses into each child.
     */
    private void scanBuildInHierarchy(long ktiId, List<Long> ebList) {
        IfcaDatabase db = getDatabase();
        String sql = "select KTI_ID_CH from (select KTI_ID, KTI_ID_CH from INFOCABLE.KTI_KTI~ "
                + "union all select KTI_ID, KTI_ID_SLOBJ KTI_ID_CH from INFOCABLE.SLI_KTI~ si, INFOCABLE.SLI~ s where s.SLI_ID=si.SLI_ID) "
                + "where KTI_ID=?";
        List<Long> tmpList = new ArrayList<Long>(2);
        try {
            PreparedStatement ps = db.getPreparedStatement("PatchMethods#scanBuildInHierarchy",
                                                           db.prepareSql(sql),
                                                           ResultSet.TYPE_FORWARD_ONLY,
                                                           ResultSet.CONCUR_READ_ONLY);
            // The result set is drained into tmpList and the lock is released before recursing;
            // recursive calls use the same statement key, so rebinding it while rows were still
            // open would disturb this call's results.
            synchronized (ps) {
                ps.setLong(1, ktiId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        tmpList.add(rs.getLong(1));
                    }
                }
            }
        } catch (SQLException ex) {
            // On an error, whatever children were read so far are still appended and scanned.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        ebList.addAll(tmpList);

        // Each level's children are appended before any grandchildren of the first child, so for
        // root R with children A and B, where A has child C, the list becomes R, A, B, C.
        tmpList.stream().forEach(id -> scanBuildInHierarchy(id, ebList));
    }

    /**
     * For each port owner at either end of the cable's connections, resolves the root instance and
     * compares it with the given racks; ktiRacks needs at least two entries. If the cable has no
     * such ports, the result stays true.
     */
    public boolean checkKKRootInstance(Instance cable, Instance[] ktiRacks, boolean checkBothSides) {
        boolean bRet = true;
        IfcaDatabase db = getDatabase();
        String sql = "select distinct p.KTI_ID from INFOCABLE.POI~ p, INFOCABLE.PPV~ v, INFOCABLE.PPV_KTI~ pk"
                + " where pk.KTI_ID=? and pk.PPV_ID=v.PPV_ID and p.POI_ID in (v.POI_ID_1,v.POI_ID_2)";
        try {
            PreparedStatement ps = db.getPreparedStatement("PatchMethods#checkKKRootInstance",
                                                           db.prepareSql(sql),
                                                           ResultSet.TYPE_FORWARD_ONLY,
                                                           ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                ps.setLong(1, cable.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        long ktiIdPP = rs.getLong(1);
                        Instance instance = InstanceMethods.getInstance(db).getInstanceById(ktiIdPP);
                        instance = InstanceHierarchyMethods.getInstance(db).getRootInstance(instance);
                        ktiIdPP = instance.getId();
                        if (checkBothSides) {
                            // Every root found must be one of the two racks; a single mismatch
                            // makes the result false for good.
                            bRet &= ktiIdPP == ktiRacks[0].getId() || ktiIdPP == ktiRacks[1].getId();
                        } else {
                            // Passes as soon as any root equals ktiRacks[1]; otherwise the value
                            // of the last row decides, so roots A, C with ktiRacks[1] = B give
                            // false.
                            bRet = ktiIdPP == ktiRacks[1].getId();
                            if (bRet) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Uses the catalog length when the cable's catalog entry has KK_LAEVAR 'N' in any case;
     * otherwise uses the instance's free length, and returns 0 when neither exists.
     */
    public double getKKLength(Instance cable) {
        double length = 0;
        boolean isFest = false;
        IfcaDatabase db = getDatabase();

        String sql = "select KK_LAE_M from KKABEL k, INFOCABLE.KTI~ i where KTI_ID=? and i.KT_ID=k.KT_ID and upper(KK_LAEVAR)='N'";
        try {
            PreparedStatement ps = db.getPreparedStatement("PatchMethods#getKKLength",
                                                           db.prepareSql(sql),
                                                           ResultSet.TYPE_FORWARD_ONLY,
                                                           ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                ps.setLong(1, cable.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        length = rs.getDouble(1);
                        // A matching row counts as fixed even if KK_LAE_M is NULL, which getDouble
                        // reads as 0.
                        isFest = true;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Also reached when the fixed-length query failed, since isFest stays false.
        if (!isFest) {
            length = getKKFreiLae(cable);
        }
        return length;
    }

    /**
     * Reads FREI_LAE for the cable instance, taking the first row only. Returns 0 when there is no
     * row or the query fails.
     */
    private double getKKFreiLae(Instance cable) {
        double length = 0;
        IfcaDatabase db = getDatabase();
        String sql = "select FREI_LAE from INFOCABLE.KTI_LAE~ where KTI_ID=?";
        try {
            PreparedStatement ps = db.getPreparedStatement("PatchMethods#getKKFreiLae",
                                                           db.prepareSql(sql),
                                                           ResultSet.TYPE_FORWARD_ONLY,
                                                           ResultSet.CONCUR_READ_ONLY);
            synchronized (ps) {
                ps.setLong(1, cable.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        length = rs.getDouble(1);
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return length;
    }

    /**
     * With a catalog port, returns that port's types, loading them first if its list is empty.
     * Without one, derives the types from the pins of this port instance. Errors are logged and
     * whatever was collected is returned.
     */
    public List<PortType> getPortTypes(PortInstance poi) {
        IfcaDatabase db = getDatabase();
        PortMethods pm = PortMethods.getInstance(db);
        List<PortType> types = new ArrayList<PortType>(2);
        Port port = poi.getPort();
        try {
            if (port != null) {
                if (port.getPortTypes().isEmpty()) {
                    // Called only when the list is empty; the list is then read again from the
                    // port.
                    pm.getPortTypes(port);
                }
                types.addAll(port.getPortTypes());
            } else {
                // A port type matches when, for some NT_ID, its PT_NT_ANZ equals this port
                // instance's pin count for that NT_ID: two pins of NT 5 select PT_NT rows with
                // NT_ID 5 and count 2.
                String sql = "select PT_ID from PT_NT where (NT_ID, PT_NT_ANZ) in (select NT_ID, count(*) "
                        + "from PN_NT nn, INFOCABLE.PINGRUPPE~ pg where pg.POI_ID=? and pg.PN_ID=nn.PN_ID group by nn.NT_ID)";
                PreparedStatement ps = db.getPreparedStatement("PatchMethods#getPortTypesFromPin", db.prepareSql(sql));
                synchronized (ps) {
                    ps.setLong(1, poi.getId());
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            types.add(pm.getPortType(rs.getLong(1)));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return types;
    }

}
