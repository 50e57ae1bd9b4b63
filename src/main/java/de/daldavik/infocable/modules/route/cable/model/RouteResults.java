/*
 * Collects the output of a route search: the found edges for each target vertex in insertion
 * order, the start vertex, a status, and a separate per-target list of edges that fail the
 * capacity test. getEdges and getCorruptEdges create and store an empty list for an unknown
 * target, so merely reading a target adds it. testCapacity fills the corrupt lists and downgrades
 * the status; mergeEdges folds all targets into the last one.
 */
package de.daldavik.infocable.modules.route.cable.model;

import de.daldavik.infocable.model.route.CTEdge;
import de.daldavik.infocable.model.route.CTVertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RouteResults {

    private final Map<CTVertex, List<CTEdge>> edgeMap;
    private RouteResultsStatus status = RouteResultsStatus.RR_SUCCESS;
    private CTVertex start;

    private Map<CTVertex, List<CTEdge>> corruptEdgesMap;


    public RouteResults() {
        edgeMap = new LinkedHashMap<>();
    }

    /**
     * Starts with exactly one target entry, holding the given edge list itself, not a copy.
     */
    public RouteResults(CTVertex source, CTVertex target, List<CTEdge> edges, RouteResultsStatus st) {
        start = source;
        edgeMap = new LinkedHashMap<>();
        
        edgeMap.put(target, edges);

        status = st;
    }

    /**
     * @return the targets of the edgeMap as list
     */
    public List<CTVertex> getTargets() {
        // Returns a fresh list, so callers such as mergeEdges can remove map entries while walking
        // it.
        return new ArrayList<>(edgeMap.keySet());
    }

    public Collection<CTEdge> removeTarget(CTVertex target) {
        return edgeMap.remove(target);
    }

    /**
     * Trace with targets A, B, C holding [a], [b], [c]: the loop walks C, B, A, appends each list
     * to merged and removes each entry. getEdges(C) then recreates C with an empty list, which
     * gets [c, b, a]. The result is a single entry, C, with the edges in reverse target order.
     * With one target or none, nothing changes.
     */
    public void mergeEdges() {

        int size = edgeMap.size();

        if(size > 1) {

            CTVertex newTarget = getTargets().get(size - 1);

            List<CTVertex> targets = getTargets();

            CTVertex t;
            List<CTEdge> merged = new ArrayList<>(2);
            // put all edges to the right entry;
            for(int i = size-1; i >= 0; i--) {
                t = targets.get(i);
                merged.addAll(getEdges(t));


                edgeMap.remove(targets.get(i));
            }

            getEdges(newTarget).addAll(merged);
        }
    }


    /**
     * @return the edges without any exception
     */
    public List<CTEdge> getEdges(CTVertex target) {

        // A missing target gets an empty list that is also stored in edgeMap, so later additions
        // to the returned list persist.
        List<CTEdge> edges = edgeMap.get(target);

        if(Objects.isNull(edges)) {
            edges = new ArrayList<>(2);
            edgeMap.put(target, edges);
        }
        return edges;
    }


    public List<CTEdge> getCorruptEdges() {
        List<CTEdge> corruptEdges = new ArrayList<>(2);
        // Only targets present in edgeMap are visited, so corrupt entries for other vertices are
        // left out of the result.
        getTargets().stream().forEach(t -> corruptEdges.addAll(getCorruptEdges(t)));

        return corruptEdges;
    }

    public List<CTEdge> getCorruptEdges(CTVertex target) {

        if(Objects.isNull(this.corruptEdgesMap)) {
            this.corruptEdgesMap = new LinkedHashMap<>();
        }

        List<CTEdge> edges = this.corruptEdgesMap.get(target);

        if(Objects.isNull(edges)) {
            edges = new ArrayList<>(2);
            this.corruptEdgesMap.put(target, edges);
        }
        return edges;
    }



    public RouteResultsStatus getStatus() {
        return status;
    }

    public void setStatus(RouteResultsStatus status) {
        this.status = status;
    }


    public CTVertex getStart() {
        return start;
    }


    public void setStart(CTVertex start) {
        this.start = start;
    }

    /**
     * receives the length of the edges which can be possibly laied
     */
    public double getLength(CTVertex target) {
        return getLength(getEdges(target));
    }

    public static double getLength(List<CTEdge> edges) {
        // Edges whose isNullPathway is true add no length. For example, lengths 3.0, 2.5 and a
        // null pathway of 4.0 sum to 5.5.
        return edges.stream().filter(e -> !e.isNullPathway()).mapToDouble(e -> e.getLength()).sum();
    }


    public Collection<Long> getRootEdges(CTVertex target) {
        Collection<Long> roots = new ArrayList<>(2);

        getEdges(target).stream().mapToLong(e -> e.getRoot_id()).forEach(i -> roots.add(i));


        return roots;
    }


    public void testCapacity() {
        // Each edge that fails testCapacity(false) is appended to its target's corrupt list. The
        // status is set only when failures exist and is never reset to RR_SUCCESS here.
        getTargets().stream().forEach(t -> getEdges(t).stream().filter(e -> !e.testCapacity(false)).forEach(e -> getCorruptEdges(t).add(e)));

        if (!getCorruptEdges().isEmpty()) {
            status = RouteResultsStatus.RR_INSUFFICIENT_CAPACITY;
        }
    }

}
