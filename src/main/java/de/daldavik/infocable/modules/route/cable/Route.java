/*
 * Routes cables through a cable-tray graph with Dijkstra shortest paths and returns, in a
 * RouteResults, the edges found for each target vertex. route first lets initRoute prepare the
 * routing data and then builds a CTGraph from it. In star mode it routes every node list from its
 * first token to its second in one pass; otherwise it walks a single token list leg by leg.
 * Afterwards it checks vertex capacity and, when given, the available cable length. Both modes
 * retry with capacity ignored when a goal is unreachable. route itself retries once with cpf id
 * zero when a first attempt with a non-zero id fails, and the cursor stays a wait cursor for the
 * whole run.
 */
package de.daldavik.infocable.modules.route.cable;

import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.cafm.math.graph.algorithm.dijkstra.Dijkstra;
import de.daldavik.cafm.math.graph.algorithm.dijkstra.DijkstraVertex;
import de.daldavik.cafm.math.graph.geometric.Edge;
import de.daldavik.core.app.CommandLine;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.ProjectMethods;
import de.daldavik.infocable.database.methods.graph.PathWayRouteMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.profile.AllowanceOptions;
import de.daldavik.infocable.model.records.KabelVerlegen;
import de.daldavik.infocable.model.route.CTEdge;
import de.daldavik.infocable.model.route.CTGraph;
import de.daldavik.infocable.model.route.CTVertex;
import de.daldavik.infocable.modules.route.cable.model.RouteData;
import de.daldavik.infocable.modules.route.cable.model.RouteResults;
import de.daldavik.infocable.modules.route.cable.model.RouteResultsStatus;

import java.awt.Component;
import java.awt.Cursor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

/**
 * Wegführung für Kabel mittels Dijkstra-Algorithmus.
 */
public class Route {
    /**
     * Ab dieser Schwelle wird ein Warnhinweis zum Aufbau des Wegenetzes ausgegeben.
     */
    public static final int MIN_COUNT_CABLETRAYS = 5000;

    /**
     * Private, so the only instance is the one created by the holder class below.
     */
    private Route(){
        super();
    }

    /**
     * Singleton Pattern
     * @return Einzige Instanz der Klasse Route
     */
    public static Route getInstance(){
        // The JVM initializes RouteHolder once, on its first access here, so INSTANCE is created
        // lazily and exactly once.
        return Route.RouteHolder.INSTANCE;
    }

    /**
     * Singleton Pattern
     */
    private static class RouteHolder {

        private static final Route INSTANCE = new Route();
    }

    /**
     * Manual test run: it opens a JDBC connection from the db.url, db.user and db.password system
     * properties, routes a fixed chain of four token ids and prints the resulting status.
     */
    private void routeTest(){
        try {
            Version.createCurrentVersion(new Version("route",1,0,0,0));
            DatabaseInfo dbi = new DatabaseInfo("oledemo");
            dbi.setDriverManager("oracle.jdbc.driver.OracleDriver");
            dbi.setUrl(System.getProperty("db.url"));
            dbi.setUser(System.getProperty("db.user", "<DB_USER>"));
            dbi.setPasswd(System.getProperty("db.password", "<DB_PASSWORD>"));
            IfcaDatabase.loadDriver(dbi.getDriverManager());
            Connection connection = DriverManager.getConnection(dbi.getUrl(),dbi.getUser(),dbi.getPasswd());
            // The anonymous subclass hooks initExtra to set the planning to the first project's
            // first planning of type BEZ; if no such planning exists, setPlanning receives null
            // and the check below skips routing.
            IfcaDatabase database = new IfcaDatabase(connection) {
                @Override
                protected void initExtra() {
                    super.initExtra();
                    try {
                        ProjectMethods projectMethods = ProjectMethods.getInstance(this);
                        Project project = projectMethods.getProjects().stream()
                                .findFirst()
                                .orElse(null);
                        if (Objects.nonNull(project)) {
                            Planning planning = projectMethods.getPlannings(project).stream()
                                    .filter(p -> p.getPlvTyp() == PlvTyp.BEZ)
                                    .findFirst().orElse(null);
                            setPlanning(planning);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(Route.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            };
            if (database.isConnected() && Objects.nonNull(database.getPlanning())){
                // getNodes turns the id string into a single list, so the chain routes 2740 to
                // 2823 to 2815 to 3788 in that order.
                List<List<Tkn>> nodes = getNodes("2740,2823,2815,3788",database);
                // The laying mode is Automatisch, not Sternverkabeln, so route takes the chain
                // branch.
                RouteData routeData = new RouteData(database,KabelVerlegen.Automatisch,
                        false,true,true,20.0,new Use[0],nodes,0L,null,null);
                RouteResults rr = route(routeData);
                System.out.println("Status des Routings: " +rr.getStatus().getValue());
            }
        } catch (ClassNotFoundException | SQLException ex) {
            Logger.getLogger(Route.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Whitespace is removed first, so " 2740 , 2823" yields ids 2740 and 2823; an id that is not a
     * long throws NumberFormatException. Ids without a token are skipped, and the list is added
     * only when at least two tokens remain. Null or blank input gives an empty outer list.
     */
    private List<List<Tkn>> getNodes(String tknIdList,IfcaDatabase database) throws SQLException {
        List<List<Tkn>> nodes = new ArrayList<>(2);
        if (!Objects.isNull(tknIdList) && !tknIdList.trim().isEmpty()){
            TknMethods tknMethods = TknMethods.getInstance(database);
            String [] tknIds = tknIdList.replaceAll("\\s*","").split(",");
            List<Tkn> tknList = new ArrayList<>(2);
            for (String tknId : tknIds){
                Tkn tkn = tknMethods.getTknById(Long.parseLong(tknId));
                if (Objects.nonNull(tkn)) {
                    tknList.add(tkn);
                }
            }
            if (tknList.size() > 1){
                nodes.add(tknList);
            }
        }
        return nodes;
    }

    /**
     * Methode zur automatischen Kabel-Wegführung.
     * @param routeData Parameter für die Kabel-Wegführung
     * @return Eine Instanz der Klasse RouteResults
     */
    public RouteResults route(RouteData routeData){
        // The identity cursor function and the absent dialog mean no window cursor changes and no
        // progress window.
        return route(this::defaultCursorFunction,routeData,null);
    }

    /**
     * Methode zur automatischen Kabel-Wegführung.
     * @param cursorFunction Methode zum Ändern der Mauszeigers während des Wegführungs-Prozesses
     * @param routeData Parameter für die Kabel-Wegführung
     * @param dialog Fenster für die Rückmeldung über den Fortschritt beim Initialisieren der Wegführung
     * @return Eine Instanz der Klasse RouteResults
     */
    public RouteResults route(Function<Cursor,Cursor> cursorFunction, RouteData routeData, JDialog dialog) {
        // The function receives the wait cursor and returns the previous one; a null return makes
        // the restore below fall back to the default cursor.
        Optional<Cursor> oldCursor = Optional.ofNullable(cursorFunction.apply(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
        RouteResults routeResults = new RouteResults();
        // At most two passes. For example, cpf id 7 with insufficient capacity leads to a second
        // pass with id 0, and that pass always ends the loop whatever its status.
        while (true) {
            // Routing data must be prepared before the graph is built from it.
            if (initRoute(routeData.getDatabase(), routeData.getCpfId(), routeData.isForceInit(), dialog)) {
                PathWayRouteMethods pathWayRouteMethods = PathWayRouteMethods.getInstance(routeData.getDatabase());
                CTGraph cTGraph = pathWayRouteMethods.createCTGraph(routeData.isAutoHierarchie(),
                        routeData.getCableCrossSection(), routeData.getUse());
                // Star mode needs every node list to hold at least two tokens; every other mode
                // routes only the first list as a chain.
                if (routeData.getLayingMode() == KabelVerlegen.Sternverkabeln) {
                    routeResults = routeStar(cTGraph, routeData.getNodes());
                } else {
                    routeResults = routeChain(cTGraph, routeData);
                }
                // Vertex capacity is checked only after a successful route; a failure sets
                // RR_INSUFFICIENT_CAPACITY and leads to the retry below.
                if (routeResults.getStatus() == RouteResultsStatus.RR_SUCCESS  && testRouteCTVertices(routeResults)) {
                    Double cableLength = routeData.getCableLength();
                    // The length check runs only when both a cable length and allowance options
                    // are set. The needed length is the first target's path length plus absoluteM
                    // plus relativePCT percent, rounded up to whole centimetres: 100 + 2 + 5%
                    // gives 107.0, and 107.001 would become 107.01.
                    if (Objects.nonNull(cableLength) && Objects.nonNull(routeData.getAllowanceOptions())){
                        AllowanceOptions allowanceOptions = routeData.getAllowanceOptions();
                        /* Ermittlung der kürzesten Entfernung ohne Kabelreserve entlang Kabeltrassen */
                        double pathwayLength = routeResults.getLength(routeResults.getTargets().get(0));
                        /* Zuschlagsmehrlänge ermitteln */
                        double length = pathwayLength + allowanceOptions.getAbsoluteM()
                                + pathwayLength * allowanceOptions.getRelativePCT() / 100.;
                        /* Auf volle Zentimeter aufrunden. */
                        length = Math.ceil(length * 100.) / 100.;
                        /* Vergleich der ermittelten Entfernung mit dem vorgegebenen Kabelbedarf */
                        if (cableLength/1000. < length){
                            // The given cable length is divided by 1000 before comparing, so
                            // 106000 against 107.0 gives 106 < 107 and this status, followed by a
                            // retry if a cpf id was set.
                            routeResults.setStatus(RouteResultsStatus.RR_GOAL_TO_FAR_AWAY);
                        } else {
                            // Enough cable: this successful result is kept.
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                break;
            }
            // setCpfId changes the caller's RouteData, so after a retry it carries zero.
            if (routeData.getCpfId()==0L){
                break;
            } else {
                /* Versuch ein neues Wegenetz aufzubauen */
                routeData.setCpfId(0L);
            }
        }
        // Restores the cursor captured at the start, or the default cursor if none was returned.
        cursorFunction.apply(oldCursor.orElse(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)));
        return routeResults;
    }

    /**
     * Returns false at the first edge on a target's path that has a failing vertex. A failing
     * vertex is neither that target nor the route start and fails testCapacity. The edge is
     * recorded as corrupt for the target and the status becomes RR_INSUFFICIENT_CAPACITY.
     */
    private boolean testRouteCTVertices(RouteResults routeResults){
        Predicate<CTVertex> predicateCorruptEdgeVertex = edgeVertex -> !Objects.equals(routeResults.getStart(),edgeVertex) && !edgeVertex.testCapacity();
        for (CTVertex targetVertex : routeResults.getTargets()){
            for (CTEdge cTEdge : routeResults.getEdges(targetVertex)) {
                if (cTEdge.getCTVertices().stream().anyMatch(ctVertex -> !Objects.equals(ctVertex,targetVertex) && predicateCorruptEdgeVertex.test(ctVertex))){
                    routeResults.getCorruptEdges(targetVertex).add(cTEdge);
                    routeResults.setStatus(RouteResultsStatus.RR_INSUFFICIENT_CAPACITY);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Standard-Methode zum Ändern des Mauszeigers bei der Ausführung der Methode <code>Route.route(...)</code>
     * @param cursor Neuer Mauszeiger
     * @return Der übergebene Mauszeiger
     */
    public Cursor defaultCursorFunction(Cursor cursor){
        // Identity: nothing is applied to any component, so route with this function leaves every
        // cursor unchanged.
        return cursor;
    }

    /**
     * Alle derzeit offenen Ansichten zeigen den <code>cursor</code> als Mauszeiger.
     * @param cursor Der neue derzeitige Mauszeiger
     * @return Der bisherige derzeitige Mauszeiger
     */
    public Cursor setViewCursor(Cursor cursor){
        // A one-element array, because the lambda cannot assign a local variable; it keeps the
        // cursor of the first view that has a canvas.
        Cursor [] oldCursor = new Cursor[1];
        SceneViewObserver sceneViewObserver = SceneViewObserver.getInstance();
        // Every SceneView with a canvas gets the new cursor; views without a canvas are skipped,
        // and with none at all the method returns null.
        sceneViewObserver.stream(SceneView.class).forEach(view ->{
            Optional<Component> component = Optional.ofNullable(view.getCanvas());
            if (component.isPresent()) {
                if (Objects.isNull(oldCursor[0])) {
                    oldCursor[0] = component.get().getCursor();
                }
                component.get().setCursor(cursor);
            }
        });
        return oldCursor[0];
    }

    /**
     * Builds routing data for cpfId when forced or when countRouteHtr reports none. The dialog is
     * shown only for an unforced build over more than MIN_COUNT_CABLETRAYS path ways, but it is
     * disposed after every build whenever one is given. SQL errors are logged and not rethrown.
     */
    private boolean initRoute(IfcaDatabase database, long cpfId, boolean forceInit, JDialog dialog){
        boolean b = true;
        try {
            PathWayRouteMethods ctm = PathWayRouteMethods.getInstance(database);
            if (forceInit || ctm.countRouteHtr() == 0) {
                if (!forceInit && ctm.countPathWays() > MIN_COUNT_CABLETRAYS && Objects.nonNull(dialog)) {
                    dialog.setVisible(true);
                }
                ctm.initRouteHtr(cpfId);
                if (Objects.nonNull(dialog)) {
                    dialog.dispose();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(Route.class.getName()).log(Level.SEVERE, null, ex);
        }
        return b;
    }

    /**
     * Only the first node list is routed; any further lists are ignored. Returns a result with
     * status RR_ERROR when the node list is empty.
     */
    private RouteResults routeChain(CTGraph graph,RouteData routeData){
        RouteResults rr = new RouteResults();
        rr.setStatus(RouteResultsStatus.RR_ERROR);
        String msg;
        List<List<Tkn>> nodes = routeData.getNodes();
        Iterator<List<Tkn>> iterator = nodes.iterator();
        if (iterator.hasNext()) {
            List<Tkn> tknList = iterator.next();
            rr = routeChain1(graph, tknList,routeData);
            // Swapping ends is tried only with more than three tokens; with A,B,C,D the second
            // attempt routes D,B,C,A.
            boolean toggleStartEnd = routeData.isToggleStartEnd() && tknList.size() > 3;
            // Capacity and forbidden-usage failures are final and get no second attempt.
            if (toggleStartEnd && rr.getStatus() != RouteResultsStatus.RR_SUCCESS &&
                    rr.getStatus() != RouteResultsStatus.RR_INSUFFICIENT_CAPACITY &&
                    rr.getStatus() != RouteResultsStatus.RR_FORBIDDEN_USAGE) {
                Tkn start = tknList.get(0);
                Tkn end = tknList.get(tknList.size() - 1);
                // The swap happens in place, so the list held by routeData keeps the swapped order
                // after this call.
                tknList.set(tknList.size() - 1, start);
                tknList.set(0, end);
                // The second attempt is announced on standard output only when the debug option is
                // set.
                if (CommandLine.getInstance().hasOption("debug")) {
                    msg = "\n2. Versuch\n----------";
                    System.out.println(msg);
                }
                rr = routeChain1(graph, tknList,routeData);
            }
        }
        return rr;
    }

    /**
     * If a leg is unreachable, the whole chain is routed again with capacity ignored on the shared
     * graph. The flag is reset right afterwards so later routings see capacity again. A success
     * found this way is then passed through RouteResults.testCapacity.
     */
    private RouteResults routeChain1(CTGraph graph, List<Tkn> tknList,RouteData routeData){
        RouteResults rr;
        rr = routeChainSub(graph, tknList,routeData);
        if (rr.getStatus() == RouteResultsStatus.RR_GOAL_NOT_REACHABLE){
            graph.setIgnoreCapacity(true);
            rr = routeChainSub(graph, tknList,routeData);
            graph.setIgnoreCapacity(false);
            if (rr.getStatus() == RouteResultsStatus.RR_SUCCESS){
                rr.testCapacity();
            }
        }
        return rr;
    }

    /**
     * Routes consecutive token pairs as legs: A,B,C gives A to B and B to C, each stored under its
     * target vertex. The loop runs only while the status is RR_SUCCESS, so it stops at the first
     * failed leg and relies on a new RouteResults starting with that status.
     */
    private RouteResults routeChainSub(CTGraph graph, List<Tkn> tknList,RouteData routeData){
        RouteResults routeResults = new RouteResults();
        int size = tknList.size() - 1;
        Collection<CTVertex> graphNodes = graph.getNodes();
        for (int j = 0; routeResults.getStatus() == RouteResultsStatus.RR_SUCCESS && j < size; j++) {
            long id1 = tknList.get(j).getId();
            long id2 = tknList.get(j + 1).getId();
            // Vertices are matched to tokens by id with a linear scan, taking the first match.
            CTVertex source = graphNodes.stream()
                    .filter(v -> v.getTknId() == id1)
                    .findFirst()
                    .orElse(null);
            CTVertex target = graphNodes.stream()
                    .filter(v -> v.getTknId() == id2)
                    .findFirst()
                    .orElse(null);
            if (!Objects.isNull(source) && !Objects.isNull(target)) {
                // The first leg's source becomes the route start used by the later checks.
                if (j == 0) {
                    routeResults.setStart(source);
                }
                Collection<Object> sources = new LinkedList<>();
                Collection<Object> targets = new LinkedList<>();
                // A direct edge is taken as the whole leg without Dijkstra, and it is added even
                // when testSingleEdge marks it corrupt.
                CTEdge edge = (CTEdge) graph.getEdge(source, target);
                if (edge != null) {
                    testSingleEdge(routeResults, target, edge);
                    routeResults.getEdges(target).add(edge);
                } else {
                    sources.add(source);
                    targets.add(target);
                    // Only the first shortest way is used; its predecessor edges form the leg and
                    // are filed under the way's end vertex.
                    LinkedList<DijkstraVertex> ways = Dijkstra.computeAllShortestWays(graph, sources, targets);
                    if (!ways.isEmpty()) {
                        DijkstraVertex t = ways.get(0);
                        Collection<CTEdge> eList = graph.getEdgeToPredecessors(t);
                        if (!eList.isEmpty()) {
                            routeResults.getEdges((CTVertex) t.getVertex()).addAll(eList);
                        } else {
                            routeResults.setStatus(RouteResultsStatus.RR_GOAL_NOT_REACHABLE);
                        }
                    }
                }
            } else {
                // A token without a graph vertex makes the chain unreachable.
                routeResults.setStatus(RouteResultsStatus.RR_GOAL_NOT_REACHABLE);
            }
        }
        if (routeResults.getStatus() == RouteResultsStatus.RR_SUCCESS){
            checkChainResults(routeResults,graph);
        }
        return routeResults;
    }

    /**
     * For each target but the last, edges also found in a later target's list are locked, and this
     * leg is searched again from the previous target or start. If that fails, the overlapping
     * later legs are searched again instead. Each finished leg's edges stay locked while the
     * following legs are checked.
     */
    private void checkChainResults(RouteResults routeResults,CTGraph cTGraph){
        CTVertex startVertex = routeResults.getStart();
        List<CTVertex> rrTargets = routeResults.getTargets();
        int size = rrTargets.size();
        List<CTEdge> locked = new ArrayList<>(2);
        boolean ok = true;

        for (int i = 0; i < size-1;i++){
            CTVertex targetVertex = rrTargets.get(i);
            List<CTEdge> iEdges = routeResults.getEdges(targetVertex);
            List<Integer> tarIndices = new ArrayList<>(2);
            List<CTEdge> tmpLocked = new ArrayList<>(2);
            for (int ie = 0 ;ie < iEdges.size();ie++) {
                CTEdge edge = iEdges.get(ie);
                for (int j = i + 1; j < size; j++) {
                    // tarIndices holds each overlapping later target index once, while tmpLocked
                    // may list an edge more than once.
                    if (routeResults.getEdges(rrTargets.get(j)).contains(edge)){
                        if (!tarIndices.contains(j)) {
                            tarIndices.add(j);
                        }
                        tmpLocked.add(edge);
                        edge.setLocked(true);
                    }
                }
            }
            ok = tarIndices.isEmpty();
            if (!ok){
                routeResults.setStatus(RouteResultsStatus.RR_MULTIPLE_EDGES);
                // With a direct edge between start and target, no new way is searched: the shared
                // edges are unlocked again and ok stays false, so the later legs are re-routed.
                Edge tmpEdge = cTGraph.getEdge(startVertex,targetVertex);
                if (tmpEdge != null){
                    tmpLocked.forEach(e -> e.setLocked(false));
                } else {
                    List<CTEdge> eList;
                    Collection<Object> sources = new LinkedList<>();
                    Collection<Object> targets = new LinkedList<>();
                    sources.add(startVertex);
                    targets.add(targetVertex);
                    LinkedList<DijkstraVertex> ways = Dijkstra.computeAllShortestWays(cTGraph, sources, targets);
                    // The assignments inside these conditions set ok to false when no way or no
                    // edge is found.
                    if (ok = !ways.isEmpty()) {
                        DijkstraVertex t = ways.get(0);
                        eList = cTGraph.getEdgeToPredecessors(t);
                        if (ok = !eList.isEmpty()){
                            // The new way is accepted only if none of its edges, from the second
                            // on, appears in a later target's list; the first edge is not checked.
                            for (int ie = 1; ok && ie < eList.size() ;ie++) {
                                CTEdge edge = eList.get(ie);
                                for (int j = i +1; ok && j < size ;j++){
                                    ok = !routeResults.getEdges(rrTargets.get(j)).contains(edge);
                                }
                            }

                            if (ok){
                                // Replaces rather than appends, so the old overlapping edges leave
                                // this leg.
                                routeResults.getEdges((CTVertex) t.getVertex()).clear();
                                routeResults.getEdges((CTVertex) t.getVertex()).addAll(eList);
                                tmpLocked.forEach(e -> e.setLocked(false));
                            }
                        }
                    }
                }
            }
            /**
             Die beim Bilden von neuen Routen für den darauffolgenden Zielknoten entstandenen
             Fehler, sind noch nicht behoben.
             Wichtig ist es nur, daß die Abschnitte zwischen Start- und Zielknoten folgende Bedingungen
             erfüllen:
             1. Es muß sich um zusammenhängende Abschnitte des Gesamtweges handeln
             2. Zwei Randknoten sind nicht über mehrere Wege miteinander verbunden
             */
            routeResults.getEdges(targetVertex).forEach(e -> e.setLocked(true));
            // Collected so that every edge locked here is released when the method ends.
            locked.addAll(routeResults.getEdges(targetVertex));
            if (!ok){
                // Each overlapping later leg is searched again from its preceding target; for
                // tarIndices [2], the leg from the target at index 1 to the one at index 2 is
                // searched. The first failure ends the loop.
                for (int j = 0 ;j < tarIndices.size();j++){
                    Collection<Object> sources = new LinkedList<>();
                    Collection<Object> targets = new LinkedList<>();
                    int index = tarIndices.get(j);
                    sources.add(rrTargets.get(index-1));
                    targets.add(rrTargets.get(index));
                    LinkedList<DijkstraVertex> ways = Dijkstra.computeAllShortestWays(cTGraph, sources, targets);
                    if (ok = !ways.isEmpty()) {
                        DijkstraVertex t = ways.get(0);
                        List<CTEdge> eList = cTGraph.getEdgeToPredecessors(t);
                        if (ok = !eList.isEmpty()){
                            routeResults.getEdges((CTVertex) t.getVertex()).clear();
                            routeResults.getEdges((CTVertex) t.getVertex()).addAll(eList);
                        }
                    }
                    if (!ok){
                        break;
                    }
                }
            }
            if (!ok){
                // The shared edges are reported as corrupt for the current target, and checking
                // stops with status RR_MULTIPLE_EDGES.
                routeResults.getCorruptEdges(targetVertex).addAll(tmpLocked);
                break;
            } else {
                // The next leg is checked from this target.
                startVertex = targetVertex;
            }
        }
        // Also reached with fewer than two targets; the loop then does nothing and ok stays true.
        if (ok){
            routeResults.setStatus(RouteResultsStatus.RR_SUCCESS);
            routeResults.mergeEdges();
        }
        locked.forEach(edge1 -> edge1.setLocked(false));
    }

    /**
     * Same fallback as routeChain1: an unreachable goal triggers one more pass with capacity
     * ignored, the flag is cleared, and a success is passed to RouteResults.testCapacity.
     */
    private RouteResults routeStar(CTGraph graph,List<List<Tkn>> nodes){
        RouteResults rr;
        rr = routeStarSub(graph,nodes);
        if (rr.getStatus() == RouteResultsStatus.RR_GOAL_NOT_REACHABLE){
            graph.setIgnoreCapacity(true);
            rr = routeStarSub(graph,nodes);
            graph.setIgnoreCapacity(false);
            if (rr.getStatus() == RouteResultsStatus.RR_SUCCESS){
                rr.testCapacity();
            }
        }
        return rr;
    }

    /**
     * Each node list gives a source at index 0 and a target at index 1; further entries are
     * ignored, and a shorter list throws IndexOutOfBoundsException. Direct edges are used as they
     * are, and all other targets are found in one Dijkstra run over all collected sources.
     */
    private RouteResults routeStarSub(CTGraph graph,List<List<Tkn>> nodes){
        RouteResults routeResults = new RouteResults();
        Collection<CTVertex> c = graph.getNodes();
        Collection<Object> sources = new LinkedList<>();
        Collection<Object> targets = new LinkedList<>();
        Iterator<List<Tkn>> iterator = nodes.iterator();
        while (iterator.hasNext()){
            List<Tkn> tknList = iterator.next();
            CTVertex source = c.stream()
                    .filter(v -> v.getTknId() == tknList.get(0).getId())
                    .findFirst()
                    .orElse(null);
            if (Objects.nonNull(source)){
                sources.add(source);
                // The start is overwritten for each list, so it ends up as the last source found.
                routeResults.setStart(source);
            }
            Tkn end = tknList.get(1);
            CTVertex target = c.stream()
                    .filter(v -> v.getTknId() == end.getId())
                    .findFirst()
                    .orElse(null);
            if (Objects.nonNull(target)){
                List<CTEdge> edges= routeResults.getEdges(target);
                CTEdge edge = (CTEdge)graph.getEdge(source,target);
                if (edge != null){
                    testSingleEdge(routeResults, target, edge);
                    edges.add(edge);
                } else {
                    // Without a direct edge, the target waits for the shared Dijkstra run below.
                    targets.add(target);
                }
            }
        }
        if (!targets.isEmpty()) {
            LinkedList<DijkstraVertex> ways = Dijkstra.computeAllShortestWays(graph, sources, targets);
            // Each way is filed under its end vertex; a way without predecessor edges adds nothing
            // and counts as not reached.
            ways.forEach(t -> {
                Collection<CTEdge> eList = graph.getEdgeToPredecessors(t);
                if (!eList.isEmpty()) {
                    routeResults.getEdges((CTVertex) t.getVertex()).addAll(eList);
                }
            });
        }
        // Success needs one reached target per node list: with three lists and two targets holding
        // edges, 2 < 3 gives RR_ERROR.
        if (countReachedTargets(routeResults) < nodes.size()){
            routeResults.setStatus(RouteResultsStatus.RR_ERROR);
        }
        return routeResults;
    }

    /**
     * Forbidden usage is checked first and takes precedence over capacity. In both cases the edge
     * is recorded as corrupt for the target, and the caller still adds it to the route.
     */
    private void testSingleEdge(RouteResults routeResults, CTVertex target, CTEdge edge){
        if (!edge.compatibleUsage()){
            routeResults.setStatus(RouteResultsStatus.RR_FORBIDDEN_USAGE);
            routeResults.getCorruptEdges(target).add(edge);
        } else if (!edge.testCapacity(false)){
            routeResults.setStatus(RouteResultsStatus.RR_INSUFFICIENT_CAPACITY);
            routeResults.getCorruptEdges(target).add(edge);
        }
    }

    /**
     * Only targets with a non-empty edge list count as reached.
     */
    private long countReachedTargets(RouteResults routeResults){
        return routeResults.getTargets().stream()
                .map(t -> routeResults.getEdges(t))
                .filter(e -> !e.isEmpty()).count();
    }

    /**
     * Entry point for the manual test run.
     */
    public static void main(String [] args){
        Route.getInstance().routeTest();
    }
}
