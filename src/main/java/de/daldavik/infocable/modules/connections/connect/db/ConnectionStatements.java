/*
 * Loads the module's SQL texts from a properties resource into one lazily created instance and
 * offers static helpers that fetch a text by key, fill its placeholders with String.format or
 * MessageFormat, and run it. Each helper asks ConnectionModule's connection support for the
 * database on every call, so this class holds no connection of its own. Results go back either as
 * return values or through lists and arrays the caller supplies. SQLExceptions are caught, printed
 * and turned into false or a fallback value instead of being thrown. copyStateCraft chains
 * getSCTableData, getIdByTypeId and insertStateCraft in that order.
 */
package de.daldavik.infocable.modules.connections.connect.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.model.SCTableData;
import de.daldavik.infocable.modules.connections.connect.model.SwgSwgType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Static access point for the SQL texts of the connection module, loaded from
 * connectionStatements.properties next to this class on first use.
 */
public class ConnectionStatements extends Properties {
    private static final long serialVersionUID = -3376430266811630566L;

    /**
     * Stays null until create() runs, which getQuery and isKey trigger on first use.
     */
    private static ConnectionStatements m_Statements = null;

    private ConnectionStatements() {
        try {
            // The resource is resolved relative to this class's package; if loading fails the
            // trace is printed and the table stays empty, so getQuery then returns every key
            // unchanged.
            load(getClass().getResourceAsStream("connectionStatements.properties"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared instance only once; later calls do nothing.
     */
    public static void create() {
        if (m_Statements == null) {
            m_Statements = new ConnectionStatements();
        }
    }

    public static String getQuery(String key) {
        create();
        // With no matching property the key itself is returned as the SQL text; isKey tells the
        // two cases apart.
        return new String(m_Statements.getProperty(key, key));
    }

    public static boolean isKey(Object key) {
        create();
        return m_Statements.containsKey(key);
    }

    /**
     * Counts how many of the given PPV ids are linked to kti_id; returns -1 when the list is
     * empty, the query fails or no row comes back.
     */
    public static int getCountPpvfromPpvKti(long kti_id, List<Long> ppvList) {

        int countPPV = -1;
        StringBuffer sb = new StringBuffer();
        for (Long l : ppvList) {
            long ppvId = l.longValue();

            // Builds a comma list without a leading comma: ids [5, 9] give "5,9".
            if (sb.length() == 0) {
                sb.append("" + ppvId);
            } else {
                sb.append(",").append("" + ppvId);
            }
        }

        // An empty list skips the query entirely and keeps the -1 result.
        if (sb.length() > 0) {
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

            String sql = String.format("select count(PPV_ID) from INFOCABLE.PPV_KTI~ where KTI_ID=%1$d and PPV_ID in (%2$s)",
                    kti_id, sb.toString());

            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                if (rs != null) {
                    if (rs.next()) {
                        countPPV = rs.getInt(1);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return countPPV;
    }

    /**
     * Writes into name[0] the name of the port linked to poi within its parent instance, if that
     * port lies on a PPV of signal path swg_id. DECODE yields POI_ID_2 when poi is POI_ID_1 and
     * POI_ID_1 otherwise. Returns true even when no row matches, leaving name[0] untouched; false
     * only on SQLException.
     */
    public static boolean getTransPortName(PortInstance poi, long swg_id, String[] name) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        PortInstanceMethods pim = PortInstanceMethods.getInstance(db);

        String sql = "select POI_ID from (select DECODE(?, POI_ID_1, POI_ID_2, POI_ID_1) POI_ID from INFOCABLE.POI_POI~ where ? in (POI_ID_1, POI_ID_2) and ?=KTI_ID) pp,INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sp where SWG_ID=? and sp.PPV_ID=v.PPV_ID and pp.POI_ID in (v.POI_ID_1,POI_ID_2)";

        try {
            PreparedStatement ps = db.getPreparedStatement("ConnectionStatements.getTransPortName",
                    db.prepareSql(sql), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            // Locks the statement object so threads locking the same object cannot change its
            // parameters between setting them and running the query.
            synchronized (ps) {
                // The port id is bound twice: once as DECODE's comparison value and once for the
                // IN filter.
                ps.setLong(1, poi.getId());
                ps.setLong(2, poi.getId());
                ps.setLong(3, poi.getParentInstance().getId());
                ps.setLong(4, swg_id);

                try (java.sql.ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        PortInstance pt = pim.getPortInstance(rs.getLong(1));
                        name[0] = pt.getName();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Removes the links between ppv_id and the listed signal paths in one statement. An empty list
     * does nothing and returns true. Ids 3 and 7 are passed to the template as "3,7".
     */
    public static boolean deleteSwgPpv(long ppv_id, List<? extends NetObject> swgList) {
        boolean bRet = true;
        if (swgList.size() > 0) {
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            StringBuffer sb = new StringBuffer();
            String sql = getQuery("delSwgPpvByPpvId");
            for (NetObject no : swgList) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("" + no.getId());
            }
            sql = String.format(sql, ppv_id, sb.toString());

            try {
                db.execute(db.prepareSql(sql));
            } catch (SQLException e) {
                e.printStackTrace();
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Appends the SignalPath for swg_id; on SQLException nothing is added and false is returned.
     */
    public static boolean getSwgDataBySwgId(long swg_id, List<SignalPath> swgDataList) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        SignalPathMethods cm = SignalPathMethods.getInstance(db);

        try {
            swgDataList.add(cm.getSignalPathFromSwgId(swg_id));
        } catch (SQLException e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Stores the first column of the first row in name[index]; with no row the slot is left as it
     * was and true is still returned.
     */
    public static boolean getPoiTraegerName(long poi_id, String[] name, int index) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        String sql = String.format(getQuery("selPoiTraegerName"), poi_id);

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                if (rs.next()) {
                    name[index] = rs.getString(1);
                }
            }
        } catch (SQLException e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Reads the foreign table, foreign key and reference key for std's reference table from the
     * given view, using the first row only. No row leaves std unchanged but still returns true.
     */
    private static boolean getSCTableData(SCTableData std, String view) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        // Single quotes in the table name are doubled, as SQL requires inside a string literal.
        String sql = String.format(getQuery("selStateTableData"), view, std.getRefTable().replaceAll("'", "''"));

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

            if (rs != null) {
                if (rs.next()) {
                    std.setForeignTable(rs.getString("FOREIGN_TABLE"));
                    std.setForeignColumn(rs.getString("FOREIGN_KEY"));
                    std.setRefColumn(rs.getString("REF_KEY"));
                }
            }
        } catch (SQLException e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Needs std filled by getSCTableData first, since the foreign table and column go into the
     * template with column and id. Appends the first column of every row to list.
     */
    private static boolean getIdByTypeId(SCTableData std, String column, long id, List<Long> list) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        String sql = String.format(getQuery("selIdByTypeId"), column, std.getForeignTable(), std.getForeignColumn(), id);

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                while (rs.next()) {
                    list.add(rs.getLong(1));
                }
            }
        } catch (SQLException e) {
            bRet = false;
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Uebertraegt Aufbau im Hinblick auf Zustaende.
     */
    public static boolean copyStateCraft(long sourceId, long targetId, String table, boolean copyState) {

        SCTableData std = new SCTableData(table);
        // Defaults to the GW view and GW_ID column; copyState switches both to their US
        // counterparts.
        String view = "V_PLVDEF_GW_CONSTRAINTS";
        String col = "GW_ID";

        if (copyState) {
            view = "V_PLVDEF_US_CONSTRAINTS";
            col = "US_ID";
        }

        // Metadata must be loaded before getIdByTypeId, which reads the foreign table and column
        // from std.
        boolean bRet = getSCTableData(std, view);
        if (bRet) {
            List<Long> list = new ArrayList<>();
            bRet = getIdByTypeId(std, col, sourceId, list);

            if (bRet) {
                for (long id : list) {
                    // The target is passed as a text condition, e.g. targetId 42 gives "=42".
                    String what = "=" + targetId;
                    // Stops at the first failed insert; rows inserted before it are not undone
                    // here. An empty id list leaves bRet true.
                    if (!(bRet = insertStateCraft(id, std, what, col, copyState))) {
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Inserts one row for id into the foreign table; with copyState it then runs updStateTable on
     * the reference table with the same condition. If the update fails after the insert, false is
     * returned but the insert has already run.
     */
    public static boolean insertStateCraft(long id, SCTableData std, String what, String column, boolean copyState) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

        // id is passed as a String because MessageFormat would group a number, turning 12345 into
        // "12,345" in the SQL.
        Object[] params = {std.getForeignTable(), std.getForeignColumn(), column, "" + id, what};
        String sql = MessageFormat.format(getQuery("insSCTable"), params);

        try {
            db.execute(db.prepareSql(sql));

            if (copyState) {
                params = new Object[]{std.getRefTable(), std.getForeignTable(), std.getForeignColumn(), std.getRefColumn(), what};
                sql = MessageFormat.format(getQuery("updStateTable"), params);
                db.execute(db.prepareSql(sql));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    public static boolean findCongruentSwg(long swg_id, List<NetObject> list) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        // Passed as text for the same reason as in insertStateCraft: MessageFormat would insert
        // grouping separators into a long.
        Object[] params = {"" + swg_id};
        String sql = MessageFormat.format(getQuery("selCongruentSwg"), params);
        SignalPathMethods cm = SignalPathMethods.getInstance(db);

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                while (rs.next()) {
                    // Each SWG_ID row is turned into a full SignalPath, one lookup per row.
                    list.add(cm.getSignalPathFromSwgId(rs.getLong("SWG_ID")));
                }
            }
        } catch (SQLException e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    public static boolean getSwgHostId(long swgIdCh, long[] swgIdHost) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        String sql = String.format(getQuery("selSwgHostId"), swgIdCh);
        // Reset first so that 0 means no host row was found, or the query failed before a value
        // was read.
        swgIdHost[0] = 0;

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                if (rs.next()) {
                    swgIdHost[0] = rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Returns NONE when no row comes back or the query fails; otherwise the first column is mapped
     * through SwgSwgType.getValueOf.
     */
    public static SwgSwgType getSwgSwgType(long swg_id) {
        SwgSwgType type = SwgSwgType.NONE;
        String sql = String.format(getQuery("selSwgSwgState"), swg_id, SwgSwgType.HOST.getId(),
                SwgSwgType.CHILD.getId());
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                if (rs.next()) {
                    type = SwgSwgType.getValueOf(rs.getInt(1));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return type;
    }

    public static List<SignalPath> getChildSwgs4SwgHost(SignalPath swgHost) {
        List<SignalPath> list = new ArrayList<>(2);
        // Never returns null; duplicate paths are skipped through List.contains, which relies on
        // SignalPath's equals.
        String sql = String.format(getQuery("selSwgCh4SwgId"), swgHost.getId());
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        SignalPathMethods cm = SignalPathMethods.getInstance(db);

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                while (rs.next()) {
                    SignalPath swg = cm.getSignalPathFromSwgId(rs.getLong(1));
                    if (!list.contains(swg)) {
                        list.add(swg);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<Ppv> getVirtualPpvBySwgId(long swg_id) {

        // The list is created only when the first matching row is found, so the method returns
        // null, not an empty list, when nothing matches or the query fails.
        List<Ppv> list = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        String sql = String.format(getQuery("selPpvBySwgId"), swg_id);

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                while (rs.next()) {
                    // Only rows whose PPV_TYP starts with lowercase 'v' are kept; the
                    // PortInstances are built from their ids alone.
                    if (rs.getString("PPV_TYP").charAt(0) == 'v') {
                        Ppv ppv = new Ppv(rs.getLong("PPV_ID"),
                                new PortInstance(rs.getLong("POI_ID_1")),
                                new PortInstance(rs.getLong("POI_ID_2")));
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(ppv);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean updateSwgSwg(long swgIdOld, long swgIdNew) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        // The new id is the template's first argument and the old id its second.
        String sql = String.format(getQuery("updSwgSwg"), swgIdNew, swgIdOld);

        try {
            db.execute(db.prepareSql(sql));
        } catch (SQLException e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    public static boolean deleteMuxPatch(long ppv_id) {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        // Returns false only when the delete throws an SQLException.
        String sql = String.format(getQuery("delMuxPatch"), ppv_id);

        try {
            db.execute(db.prepareSql(sql));
        } catch (SQLException e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }
}
