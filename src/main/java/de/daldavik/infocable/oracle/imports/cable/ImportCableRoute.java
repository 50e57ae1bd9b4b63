package de.daldavik.infocable.oracle.imports.cable;

import de.daldavik.core.util.function.NegativeUnique;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.graph.PathWayRouteMethods;
import de.daldavik.infocable.database.methods.imports.ImportCableMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.cable.CableInstanceMethods;
import de.daldavik.infocable.database.methods.instance.pathway.PathWayMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.KabelVerlegen;
import de.daldavik.infocable.model.route.CTEdge;
import de.daldavik.infocable.model.route.CTVertex;
import de.daldavik.infocable.modules.route.cable.Route;
import de.daldavik.infocable.modules.route.cable.model.RouteData;
import de.daldavik.infocable.modules.route.cable.model.RouteResults;
import de.daldavik.infocable.modules.route.cable.model.RouteResultsStatus;
import de.daldavik.infocable.modules.route.cable.util.RouteUtil;
import de.daldavik.infocable.oracle.imports.res.ImportResourceUtil;
import de.daldavik.infocable.oracle.model.ImportStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * The first getInstance call creates the single instance, and its database is kept; later calls
 * return that instance whatever database they pass.
 */
public class ImportCableRoute {
    private static ImportCableRoute importCableRoute;
    private final IfcaDatabase database;
    private ImportCableRoute(IfcaDatabase database) {
        this.database = database;
    }

    public static ImportCableRoute getInstance(IfcaDatabase database) {
        return Optional.ofNullable(importCableRoute).orElseGet(() -> importCableRoute = new ImportCableRoute(database));
    }

    private void setLastErrorText(String text) {
        ImportCableErrorHandler.getInstance().setLastErrorText(text);
    }

    /**
     * Find a route between the ktis singled out for the cable
     * @param root1 source kti
     * @param root2 destination kti
     * @param tknIdList kti ids separated by commas
     * @param crossSection required cross section
     * @param use usage for cables
     * @param additionalAbs add absolute length value
     * @param additionalRel add relative length value
     * @param virtual only for virtual route
     * @param length route length
     * @return results of routing
     */
    public RouteResults getTknRoute(Instance root1, Instance root2, String tknIdList, double crossSection
            , Use[] use, double additionalAbs, double additionalRel, boolean virtual, double[] length) throws SQLException {
        if (virtual) {
            return getVirtualRoute(root1, root2, crossSection, use, additionalAbs, additionalRel, length);
        }
        return getRouted(root1, root2, tknIdList, crossSection, use, additionalAbs, additionalRel, length);
    }


    /**
     * Create a direct route between the two ktis
     * @param root1 source kti
     * @param root2 destination kti
     * @param crossSection required cross section
     * @param use usage for cables
     * @param additionalAbs add absolute length value
     * @param additionalRel add relative length value
     * @param length route length
     * @return route results with a single edge
     * @throws SQLException
     */
    private RouteResults getVirtualRoute(Instance root1, Instance root2, double crossSection
            , Use[] use, double additionalAbs, double additionalRel, double[] length) throws SQLException {
        RouteResultsStatus status = RouteResultsStatus.RR_SUCCESS;
        ImportCableMethods importCableMethods = ImportCableMethods.getInstance(database);
        Tkn tkn1 = importCableMethods.getTkn(root1);
        Tkn tkn2 = importCableMethods.getTkn(root2);
        if (Objects.isNull(tkn1) || Objects.isNull(tkn2)) {
            setLastErrorText(String.format(ImportResourceUtil.getString("f54c2cd0-2a33-4ab2-bcb7-bf7b12a2d97f")
                    , Objects.isNull(tkn1) ? root1.getName() : root2.getName()));
            RouteResults rr = new RouteResults();
            rr.setStatus(RouteResultsStatus.RR_ERROR);
            return rr;
        }
        CTVertex start = new CTVertex(new Point3d());
        start.setTknId(tkn1.getId());
        CTVertex target = new CTVertex(new Point3d());
        target.setTknId(tkn2.getId());
        PathWayRouteMethods cableTrayRouteMethods = PathWayRouteMethods.getInstance(database);
        PathWayMethods pathWayMethods = PathWayMethods.getInstance(database);
        PathWay pathWay = pathWayMethods.getExistingPathWayByNodes(tkn1, tkn2);
        CTEdge edge;
        // With no stored pathway between the two ktis, a stand-alone edge is built so the cable
        // can still be placed directly.
        if (Objects.isNull(pathWay)) {
            // The id from NegativeUnique is used as both edge ids of this unsaved edge.
            long id = NegativeUnique.nextLong();
            String name = ImportResourceUtil.getString("91d3840b-4899-42b5-a02f-f8a5bc1e62a8");
            edge = new CTEdge(null, start, target, id, id, 0, 0, 0, name
                    , new Use[0], 0, false);
        } else if (!pathWay.getCatalogObject().getStructure().isType("VTRASSE")) {
            edge = cableTrayRouteMethods.getCTEdgefromPathWay(pathWay, crossSection, use);
            // Capacity is tested before usage, so a full edge reports RR_INSUFFICIENT_CAPACITY
            // even if its usage is forbidden too.
            if (!edge.testCapacity(false)) {
                status = RouteResultsStatus.RR_INSUFFICIENT_CAPACITY;
            } else if (!edge.compatibleUsage()) {
                status = RouteResultsStatus.RR_FORBIDDEN_USAGE;
            }
            // length is an out parameter: only length[0] is written. In the other branches it
            // stays as the caller passed it.
            double required = edge.getLength();
            // required plus an absolute and a percentage allowance, e.g. 12.345 + 2 + 12.345 * 10
            // / 100 = 15.5795.
            length[0] = required + additionalAbs + required * additionalRel / 100;
            // Truncates (never rounds up) to two decimals, so 15.5795 becomes 15.57.
            length[0] = Math.floor(100*length[0]) / 100;
        } else {
            // An existing VTRASSE pathway is reused by id and name without any capacity or usage
            // check.
            edge = new CTEdge(null, start, target, pathWay.getId(), pathWay.getId(), 0, 0, 0, pathWay.getName()
                    , new Use[0], 0, false);
        }
        // The edge is returned even when status reports a failure, so callers must check the
        // status.
        return new RouteResults(start, target, Arrays.asList(edge), status);
    }

    /**
     * Route the cable through the given ktis
     * @param root1 source kti
     * @param root2 destination kti
     * @param tknIdList kti ids separated by commas
     * @param crossSection required cross section
     * @param use usage for cables
     * @param additionalAbs add absolute length value
     * @param additionalRel add relative length value
     * @param length route length
     * @return route results
     * @throws SQLException
     */
    private RouteResults getRouted(Instance root1, Instance root2, String tknIdList, double crossSection, Use[] use
            , double additionalAbs, double additionalRel, double[] length) throws SQLException {
        List<List<Tkn>> nodes = getFullTknIdList(root1, root2, tknIdList);
        // null means a start or end kti has no Tkn, and the error text has already been set.
        if (Objects.isNull(nodes)) {
            RouteResults rr = new RouteResults();
            rr.setStatus(RouteResultsStatus.RR_ERROR);
            return rr;
        }
        long cpfId = getCommonCpfIdByList2(nodes);
        RouteData routeData = new RouteData(database, KabelVerlegen.Automatisch, true, false
                , true, crossSection, use, nodes, cpfId, null, null);
        RouteResults rr = Route.getInstance().route(routeData);
        if (rr.getStatus() == RouteResultsStatus.RR_SUCCESS) {
            // Only the first target is used, since the node list built here has a single sequence
            // ending at root2.
            double required = rr.getLength(rr.getTargets().get(0));
            length[0] = required + additionalAbs + required * additionalRel / 100;
            length[0] = Math.floor(100*length[0]) / 100;
        }
        return rr;
    }

    public RouteResults getCopyRoute(Instance root1, Instance root2, Instance cable, double crossSection
            , Use[] use, double additionalAbs, double additionalRel, double[] length) throws SQLException {
        CableInstanceMethods cableInstanceMethods = CableInstanceMethods.getInstance(database);
        PathWayRouteMethods cableTrayRouteMethods = PathWayRouteMethods.getInstance(database);
        // The edges come from a map's key set, so they are in no defined order until orderEdges
        // sorts them.
        Map<CTEdge, Instance> edgeMap = cableTrayRouteMethods.getCableEdges(cable, crossSection, use);
        List<CTEdge> edges = new ArrayList<>(edgeMap.keySet());
        CTVertex start = new CTVertex(new Point3d());
        CTVertex target = new CTVertex(new Point3d());
        // The key and value are the cable's two end Tkns. Both roots must match one of them before
        // the cable's path is reused.
        Map.Entry<Tkn, Tkn> cableTkn = cableInstanceMethods.getKtiLage(cable);
        RouteResultsStatus status;
        if (Objects.nonNull(cableTkn)) {
            status = checkCableEnd(root1, cableTkn);
            if (status == RouteResultsStatus.RR_SUCCESS) {
                status = checkCableEnd(root2, cableTkn);
            }
            if (status == RouteResultsStatus.RR_SUCCESS) {
                start.setTknId(cableTkn.getKey().getId());
                target.setTknId(cableTkn.getValue().getId());
                // false means the cable's edges do not form a chain between its two ends.
                if (RouteUtil.orderEdges(edges, cableTkn.getKey(), cableTkn.getValue())) {
                    if (!RouteUtil.testCapacity(edges).isEmpty()) {
                        status = RouteResultsStatus.RR_INSUFFICIENT_CAPACITY;
                    } else if (!RouteUtil.testUsage(edges).isEmpty()) {
                        status = RouteResultsStatus.RR_FORBIDDEN_USAGE;
                    } else {
                        // Length is written only when ordering, capacity and usage all pass.
                        double required = RouteResults.getLength(edges);
                        length[0] = required + additionalAbs + required * additionalRel / 100;
                        length[0] = Math.floor(100*length[0]) / 100;
                    }
                } else {
                    status = RouteResultsStatus.RR_CORRUPT_CABLEWAY;
                }
            }
        } else {
            setLastErrorText(String.format(ImportResourceUtil.getString("4a3f3707-42a3-4441-8b33-8e0f93443656"), cable.getName()));
            status = RouteResultsStatus.RR_CORRUPT_CABLE;
        }
        return new RouteResults(start, target, edges, status);
    }

    /**
     * Check if all ktis existing
     * @param tknIdList kti ids separated by commas
     * @return status
     */
    public ImportStatus checkTknList(String tknIdList) throws SQLException {
        ImportStatus status = ImportStatus.SUCCESS;
        if (!(Objects.isNull(tknIdList) || tknIdList.trim().isEmpty())) {
            TknMethods tknMethods = TknMethods.getInstance(database);
            // All whitespace is removed before splitting. An empty or non-numeric item such as the
            // middle of "1,,2" makes Long.parseLong throw NumberFormatException.
            String[] tknIds = tknIdList.replaceAll("\\s*", "").split(",");
            StringBuilder sb = new StringBuilder();
            for (String tknId : tknIds) {
                Tkn tkn = tknMethods.getTknById(Long.parseLong(tknId));
                if (Objects.isNull(tkn)) {
                    // Collects every unknown id as a comma-separated list for a single error
                    // message.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(tknId);
                }
            }
            if (sb.length() > 0) {
                setLastErrorText(String.format(ImportResourceUtil.getString("54383970-2d0b-43e3-973c-340012d12437"), sb.toString()));
                status = ImportStatus.ERROR;
            }
        }
        return status;
    }

    /**
     * Verifies that the cable is connected to the router element
     * @param root router kti
     * @param cableTkn source and destination kti for the cable
     * @return status
     */
    private RouteResultsStatus checkCableEnd(Instance root, Map.Entry<Tkn, Tkn> cableTkn) throws SQLException {
        RouteResultsStatus status = RouteResultsStatus.RR_SUCCESS;
        Tkn tkn = ImportCableMethods.getInstance(database).getTkn(root);
        if (Objects.isNull(tkn)) {
            setLastErrorText(String.format(ImportResourceUtil.getString("f54c2cd0-2a33-4ab2-bcb7-bf7b12a2d97f"), root.getName()));
            status = RouteResultsStatus.RR_CORRUPT_CABLE_END;
        } else if (cableTkn.getKey().getId() != tkn.getId()
                && cableTkn.getValue().getId() != tkn.getId()) {
            setLastErrorText(String.format(ImportResourceUtil.getString("8ca46121-c003-445a-8eb2-3b683412ef52"), root.getName()));
            status = RouteResultsStatus.RR_CORRUPT_CABLE_END;
        }
        return status;
    }

    /**
     * Get a list of kti for the path
     *
     * @param root1     source kti of the path
     * @param root2     destination kti of the path
     * @param tknIdList kti ids separated by commas
     * @return list of ktis with source at the first place and destination at last
     */
    private List<List<Tkn>> getFullTknIdList(Instance root1, Instance root2, String tknIdList) throws SQLException {
        List<List<Tkn>> nodes = new ArrayList<>(2);
        ImportCableMethods importCableMethods = ImportCableMethods.getInstance(database);
        Tkn start = importCableMethods.getTkn(root1);
        Tkn end = importCableMethods.getTkn(root2);
        // The list is read before the start and end checks, so an invalid id string throws even
        // when a root has no Tkn.
        List<Tkn> tknList = getTknList(tknIdList);
        if (Objects.isNull(start)) {
            setLastErrorText(String.format(ImportResourceUtil.getString("f54c2cd0-2a33-4ab2-bcb7-bf7b12a2d97f"), root1.getName()));
            return null;
        }
        if (Objects.isNull(end)) {
            setLastErrorText(String.format(ImportResourceUtil.getString("f54c2cd0-2a33-4ab2-bcb7-bf7b12a2d97f"), root2.getName()));
            return null;
        }
        // The source goes first and the destination last, so the route runs from root1 through the
        // listed ktis to root2.
        tknList.add(0, start);
        tknList.add(end);
        nodes.add(tknList);
        return nodes;
    }

    /**
     * Get a list of kti in the order set in the import table
     * @param tknIdList kti ids separated by commas
     * @return list of ktis
     */
    private List<Tkn> getTknList(String tknIdList) throws SQLException {
        List<Tkn> tknList = new ArrayList<>(2);
        if (!(Objects.isNull(tknIdList) || tknIdList.trim().isEmpty())) {
            TknMethods tknMethods = TknMethods.getInstance(database);
            String[] tknIds = tknIdList.replaceAll("\\s*", "").split(",");
            // Unknown ids are skipped silently here. checkTknList is the method that reports them.
            for (String tknId : tknIds) {
                Tkn tkn = tknMethods.getTknById(Long.parseLong(tknId));
                if (Objects.nonNull(tkn)) {
                    tknList.add(tkn);
                }
            }
        }
        return tknList;
    }

    /**
     * Find minimal distance before a cable-ray with the name received
     * @param ktiIdRoot any kti which is connected to the cable-ray
     * @param cableTrayName name of the cable-ray
     * @param sameFloor do not walk to another floor
     * @return found kti ID
     */
    public long getFirstTknIdOnRun(long ktiIdRoot, String cableTrayName, boolean sameFloor) throws SQLException {
        // The error text is cleared first, so an empty text after a return of 0 means no kti was
        // reached rather than a lookup failure.
        setLastErrorText("");
        long tknId = 0;
        ImportCableMethods importCableMethods = ImportCableMethods.getInstance(database);
        Instance instance = InstanceMethods.getInstance(database).getInstanceById(ktiIdRoot);
        if (Objects.isNull(instance)) {
            setLastErrorText(String.format(ImportResourceUtil.getString("2ef3d1e0-062d-4b67-af69-920194a1c194"), ktiIdRoot));
            return 0L;
        }
        Tkn tkn = importCableMethods.getTkn(instance);
        if (Objects.isNull(tkn)) {
            setLastErrorText(String.format(ImportResourceUtil.getString("f54c2cd0-2a33-4ab2-bcb7-bf7b12a2d97f"), instance.getName()));
            return 0L;
        }
        // Star routing from tkn to every node of the named pathway gives one target per candidate.
        List<List<Tkn>> nodes = importCableMethods.getPathWayNodesByName(cableTrayName, tkn, sameFloor);
        long cpfId = getCommonCpfIdByList2(nodes);
        RouteData routeData = new RouteData(database, KabelVerlegen.Sternverkabeln, true, false
                , true, 0, new Use[0], nodes, cpfId, null, null);
        RouteResults rr = Route.getInstance().route(routeData);
        double min = Double.MAX_VALUE;
        for (CTVertex v : rr.getTargets()) {
            // Targets without edges were not reached and are skipped.
            if (!rr.getEdges(v).isEmpty()) {
                double length = rr.getLength(v);
                // A strict comparison keeps the first target when lengths are equal. tknId stays 0
                // if no target was reached.
                if (length < min) {
                    min = length;
                    tknId = v.getTknId();
                }
            }
        }
        return tknId;
    }

    /**
     * Get singled out cable floors for cable-ray sequences
     * @param nodes cable-ray sequences
     * @return cable floors or zero
     */
    private long getCommonCpfIdByList2(List<List<Tkn>> nodes) {
        // 0 means "no common floor". It is returned as soon as one sequence has no floor or two
        // sequences disagree, and also for an empty list.
        long cpfId = 0;
        for (List<Tkn> tkns : nodes) {
            long cId = getCommonCpfIdByList(tkns);
            if (cId == 0) {
                return cId;
            }
            if (cpfId == 0) {
                cpfId = cId;
            } else {
                if (cpfId != cId) {
                    return 0;
                }
            }
        }
        return cpfId;
    }

    /**
     * Get common cable floors for a cable-ray
     * @param nodes cable-ray
     * @return cable floors for a cable-ray
     */
    private long getCommonCpfIdByList(List<Tkn> nodes) {
        Collection<Long> cpfIds = null;
        for (Tkn tkn : nodes) {
            if (Objects.isNull(cpfIds)) {
                // The first Tkn's floor ids seed the collection, and later Tkns are compared
                // against it.
                cpfIds = tkn.getTknLocations().stream()
                        .map(l -> l.getCpfId())
                        .collect(Collectors.toList());
            } else {
                Collection<Long> keep = tkn.getTknLocations().stream()
                        .map(l -> l.getCpfId())
                        .collect(Collectors.toList());
                cpfIds.retainAll(keep);
            }
        }
        // Expects at least one Tkn in nodes, since an empty list leaves cpfIds null. The first
        // remaining floor id wins, and 0 means no floor was found.
        return Optional.ofNullable(cpfIds).get().stream().findFirst().orElse(0L);
    }

}
