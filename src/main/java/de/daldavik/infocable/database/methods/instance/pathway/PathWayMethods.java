/*
 * Reads and writes the cable path way tables for cables, path ways and nodes, mostly through
 * prepared statements that the database caches under a per-method key and that callers share. Each
 * statement is locked while its parameters are set and it runs, so two threads never mix their
 * parameter values. Lookups turn stored ids into model objects through InstanceMethods, and
 * TknMethods sets the start and end nodes on the path ways returned. Several readers signal a
 * missing row with NaN or null instead of throwing.
 */
package de.daldavik.infocable.database.methods.instance.pathway;

import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class PathWayMethods extends IfcaDatabaseMethods {

    private PathWayMethods(Database database) {
        super(database);
    }

    /**
     * Returns the one PathWayMethods registered on this database, creating and registering it on
     * the first call so later calls reuse the same object and its cached statements.
     */
    public static PathWayMethods getInstance(Database database) {
        return Optional.ofNullable(database.getDatabaseMethods(PathWayMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new PathWayMethods(database)));
    }

    public void insertHtr(long ktiId, long ktiIdRoot, double fuell, int level, int row, int column) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "insert into INFOCABLE.HTR~ (KTI_ID_HTR, KTI_ID_ROOT, HTR_FUELL, HTR_LEVEL, HTR_ZEILE, HTR_SPALTE) values (?, ?, ?, ?, ?, ?)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".insertHtr", db.prepareSql(sql));
        // The cached statement is shared by all callers, so setting the parameters and running it
        // must happen under one lock.
        synchronized (ps) {
            ps.setLong(1, ktiId);
            ps.setLong(2, ktiIdRoot);
            ps.setDouble(3, fuell);
            ps.setInt(4, level);
            ps.setInt(5, row);
            ps.setInt(6, column);
            ps.execute();
        }
    }

    public void insertHtrTkn(PathWay pathWay, Tkn tkn1, Tkn tkn2) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "insert into INFOCABLE.HTR_TKN~ (KTI_ID_HTR, TKN_ID_1, TKN_ID_2) values (?, ?, ?)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".insertHtrTkn", db.prepareSql(sql));
        synchronized (ps) {
            // The path way and both nodes are stored by id only, so the delete below must be given
            // the same three objects in the same node order to match this row.
            ps.setLong(1, pathWay.getId());
            ps.setLong(2, tkn1.getId());
            ps.setLong(3, tkn2.getId());
            ps.execute();
        }
    }

    public void deleteHtrTkn(PathWay pathWay, Tkn tkn1, Tkn tkn2) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "delete INFOCABLE.HTR_TKN~ where KTI_ID_HTR=? and TKN_ID_1=? and TKN_ID_2=?";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".deleteHtrTkn", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, pathWay.getId());
            ps.setLong(2, tkn1.getId());
            ps.setLong(3, tkn2.getId());
            ps.execute();
        }
    }

    /**
     * Gets the cable path way manager instances containing the pathways which are used by the attached cable instance.
     *
     * @param cable the cable instance
     * @return the cable path way manager instances containing the cable's pathway route
     * @throws SQLException a database error occurs
     */
    public Collection<Instance> getRootPathWayRouteFromCable(Instance cable) throws SQLException {
        Collection<Instance> cablePathWayRoute = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Follows the cable's HTR_KTI rows to their HTR rows and returns each KTI_ID_ROOT, so a
        // cable using several path ways under one root gets that root once per row.
        String sql = "select KTI_ID_ROOT from INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ hk where hk.KTI_ID=? and h.KTI_ID_HTR=hk.KTI_ID_HTR";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getRootPathWayRouteFromCable", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, cable.getId());
            try (ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                while (rs.next()) {
                    cablePathWayRoute.add(instanceMethods.getInstanceById(rs.getLong(1)));
                }
            }
        }
        return cablePathWayRoute;
    }


    /**
     * Gets the pathways the cable is using.
     *
     * @param cableInstance the concerning cable
     * @return the pathways
     * @throws SQLException a database error occurs
     */
    public Collection<Instance> getPathWayRoute(Instance cableInstance) throws SQLException {
        Collection<Instance> cablePathWayRoute = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Unlike the method above, returns the KTI_ID_HTR entries themselves rather than their
        // roots.
        String sql = "select KTI_ID_HTR from INFOCABLE.HTR_KTI~ where KTI_ID=?";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPathWayRoute", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, cableInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                while (rs.next()) {
                    cablePathWayRoute.add(instanceMethods.getInstanceById(rs.getLong(1)));
                }
            }
        }
        return cablePathWayRoute;
    }

    /**
     * Gets the cable path way routes for the given list of cable instances.
     *
     * @param cableInstances a list of cable instances
     * @return a list of cable path way routes
     * @throws SQLException a database error occurs
     */
    public List<Map.Entry<Instance, Collection<PathWay>>> getCablePathWayRoutes(Collection<Instance> cableInstances) throws SQLException {
        List<Map.Entry<Instance, Collection<PathWay>>> cablePathWays = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // The ids are handed to IdIterator, which gives them out in groups that are placed into
        // the in-list below one query at a time.
        IdIterator<Long> idIterator = new IdIterator<>(cableInstances.stream().map(AbstractNetObject::getId));
        // Ordering by KTI_ID keeps all rows of one cable together, which the change check in the
        // loop depends on.
        String template = "select KTI_ID, KTI_ID_HTR from INFOCABLE.HTR_KTI~ where KTI_ID in (%s) order by KTI_ID";
        String sql;
        while (idIterator.hasNext()) {
            sql = String.format(template, idIterator.nextIds());
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                Instance cableInstance = null;
                Collection<PathWay> pathWays = null;
                while (rs.next()) {
                    long ktiId = rs.getLong(1);
                    // A new entry starts whenever the cable id differs from the row before; rows
                    // (5,10), (5,11), (7,12) give 5 mapped to [10,11] and 7 mapped to [12].
                    if (cableInstance == null || cableInstance.getId() != ktiId) {
                        // The cable object is taken from the caller's collection rather than
                        // reloaded, so the returned keys are the same instances that were passed
                        // in.
                        cableInstance = cableInstances.stream().filter(kti -> kti.getId() == ktiId).findFirst().get();
                        pathWays = new ArrayList<>(2);
                        cablePathWays.add(new AbstractMap.SimpleEntry(cableInstance, pathWays));
                    }
                    if (pathWays != null) {
                        pathWays.add((PathWay) instanceMethods.getInstanceById(rs.getLong(2)));
                    }
                }
            }
        }
        // Entries are sorted by cable name without regard to case, so the order no longer follows
        // the ids used in the queries.
        return cablePathWays.stream()
                .sorted((e1, e2) -> Objects.compare(e1.getKey().getName(), e2.getKey().getName(), String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
    }

    /**
     * Gets the length [mm] of the cable routing.
     *
     * @param cable the concerning cable
     * @return the routing length [mm]
     * @throws SQLException a database error occurs
     */
    public double getCableRouteLengthMM(Instance cable) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Adds up the lengths of every section under the roots of the cable's path ways, skipping
        // sections without a length, and rounds the sum to two decimals before conversion, e.g.
        // 12.345 becomes 12.35.
        String sql
                = "select round(sum(TRA_LAE_M), 2) from INFOCABLE.TRASSENABS t, INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ hk where hk.KTI_ID=? and hk.KTI_ID_HTR=h.KTI_ID_HTR and h.KTI_ID_ROOT=t.KTI_ID and TRA_LAE_M is not null";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getCableRouteLengthMM", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, cable.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    // An aggregate without grouping gives one row even when nothing matches; a SQL
                    // NULL sum is then read as 0 by getDouble, so NaN comes only when no row
                    // arrives at all.
                    return Double.NaN;
                }
                // The summed value is converted from Metric.BASE to Metric.MILLI to give the
                // millimetre result.
                return Metric.BASE.convertTo(rs.getDouble(1), Metric.MILLI);
            }
        }
    }

    /**
     * Gets all path ways which use the given node as one of their two nodes.
     *
     * @param tkn the concerning node
     * @return the list of path ways using this node
     * @throws SQLException a database error occurs
     */
    public List<PathWay> getPathWays(Tkn tkn) throws SQLException {
        List<PathWay> pathWays = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Matches the node against either node column, so the direction a path way was stored in
        // does not matter.
        String sql = "select KTI_ID_HTR from INFOCABLE.HTR_TKN~ where ? in (TKN_ID_1, TKN_ID_2)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPathWays", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, tkn.getId());
            try (ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                TknMethods tknMethods = TknMethods.getInstance(db);
                while (rs.next()) {
                    PathWay pathWay = (PathWay) instanceMethods.getInstanceById(rs.getLong(1));
                    // A path way can appear in several HTR_TKN rows, so only its first occurrence
                    // is kept and has its start and end nodes set.
                    if (pathWays.stream().noneMatch(pw -> pw.getId() == pathWay.getId())) {
                        tknMethods.setPathWayStartAndEndTkn(pathWay);
                        pathWays.add(pathWay);
                    }
                }
            }
        }
        return pathWays;
    }

    /**
     * Gets the root path way manager which contains the given path way instance.
     *
     * @param pathWay the concerning path way
     * @return the parent root path way manager
     * @throws SQLException a database error occurs
     */
    public PathWay getRootPathWay(PathWay pathWay) throws SQLException {
        PathWay rootPathWay = null;
        IfcaDatabase db = getDatabase();
        // The join only finds a root that has HTR_TKN rows of its own; without one, null is
        // returned, and if there are several rows only the first is used.
        String sql = "select KTI_ID_ROOT from INFOCABLE.HTR_TKN~ n, INFOCABLE.HTR~ h where h.KTI_ID_HTR=? and h.KTI_ID_ROOT=n.KTI_ID_HTR";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getRootPathWay", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, pathWay.getId());
            try (ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                TknMethods tknMethods = TknMethods.getInstance(db);
                if (rs.next()) {
                    rootPathWay = (PathWay) instanceMethods.getInstanceById(rs.getLong(1));
                    // Sets the start and end nodes on the root before it is returned, as
                    // getPathWays does for its results.
                    tknMethods.setPathWayStartAndEndTkn(rootPathWay);
                }
            }
        }
        return rootPathWay;
    }


    public Double getHtrFuell(PathWay pathWay) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select HTR_FUELL from INFOCABLE.HTR~ h where h.KTI_ID_HTR=?";
        // This statement is cached under the key "getFillingDegree", which differs from the method
        // name.
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getFillingDegree", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, pathWay.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Gives 0.0 for a SQL NULL value and NaN when the path way has no HTR row.
                    return rs.getDouble(1);
                }
            }
        }
        return Double.NaN;
    }

    public Double getCapacity(PathWay pathWay) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Each union branch computes KAPA from one of the KANAL, ROHR and DOPPELBODEN tables
        // joined to KTI; the outer filter then keeps the rows for this id, and only the first row
        // is read.
        String sql = "select KAPA, KTI_ID from (" +
                "select KN_IHOE_MM*KN_IBREI_MM KAPA, KTI_ID from KANAL ka, INFOCABLE.KTI~ k where k.KT_ID=ka.KT_ID union all " +
                "select RO_IDM_MM*RO_IDM_MM*3.14152/4 KAPA, KTI_ID from ROHR r, INFOCABLE.KTI~ k where k.KT_ID=r.KT_ID union all " +
                "select DO_HOE_MM*DO_BREI_MM KAPA, KTI_ID from DOPPELBODEN d, INFOCABLE.KTI~ k where k.KT_ID=d.KT_ID)" +
                "where KTI_ID=?";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getCapacity", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, pathWay.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getDouble(1);
                }
            }
        }
        return Double.NaN;
    }

    public PathWay getExistingPathWayByNodes(Tkn tkn1, Tkn tkn2) throws SQLException {
        PathWay pathWay = null;
        IfcaDatabase db = getDatabase();
        // The ids are written into the text with %d, and the row-value list matches either order,
        // so nodes 3 and 8 find a row stored as (3,8) or as (8,3).
        String sql = "select KTI_ID from INFOCABLE.TRASSENABS~ where (%d,%d) in ((TKN_ID_1,TKN_ID_2),(TKN_ID_2,TKN_ID_1))";
        sql = String.format(sql, tkn1.getId(), tkn2.getId());
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs.next()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                Instance inst = instanceMethods.getInstanceById(rs.getLong(1));
                // Gives null when no row matches or when the instance found is not a PathWay.
                if (inst instanceof PathWay) {
                    pathWay = (PathWay) inst;
                }
            }
        }
        return pathWay;
    }

    /**
     * Adds up the p_htr.aussen value of each path way given; a path way without a matching row
     * adds nothing, and no arguments give 0.
     */
    public double aussen(PathWay... pathWays) throws SQLException {
        double aussen = 0;
        IfcaDatabase db = getDatabase();
        String sql = "select p_htr.aussen(t.KT_ID, t.TR_TYP) " +
                "from INFOCABLE.TRASSEN t, INFOCABLE.KTI~ i where ?=i.KTI_ID and i.KT_ID=t.KT_ID";
        PreparedStatement ps = db.getPreparedStatement(PathWayMethods.class + "#aussen", db.prepareSql(sql));
        for (PathWay pathWay : pathWays) {
            // The lock is taken separately for each path way, so other callers can use the
            // statement between iterations.
            synchronized (ps) {
                ps.setLong(1, pathWay.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        aussen += rs.getDouble(1);
                    }
                }
            }
        }
        return aussen;
    }

    public double innen(PathWay pathWay) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select p_htr.innen(t.KT_ID, t.TR_TYP) " +
                "from INFOCABLE.TRASSEN t, INFOCABLE.KTI~ i where ?=i.KTI_ID and i.KT_ID=t.KT_ID";
        PreparedStatement ps = db.getPreparedStatement(PathWayMethods.class + "#innen", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, pathWay.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getDouble(1);
                }
            }
        }
        // A path way without a matching TRASSEN row gives 0.0 here, not NaN as in the other
        // single-value readers.
        return 0.0;
    }

}
