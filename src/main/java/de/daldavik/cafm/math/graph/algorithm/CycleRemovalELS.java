package de.daldavik.cafm.math.graph.algorithm;

import de.daldavik.cafm.math.graph.DefaultGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cycle removal after Eades, Lin and Smyth (1993): the nodes are put in a sequence that greedily
 * takes sinks to the back and sources to the front, otherwise the node with the largest surplus of
 * outgoing over incoming edges to the front. Every edge running against the sequence is then
 * turned round, so few edges change direction and all connections stay.
 *
 * @param <T> the node type
 */
public class CycleRemovalELS<T> extends CycleRemoval<T> {

    @Override
    public void removeCycles(DefaultGraph<T> graph) {
        // The sequence holds every node exactly once.
        List<T> sequence = sequence(graph);
        Map<T, Integer> index = new HashMap<>();
        for (int i = 0; i < sequence.size(); i++) {
            index.put(sequence.get(i), i);
        }
        // Edges are collected first and turned afterwards, so the graph is not changed while its
        // adjacency is being read.
        List<T[]> reversed = new ArrayList<>();
        for (T node : graph.getNodes()) {
            for (T next : graph.getAdjacentNodes(node)) {
                // Loops are skipped. A neighbour missing from the sequence would give null here
                // and throw on unboxing.
                if (!node.equals(next) && index.get(next) < index.get(node)) {
                    @SuppressWarnings("unchecked")
                    T[] edge = (T[]) new Object[] {node, next};
                    reversed.add(edge);
                }
            }
        }
        for (T[] edge : reversed) {
            graph.removeEdge(edge[0], edge[1]);
            // A pair joined both ways keeps the edge that already runs along the sequence.
            graph.addEdge(edge[1], edge[0]);
        }
    }

    private List<T> sequence(DefaultGraph<T> graph) {
        // These are successors and predecessors without loops. Because they are sets, parallel
        // edges count once in the degree surplus.
        Map<T, Set<T>> out = new LinkedHashMap<>();
        Map<T, Set<T>> in = new LinkedHashMap<>();
        for (T node : graph.getNodes()) {
            out.put(node, new LinkedHashSet<>());
            in.put(node, new LinkedHashSet<>());
        }
        for (T node : graph.getNodes()) {
            for (T next : graph.getAdjacentNodes(node)) {
                if (!node.equals(next)) {
                    out.get(node).add(next);
                    in.get(next).add(node);
                }
            }
        }
        LinkedList<T> front = new LinkedList<>();
        LinkedList<T> back = new LinkedList<>();
        Set<T> left = new LinkedHashSet<>(out.keySet());
        while (!left.isEmpty()) {
            boolean changed = true;
            // Removing a sink or a source can create new ones, so the passes repeat until one
            // finds nothing.
            while (changed) {
                changed = false;
                for (T node : new ArrayList<>(left)) {
                    if (out.get(node).isEmpty()) {
                        // A sink removed later pointed only into sinks removed earlier, so
                        // addFirst puts it in front of them.
                        back.addFirst(node);
                        remove(node, left, out, in);
                        changed = true;
                    }
                }
                for (T node : new ArrayList<>(left)) {
                    if (in.get(node).isEmpty()) {
                        // A source removed later has only earlier sources before it, so it goes
                        // after them.
                        front.addLast(node);
                        remove(node, left, out, in);
                        changed = true;
                    }
                }
            }
            if (!left.isEmpty()) {
                T best = null;
                // Starting from MIN_VALUE means the first node always wins once. The strict
                // comparison keeps the earliest node in "left" on ties.
                int bestDelta = Integer.MIN_VALUE;
                for (T node : left) {
                    int delta = out.get(node).size() - in.get(node).size();
                    if (delta > bestDelta) {
                        bestDelta = delta;
                        best = node;
                    }
                }
                // best is never null here, because "left" is not empty.
                front.addLast(best);
                remove(best, left, out, in);
            }
        }
        List<T> sequence = new ArrayList<>(front);
        sequence.addAll(back);
        return sequence;
    }

    private void remove(T node, Set<T> left, Map<T, Set<T>> out, Map<T, Set<T>> in) {
        left.remove(node);
        // The node is taken out of its neighbours' sets before its own sets are cleared, because
        // the loops read those sets.
        for (T next : out.get(node)) {
            in.get(next).remove(node);
        }
        for (T prev : in.get(node)) {
            out.get(prev).remove(node);
        }
        out.get(node).clear();
        in.get(node).clear();
    }
}
