package de.daldavik.cafm.math.graph.algorithm.dijkstra;

import de.daldavik.cafm.math.graph.geometric.Vertex;
import de.daldavik.cafm.math.graph.geometric.VertexGraph;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Dijkstra's shortest ways. The graph is explored from the sources only as far as needed, so a
 * graph that loads its edges on demand is loaded only that far.
 */
public final class Dijkstra {

    private static final double EPS = 1e-9;

    private Dijkstra() {
    }

    /**
     * Searches from all sources at once for the shortest ways to the targets. A way costs the
     * weights of its edges plus the weights of the vertices it enters; infinite weights close an
     * edge or a vertex. Ways of equal length are all kept as predecessors.
     *
     * @return one entry per target, in the order of the targets; an unreachable target has an
     *         infinite distance and no predecessor
     */
    public static LinkedList<DijkstraVertex> computeAllShortestWays(VertexGraph.DijkstraVG<?, ?> graph,
            Collection<Object> sources, Collection<Object> targets) {
        Map<Object, DijkstraVertex> vertices = new HashMap<>();
        // Each entry holds a vertex and the distance it was queued with. A vertex may be queued
        // again after a shorter way is found, so older entries stay in the queue and are skipped
        // when polled.
        PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        for (Object s : sources) {
            // A source listed twice still gets one entry, because there is one DijkstraVertex per
            // graph vertex.
            DijkstraVertex dv = vertices.computeIfAbsent(s, DijkstraVertex::new);
            dv.setDist(0);
            queue.add(new Object[] {dv, 0.0});
        }
        Set<Object> open = new HashSet<>(targets);
        Set<DijkstraVertex> settled = new HashSet<>();
        while (!queue.isEmpty() && !open.isEmpty()) {
            Object[] entry = queue.poll();
            DijkstraVertex current = (DijkstraVertex) entry[0];
            // Only the first poll of a vertex expands it. Entries queued with a longer distance
            // than the current one, and vertices already settled, are passed over.
            if ((Double) entry[1] > current.getDist() || !settled.add(current)) {
                continue;
            }
            // A settled target's distance is final. The search stops once every target is settled,
            // so vertices beyond that point are never asked for their edges.
            open.remove(current.getVertex());
            for (Map.Entry<Object, Double> next : graph.adjacentVertices(current.getVertex()).entrySet()) {
                // A null edge weight closes the edge, just as an infinite one does.
                double cost = next.getValue() == null ? Double.POSITIVE_INFINITY : next.getValue();
                // Entering a vertex adds its weight: an edge of 2 into a vertex of weight 3 costs
                // 5.
                cost += vertexWeight(next.getKey());
                // A NaN sum, as from an edge of infinity into a vertex of minus infinity, closes
                // the way as well.
                if (Double.isInfinite(cost) || Double.isNaN(cost)) {
                    continue;
                }
                DijkstraVertex dv = vertices.computeIfAbsent(next.getKey(), DijkstraVertex::new);
                if (settled.contains(dv)) {
                    // A settled vertex is final; taking more predecessors here could only come
                    // from ways of zero cost and would lead round in circles.
                    continue;
                }
                double dist = current.getDist() + cost;
                // Distances within EPS count as equal, so 3.0 and 3.0 + 1e-12 tie. A clearly
                // shorter way replaces all predecessors; a tie adds one.
                if (dist < dv.getDist() - EPS) {
                    dv.setDist(dist);
                    dv.setPredecessor(current);
                    queue.add(new Object[] {dv, dist});
                } else if (Math.abs(dist - dv.getDist()) <= EPS) {
                    dv.addPredecessor(current);
                }
            }
        }
        LinkedList<DijkstraVertex> ways = new LinkedList<>();
        for (Object t : targets) {
            // A target never reached gets a fresh entry with infinite distance and no predecessor.
            // A target that is a source has distance 0.
            ways.add(vertices.computeIfAbsent(t, DijkstraVertex::new));
        }
        return ways;
    }

    private static double vertexWeight(Object vertex) {
        if (vertex instanceof Vertex) {
            Double weight = ((Vertex) vertex).getWeight();
            // A vertex without a weight, or an object that is not a Vertex, is entered for free.
            return weight == null ? 0 : weight;
        }
        return 0;
    }
}
