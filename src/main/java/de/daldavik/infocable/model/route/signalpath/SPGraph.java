package de.daldavik.infocable.model.route.signalpath;

import de.daldavik.cafm.math.graph.algorithm.dijkstra.DijkstraVertex;
import de.daldavik.cafm.math.graph.geometric.Edge;
import de.daldavik.cafm.math.graph.geometric.Vertex;
import de.daldavik.cafm.math.graph.geometric.VertexGraph;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.graph.SignalPathRouteMethods;
import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Edges are indexed twice, by the node of their first vertex and by the node of their last vertex,
 * so either end can be looked up without scanning all edges.
 */
public class SPGraph<V extends SPVertex, E extends Edge<V>>
        implements VertexGraph.DijkstraVG<V, E> {

    /**
     * The edges grouped by the node of the vertex at Position.first (edges1)
     * and at Position.last (edges2).
     */
    private final HashMap<Instance, List<E>> edges1 = new HashMap<>();
    private final HashMap<Instance, List<E>> edges2 = new HashMap<>();
    private final HashMap<Instance, List<V>> vertices = new HashMap<>();
    private final IfcaDatabase database;

    /**
     * The node/attachment combinations of this map can not be traveled. The map is set
     * via setLockedEdgeNodes().
     */
    private Map<Instance, Collection<Instance>> lockedEdgeNodes;

    public SPGraph(IfcaDatabase database) {
        this.database = database;
    }

    public void clear() {
        edges1.clear();
        edges2.clear();
        vertices.clear();
    }

    /**
     * Only edges1 is read, since every added edge is stored there exactly once; reading edges2 too
     * would list each edge twice.
     */
    public List<E> getEdges() {
        List<E> es = new LinkedList<>();
        edges1.values().forEach((e) -> es.addAll(e));
        return es;
    }

    /**
     * Returns only unlocked SPEdges whose vertex at pos equals v, ordered by descending weight;
     * returns an empty list for a non-SPVertex or an unknown node.
     */
    public List<E> getVertexEdges(Position pos, Vertex v) {

        List<E> edges = new LinkedList<>();

        if (v instanceof SPVertex) {

            SPVertex spv = (SPVertex) v;

            List<E> possible;

            if (pos.equals(Position.last)) {
                possible = edges2.get(spv.getNode());
            } else {
                possible = edges1.get(spv.getNode());
            }

            if (possible != null) {
                possible.stream()
                        .sorted((e1, e2) -> -1 * Double.compare(e1.getWeight(), e2.getWeight()))
                        .filter(SPEdge.class::isInstance)
                        .filter(e -> !((SPEdge) e).isLocked())
                        .filter(e -> ((SPVertex) e.getVertex(pos)).equals(v))
                        .forEachOrdered(e -> edges.add(e));
            }
        }

        return edges;
    }

    public Collection<V> getNodes() {
        List<V> vs = new LinkedList<>();
        vertices.values().forEach((v) -> vs.addAll(v));
        return vs;
    }

    @Override
    public Collection<V> getAdjacentNodes(V node) {
        return VertexGraph.getAdjacentNodes(this, node);
    }

    @Override
    public Collection<E> getEdges(V start, V target) {
        return VertexGraph.getEdges(this, start, target);
    }

    /**
     * Loads the edges of the given vertex from the database on first access, so the
     * whole graph does not have to be loaded at the beginning.
     *
     * @param v a vertex for which adjacent vertices and their edges are needed
     *
     * @return the adjacent vertices mapped to their distances
     */
    public Map<Object, Double> adjacentVertices(Object v) {

        // The first query for a vertex loads its edges from the database and marks it complete, so
        // later queries do not load them again.
        if (!((SPVertex) v).isComplete()) {
            addEdges(v);
            ((SPVertex) v).setComplete(true);
        }

        return VertexGraph.getAdjacentVerticesMap(this, v);
    }

    public List<E> getEdgeToPredecessors(DijkstraVertex target) {

        List<E> list = new ArrayList<>(2);

        // An unreached target, at infinite distance, yields an empty list.
        if (target.getDist() != Double.POSITIVE_INFINITY) {

            SPVertex v1, v2;

            boolean run = true;

            while (run) {

                // Walks the predecessor chain back to the start, collecting one edge per step;
                // steps without a link in this graph are skipped.
                v1 = (SPVertex) target.getVertex();
                target = target.getPredecessor();

                if (target == null) {
                    run = false;
                } else {
                    v2 = (SPVertex) target.getVertex();
                    E edge = getEdge(v1, v2);
                    if (edge != null) {
                        list.add(edge);
                    }
                }
            }
        }

        return list;
    }

    /**
     * returns a list of paths to all predecessor nodes in the graph of DijkstraVertices.
     *
     * @param target a Vertex in the vertex graph of the DijkstraVertexGraph
     * 
     * @return a List of paths of edges between the predecessors
     */
    public List<List<E>> getEdgesToPredecessors(DijkstraVertex target) {

        List<List<E>> listOfLists = new ArrayList<>(2);

        List<E> list = new ArrayList<>(2);

        getEdgesToPredecessors(target, listOfLists, list);

        return listOfLists;
    }

    /**
     * collects the paths from current to all predecessor nodes in the graph of DijkstraVertices.
     *
     * @param current a Vertex in the vertex graph of the DijkstraVertexGraph
     * @param listOfLists a list of paths from current (tails) to predecessors (heads)
     * @param list a part path, beginning at current
     */
    private void getEdgesToPredecessors(DijkstraVertex current, List<List<E>> listOfLists, List<E> list) {

        // Each predecessor branch recurses, so every path to a vertex without predecessors becomes
        // one list; the count of lists grows with the number of branchings.
        List<DijkstraVertex> predecessors = new ArrayList<>(current.getPredecessors());

        if (Objects.isNull(predecessors)) {
            return;
        }

        if (predecessors.isEmpty()) {

            // no further predecessors: the part path is complete
            listOfLists.add(list);

        } else {
            SPVertex v1 = (SPVertex) current.getVertex();

            predecessors.forEach(dv -> {

                SPVertex v2 = (SPVertex) dv.getVertex();

                E edge = getEdge(v1, v2);

                // each branch gets its own copy of the part path
                List<E> predecessorList = new ArrayList<>(list);
                predecessorList.add(edge);

                getEdgesToPredecessors(dv, listOfLists, predecessorList);
            });
        }
    }

    /**
     * Returns the Edge between two SPVertices with minimal weight.
     *
     * @param v1 a Vertex of the link
     * @param v2 the other Vertex of the link
     *
     * @return the Edge or null, if the Vertices have no link in this graph
     */
    public E getEdge(SPVertex v1, SPVertex v2) {
        
        // Looks for a link with v1 at the first and v2 at the last position, then in the reversed
        // orientation, so the edge is found whatever its direction.
        E edge = null;
        
        Position p1 = Position.first;
        Position p2 = Position.last;
        
        // two runs for Position first and last of each vertex object.
        for (int i = 0; i < 2; i++) {
            
            // Copied to a local because the lambda below needs an effectively final variable,
            // while p2 changes between the two runs.
            Position p = p2;
            List<E> possible = getVertexEdges(p1, v1);
            
            if (possible != null) {
                edge = possible
                        .stream()
                        .sorted((e1, e2) -> Double.compare(e1.getWeight(), e2.getWeight()))
                        // the vertex of the edge is v1 at the position of p1.
                        .filter((e) -> ((SPVertex) e.getVertex(p)).equals(v2))
                        .findFirst()
                        .orElse(null);
            }            
            
            if (edge != null) {
                break;
            } else {
                // change the position to check the edges at the other edge end.
                p2 = Position.first;
                p1 = Position.last;                
            }
        }

        return edge;
    }

    public void addEdges(Object v) {
        SignalPathRouteMethods signalPathRouteMethods = SignalPathRouteMethods.getInstance(database);
        signalPathRouteMethods.getEdges(this, (SPVertex) v).forEach((e) -> addEdge(e));
    }

    /**
     * Adds the edge and its two vertices to this graph.
     *
     * @param edge the edge to add
     */
    public void addEdge(E edge) {

        // Both vertices are registered before the edge, so every edge end is also returned by
        // getNodes().
        V v1 = edge.getVertex(Position.first);
        V v2 = edge.getVertex(Position.last);

        addCheckVertex(v1);
        addCheckVertex(v2);

        addEdge(edges1, v1.getNode(), edge);
        addEdge(edges2, v2.getNode(), edge);
    }

    private void addEdge(Map<Instance, List<E>> edges, Instance key, E value) {

        List<E> keyEdges = edges.get(key);

        if (keyEdges == null) {
            keyEdges = new LinkedList<>();
            edges.put(key, keyEdges);
        }

        // Adding the same edge twice leaves one entry per map.
        if (!keyEdges.contains(value)) {
            keyEdges.add(value);
        }
    }

    /**
     * Vertices are grouped by node; a vertex equal to one already held is not added again.
     */
    private void addCheckVertex(V v2) {

        List<V> pVertices = this.vertices.get(v2.getNode());

        boolean found = false;

        if (pVertices == null) {
            pVertices = new LinkedList<>();
        } else {
            for (V vv : pVertices) {
                if (vv.equals(v2)) {
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            pVertices.add(v2);
            this.vertices.put(v2.getNode(), pVertices);
        }
    }

    /**
     * Sets the map of locked edges and updates the locked state of all edges of this graph.
     * A locked edge connects a node with another node which shall not be traveled.
     */
    public void setLockedEdgeNodes(Map<Instance, Collection<Instance>> lockedEdgeNodes) {
        // All locks are cleared before being set again, so edges no longer covered by the new map
        // become usable; a null map leaves every edge unlocked.
        this.lockedEdgeNodes = lockedEdgeNodes;
        
        clearLockedEdges();
        setLockedEdges();
    }
    

    /**
     * Checks only the direction from the node of vertexIn to rootEnd, not the reverse.
     */
    public boolean isLockedEdge(SPVertex vertexIn, Instance rootEnd) {
        boolean lockedEdge = false;
        if (Objects.nonNull(lockedEdgeNodes)) {
            Collection<Instance> values = lockedEdgeNodes.get(vertexIn.getNode());
            if (Objects.nonNull(values)) {
               lockedEdge = values.contains(rootEnd);
            }
        }
        return lockedEdge;        
    }    
    
    private void clearLockedEdges() {
        clearLockedEdges(edges1);
        clearLockedEdges(edges2);
    }
    
    private void clearLockedEdges(HashMap<Instance, List<E>> edges) {      
        edges.values()
                .stream()
                .flatMap((eList) -> eList.stream())
                .filter(SPEdge.class::isInstance)
                .map(SPEdge.class::cast)
                .forEach((edge) -> edge.setLocked(false));
    }        
    
    private void setLockedEdges() {
        setLockedEdges(edges1);
        setLockedEdges(edges2);        
    }
    
    private void setLockedEdges(HashMap<Instance, List<E>> edges) {      
        
        if (Objects.nonNull(lockedEdgeNodes)) {
            edges.values()
                    .stream()
                    .flatMap((eList) -> eList.stream())
                    .filter(SPEdge.class::isInstance)
                    .map(SPEdge.class::cast)
                    .forEach((edge) -> setLockedEdge(edge));
        }
    } 
    
    private void setLockedEdge(SPEdge edge) {

        // Both directions are checked: an edge is locked if either end's node lists the other
        // end's node.
        Position p1 = Position.first;
        Position p2 = Position.last;
        
        for (int i = 0; i < 2; i++) {
            SPVertex vertex = edge.getVertex(p1);

            Collection<Instance> values = lockedEdgeNodes.get(vertex.getNode());

            if (Objects.nonNull(values)) {
                if (values.contains(edge.getVertex(p2).getNode())) {
                    edge.setLocked(true);
                    break;
                }                
            }            
            
            p2 = Position.first;
            p1 = Position.last;
        }
    }
}
