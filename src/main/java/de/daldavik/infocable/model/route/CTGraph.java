/*
 * Stores a routing graph in hash maps keyed by vertex tknId. edges1 indexes each edge by its first
 * vertex, edges2 indexes it by its last vertex, and vertices groups the vertex objects that share
 * an id. addEdge registers both endpoints and both indexes, while removeEdge clears only the edge
 * indexes and leaves the vertices in place. Adjacency and edge queries for Dijkstra are delegated
 * to VertexGraph helpers. getEdgeToPredecessors walks a finished Dijkstra result backwards to
 * recover the edges of the path.
 */
package de.daldavik.infocable.model.route;

import de.daldavik.cafm.math.graph.algorithm.dijkstra.DijkstraVertex;
import de.daldavik.cafm.math.graph.geometric.Edge;
import de.daldavik.cafm.math.graph.geometric.Vertex;
import de.daldavik.cafm.math.graph.geometric.VertexGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CTGraph<V extends CTVertex, E extends Edge<V>> implements VertexGraph.DijkstraVG<V, E> {

    protected HashMap<Long, List<E>> edges1 = new HashMap<>();
    protected HashMap<Long, List<E>> edges2 = new HashMap<>();

    protected HashMap<Long, List<V>> vertices = new HashMap<>();

    /**
     * Reads only edges1, so each edge appears once even though it is also stored in edges2.
     */
    public List<E> getEdges() {
        List<E> es = new LinkedList<>();
        edges1.values().forEach(e -> es.addAll(e));
        return es;
    }

    /**
     * Chooses the index for the requested end, then keeps only the edges whose vertex at that end
     * equals v, ordered by descending weight. Edges with infinite weight therefore come first. A
     * non-CTVertex argument or an unknown id gives an empty list.
     */
    public List<E> getVertexEdges(VertexGraph.Position pos, Vertex v) {
        List<E> edges = new LinkedList<>();
        if (v instanceof CTVertex) {
            CTVertex ctv = (CTVertex) v;
            List<E> possible;
            if (pos.equals(VertexGraph.Position.last)) {
                possible = edges2.get(ctv.getTknId());
            } else {
                possible = edges1.get(ctv.getTknId());
            }
            if (possible != null) {
                possible.stream().sorted((e1, e2)
                        -> -1 * Double.compare(e1.getWeight(), e2.getWeight()))
                        .filter(e -> e.getVertex(pos).equals(v))
                        .forEachOrdered(e -> edges.add(e));
            }
        }
        return edges;
    }

    /**
     * Flattens all id groups into a list that is built fresh on each call.
     */
    public Collection<V> getNodes() {
        List<V> vs = new LinkedList<>();
        vertices.values().forEach(v -> vs.addAll(v));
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

    public Map<Object, Double> adjacentVertices(Object v) {
        return VertexGraph.getAdjacentVerticesMap(this, v);
    }

    /**
     * Starts at the target and follows predecessor links until they reach null, adding the edge
     * between each consecutive pair. The list therefore runs from the target back toward the
     * source. An unreachable target, whose distance is infinite, gives an empty list, and a pair
     * with no connecting edge is skipped.
     */
    public List<E> getEdgeToPredecessors(DijkstraVertex target) {
        List<E> list = new ArrayList<>(2);
        if (target.getDist() != Double.POSITIVE_INFINITY) {
            CTVertex v1, v2;
            E edge;
            while (true) {
                v1 = (CTVertex) target.getVertex();
                target = target.getPredecessor();
                if (target != null) {
                    v2 = (CTVertex) target.getVertex();
                    edge = getEdge(v1, v2);
                    if (edge != null) {
                        list.add(edge);
                    }
                } else {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * First tries v1 at the first end and v2 at the last end, then swaps the roles. It returns the
     * lightest matching edge, or null when neither orientation connects the two vertices.
     */
    public E getEdge(CTVertex v1, CTVertex v2) {
        List<E> possible;
        E edge = null;
        VertexGraph.Position p1 = VertexGraph.Position.first;
        VertexGraph.Position p2 = VertexGraph.Position.last;
        for (int i = 0; i < 2; i++) {
            possible = getVertexEdges(p1, v1);
            final VertexGraph.Position p = p2;
            if (possible != null) {
                edge = possible.stream().sorted((e1, e2) -> Double.compare(e1.getWeight(), e2.getWeight()))
                        .filter(e -> e.getVertex(p).equals(v2))
                        .findFirst().orElse(null);
            }
            if (edge != null) {
                break;
            }
            // Swaps the positions for the second pass so that edges stored in the reverse
            // direction are also found.
            p2 = VertexGraph.Position.first;
            p1 = VertexGraph.Position.last;
        }
        return edge;
    }

    public void addVertex(V v) {
        addCheckVertex(v);
    }

    /**
     * Both endpoints are registered before indexing. Adding an equal edge again leaves each per-id
     * list unchanged, because the list is checked with contains first.
     */
    public void addEdge(E edge) {
        V v1 = edge.getVertex(VertexGraph.Position.first);
        V v2 = edge.getVertex(VertexGraph.Position.last);
        addCheckVertex(v1);
        addCheckVertex(v2);
        addEdge(edges1, v1.getTknId(), edge);
        addEdge(edges2, v2.getTknId(), edge);
    }

    /**
     * Leaves emptied lists and the vertices map untouched.
     */
    public void removeEdge(E edge) {
        removeEdge(edges1, edge.getVertex(VertexGraph.Position.first).getTknId(), edge);
        removeEdge(edges2, edge.getVertex(VertexGraph.Position.last).getTknId(), edge);
    }

    private void removeEdge(Map<Long, List<E>> edges, long key, E value) {
        List<E> keyEdges = edges.get(key);
        if (keyEdges != null) {
            keyEdges.remove(value);
        }
    }

    private void addEdge(Map<Long, List<E>> edges, long key, E value) {
        List<E> keyEdges = edges.get(key);
        if (keyEdges == null) {
            keyEdges = new LinkedList<>();
            edges.put(key, keyEdges);
        }
        if (!keyEdges.contains(value)) {
            keyEdges.add(value);
        }
    }

    /**
     * Groups vertices by tknId and skips a vertex equal to one already stored. With CTVertex
     * equality treating equal tknIds as equal, each list keeps only the first vertex added for its
     * id.
     */
    private void addCheckVertex(V v2) {
        List<V> pVertices = vertices.get(v2.getTknId());
        boolean found = false;
        if (pVertices != null) {
            for (V vv : pVertices) {
                if (vv.equals(v2)) {
                    found = true;
                    break;
                }
            }
        } else {
            pVertices = new LinkedList<>();
        }
        if (!found) {
            pVertices.add(v2);
            vertices.put(v2.getTknId(), pVertices);
        }
    }

    /**
     * Applies the setting through both indexes, so each edge is set twice with the same value. The
     * cast requires every stored edge to be a CTEdge.
     */
    public void setIgnoreCapacity(boolean ignoreCapacity) {
        setIgnoreCapacity(edges1, ignoreCapacity);
        setIgnoreCapacity(edges2, ignoreCapacity);
    }

    private void setIgnoreCapacity(HashMap<Long, List<E>> edges, boolean ignoreCapacity) {
        edges.keySet()
                .forEach(k -> edges.get(k).stream()
                .map(CTEdge.class::cast)
                .forEach(e -> e.setIgnoreCapacity(ignoreCapacity)));
    }
}
