package de.daldavik.infocable.database.methods.connect;

import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.cafm.physics.units.PhysicalUnit;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.factory.ConnectFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Singleton for accessing and creating {@linkplain SignalPath SignalPathes} in a
 * database.
 */
public final class SignalPathMethods extends IfcaDatabaseMethods {

    /**
     * Constructor for this singleton.
     *
     * @param database {@linkplain Database} with which this
     * {@linkplain DatabaseMethods} is associated with.
     */
    private SignalPathMethods(Database database) {
        super(database);
    }

    /**
     * Creates a SignalPath object with the current row of the result set.
     *
     * @param rs
     * @return
     */
    private SignalPath createSignalPath(ResultSet rs) {
        // Stays null when reading the row throws an SQLException, which is logged here and not
        // rethrown, so callers can get null in the result list for such a row.
        SignalPath signalPath = null;
        ConnectFactory factory = ConnectFactory.getFactory(getDatabase(), ConnectFactory.class);
        try {
            long id = rs.getLong("SWG_ID");
            // A signal path already known to the factory is returned unchanged, so this row's
            // column values are not applied to it.
            signalPath = factory.getSignalPath(id);
            if (signalPath != null) {
                return signalPath;
            }
            // A null SWG_BESCHALTUNG becomes a null wiring; otherwise only the first character of
            // the string is kept.
            signalPath = factory.createSignalPath(id, rs.getString("SWG_BEZ"),
                    rs.getObject("SWG_BESCHALTUNG") != null ? rs.getString("SWG_BESCHALTUNG").charAt(0) : null,
                    rs.getString("SWG_SUBNET"),
                    CatalogMethods.getInstance(getDatabase()).getSignalPathType(rs.getLong("SG_ID")),
                    rs.getDouble("SWG_BANDBREITE"),
                    getMetric((Number) rs.getObject("UN_ID")));
        } catch (SQLException ex) {
            Logger.getLogger(ConnectFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
        return signalPath;
    }

    /**
     * Retrieves or instantiates an instance of SignalPathMethods associated with
     * the database.
     *
     * @param database
     * @return
     */
    public static SignalPathMethods getInstance(Database database) {
        // Looks up the instance already registered for this database and registers a new one only
        // when none exists, so each database normally holds one SignalPathMethods.
        return Optional.ofNullable(database.getDatabaseMethods(SignalPathMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new SignalPathMethods(database)));
    }

    /**
     * Retrieves the signalpathes, the given phone is associated with.
     *
     * @param phone
     * @return
     * @throws SQLException
     */
    public Collection<SignalPath> getSignalPaths(PhoneInstance phone) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The subquery is inserted with String.format, so the single parameter stays the phone id
        // bound below.
        String sql = String.format("select * from SIGNALWEG~ where SWG_ID in (%s)",
                "select SWG_ID from TAS_SWG~ where TAS_ID=?");
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSignalPaths.ByPhone",
                db.prepareSql(sql));
        // The prepared statement is cached under a key and shared, so setting the parameter and
        // executing must happen under its lock, or another thread could replace the parameter in
        // between.
        synchronized (ps) {
            ps.setLong(1, phone.getId());
            // The whole result is collected while the lock is held, because the shared statement's
            // result set would be closed by the next execution.
            return resultSet2Stream(ps.executeQuery())
                    .map(this::createSignalPath)
                    .collect(Collectors.toList());
        }//end of synchronized
    }

    /**
     * Retrieves the signalpathes the given cable is associated with.
     *
     * @param cable
     * @return
     * @throws SQLException
     */
    public Collection<SignalPath> getSignalPathsFromCable(Instance cable) throws SQLException {
        // A signal path is added once per matching SWG_PPV row, so a path that reaches the cable
        // over several ppvs appears more than once.
        Collection<SignalPath> signalPaths = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select SWG_ID from INFOCABLE.SWG_PPV~ s, INFOCABLE.PPV_KTI~ v "
                + "where KTI_ID=? and v.PPV_ID=s.PPV_ID";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSignalPaths.ByCable",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, cable.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    signalPaths.add(getSignalPathFromSwgId(rs.getLong(1)));
                }
            }
        }//end of synchronized
        return signalPaths;
    }

    /**
     * Retrieves the signalpathes the given wire is associated with.
     *
     * @param wire
     * @return
     * @throws SQLException
     */
    public Collection<SignalPath> getSignalPathsFromWire(Wire wire) throws SQLException {
        // As with cables, duplicates occur when several ppvs of the wire belong to the same signal
        // path.
        Collection<SignalPath> signalPaths = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select SWG_ID from INFOCABLE.SWG_PPV~ s, INFOCABLE.PPV_LTI~ v "
                + "where LTI_ID=? and v.PPV_ID=s.PPV_ID";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSignalPaths.byWire",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, wire.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    signalPaths.add(getSignalPathFromSwgId(rs.getLong(1)));
                }
            }
        }//end of synchronized
        return signalPaths;
    }

    /**
     * Retrieves the signalpath the given ppv is associated with. If there are
     * several, the first one found is returned; if there is none, null is
     * returned.
     *
     * @param ppv
     * @return
     * @throws SQLException
     */
    public SignalPath getSignalPathFromPpv(Ppv ppv) throws SQLException {
        IfcaDatabase db = getDatabase();

        String sql = "select SWG_ID from INFOCABLE.SWG_PPV~ where PPV_ID=?";
        // This cache key is only the simple class name, and getSignalPathsFromPpv uses the same
        // key with the same SQL, so both share one statement and one lock.
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName(),
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ppv.getId());
            try (ResultSet rs = ps.executeQuery()) {
                // Returns null when the ppv belongs to no signal path; with several rows, only the
                // first row in the order the database returns is used.
                if (!rs.next()) {
                    return null;
                }
                return getSignalPathFromSwgId(rs.getLong(1));
            }
        }//end of synchronized
    }

    /**
     * Retrieves all signalpathes the given ppv is associated with.
     *
     * @param ppv
     * @return
     * @throws SQLException
     */
    public Collection<SignalPath> getSignalPathsFromPpv(Ppv ppv) throws SQLException {
        Collection<SignalPath> signalPathes = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();

        String sql = "select SWG_ID from INFOCABLE.SWG_PPV~ where PPV_ID=?";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName(),
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ppv.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    signalPathes.add(getSignalPathFromSwgId(rs.getLong(1)));
                }
            }
        }//end of synchronized
        return signalPathes;
    }

    /**
     * Retrieves signalpathes associated with the given ppvs as key-value-pairs.
     *
     * @param ppvs
     * @return
     * @throws SQLException
     */
    public Map<SignalPath, Ppv> getSignalPathesFromPpvs(Collection<Ppv> ppvs) throws SQLException {

        IfcaDatabase db = getDatabase();
        // Keyed by signal path, so when one path has several of the given ppvs, only the ppv from
        // the last row read is kept.
        Map<SignalPath, Ppv> pathes = new HashMap<>(2);
        // IdIterator hands out the ids in batches so that each IN list stays bounded; one query
        // runs per batch.
        IdIterator<Long> idIterator = new IdIterator(ppvs.stream().map(Ppv::getId));
        final String format = "select SWG_ID, PPV_ID from INFOCABLE.SWG_PPV~ where PPV_ID in (%s)";
        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next()) {
                    long ppvId = rs.getLong(2);
                    // Every row's PPV_ID comes from the given ids, so a matching ppv always exists
                    // and get() does not fail; the search is linear over ppvs for each row.
                    Ppv ppv = ppvs.stream()
                            .filter(v -> v.getId() == ppvId)
                            .findFirst()
                            .get();
                    pathes.put(getSignalPathFromSwgId(rs.getLong(1)), ppv);
                }
            }
        }// end of iterator
        return pathes;
    }

    /**
     * Retrieves signalpathes associated with the given ppvs.
     *
     * @param ppvIds
     * @return
     * @throws SQLException
     */
    public List<SignalPath> selectSignalPathes(Collection<Long> ppvIds) throws SQLException {
        IfcaDatabase db = getDatabase();
        List<SignalPath> signalPaths = new ArrayList<>(2);
        IdIterator<Long> idIterator = new IdIterator(ppvIds.stream());
        // distinct removes duplicates only within one batch, so a path linked to ppvs in two
        // batches is added twice.
        final String format = "select distinct SWG_ID from INFOCABLE.SWG_PPV~ where PPV_ID in (%s)";
        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next()) {
                    signalPaths.add(getSignalPathFromSwgId(rs.getLong(1)));
                }
            }
        }// end of iterator
        return signalPaths;
    }

    /**
     * Retrieves signalpathes associated with the given Planning.
     *
     * @param planning
     * @return
     */
    public Collection<SignalPath> getSignalPathsFromPlanning(Planning planning) throws SQLException {
        Collection<SignalPath> signalPaths = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select SWG_ID from INFOCABLE.SIGNALWEG~ where PLV_ID=?";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSignalPathsByPlanning",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, planning.getPlvId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    signalPaths.add(getSignalPathFromSwgId(rs.getLong(1)));
                }
            }
        }//end of synchronized
        return signalPaths;
    }

    /**
     * Retrieves all signalpathes associated with the given project.
     *
     * @param project
     * @return
     * @throws SQLException
     */
    public Collection<SignalPath> getSignalPathsByProject(Project project) throws SQLException {
        Collection<SignalPath> signalPaths = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // PVARIANT has no schema prefix and no ~ marker, unlike the other tables, so prepareSql
        // may resolve it differently.
        String sql = "select SWG_ID from INFOCABLE.SIGNALWEG~ where PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSignalPathsByProject",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, project.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    signalPaths.add(getSignalPathFromSwgId(rs.getLong(1)));
                }
            }
        }//end of synchronized
        return signalPaths;
    }

    /**
     * Retrieves signalpathes associated with the given pattern as specified by
     * Oracles regExp.
     *
     * @param pattern
     * @param searchCount (0 or less means that all findings are returned)
     * @return
     * @throws SQLException
     */
    public List<SignalPath> searchSignalpathsFromPattern(String pattern, int searchCount) throws SQLException {
        List<SignalPath> signalPaths = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // The pattern goes into an Oracle REGEXP_LIKE as a literal, matched case-insensitively
        // ('i'); single quotes are doubled by apostrophSafe so they end neither the literal nor
        // the statement.
        String sql = String.format("select SWG_ID from INFOCABLE.SIGNALWEG~ "
                + "where PLV_ID in "
                + "(select PLV_ID from PVARIANT where PRO_ID=%d) "
                + "and REGEXP_LIKE(SWG_BEZ, '%s', 'i')",
                db.getProject().getId(), apostrophSafe(pattern));
        // rownum < n returns at most n - 1 rows; for example, searchCount 10 gives up to 9
        // results.
        if (searchCount > 0) {
            sql += " and rownum < " + searchCount;
        }
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            while (rs.next()) {
                signalPaths.add(getSignalPathFromSwgId(rs.getLong(1)));
            }
        }
        return signalPaths;
    }

    /**
     * Masks the apostroph of the given pattern if existent.
     *
     * @param text
     * @return
     */
    private String apostrophSafe(String text) {
        // A null text stays null, which String.format then writes into the SQL as the text "null".
        return Optional.ofNullable(text)
                .map((String txt) -> txt.replaceAll("'", "''"))
                .orElse(text);
    }

    /**
     * Retrieves the names of signalpathes associated with the given
     * portinstance (ppvs of type 'v' or 'w' are ignored).
     *
     * @param portInstance
     * @return
     */
    public Collection<String> getSignalPathNames(PortInstance portInstance) throws SQLException {
        Collection<String> signalPathsNames = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // EXISTS makes each signal path name appear once, even when several ppvs link the port to
        // it; the port may sit at either end of the ppv.
        String sql = "select SWG_BEZ from INFOCABLE.SIGNALWEG~ s "
                + "where exists "
                + " (select sp.SWG_ID from INFOCABLE.SWG_PPV~ sp, INFOCABLE.PPV~ v "
                + "  where ? in (v.POI_ID_1, v.POI_ID_2) and v.PPV_ID=sp.PPV_ID "
                + "  and v.PPV_TYP not in ('v','w') and sp.SWG_ID=s.SWG_ID)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSignalPathNames",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, portInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    signalPathsNames.add(rs.getString(1));
                }
            }
        }//end of synchronized
        // Sorted without regard to case, so "abc" and "ABC" are ordered next to each other.
        return signalPathsNames.stream()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }

    /**
     * Retrieves the signalpathes the given portinstance is associated with, via
     * the assigned ppvs.
     *
     * @param portInstance
     * @return
     * @throws SQLException
     */
    public Collection<SignalPath> getSignalPathsFromPortInstance(PortInstance portInstance) throws SQLException {
        Collection<SignalPath> signalPaths = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Unlike getSignalPathNames, this join has no EXISTS, so one path comes back once for each
        // matching ppv.
        String sql = "select SWG_ID from INFOCABLE.SWG_PPV~ s, INFOCABLE.PPV~ v "
                + "where ? in (POI_ID_1, POI_ID_2) and v.PPV_ID=s.PPV_ID "
                + "and PPV_TYP not in ('v','w')";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSignalPaths.byPortInstance",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, portInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    signalPaths.add(getSignalPathFromSwgId(rs.getLong(1)));
                }
            }
        }//end of synchronized
        return signalPaths;
    }

    /**
     * Retrieves the signalpath associated with the given signalpath-id. An
     * already known signalpath is taken from the factory, otherwise it is
     * loaded from the database.
     *
     * @param swgId the id to retrieve the signalpath for.
     * @return
     * @throws SQLException
     */
    public SignalPath getSignalPathFromSwgId(long swgId) throws SQLException {
        IfcaDatabase db = getDatabase();
        ConnectFactory factory = ConnectFactory.getFactory(db, ConnectFactory.class);
        // The factory acts as a cache: a path already loaded is returned without a query and keeps
        // its current in-memory values.
        SignalPath swg = factory.getSignalPath(swgId);
        if (swg == null) {
            String sql = "select SWG_ID, SWG_BEZ, SWG_BESCHALTUNG, SWG_SUBNET,"
                    + " SG_ID, SWG_BANDBREITE, UN_ID from INFOCABLE.SIGNALWEG~"
                    + " where ?=SWG_ID";
            PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSignalPath.bySwgId",
                    db.prepareSql(sql));
            synchronized (ps) {
                ps.setObject(1, swgId);
                try (ResultSet rs = ps.executeQuery()) {
                    // Returns null when no SIGNALWEG row has this id.
                    if (rs.next()) {
                        SignalPathType type = CatalogMethods.getInstance(db)
                                .getSignalPathType(rs.getLong(5));
                        Number unId = (Number) rs.getObject(7);
                        swg = factory.createSignalPath(rs.getLong(1),
                                rs.getString(2),
                                rs.getObject(3) != null ? rs.getString(3).charAt(0) : null,
                                rs.getString(4),
                                type,
                                rs.getDouble(6),
                                getMetric(unId));
                    }
                }
            }//end of synchronized
        }
        return swg;
    }

    /**
     * Resets the local PPVs of the signalpath with the given id.
     *
     * @param swgId
     * @throws SQLException
     */
    public void resetPpvs(long swgId) throws SQLException {
        // Fails with a NullPointerException when no signal path with this id exists.
        SignalPath signalPath = getSignalPathFromSwgId(swgId);
        signalPath.resetPpvs();

    }

    /**
     * Retrieves the metric for the given parameter or null is returned if
     * argument is null.
     *
     * @param unId
     * @return
     */
    private Metric getMetric(Number unId) {
        // The unit is found by comparing each Metric ordinal with UN_ID as an int, so a value
        // outside int range is truncated before the comparison.
        return Optional.ofNullable(unId)
                .map(number -> PhysicalUnit.getPhysicalUnit(
                        metric -> metric.getOrdinal() == number.intValue(),
                        Metric.units()))
                .orElse(null);
    }

    /**
     * Retrieves the parent signalpath of the given child. If the parent has
     * not been added yet, it is looked up in the database; if one is found, its
     * children are added, otherwise the parent of the child is set to null.
     *
     * @param child
     * @return Maybe the parent signalpath, empty if there's no parent.
     * @throws SQLException
     */
    public Optional<SignalPath> getParentSignalpath(SignalPath child) throws SQLException {
        // The database is queried only once per child; after that the cached parent, or an empty
        // result, is returned.
        if (!child.hasParentBeenAdded()) {
            SignalPath parent = null;
            IfcaDatabase db = getDatabase();
            String sql = "select SWG_ID from INFOCABLE.SWG_SWG~ where SWG_ID_CH=?";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(getClass().getName() + "#getParentSignalpath", sql);
            synchronized (ps) {
                ps.setLong(1, child.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        parent = getSignalPathFromSwgId(rs.getLong(1));
                    }
                }//end of resultset
            }//end of synchronized
            // Adding the parent's children is expected to set this child's parent; when no parent
            // row exists, setParent(null) marks the lookup as done so it does not run again.
            if (parent != null) {
                addChildren(parent);
            } else {
                child.setParent(null);
            }
        }
        return child.getParent();
    }

    /**
     * Retrieves the children of this signalpath and adds this childs to the
     * signalpath, but only if the children have not been added.
     *
     * @param host
     * @throws SQLException
     */
    public void addChildren(SignalPath host) throws SQLException {
        // Children are loaded only once; initChildren marks the host as loaded even when no child
        // rows exist.
        if (!host.haveChildrenBeenAdded()) {
            IfcaDatabase db = getDatabase();
            String sql = "select SWG_ID_CH from INFOCABLE.SWG_SWG~ where SWG_ID=?";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(getClass().getName() + "#addChildren", sql);
            synchronized (ps) {
                ps.setLong(1, host.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        host.addChild(getSignalPathFromSwgId(rs.getLong(1)));
                    }
                }//end of resultset
            }//end of synchronized
            host.initChildren();
        }
    }

    /**
     * Retrieves the minimum bandwidth of the signalpath. As there is no
     * relation between a signalpads bandwidth and signalpad 'SWG_BANDBREITE',
     * you have to take one or more logical channels to get the value.
     *
     * @param signalpath
     * @return
     * @throws SQLException
     */
    public double getMinimumBandwidth(SignalPath signalpath) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        double minimum = 0d;
        // The outer joins give one row even for a path with no logical channels, and nvl turns a
        // missing channel bandwidth into -1; no row at all comes back when SWG_BANDBREITE is null
        // or 0, and the result is then 0.
        String sql = "select nvl(lo.LK_BANDBREITE,-1),lo.UN_ID "
                + "from LOGKANAL lo, INFOCABLE.LKI~ l, INFOCABLE.SIGNALWEG~ sw "
                + "where sw.SWG_ID=? "
                + "and nvl(SWG_BANDBREITE, 0) > 0 "
                + "and sw.SWG_ID=l.SWG_ID(+) "
                + "and l.LK_ID=lo.LK_ID(+)";
        PreparedStatement ps = ifcadb.getPreparedStatement(getClass().getSimpleName() + ".getMinimumBandwidth",
                ifcadb.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, signalpath.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // getLong returns 0 for a null UN_ID, so the metric whose ordinal is 0 is
                    // used, and a null metric makes convertTo throw.
                    Metric metric = getMetric(rs.getLong(2));
                    // The converted values are added up across the channels, and a channel without
                    // bandwidth adds -1 in its own unit.
                    minimum += metric.convertTo(rs.getDouble(1), Metric.BASE);
                }
            }
        }//end of synchronized
        return minimum;
    }

    /**
     * Inserts a new tuple into the table SWG_PPV.
     *
     * @param signalPath
     * @param ppv
     * @throws SQLException
     */
    public void insertSignalPathPpv(SignalPath signalPath, Ppv ppv) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The NOT EXISTS guard makes the insert a no-op when the pair already exists, so calling
        // it twice does not violate the key.
        String sql = "insert into INFOCABLE.SWG_PPV~ (SWG_ID, PPV_ID) select ?, ? "
                + "from dual where not exists "
                + " (select SWG_ID from INFOCABLE.SWG_PPV~ where SWG_ID=? and PPV_ID=?)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".insertSignalPathPpv",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, signalPath.getId());
            ps.setLong(2, ppv.getId());

            ps.setLong(3, signalPath.getId());
            ps.setLong(4, ppv.getId());

            ps.execute();
        }//end of synchronized
    }

    /**
     * Changes the name of the given old signalpath to the name of the given
     * target in the database by swapping the remaining attributes of both. In
     * addition to the attributes inside the database, the changes will be
     * applied to the local instances.
     *
     * @param old
     * @param target
     * @throws java.sql.SQLException
     */
    public void changeSignalPathData(SignalPath old, SignalPath target) throws SQLException {
        IfcaDatabase db = getDatabase();

        // Only the name changes, to the target's name; the other columns are selected back from
        // the row being updated (parameters 2 and 3 refer to different rows, old's row receives
        // the target's name and keeps its own other attributes).
        String updOld = "update INFOCABLE.SIGNALWEG~ set "
                + "(SWG_BEZ,SWG_BESCHALTUNG,SWG_SUBNET,SG_ID,SWG_BANDBREITE,UN_ID) = "
                + "(select ?,SWG_BESCHALTUNG,SWG_SUBNET,SG_ID,SWG_BANDBREITE,UN_ID "
                + "     from INFOCABLE.SIGNALWEG~ "
                + "     where SWG_ID=?) "
                + "where SWG_ID=?";

        String keyOld = getClass().getSimpleName() + ".changeSignalPathData.updOld";
        PreparedStatement ps = db.getPreparedStatement(keyOld, db.prepareSql(updOld));

        synchronized (ps) {
            // Parameter 2 takes the target id in the subselect and parameter 3 the old id in the
            // outer where.
            ps.setString(1, target.getName());
            ps.setLong(2, target.getId());
            ps.setLong(3, old.getId());
            ps.execute();
        }//end of synchronized

        // Next, the target row receives the old path's name and attributes; the two paths then
        // hold each other's names.
        String updTarget = "update INFOCABLE.SIGNALWEG~ set "
                + "SWG_BEZ=?,"
                + "SWG_BESCHALTUNG=?,"
                + "SWG_SUBNET=?,"
                + "SG_ID=?,"
                + "SWG_BANDBREITE=?,"
                + "UN_ID=?"
                + " where SWG_ID=?";

        String keyTarget = getClass().getSimpleName() + ".changeSignalPathData.updTarget";
        ps = db.getPreparedStatement(keyTarget, db.prepareSql(updTarget));

        synchronized (ps) {
            ps.setString(1, old.getName());
            if (Objects.isNull(old.getWiring())) {
                ps.setNull(2, Types.VARCHAR);
            } else {
                ps.setString(2, old.getWiring().toString());
            }
            ps.setString(3, old.getSubnet());
            ps.setLong(4, old.getType().getId());
            // Bandwidth and unit are written together: with no metric, both are set to null and
            // any in-memory bandwidth is dropped.
            if (Objects.isNull(old.getMetric())) {
                ps.setNull(5, Types.FLOAT);
                ps.setNull(6, Types.BIGINT);
            } else {
                ps.setDouble(5, old.getBandwidth());
                ps.setLong(6, old.getMetric().getOrdinal());
            }
            ps.setLong(7, target.getId());
            ps.execute();
        }//end of synchronized

        //update the local instances
        SignalPath tmp = new SignalPath(old.getId(), old.getName());
        // The order matters: old must be saved into tmp before target's data is copied into it.
        updateSigalPathData(old, tmp);
        updateSigalPathData(target, old);
        updateSigalPathData(tmp, target);
    }

    /**
     * Overwrites the data of the given target with the data of the old
     * signalpath inside the database and the local runtime environment.
     *
     * @param old
     * @param target
     * @throws SQLException
     */
    public void copySignalPathData(SignalPath old, SignalPath target) throws SQLException {
        IfcaDatabase db = getDatabase();
        String updTarget = "update INFOCABLE.SIGNALWEG~ set "
                + "SWG_BEZ=?,"
                + "SWG_BESCHALTUNG=?,"
                + "SWG_SUBNET=?,"
                + "SG_ID=?,"
                + "SWG_BANDBREITE=?,"
                + "UN_ID=?"
                + " where SWG_ID=?";

        String keyTarget = getClass().getSimpleName() + ".copySignalPathData.updTarget";
        PreparedStatement ps = db.getPreparedStatement(keyTarget, db.prepareSql(updTarget));

        synchronized (ps) {
            ps.setString(1, old.getName());
            if (Objects.isNull(old.getWiring())) {
                ps.setNull(2, Types.VARCHAR);
            } else {
                ps.setString(2, old.getWiring().toString());
            }
            ps.setString(3, old.getSubnet());
            ps.setLong(4, old.getType().getId());
            // As in changeSignalPathData, a missing metric also writes a null bandwidth.
            if (Objects.isNull(old.getMetric())) {
                ps.setNull(5, Types.FLOAT);
                ps.setNull(6, Types.BIGINT);
            } else {
                ps.setDouble(5, old.getBandwidth());
                ps.setLong(6, old.getMetric().getOrdinal());
            }
            ps.setLong(7, target.getId());
            ps.execute();

        }//end of synchronized
        //update the local signalpath
        updateSigalPathData(old, target);
    }

    /**
     * Transfers the data from source to target in the current runtime
     * environment.
     *
     * @param source
     * @param target
     */
    public void updateSigalPathData(SignalPath source, SignalPath target) {
        // Only the in-memory fields are copied; the id and the phone and ppv links stay as they
        // were, and nothing is written to the database.
        target.setName(source.getName());
        target.setWiring(source.getWiring());
        target.setSubnet(source.getSubnet());
        target.setType(source.getType());
        target.setBandwidth(source.getBandwidth());
        target.setMetric(source.getMetric());
    }

    /**
     * Transfers the phone instances from one signalpath to another. The phone
     * connections of the old signalpath are added to the target in the tas_swg
     * table, preventing primary key violations, and afterwards deleted for the
     * old signalpath. Ppv assignments stay unchanged.
     *
     * @param old
     * @param target
     * @throws SQLException
     */
    public void changePhoneConnections(SignalPath old, SignalPath target) throws SQLException {

        IfcaDatabase db = getDatabase();

        // Copies each phone link of old to target, skipping phones already linked to target, so no
        // primary key violation occurs; this must run before the delete below, or the links would
        // be lost.
        String insTarget = "insert into INFOCABLE.TAS_SWG~ (TAS_ID, SWG_ID) "
                + "select TAS_ID, ? from INFOCABLE.TAS_SWG~ ts where SWG_ID=? "
                + "and not exists "
                + "(select null from INFOCABLE.TAS_SWG~ where TAS_ID=ts.TAS_ID and SWG_ID=?)";

        String keyTarget = getClass().getSimpleName() + ".changePhoneConnections.insTarget";
        PreparedStatement ps = db.getPreparedStatement(keyTarget, db.prepareSql(insTarget));
        synchronized (ps) {
            ps.setLong(1, target.getId()); //insert
            ps.setLong(2, old.getId());//where
            ps.setLong(3, target.getId()); //and
            ps.execute();
        }//end of synchronized

        // Runs after the insert, so each phone stays linked to at least one path.
        String delOld = "delete INFOCABLE.TAS_SWG~ where SWG_ID=?";
        String keyOld = getClass().getSimpleName() + ".changePhoneConnections.delOld";
        ps = db.getPreparedStatement(keyOld, db.prepareSql(delOld));
        synchronized (ps) {
            ps.setLong(1, old.getId());
            ps.execute();
        }//end of synchronized

        //update the local instances
        old.getPhoneInstances().stream()
                .forEach(p -> target.addPhoneInstance(p));
        // Called after the phones were copied, because resetting first would leave nothing to
        // transfer.
        old.resetPhoneInstances();
    }

    /**
     * Copies the phone connections of the source to the target by inserting the
     * links between target and the phones originally associated with the source
     * into the database and the local instances.
     *
     * @param source
     * @param target
     * @throws SQLException
     */
    public void copyPhoneConnections(SignalPath source, SignalPath target) throws SQLException {
        IfcaDatabase db = getDatabase();

        //get tasIds of target
        Collection<Long> tasIdsTarget = getTasIdBySignalPath(target);

        String insTarget = "insert into INFOCABLE.TAS_SWG~ (TAS_ID, SWG_ID) "
                + "values (?, ?)";
        String keyTarget = getClass().getSimpleName() + ".copyPhoneConnections.insTarget";
        PreparedStatement ps = db.getPreparedStatement(keyTarget, db.prepareSql(insTarget));

        //add tas_swg to target
        synchronized (ps) {
            for (PhoneInstance phoneInstance : source.getPhoneInstances()) {
                // Compares phone ids with TAS_ID values, so both must hold the same ids.
                if (!tasIdsTarget.contains(phoneInstance.getId())) {
                    ps.setLong(1, phoneInstance.getId());
                    ps.setLong(2, target.getId());
                    ps.execute();
                }
            }
        }//end of synchronized
        //update the local instances
        source.getPhoneInstances()
                .stream()
                .filter(p -> !target.getPhoneInstances().contains(p))
                .forEach(p -> target.addPhoneInstance(p));

        // Clears the source's in-memory phones even though its database links remain, so a reload
        // of the source would show them again.
        source.resetPhoneInstances();
    }

    /**
     * Retrieves the TAS_IDs of tas_swg associated with the given signalpath.
     *
     * @param signalPath
     * @return
     * @throws SQLException
     */
    private Collection<Long> getTasIdBySignalPath(SignalPath signalPath) throws SQLException {
        Collection<Long> longs = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select TAS_ID from INFOCABLE.TAS_SWG~ ts where SWG_ID=?";
        String key = getClass().getSimpleName() + ".getTasIdBySignalPath";
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, signalPath.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    longs.add(rs.getLong("TAS_ID"));
                }
            }
        }//end of synchronized
        return longs;
    }
}
