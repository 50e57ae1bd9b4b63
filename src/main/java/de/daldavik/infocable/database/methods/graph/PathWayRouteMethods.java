/*
 * Builds routing edges (CTEdge) for the graph (CTGraph) from pathway (HTR) rows in the database,
 * and counts routing candidates and cable ends for a set of cables. The server-side route list is
 * prepared by initRouteHtr through package p_htr. fillCTGraph reads that list through
 * p_htr.getRouteHtrRtListe, and clean deletes it; clean runs on database disconnect and on global
 * reset. Each edge-building method passes the endpoint vertices, keyed by TKN id, to
 * SchottMethods.setCTVertexCapacity, and hands this::getUsage to each edge. Most queries use
 * prepared statements cached by the database under "ClassName#method" keys and lock on them,
 * because the same statement object is shared.
 */
package de.daldavik.infocable.database.methods.graph;

import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.app.reset.GlobalResetListener;
import de.daldavik.core.app.reset.GlobalResetOrder;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.schott.SchottMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.route.CTEdge;
import de.daldavik.infocable.model.route.CTGraph;
import de.daldavik.infocable.model.route.CTVertex;
import de.daldavik.infocable.model.status.BaseStatus;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * Datenbankberechnungen für Routing für
 * CTGraph
 */
public class PathWayRouteMethods extends IfcaDatabaseMethods {

    /**
     * Each construction registers one more disconnect listener and one more global reset listener,
     * so instances should be obtained through getInstance, which keeps one per database.
     */
    public PathWayRouteMethods(Database database) {
        super(database);
        database.addDatabaseListener(new DatabaseListener() {
            @Override
            public void databaseDisconnect(Database database) {
                // After disconnect, the server-side route list from initRouteHtr is deleted so
                // that a later session does not read stale rows.
                clean();
            }
        });
        // A global reset clears the route list in the same way as a disconnect.
        GlobalResetHandler.getInstance().addGlobalResetListener(createGlobalResetListener());
    }

    private GlobalResetListener createGlobalResetListener() {
        return new GlobalResetListener() {
            @Override
            public GlobalResetOrder getGlobalResetOrder() {
                // The listener reports the First reset order to the handler.
                return GlobalResetOrder.First;
            }

            @Override
            public void reset() {
                clean();
            }
        };
    }

    /**
     * Returns the instance registered on this database, creating and registering it on the first
     * call so that later calls reuse it.
     */
    public static PathWayRouteMethods getInstance(IfcaDatabase database) {
        PathWayRouteMethods pathWayRouteMethods =
                database.getDatabaseMethods(PathWayRouteMethods.class);
        if (pathWayRouteMethods == null) {
            pathWayRouteMethods = new PathWayRouteMethods(database);
            database.addDatabaseMethods(pathWayRouteMethods);
        }
        return pathWayRouteMethods;
    }

    /**
     * Calls the stored procedure that empties the route list. An SQLException is logged and
     * swallowed, because this runs from listener callbacks that cannot throw it.
     */
    public void clean() {
        try {
            getDatabase().execute("{call p_htr.deleteRouteHtrRtListe}");
        } catch (SQLException ex) {
            Logger.getLogger(PathWayRouteMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns a new graph even when filling fails. After an SQLException the graph holds whatever
     * edges were added before the error, and the error is only logged.
     */
    public CTGraph<?, ?> createCTGraph(boolean autoHierarchie, double cableCrossSection, Use[] use) {
        CTGraph g = new CTGraph();
        try {
            fillCTGraph(g, autoHierarchie, cableCrossSection, use);
        } catch (SQLException ex) {
            Logger.getLogger(PathWayRouteMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        return g;
    }

    /**
     * Zählt alle HTR im Planung, die für Routings in Frage
     * kommen (mit den Standard Berechnungsfilter
     * in p_htr.getRouteHtrRtListe).
     *
     * @return Anzahl Liste
     * @throws SQLException
     */
    public int countRouteHtr() throws SQLException {
        // Returns 0 when the query yields no row.
        int count = 0;
        IfcaDatabase db = getDatabase();
        String sql = "select count(*) from table(p_htr.getRouteHtrRtListe)";
        PreparedStatement ps =
                db.getPreparedStatement(getClass().getSimpleName() +
                        "#countRouteHtr", sql);
        // The cached statement is shared by all callers, so the lock keeps one execution and its
        // result set from overlapping with another.
        synchronized (ps) {
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    count = rs.getInt(1);
                }
            }
        }
        return count;
    }

    /**
     * Zählt die Einträge in INFOCABLE.HTR_TKN~ (TKN an den
     * Enden der HTR).
     *
     * @return Anzahl PathWays
     * @throws SQLException
     */
    public int countPathWays() throws SQLException {
        int count = 0;
        IfcaDatabase db = getDatabase();
        // Unlike countRouteHtr, this query text is passed through db.prepareSql before it is
        // prepared.
        String sql = "select count(*) from INFOCABLE.HTR_TKN~";
        PreparedStatement ps =
                db.getPreparedStatement(getClass().getSimpleName() +
                        "#countPathWays", db.prepareSql(sql));
        synchronized (ps) {
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    count = rs.getInt(1);
                }
            }
        }
        return count;
    }

    /**
     * Initialisiert und erzeugt den Standard Filter im
     * Routing. Nach diese Methode kann der
     * Berechnungsfilter ggf. von <code>getRouteHtrRtListe</code>
     * verändert werden.
     *
     * @param cpfId PlanningFilterList ID
     * @throws SQLException
     */
    public void initRouteHtr(long cpfId) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Picks the procedure signature at runtime. cpfId is sent only when the installed
        // INITROUTEHTRRTLISTE has a CPFID argument; otherwise it is ignored.
        if (db.argumentExists("INFOCABLE", "P_HTR", "INITROUTEHTRRTLISTE", "CPFID")) {
            String sql = "{call p_htr.initRouteHtrRtListe(stateVal=>?, cpfId=>?, plvId=>?)}";
            // A fresh CallableStatement is created and closed on each call, instead of using the
            // statement cache.
            try (CallableStatement cs = db.getDatabaseConnection().getConnection().prepareCall(sql);) {
                // stateVal receives the id of the LOCK_BUILD_IN status.
                cs.setObject(1, BaseStatus.LOCK_BUILD_IN.getIsId());
                cs.setObject(2, cpfId);
                // plvId is taken from the database's current planning.
                cs.setObject(3, db.getPlanning().getPlvId());
                cs.execute();
            }
        } else {
            String sql = "{call p_htr.initRouteHtrRtListe(stateVal=>?, plvId=>?)}";
            try (CallableStatement cs = db.getDatabaseConnection().getConnection().prepareCall(sql);) {
                cs.setObject(1, BaseStatus.LOCK_BUILD_IN.getIsId());
                cs.setObject(2, db.getPlanning().getPlvId());
                cs.execute();
            }
        }
    }

    /**
     * Füllt das Graph, der vom Signalpfad-Assistent
     * für die Routings erzeugt wird. Die Kantengewicht-Funktion
     * wird auch gesetzt.
     *
     * @param g                 Graph
     * @param autoHierarchie    AutoHierachie-Flag
     * @param cableCrossSection Kabelquerschnitt
     * @throws SQLException
     */
    private void fillCTGraph(CTGraph g, boolean autoHierarchie, double cableCrossSection, Use[] use) throws SQLException {
        // Reads the route list ordered by root, highest HTR_LEVEL first, then name, and emits at
        // most one edge per root: the eligible row with the most free capacity (maxFill - fill).
        // After all edges are added, the TKN endpoints of every graph node get their capacity from
        // SchottMethods. Call initRouteHtr beforehand so that the list is populated.
        IfcaDatabase db = getDatabase();
        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
        CatalogMethods catalogMethods = CatalogMethods.getInstance(db);
        String sql = "select KTI_ID_ROOT, KTI_ID_HTR, KT_ID, TKN_ID_1, TKN_ID_2,        "
                + "TRA_LAE_M, HTR_FUELL, HTR_ZEILE, HTR_PARENT, KTI_NAME "
                + "from table(p_htr.getRouteHtrRtListe) "
                + "order by KTI_ID_ROOT, HTR_LEVEL desc, KTI_NAME";
        PreparedStatement ps =
                db.getPreparedStatement(getClass().getSimpleName() +
                        "#fillCTGraph", sql);
        synchronized (ps) {
            try (ResultSet rs = ps.executeQuery()) {
                long rootId = 0;
                CTEdge n = null;
                while (rs.next()) {
                    // A change of KTI_ID_ROOT closes the previous group, and its chosen edge is
                    // added. On the first row n is still null, so nothing is added.
                    if (rootId != rs.getLong(1)) {
                        if (n != null) {
                            g.addEdge(n);
                            n = null;
                        }
                    }
                    rootId = rs.getLong(1);
                    int row = rs.getInt(8);
                    int subCT = rs.getInt(9);
                    // Rows with a non-zero HTR_PARENT are sub-rows. With autoHierarchie only those
                    // whose HTR_ZEILE is -1 are kept. Without it, all sub-rows are skipped, so
                    // only first-level rows remain.
                    if (subCT != 0) {
                        if (autoHierarchie) {
                            if (row != -1) {
                                continue;
                            }
                        } else {
                            // wenn AutoHierachie-Fächen nicht zu
                            // überspringen sind, muss nur die erste Ebene
                            // Betrachtet werden
                            continue;
                        }
                    }
                    double fill = rs.getDouble(7);
                    // Maximale Belegung des Objekt
                    CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(3));
                    // The capacity comes from the catalog object's pathway area, looked up by
                    // catalog id and structure name. It is computed for every eligible row,
                    // because it is needed for the comparison.
                    double maxFill =
                            catalogMethods.
                                    getPathWayArea(catalogObject.getId(),
                                            catalogObject.getStructure().getName(),
                                            true);
                    // Je Wurzel wird die Trasse mit der größten
                    // freien Kapazität (maxFill - fill) verwendet
                    if (n != null) {
                        // A row replaces the current candidate only if its free capacity is
                        // strictly larger. Example: the candidate has maxFill 100 and fill 40, so
                        // 60 is free; a row with maxFill 80 and fill 10 has 70 free and replaces
                        // it. On a tie the earlier row stays, which is the higher level or the
                        // earlier name.
                        if (!(n.getMaxFill() - n.getFill() < maxFill - fill)) {
                            continue;
                        }
                    }
                    // Vertices are created at the origin point and are identified only by the TKN
                    // ids of the pathway's two ends.
                    CTVertex v1 = new CTVertex(new Point3d());
                    v1.setTknId(rs.getLong(4));

                    CTVertex v2 = new CTVertex(new Point3d());
                    v2.setTknId(rs.getLong(5));

                    long htr_id = rs.getLong(2);
                    double length = rs.getDouble(6);
                    String name = rs.getString(10);
                    boolean nullPathway =
                            catalogObject.getStructure().isType("NULLTRASSE");
                    // The edge receives getUsage as a lookup function, together with this row's
                    // length (TRA_LAE_M), fill, capacity, name and the caller's cable
                    // cross-section and usage filter.
                    n = new CTEdge(this::getUsage, v1, v2, rootId, htr_id, length, fill, maxFill, name, use, cableCrossSection, nullPathway);

                }
                // Last object
                if (n != null) {
                    g.addEdge(n);
                }
            }
        }
        // Nun sind für SCHOTTs die Verdrahtungskapazität, falls existiert,
        // zu berechnen, dafür müsst zuerst alle TKNs
        // von Vertex ermittelt werden
        Map<Long, CTVertex> cTVertices = new HashMap<>(2);
        g.getNodes().forEach(
                node -> cTVertices.put(((CTVertex) node).getTknId(), (CTVertex) node));
        // The capacity lookup fills in the capacity for these vertices, keyed by their TKN id.
        SchottMethods.getInstance(getDatabase()).setCTVertexCapacity(cTVertices);
    }

    /**
     * Gibt alle CTEdge zurück, wo das Kabel verwendet wird.
     *
     * @param cable             Kabel
     * @param cableCrossSection Kabelquerschnitt
     * @return Edge und Instance Map
     * @throws SQLException
     */
    public Map<CTEdge, Instance> getCableEdges(Instance cable, double cableCrossSection, Use[] use) throws SQLException {
        // Finds every pathway row linked to the cable through HTR_KTI~ and builds one edge per
        // row. The edge is mapped to the pathway instance, whose status and craft are initialised
        // first. Unlike fillCTGraph, there is no per-root selection, and the length comes from
        // getPathWayLength instead of TRA_LAE_M. The LinkedHashMap keeps the query's row order.
        IfcaDatabase db = getDatabase();
        CatalogMethods catalogMethods = CatalogMethods.getInstance(db);
        InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
        Map<CTEdge, Instance> edgeMap = new LinkedHashMap<>();
        String sql = "select KTI_ID_ROOT, h.KTI_ID_HTR, TKN_ID_1, TKN_ID_2, HTR_FUELL, KTI_NAME "
                + "from KTI i, INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ hk, INFOCABLE.HTR_TKN~ ht "
                + "where ht.KTI_ID_HTR=h.KTI_ID_ROOT and h.KTI_ID_HTR=hk.KTI_ID_HTR and hk.KTI_ID_HTR=i.KTI_ID "
                + "and hk.KTI_ID=?";
        PreparedStatement ps =
                db.getPreparedStatement(getClass().getSimpleName() +
                        "#getCableEdges", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, cable.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long rootId = rs.getLong(1);
                    long htr_id = rs.getLong(2);
                    // Length is summed over the root pathway with a separate query for each row.
                    // It is 0 for NULLTRASSE.
                    double length = getPathWayLength(rootId);
                    CTVertex v1 = new CTVertex(new Point3d());
                    v1.setTknId(rs.getLong(3));

                    CTVertex v2 = new CTVertex(new Point3d());
                    v2.setTknId(rs.getLong(4));

                    double fill = rs.getDouble(5);
                    String name = rs.getString(6);

                    Instance instance = instanceMethods.getInstanceById(htr_id);
                    // Status and craft are loaded before the instance is returned to the caller
                    // inside the map.
                    initCraftAndStatus(instance);
                    // Maximale Belegung des Objekt
                    CatalogObject catalogObject = instance.getCatalogObject();
                    double maxFill =
                            catalogMethods.
                                    getPathWayArea(catalogObject.getId(),
                                            catalogObject.getStructure().getName(),
                                            true);
                    boolean nullPathway =
                            catalogObject.getStructure().isType("NULLTRASSE");

                    CTEdge edge = new CTEdge(this::getUsage, v1, v2, rootId, htr_id, length, fill, maxFill, name, use, cableCrossSection, nullPathway);
                    edgeMap.put(edge, instance);
                }
            }
        }
        // Nun sind für SCHOTTs die Verdrahtungskapazität, falls existiert,
        // zu berechnen, dafür müsst zuerst alle TKNs
        // aller Kanten von Vertex ermittelt werden
        SchottMethods.getInstance(getDatabase()).setCTVertexCapacity(
                edgeMap.keySet().stream().
                        flatMap(ctEdge -> ctEdge.getCTVertices().stream()).
                        distinct().
                        collect(Collectors.toMap(CTVertex::getTknId,
                                Function.identity())));
        return edgeMap;
    }

    /**
     * Liefert eine CTEdge vom PathWay
     *
     * @param pathWay           PathWay
     * @param cableCrossSection Kabelquerschnitt
     * @return CTEdge
     * @throws SQLException
     */
    public CTEdge getCTEdgefromPathWay(PathWay pathWay,
                                       double cableCrossSection,
                                       Use[] use) throws SQLException {
        // Builds an edge for a single pathway from the first matching row, taking the name from
        // the PathWay object. Returns null if the pathway has no row in HTR~ joined to HTR_TKN~.
        CTEdge cTEdge = null;
        IfcaDatabase db = getDatabase();
        CatalogMethods catalogMethods = CatalogMethods.getInstance(db);
        String sql
                = "select KTI_ID_ROOT, h.KTI_ID_HTR, TKN_ID_1, TKN_ID_2, HTR_FUELL "
                + "from INFOCABLE.HTR~ h, INFOCABLE.HTR_TKN~ ht "
                + "where ht.KTI_ID_HTR=h.KTI_ID_ROOT and h.KTI_ID_HTR=?";
        PreparedStatement ps =
                db.getPreparedStatement(getClass().getSimpleName() +
                        "#getCTEdgefromPathWay", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, pathWay.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    long rootId = rs.getLong(1);
                    long htr_id = rs.getLong(2);
                    double length = getPathWayLength(rootId);
                    CTVertex v1 = new CTVertex(new Point3d());
                    v1.setTknId(rs.getLong(3));

                    CTVertex v2 = new CTVertex(new Point3d());
                    v2.setTknId(rs.getLong(4));

                    double fill = rs.getDouble(5);
                    // Status and craft are initialised on the passed pathway before its catalog
                    // object is read.
                    initCraftAndStatus(pathWay);
                    // Maximale Belegung des Objekt
                    CatalogObject catalogObject = pathWay.getCatalogObject();
                    double maxFill =
                            catalogMethods.
                                    getPathWayArea(catalogObject.getId(),
                                            catalogObject.getStructure().getName(),
                                            true);
                    boolean nullPathway =
                            catalogObject.getStructure().isType("NULLTRASSE");
                    cTEdge = new CTEdge(this::getUsage, v1, v2, rootId,
                            htr_id, length, fill, maxFill, pathWay.getName(), use, cableCrossSection, nullPathway);
                    // Only this edge's two endpoints receive capacity.
                    SchottMethods.getInstance(getDatabase()).
                            setCTVertexCapacity(
                                    cTEdge.getCTVertices().stream().
                                            collect(Collectors.toMap(CTVertex::getTknId,
                                                    Function.identity())));
                }
            }
        }
        return cTEdge;
    }

    /**
     * Liefert die Strecke-Mass eines PathWay. Wenn
     * dieses Objekt vom Typ NULLTRASSE ist, wird 0 zurückgegeben. Um die Mass
     * zu ermitteln wird die View TRASSENABS~ benutzt.
     *
     * @param ktiId PathWay
     * @return Summe der Strecke-Mass
     * @throws SQLException
     */
    private double getPathWayLength(long ktiId) throws SQLException {
        // Returns 0 for NULLTRASSE structures without querying. Otherwise it returns the sum of
        // the lengths, each rounded to 2 decimals, with null lengths counted as 0. Example: 1.234
        // and null give 1.23. When no rows match, SUM yields SQL NULL, which getDouble reads as 0.
        double length = 0;
        IfcaDatabase db = getDatabase();
        Instance instance =
                InstanceMethods.getInstance(db).getInstanceById(ktiId);
        CatalogObject catalogObject = instance.getCatalogObject();
        if (!catalogObject.getStructure().isType("NULLTRASSE")) {
            String sql
                    = "select sum(round(nvl(TRA_LAE_M, 0), 2)) "
                    + "from INFOCABLE.TRASSENABS~ where KTI_ID=?";
            PreparedStatement ps =
                    db.getPreparedStatement(getClass().getSimpleName() +
                            "#getPathWayLength", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, ktiId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        length = rs.getDouble(1);
                    }
                }
            }
        }
        return length;
    }

    /**
     * Initialisierung von Status und Gewerken für
     * {@link Instance}
     *
     * @param instance
     * @throws SQLException
     */
    public void initCraftAndStatus(Instance instance) throws SQLException {
        // Status and craft are loaded through FlagMethods in that order.
        FlagMethods flagMethods = FlagMethods.getInstance(getDatabase());
        flagMethods.getStatus(instance);
        flagMethods.getCraft(instance);
    }

    /**
     * Infotyp der Instanz
     *
     * @param ktiId
     * @return Infotyp
     */
    private Collection<Use> getUsage(long ktiId) {
        // Supplied to every CTEdge as its usage lookup. An SQLException is logged, and an empty
        // list is returned instead of propagating.
        Collection<Use> use = new ArrayList<>(2);
        IfcaDatabase database = getDatabase();
        InstanceMethods instanceMethods = InstanceMethods.getInstance(database);
        try {
            de.daldavik.infocable.model.instance.Instance instance =
                    instanceMethods.getInstanceById(ktiId);
            use = instanceMethods.getUsage(instance);
        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(PathWayRouteMethods.class.getName()).log(java.util.logging.Level.SEVERE,
                    null, ex);
        }
        return use;
    }

    /**
     * Gibt eine Collection von PathWays von Kanten-Collection zurück.
     *
     * @param edges Collection CTEdge
     * @return Collection PathWay
     * @throws SQLException
     */
    public Collection<PathWay> getPathWays(Collection<CTEdge> edges) throws SQLException {
        // Loads the instance for each edge's htr_id in edge order. Instances that are not PathWay
        // are left out, so the result can be shorter than the input.
        Collection<PathWay> pathWays = new ArrayList<>(2);
        InstanceMethods instanceMethods = InstanceMethods.getInstance(getDatabase());
        for (CTEdge edge : edges) {
            de.daldavik.infocable.model.instance.Instance instance =
                    instanceMethods.getInstanceById(edge.getHtr_id());
            if (instance instanceof PathWay) {
                pathWays.add((PathWay) instance);
            }
        }
        return pathWays;
    }

    /**
     * Zählt alle Kabel, die nicht Mehrpolig sind oder mindestes
     * ein Ende nicht GEH oder KT zum aktuellen Baugruppe haben.
     *
     * @param cable Kabel Collection
     * @param tkn   optionales TKN (falls null, kein Brück- oder KT-Baugruppe)
     * @return Anzahl
     * @throws SQLException
     */
    public int countCableNotSameEnds(Collection<Instance> cable, Tkn tkn) throws SQLException {
        // Returns 0 for an empty collection or when none of the cables has a row in KTI_LAGE~. If
        // some rows have both ends on the same TKN, the result is the count of the other rows. If
        // there are rows and none has matching ends, the count depends on tkn, as shown below.
        int count = 0;
        IdIterator<Long> idIterator = new IdIterator<>(cable.stream().map(AbstractNetObject::getId));
        if (idIterator.hasNext()) {
            String ids = idIterator.nextIds();
            int countKtiLage = getCountInKtiLage(ids);
            int countSameEnds = getCountInKtiLage(ids, "and TKN_ID_1=TKN_ID_2");
            // No cable starts and ends at the same TKN here.
            if (countKtiLage > 0 && countSameEnds == 0) {
                if (Objects.isNull(tkn)) {
                    count = getSumCableEnds(ids);
                    // Without a TKN, the result is the number of distinct end TKNs minus 2.
                    // Example: cables A-B, B-C and A-C give 3 distinct ends and a result of 1.
                    count -= 2;
                } else {
                    count = getSumCableEnds(ids, tkn);
                    // With a TKN, the result is the row count minus the number of cable ends at
                    // that TKN. Example: 3 rows with 2 ends at tkn give 1.
                    count = countKtiLage - count;
                }
            } else if (countKtiLage > 0) {
                // Example: 5 rows with 2 same-end rows give 3.
                count = countKtiLage - countSameEnds;
            }
        }
        return count;
    }

    /**
     * Zählt alle Kabel
     *
     * @param ids instanz id
     * @return Anzahl
     * @throws SQLException
     */
    private int getCountInKtiLage(String ids) throws SQLException {
        return getCountInKtiLage(ids, "");
    }

    /**
     * Zählt alle Kabel mit ein subquery
     *
     * @param ids instanz id
     * @return Anzahl
     * @throws SQLException
     */
    private int getCountInKtiLage(String ids, String subQuery) throws SQLException {
        // The id list and the extra clause are formatted into the text, so a plain Statement is
        // used instead of the statement cache. An empty subQuery counts all rows for the ids.
        int count = 0;
        IfcaDatabase db = getDatabase();
        String sql = "select count(*) from INFOCABLE.KTI_LAGE~ where KTI_ID in (%s) %s";
        sql = String.format(sql, ids, subQuery);
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs.next()) {
                count = rs.getInt(1);
            }
        }
        return count;
    }

    /**
     * Zählt die sum aller Kabel-Enden
     *
     * @param ids instanz id
     * @return Anzahl
     * @throws SQLException
     */
    private int getSumCableEnds(String ids) throws SQLException {
        // UNION removes duplicate (TKN, KTI) pairs, and the outer count of distinct TKN_IDs counts
        // each end TKN once across all given cables.
        int count = 0;
        IfcaDatabase db = getDatabase();
        String sql
                = "select count(distinct(TKN_ID)) from "
                + "(select TKN_ID_1 TKN_ID, KTI_ID from INFOCABLE.KTI_LAGE~ "
                + " union "
                + " select TKN_ID_2 TKN_ID, KTI_ID from INFOCABLE.KTI_LAGE~)"
                + " where KTI_ID in (%s)";
        sql = String.format(sql, ids);
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs.next()) {
                count = rs.getInt(1);
            }
        }
        return count;
    }

    /**
     * Zählt die sum aller Kabel-Enden passen mit dem übergeben Tkn.
     *
     * @param ids instanz ids
     * @param tkn tkn
     * @return Anzahl
     * @throws SQLException
     */
    private int getSumCableEnds(String ids, Tkn tkn) throws SQLException {
        // UNION ALL keeps duplicates, so each end at tkn is counted. A cable whose two ends are
        // both at tkn counts twice.
        int count = 0;
        IfcaDatabase db = getDatabase();
        String sql
                = "select count(TKN_ID) from "
                + "(select TKN_ID_1 TKN_ID, KTI_ID from INFOCABLE.KTI_LAGE~ "
                + " union all "
                + " select TKN_ID_2 TKN_ID, KTI_ID from INFOCABLE.KTI_LAGE~)"
                + " where KTI_ID in (%s) and TKN_ID=%d";
        sql = String.format(sql, ids, tkn.getId());
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs.next()) {
                count = rs.getInt(1);
            }
        }
        return count;
    }

    /**
     * Zählt die Anzahl von Kabels, die nicht durch
     * eingegebenes BaugruppenTKN gehen. Bei eigenes KT oder Brück
     * BG sollte es immer >0
     *
     * @param cable Kabel Collection
     * @return Anzahl
     * @throws SQLException
     */
    public int countCableNotNotByNode(Collection<Instance> cable, Tkn tkn) throws SQLException {
        // Counts KTI_LAGE~ rows for the given cables that are not laid in any pathway having tkn
        // as one of its end TKNs. Returns 0 for an empty collection.
        int count = 0;
        IdIterator<Long> idIterator = new IdIterator<>(cable.stream().map(AbstractNetObject::getId));
        if (idIterator.hasNext()) {
            String ids = idIterator.nextIds();
            IfcaDatabase db = getDatabase();
            String sql
                    = "select count(KTI_ID) from INFOCABLE.KTI_LAGE~ "
                    + "where KTI_ID in (%s) "
                    + "and KTI_ID not in "
                    + "(select KTI_ID from INFOCABLE.HTR_TKN~ ht, INFOCABLE.HTR~ h, INFOCABLE.HTR_KTI~ hk "
                    + "where %d in (TKN_ID_1,TKN_ID_2) and ht.KTI_ID_HTR=h.KTI_ID_ROOT and h.KTI_ID_HTR=hk.KTI_ID_HTR)";
            sql = String.format(sql, ids, tkn.getId());
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                if (rs.next()) {
                    count = rs.getInt(1);
                }
            }
        }
        return count;
    }
}
